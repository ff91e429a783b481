package com.google.android.gms.analytics;

import android.content.Context;

/**
 * A no-op stand-in for Google Analytics v4's GoogleAnalytics (Google Play services), which is
 * served only from Google's own repository, not from Maven Central. Only the members the app
 * calls; nothing is collected or sent.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
