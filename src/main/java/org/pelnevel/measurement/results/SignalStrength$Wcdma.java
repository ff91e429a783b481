package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WCDMA detail. Both fields are primitive, so both keys are always present in the output.
 */
public class SignalStrength$Wcdma implements SignalStrength$Data {
    int asu;
    int receivePower;

    public SignalStrength$Wcdma(int asu, int receivePower) {
        this.asu = asu;
        this.receivePower = receivePower;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("asu", asu);
        json.put("receivePower", receivePower);

        return json;
    }
}
