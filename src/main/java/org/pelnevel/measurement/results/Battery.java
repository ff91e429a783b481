/*
 * Records one battery reading (level, voltage and charging flag) with its time, and writes it as
 * flat JSON.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Battery implements Result {
    /**
     * Static label that hides the tag constant declared in Result.
     */
    static String tag = "batteryChange";

    public long time;
    public int level;
    public double voltage;
    public boolean charging;

    public Battery(long time, int level, double voltage, boolean charging) {
        this.time = time;
        this.level = level;
        this.voltage = voltage;
        this.charging = charging;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        json.put("level", level);
        // put with a double throws JSONException for NaN or infinite values, which is one way
        // toJson can fail.
        json.put("voltage", voltage);
        json.put("charging", charging);
        return json;
    }
}
