/*
 * Provides one process-wide TelephonyInfo whose system-service fields are filled from the
 * application context on the first request. Later requests return that same instance.
 */
package com.telmeria.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shared TelephonyInfo class that is initialized only once.
 */
public final class SharedTelephonyInfo extends TelephonyInfo {

	private static SharedTelephonyInfo instance;
	
	private Context appContext;
	
	/**
	 * Only the first call's context is used; later calls return the stored instance whatever
	 * context they pass.
	 */
	public static SharedTelephonyInfo getInstance(Context context) {
		if(instance == null) {
			// Clear the current state while the instance is built and restore it afterwards
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			// Stores the application context derived from the caller's context, not the caller's
			// context itself.
			instance = new SharedTelephonyInfo(context.getApplicationContext());
			// Must run before the instance is returned, because the inherited methods read the
			// managers it sets.
			instance.initServices();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		return instance;
	}
	
	private SharedTelephonyInfo(Context applicationContext) {
		appContext = applicationContext;
	}
	
	private void initServices() {
		this.connectivityManager = (ConnectivityManager) this.appContext.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) this.appContext.
				getSystemService(Context.TELEPHONY_SERVICE);
		this.wifiManager = (WifiManager) this.appContext.
				getSystemService(Context.WIFI_SERVICE);
		// Fills the inherited context that getBatteryLevel uses to read the battery broadcast.
		this.context = this.appContext;
	}
}
