/*
 * Holds one speed test's timings, byte count and frames in final fields, built in
 * MeasurementController.buildBackendResult for sending to the backend; toString gives a one-line
 * log form.
 */
package com.telmeria.android.backend;

import com.telmeria.android.model.SpeedTestFrame;

import java.util.List;
import java.util.Locale;

public class MeasurementResult {
    private final int connectTime;
    private final int sendTime;
    private final int responseTime;
    private final int receiveTime;
    private final int totalReadBytes;

    /**
     * Kept by reference as passed in. MeasurementController fills it from
     * MeasurementConverter.toFrames.
     */
    private final List<SpeedTestFrame> testFrames;

    public MeasurementResult(final int connectTime, final int sendTime,
                             final int responseTime, final int receiveTime,
                             final int totalReadBytes, final List<SpeedTestFrame> testFrames) {
        this.connectTime = connectTime;
        this.sendTime = sendTime;
        this.responseTime = responseTime;
        this.receiveTime = receiveTime;
        this.totalReadBytes = totalReadBytes;
        this.testFrames = testFrames;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getReceiveTime() {
        // MeasurementController sets this to 50 per frame rather than measuring it.
        return receiveTime;
    }

    public List<SpeedTestFrame> getTestFrames() {
        return testFrames;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits plain. The frames list must be non-null for the size
        // call.
        return String.format(Locale.ENGLISH,
                "Result = [connectTime=%d, sendTime=%d, responseTime=%d, receiveTime=%d, totalReadBytes=%d, testFrames.size()=%d]",
                connectTime, sendTime, responseTime, receiveTime, totalReadBytes, testFrames.size());
    }
}
