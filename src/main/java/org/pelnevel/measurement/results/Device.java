/*
 * Holds the device vendor, model and OS version and writes them as a flat JSON object. Null fields
 * are left out, since org.json's put drops a null value.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Result {
    static String tag = "device";

    String vendor;
    String model;
    String osVersion;

    /**
     * The version argument is stored as osVersion.
     */
    public Device(String vendor, String model, String version) {
        this.vendor = vendor;
        this.model = model;
        this.osVersion = version;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vendor", vendor);
        json.put("model", model);
        json.put("osVersion", osVersion);
        return json;
    }
}
