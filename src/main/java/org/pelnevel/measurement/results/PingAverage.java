/*
 * Labels an Average as a ping average. It adds only its own static tag and the two Average
 * constructors.
 */
package org.pelnevel.measurement.results;

public class PingAverage extends Average {
    static String tag = "pingAverage";

    public PingAverage(long time, Double value) {
        super(time, value);
    }

    public PingAverage(long time, Double value, String error) {
        super(time, value, error);
    }
}
