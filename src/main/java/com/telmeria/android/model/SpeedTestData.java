/*
 * Immutable record of one finished speed test. It holds the position, battery level and bearer at
 * the start and end, the connect, send, response and receive times, the test duration, and the
 * list of measured frames. Every field is final and set only by the constructor. Note that the
 * constructor takes the battery values before the bearers, although the fields are declared the
 * other way round.
 */
package com.telmeria.android.model;

import java.util.List;

public class SpeedTestData {

    private final LatLng geoStart;
    private final LatLng geoEnd;
    private final String bearerStart;
    private final String bearerEnd;
    private final int connectTime;
    private final int sendTime;
    private final int responseTime;
    private final int receiveTime;
    private final double batteryStart;
    private final double batteryEnd;
    private final int testDuration;
    /**
     * final fixes only the reference. The caller's list is stored without copying, so later
     * changes to that list show through getTestFrames.
     */
    private final List<SpeedTestFrame> testFrames;

    /**
     * The argument order differs from field order, because batteryStart and batteryEnd come before
     * bearerStart and bearerEnd. Callers passing positional values must follow this signature.
     */
    public SpeedTestData(   LatLng geoStart, LatLng geoEnd, double batteryStart, double batteryEnd, String bearerStart, String bearerEnd,
                            int connectTime, int sendTime, int responseTime, int receiveTime,
                            int testDuration, List<SpeedTestFrame> testFrames){
        this.geoStart =         geoStart;
        this.geoEnd =           geoEnd;
        this.batteryStart =     batteryStart;
        this.batteryEnd =       batteryEnd;
        this.bearerStart =      bearerStart;
        this.bearerEnd =        bearerEnd;
        this.connectTime =      connectTime;
        this.sendTime =         sendTime;
        this.responseTime =     responseTime;
        this.receiveTime =      receiveTime;
        this.testDuration =     testDuration;
        this.testFrames =       testFrames;
    }

    public LatLng getGeoStart() {
        return geoStart;
    }

    public LatLng getGeoEnd() {
        return geoEnd;
    }

    public double getBatteryStart() {
        return batteryStart;
    }

    public double getBatteryEnd() {
        return batteryEnd;
    }

    public String getBearerStart() {
        return bearerStart;
    }

    public String getBearerEnd() {
        return bearerEnd;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public int getSendTime() {
        return sendTime;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getReceiveTime() {
        return receiveTime;
    }

    public int getTestDuration() {
        return testDuration;
    }

    /**
     * Returns the same list instance that was handed to the constructor.
     */
    public List<SpeedTestFrame> getTestFrames() {
        return testFrames;
    }
}
