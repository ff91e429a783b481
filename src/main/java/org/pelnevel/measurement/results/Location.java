/*
 * Records one location fix with its time, source, coordinates, speed and accuracy, and writes each
 * as a flat JSON field.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Result {
    static String tag = "location";

    public long time;
    public String source;
    public double longitude;
    public double latitude;
    public double speed;
    public double accuracy;

    public Location(long time, String source, double longitude, double latitude, double speed, double accuracy) {
        this.time = time;
        this.source = source;
        this.longitude = longitude;
        this.latitude = latitude;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        // A null source is left out, since put drops null values.
        json.put("source", source);
        // put with a double throws JSONException for NaN or infinite values, which is how toJson
        // can fail.
        json.put("longitude", longitude);
        json.put("latitude", latitude);
        json.put("speed", speed);
        json.put("accuracy", accuracy);
        return json;
    }
}
