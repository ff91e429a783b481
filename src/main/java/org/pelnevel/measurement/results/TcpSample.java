package org.pelnevel.measurement.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One 50 ms TCP throughput bucket: its time and the bandwidth in kbit/s.
 */
public class TcpSample implements Result {
    static String tag = "tcpSample";

    public long time;
    public int value;

    public TcpSample(long time, int value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", time);
        json.put("value", value);
        return json;
    }
}
