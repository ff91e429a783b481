package com.telmeria.android.backend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Switches Wi-Fi for a foreground test and waits for the mobile network to take over.
 */
public class NetworkConnectivity {
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    public NetworkConnectivity(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * False when the platform refuses to switch Wi-Fi (API 29 and later for normal apps).
     */
    public boolean disableWifi() {
        return wifiManager.setWifiEnabled(false);
    }

    public boolean enableWifi() {
        return wifiManager.setWifiEnabled(true);
    }

    /**
     * Polls every 500 ms until a connected mobile network is active or the time is up.
     */
    public boolean waitForMobileNetwork(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
