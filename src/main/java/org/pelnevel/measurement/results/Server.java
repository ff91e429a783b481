/*
 * Holds the test server's address, protocol version and ticket timing plus an optional error, and
 * serializes them for the measurement report. Results starts with the empty constructor and later
 * swaps in a filled instance or marks it through setError.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Server implements Result {
    public Integer protocolVersion;
    public String ipAddress;
    public Integer port;
    public Long ticketRequestedAt;
    public Long ticketResponseAt;
    public String error;

    static String tag = "server";

    public Server(Integer protocolVersion, String ipAddress, int port, Long ticketRequestedAt, Long ticketResponseAt) {
        this.protocolVersion = protocolVersion;
        this.ipAddress = ipAddress;
        this.port = port;
        this.ticketRequestedAt = ticketRequestedAt;
        this.ticketResponseAt = ticketResponseAt;
    }

    /**
     * All fields null, so toJson emits five JSON nulls and no error key.
     */
    public Server() {
        protocolVersion = null;
        ipAddress = null;
        port = null;
        ticketRequestedAt = null;
        ticketResponseAt = null;
        error = null;
    }

    /**
     * Overwrites ticketRequestedAt with the caller's time so a failed ticket still records when it
     * was requested; ticketResponseAt is left as it was.
     */
    public void setError(Long ticketRequestedAt, String error) {
        this.ticketRequestedAt = ticketRequestedAt;
        this.error = error;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Every field except error appears in the output, as an explicit JSON null when unset, so
        // readers always find the same five keys.
        if (protocolVersion != null) {
            json.put("protocolVersion", protocolVersion);
        } else {
            json.put("protocolVersion", JSONObject.NULL);
        }

        if (ipAddress != null) {
            json.put("ipAddress", ipAddress);
        } else {
            json.put("ipAddress", JSONObject.NULL);
        }

        if (port != null) {
            json.put("port", port);
        } else {
            json.put("port", JSONObject.NULL);
        }

        if (ticketRequestedAt != null) {
            json.put("ticketRequestedAt", ticketRequestedAt);
        } else {
            json.put("ticketRequestedAt", JSONObject.NULL);
        }

        if (ticketResponseAt != null) {
            json.put("ticketResponseAt", ticketResponseAt);
        } else {
            json.put("ticketResponseAt", JSONObject.NULL);
        }

        // error is the one field left out entirely when null.
        if (error != null) {
            json.put("error", error);
        }

        return json;
    }
}
