/*
 * Adds network context to a TCP throughput average: on top of whatever Average serializes, toJson
 * appends a network object with technology and type.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpAverage extends Average {
    public Integer networkTechnology;
    public String networkType;

    public TcpAverage(long time, Double value, String networkType, Integer networkTechnology) {
        super(time, value);
        this.networkTechnology = networkTechnology;
        this.networkType = networkType;
    }

    public TcpAverage(long time, Double value, String networkType, Integer networkTechnology, String error) {
        super(time, value, error);
        this.networkTechnology = networkTechnology;
        this.networkType = networkType;
    }

    static String tag = "tcpAverage";

    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        JSONObject network = new JSONObject();

        // Missing technology is reported as 0 rather than null, while missing type is an explicit
        // null; the averages created in Results.start therefore serialize network as technology 0,
        // type null.
        if (networkTechnology == null) {
            network.put("technology", 0);
        } else {
            network.put("technology", networkTechnology);
        }

        if (networkType == null) {
            network.put("type", JSONObject.NULL);
        } else {
            network.put("type", networkType);
        }

        json.put("network", network);

        return json;
    }
}
