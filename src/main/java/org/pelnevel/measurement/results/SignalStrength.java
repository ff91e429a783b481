/*
 * One signal reading for the report: a time, an optional overall value and either radio-specific
 * detail or an error. The static factories gsm, lte and wcdma pair a type string with the matching
 * Data implementation, and toJson nests that detail under the type as key. The public
 * three-argument constructor is the error path and leaves type and data null.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalStrength implements Result { public long time;
    public Integer value;
    public String type; // gsm, lte or wcdma; also the json key of data
    public Data data;
    public String error;

    static String tag = "signalStrength";

    public SignalStrength(long time, Integer signal, String error) {
        this.time = time;
        this.value = signal;
        this.error = error;
    }

    /**
     * Package-private; callers outside the package go through the factories, which set a type key
     * that agrees with the Data class.
     */
    SignalStrength(long time, Integer signal, String type, Data data) {
        this.time = time;
        this.value = signal;
        this.type = type;
        this.data = data;
    }

    public static SignalStrength gsm(long time, Integer signal, int asu, int bitErrorRate, int receivePower) {
        return new SignalStrength(time, signal, "gsm", new Gsm(asu, bitErrorRate, receivePower));
    }

    public static SignalStrength lte(long time, Integer signal, int asu, int rsrp, int rsrq, int cqi, int rssnr) {
        return new SignalStrength(time, signal, "lte", new Lte(asu, rsrp, rsrq, cqi, rssnr));
    }

    public static SignalStrength wcdma(long time, Integer signal, int asu, int receivePower) {
        return new SignalStrength(time, signal, "wcdma", new Wcdma(asu, receivePower));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("time", time);
        // A null value makes org.json drop the key, so readings without a level have no value
        // field.
        json.put("value", value);

        // Example: lte(t, -95, 20, -110, -12, 8, 30) yields time, value -95 and an lte object
        // holding asu 20, rsrp -110, cqi 8, rsrq -12 and rssnr 30.
        if (data != null) {
            json.put(type, data.toJson());
        }

        if (error != null) {
            json.put("error", error);
        }

        return json;
    }

    /**
     * Each variant serializes its own fields; SignalStrength only chooses the key they sit under.
     */
    interface Data {
      public JSONObject toJson() throws JSONException;
    }

    public static class Gsm implements Data {
        int asu;
        int ber;
        int receivePower;

        public Gsm(int asu, int ber, int receivePower) {
            this.asu = asu;
            this.ber = ber;
            this.receivePower = receivePower;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            // The stored asu is emitted under the rssi key, so the GSM object is the only variant
            // without an asu key.
            json.put("rssi", asu);
            json.put("ber", ber);
            json.put("receivePower", receivePower);

            return json;
        }
    }

    public static class Lte implements Data {
        int asu;
        int rsrp;
        int rsrq;
        int cqi;
        int rssnr;

        public Lte(int asu, int rsrp, int rsrq, int cqi, int rssnr) {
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

    public static class Wcdma implements Data {
        int asu;
        int receivePower;

        public Wcdma(int asu, int receivePower) {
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
}
