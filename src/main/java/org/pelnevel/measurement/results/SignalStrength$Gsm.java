package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GSM detail. Every field is a primitive, so every key is always present.
 */
public class SignalStrength$Gsm implements SignalStrength$Data {
    int asu;
    int ber;
    int receivePower;

    public SignalStrength$Gsm(int asu, int ber, int receivePower) {
        this.asu = asu;
        this.ber = ber;
        this.receivePower = receivePower;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // The asu value is written under the key "rssi", not "asu" as for LTE and WCDMA.
        json.put("rssi", asu);
        json.put("ber", ber);
        json.put("receivePower", receivePower);

        return json;
    }
}
