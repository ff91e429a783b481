/*
 * Common contract for measurement records: each turns itself into a JSONObject.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public interface Result {
    static String tag = "result";

    public JSONObject toJson() throws JSONException;
}
