/*
 * Converts result objects from the org.pelnevel measurement library into the app's own types:
 * coordinates, Android Location objects, signal and battery numbers, network names, and speed-test
 * frames. toFrames and totalBytes both turn each download sample into a byte count through toBytes
 * with the same fixed 0.05 factor, so their totals agree.
 */
package com.telmeria.android.adapter;

import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.SpeedTestFrame;
import com.telmeria.android.network.TelephonyInfo;

import java.util.ArrayList;
import java.util.List;

import org.pelnevel.measurement.results.Battery;
import org.pelnevel.measurement.results.Location;
import org.pelnevel.measurement.results.Network;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.measurement.results.SignalStrength;
import org.pelnevel.measurement.results.TcpSample;

/**
 * Converter methods from org.pelnevel.measurement.results classes
 */
public class MeasurementConverter {

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.latitude, location.longitude, location.accuracy, location.source);
    }

    public static android.location.Location toAndroidLocation(Location location) {
        android.location.Location result = new android.location.Location(location.source);
        result.setLatitude(location.latitude);
        result.setLongitude(location.longitude);
        result.setAccuracy((float) location.accuracy);
        result.setTime(location.time);
        result.setSpeed((float) location.speed);
        return result;
    }

    public static double signalValue(SignalStrength signalStrength) {
        // value is an object; intValue drops any fraction before the result widens back to double.
        return signalStrength.value.intValue();
    }

    public static float batteryFraction(Battery battery) {
        // Float division turns a level of 85 into 0.85.
        return ((float)battery.level) / 100;
    }

    public static List<SpeedTestFrame> toFrames(Results results) {
        List<SpeedTestFrame> tests = new ArrayList<SpeedTestFrame>();
        List<TcpSample> samples = results.getDownloadSamples();

        // A single network name, taken from the download average, is applied to every frame.
        String networkType = TelephonyInfo.toNetworkTypeName(results.getDownloadAverage().networkTechnology);

        int cnt = 0;
        for (TcpSample sample : samples) {
            int bytes = toBytes(sample.value, 0.05);
            // cnt numbers the frames from 0 upward, and the same byte count fills both byte
            // arguments.
            tests.add(new SpeedTestFrame(cnt++, 50, bytes, bytes, networkType));
        }

        return tests;
    }

    private static int toBytes(int bitsPerSecond, double duration) {
        // For a value of 800 and a duration of 0.05: 800 × 0.05 × 1000 = 40000 bits, then 40000 /
        // 8 = 5000 bytes, with any fraction truncated by the cast.
        double bits = bitsPerSecond * duration * 1000;
        return (int) (bits / 8.0);
    }

    /**
     * Sums the same per-sample counts that toFrames stores; the running total is an int and wraps
     * past Integer.MAX_VALUE.
     */
    public static int totalBytes(Results results) {
        int bytes = 0;
        for (TcpSample sample : results.getDownloadSamples()) {
            bytes += toBytes(sample.value, 0.05);
        }
        return bytes;
    }

    public static String networkTypeName(Network network) {
        return TelephonyInfo.toNetworkTypeName(network.technology);
    }

}
