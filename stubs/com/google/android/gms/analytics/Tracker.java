package com.google.android.gms.analytics;

/**
 * A no-op stand-in for Google Analytics v4's Tracker (Google Play services), which is served only
 * from Google's own repository, not from Maven Central. It has the three boolean switches the app
 * calls, under the shrunk names the app calls them by; none of them records anything.
 */
public class Tracker {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
