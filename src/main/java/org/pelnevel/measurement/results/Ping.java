/*
 * Records one ping time with its timestamp. A missing value is written as JSON null, so the key is
 * always present.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Ping implements Result {
    static String tag = "ping";

    public long time;
    /**
     * Boxed so that a sample with no value can still be kept.
     */
    public Integer value;

    public Ping(long time, Integer value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        if (value != null) {
            json.put("value", value);
        } else {
            json.put("value", JSONObject.NULL);
        }
        return json;
    }
}
