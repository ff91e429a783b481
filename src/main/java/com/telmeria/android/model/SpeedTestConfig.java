/*
 * Immutable holder of the parameters for one speed test run. These are the test duration, the data
 * host, port and URI, a connection timeout, and a no-delay flag. It also holds buffer sizing (an
 * initial size, bounds and a step), a read-wait target with a range, and a speed-data token. The
 * constructor stores every value as given, without range or null checks. So any relation between
 * the values, such as the initial buffer size lying between the minimum and maximum, depends on
 * the caller. Everything is read through plain getters, and toString gives a one-line summary.
 */
package com.telmeria.android.model;

import java.util.Locale;

public class SpeedTestConfig {

    private final int testDuration;
    private final String dataHost;
    private final int dataPort;
    private final String dataUri;
    private final int connectionTimeout;
    private final boolean useNoDelay;
    private final int initialBufferSize;
    private final int minBufferSize;
    private final int maxBufferSize;
    private final int readWaitTarget;
    private final double readWaitTargetRange;
    private final double bufferStep;
    private final String speedDataToken;

    /**
     * Each argument is stored as passed, in the same order as the field declarations.
     */
    public SpeedTestConfig(int testDuration, String dataHost, int dataPort, String dataUri, int connectionTimeout, boolean useNoDelay, int initialBufferSize, int minBufferSize, int maxBufferSize, int readWaitTarget, double readWaitTargetRange, double bufferStep, String speedDataToken) {
        this.testDuration = testDuration;
        this.dataHost = dataHost;
        this.dataPort = dataPort;
        this.dataUri = dataUri;
        this.connectionTimeout = connectionTimeout;
        this.useNoDelay = useNoDelay;
        this.initialBufferSize = initialBufferSize;
        this.minBufferSize = minBufferSize;
        this.maxBufferSize = maxBufferSize;
        this.readWaitTarget = readWaitTarget;
        this.readWaitTargetRange = readWaitTargetRange;
        this.bufferStep = bufferStep;
        this.speedDataToken = speedDataToken;
    }

    public int getTestDuration() {
        return testDuration;
    }

    public String getDataHost() {
        return dataHost;
    }

    public int getDataPort() {
        return dataPort;
    }

    public String getDataUri() {
        return dataUri;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean getUseNoDelay() {
        return useNoDelay;
    }

    public int getInitialBufferSize() {
        return initialBufferSize;
    }

    public int getMinBufferSize() {
        return minBufferSize;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public int getReadWaitTarget() {
        return readWaitTarget;
    }

    public double getReadWaitTargetRange() {
        return readWaitTargetRange;
    }

    public double getBufferStep() {
        return bufferStep;
    }

    public String getSpeedDataToken() {
        return speedDataToken;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH fixes the decimal separator to a dot. The two doubles print with two
        // decimals, so a bufferStep of 1.5 shows as "1.50", and useNoDelay prints as "true" or
        // "false" through %s.
        return String.format(Locale.ENGLISH, "SpeedTestConfig = [testDuration=%d, dataHost=%s, dataPort=%d, dataUri=%s, connectionTimeout=%d, useNoDelay=%s, initialBufferSize=%d, minBufferSize=%d, maxBufferSize=%d, readWaitTarget=%d, readWaitTargetRange=%.2f, bufferStep=%.2f, speedDataToken=%s]",
                this.testDuration, this.dataHost, this.dataPort, this.dataUri, this.connectionTimeout, this.useNoDelay, this.initialBufferSize, this.minBufferSize, this.maxBufferSize, this.readWaitTarget, this.readWaitTargetRange, this.bufferStep, this.speedDataToken );
    }

}
