package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One signal reading. It is either an error form, with no type or data, or a typed form built by
 * the gsm, lte or wcdma factories.
 */
public class SignalStrength implements Result { public long time;
    public Integer value;
    public String type; // gsm, lte or wcdma; also the json key of data
    public SignalStrength$Data data;
    public String error;

    static String tag = "signalStrength";

    public SignalStrength(long time, Integer signal, String error) {
        this.time = time;
        this.value = signal;
        this.error = error;
    }

    SignalStrength(long time, Integer signal, String type, SignalStrength$Data data) {
        this.time = time;
        this.value = signal;
        this.type = type;
        this.data = data;
    }

    public static SignalStrength gsm(long time, Integer signal, int asu, int bitErrorRate, int receivePower) {
        SignalStrength$Gsm g = new SignalStrength$Gsm(asu, bitErrorRate, receivePower);
        return new SignalStrength(time, signal, "gsm", g);
    }

    public static SignalStrength lte(long time, Integer signal, int asu, int rsrp, int rsrq, int cqi, int rssnr) {
        SignalStrength$Lte l = new SignalStrength$Lte(asu, rsrp, rsrq, cqi, rssnr);
        return new SignalStrength(time, signal, "lte", l);
    }

    public static SignalStrength wcdma(long time, Integer signal, int asu, int receivePower) {
        SignalStrength$Wcdma w = new SignalStrength$Wcdma(asu, receivePower);
        return new SignalStrength(time, signal, "wcdma", w);
    }

    /**
     * A null value drops the "value" key. Typed readings nest their data under the type name, for
     * example "lte": {...}. The error form never has a nested object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("time", time);
        json.put("value", value);

        if (data != null) {
            json.put(type, data.toJson());
        }

        if (error != null) {
            json.put("error", error);
        }

        return json;
    }

}
