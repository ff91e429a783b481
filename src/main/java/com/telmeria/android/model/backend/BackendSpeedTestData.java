/*
 * Immutable record of one speed test run, written out by Jackson. It holds the start and end
 * location, battery, signal and bearer readings, the mcc and mnc codes, the timings and the list
 * of test frames. Auto-detection is turned off for fields, getters, setters and creators, so only
 * the members annotated with @JsonProperty are written. Each JSON name is the field name, except
 * for the two locations.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.SpeedTestFrame;

import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
     isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE,
     creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class BackendSpeedTestData {

    /**
     * Written as geoStart and geoEnd, not under the field names.
     */
    @JsonProperty(value = "geoStart")
    private final LatLng startLocation;

    @JsonProperty(value = "geoEnd")
    private final LatLng endLocation;

    @JsonProperty
    private final double batteryStart;

    @JsonProperty
    private final double batteryEnd;

    @JsonProperty
    private final double signalStart;

    @JsonProperty
    private final double signalEnd;

    @JsonProperty
    private final String bearerStart;

    @JsonProperty
    private final String bearerEnd;

    @JsonProperty
    private final int currentMcc;

    @JsonProperty
    private final int currentMnc;

    @JsonProperty
    private final int connectTime;

    @JsonProperty
    private final int responseTime;

    @JsonProperty
    private final int receiveTime;

    @JsonProperty
    private final int testDuration;

    @JsonProperty
    private final List<SpeedTestFrame> testFrames;

    /**
     * The parameter order differs from the field order. currentMcc and currentMnc come last, after
     * testFrames, so a caller who passes them in field order swaps values without a compile error.
     * batteryLevelStart and batteryLevelEnd fill batteryStart and batteryEnd.
     */
    public BackendSpeedTestData(final LatLng startLocation, final LatLng endLocation, final double batteryLevelStart,
                                final double batteryLevelEnd, final double signalStart, final double signalEnd,
                                final String bearerStart, final String bearerEnd, final int connectTime,
                                final int responseTime, final int receiveTime, final int testDuration,
                                final List<SpeedTestFrame> testFrames, final int currentMcc, final int currentMnc) {
        super();
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.batteryStart = batteryLevelStart;
        this.batteryEnd = batteryLevelEnd;
        this.signalStart = signalStart;
        this.signalEnd = signalEnd;
        this.bearerStart = bearerStart;
        this.bearerEnd = bearerEnd;
        this.currentMcc = currentMcc;
        this.currentMnc = currentMnc;
        this.connectTime = connectTime;
        this.responseTime = responseTime;
        this.receiveTime = receiveTime;
        this.testDuration = testDuration;
        // The caller's list is kept by reference, so any later change to it also shows up in the
        // written JSON.
        this.testFrames = testFrames;
    }
}
