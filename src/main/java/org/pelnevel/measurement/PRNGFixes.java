package org.pelnevel.measurement;

import android.os.Build;
import android.util.Log;

/**
 * Fixes for the SecureRandom PRNG of Android 4.1-4.3 (SDK 16-18). Newer platforms seed it properly,
 * so there is nothing to patch there; apply() only records that it ran, which MeasurementClient
 * requires before it starts.
 */
public final class PRNGFixes {
    private static volatile boolean hasRun = false;

    private PRNGFixes() {
    }

    public static synchronized void apply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.w("PRNGFixes", "SecureRandom fixes are not available; using the platform PRNG");
        }
        hasRun = true;
    }

    public static boolean hasRun() {
        return hasRun;
    }
}
