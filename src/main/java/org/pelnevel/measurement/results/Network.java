/*
 * Records one network change with its time, type name, technology code and optional cell id and
 * area code, and writes them as JSON.
 */
package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

public class Network implements Result {
    static String tag = "networkChange";

    public long timestamp;
    public String type;
    public Integer technology;
    public String cellId;
    public String areaCode;

    public Network(long time, String type, Integer technology, String cellId, String areaCode) {
        this.timestamp = time;
        this.type = type;
        this.technology = technology;
        this.cellId = cellId;
        this.areaCode = areaCode;
    }

    /**
     * Leaves cellId and areaCode null, so toJson writes both as JSON null.
     */
    public Network(long time, String type, Integer technology) {
        this.timestamp = time;
        this.type = type;
        this.technology = technology;
        this.cellId = null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", timestamp);

        // A missing type is written as an explicit null, so the key is always present.
        if (type != null)
            json.put("type", type);
        else
            json.put("type", JSONObject.NULL);

        // A null technology removes the key rather than writing null, since put drops null values.
        json.put("technology", technology);

        // Only cellId decides the branch. Without it, areaCode is written as null even if set.
        // With it, a null areaCode is dropped.
        if (cellId != null) {
            json.put("cellId", cellId);
            json.put("areaCode", areaCode);
        } else {
            json.put("cellId", JSONObject.NULL);
            json.put("areaCode", JSONObject.NULL);
        }

        return json;
    }
}
