/*
 * Holds a timestamped average value with an optional error text and writes it as JSON.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

class Average implements Result {

    public long time;
    /**
     * Boxed so that a missing average can be stored as null.
     */
    public Double value;
    public String error;

    public Average(long time, Double value) {
        this.time = time;
        this.value = value;
        this.error = null;
    }

    public Average(long time, Double value, String error) {
        this(time, value);
        this.error = error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        // A null value is written as an explicit JSON null, so the key is always present. A null
        // error is left out entirely.
        if (value == null) {
            json.put("value", JSONObject.NULL);
        } else {
            json.put("value", value);
        }
        if (error != null) {
            json.put("error", error);
        }
        return json;
    }
}
