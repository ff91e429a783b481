package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LTE detail. Every field is a primitive int, so all five keys are always written and there is no
 * null marker.
 */
public class SignalStrength$Lte implements SignalStrength$Data {
    int asu;
    int rsrp;
    int rsrq;
    int cqi;
    int rssnr;

    public SignalStrength$Lte(int asu, int rsrp, int rsrq, int cqi, int rssnr) {
        this.asu = asu;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.cqi = cqi;
        this.rssnr = rssnr;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("asu", asu);
        json.put("rsrp", rsrp);
        json.put("cqi", cqi);
        json.put("rsrq", rsrq);
        json.put("rssnr", rssnr);

        return json;
    }

}
