/*
 * Holds subscriber and serving-network operator codes plus an optional data plan, and writes them
 * as nested subscriber and network JSON objects.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Operator implements Result {
    static String tag = "operator";

    public String subscriberMnc;
    public String subscriberMcc;
    public String subscriberImsi;
    // The network operator is only reported when its MNC is set.
    public String networkMnc;
    public String networkMcc;

    public String dataPlan;

    public Operator() {
        subscriberMnc = null;
        subscriberMcc = null;
        subscriberImsi = null;
        networkMnc = null;
        networkMcc = null;
    }

    /**
     * The parameters take MCC before MNC, the reverse of the field order, so callers must pass
     * them in this order.
     */
    public Operator(String subscriberMcc, String subscriberMnc, String subscriberImsi, String networkMcc, String networkMnc) {
        this.subscriberMnc = subscriberMnc;
        this.subscriberMcc = subscriberMcc;
        this.subscriberImsi = subscriberImsi;
        this.networkMnc = networkMnc;
        this.networkMcc = networkMcc;
    }

    /**
     * dataPlan is set only here; neither constructor assigns it.
     */
    public void setDataPlan(String dataPlan) {
        this.dataPlan = dataPlan;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // With no subscriber IMSI, MCC or MNC, the result is an empty object. The network block is
        // skipped too, since it sits inside this branch.
        if (subscriberImsi != null || subscriberMcc != null || subscriberMnc != null) {
            JSONObject subscriber = new JSONObject();
            // A null mcc or mnc is dropped by put rather than written as null.
            subscriber.put("mcc", subscriberMcc);
            subscriber.put("mnc", subscriberMnc);
            if (subscriberImsi != null)
                subscriber.put("imsi", subscriberImsi);

            if (dataPlan != null)
                subscriber.put("dataPlan", dataPlan);

            json.put("subscriber", subscriber);

            if (networkMnc != null) {
                JSONObject network = new JSONObject();
                network.put("mcc", networkMcc);
                network.put("mnc", networkMnc);
                json.put("network", network);
            }
        }

        return json;
    }
}
