package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's Tracker, which no registry serves: sends nothing.
 */
public class Tracker {
    public void sendView(String screen) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
