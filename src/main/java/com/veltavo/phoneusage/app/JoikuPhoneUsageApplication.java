/*
 * Lazily creates one Google Analytics tracker for the app and returns that same instance on every
 * later call.
 */
package com.veltavo.phoneusage.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class JoikuPhoneUsageApplication extends Application {
	private Tracker tracker;

	/**
	 * Synchronized so concurrent first calls cannot each build and configure a separate tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
			tracker.c(false);
			tracker.a(true);
			tracker.b(true);
		}
		return tracker;
	}

}
