/*
 * Reports WLAN connections to eventDispatcher as "wlan" network changes with unknown technology
 * and no cell data. start checks the current Wi-Fi state once. It then registers a receiver that
 * repeats the same check on each network-state or connectivity broadcast until stop unregisters
 * it.
 */
package org.pelnevel.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/*
 * Report the start of a WLAN connection
 */
class WLANTask extends Task {

    private ConnectivityManager conman;
    private BroadcastReceiver connectionReceiver;
    /**
     * Set true on any detected Wi-Fi connection and never cleared in this class.
     */
    boolean hasBeenConnectedToWlan = false;

    public WLANTask(Context context, MeasurementConfiguration configuration, EventDispatcher eventDispatcher) {
        super(context, configuration, eventDispatcher);
        conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void start() {
        // The receiver only sees later broadcasts, so a connection that already exists is reported
        // here first.
        if (conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            hasBeenConnectedToWlan = true;
            eventDispatcher.notifyNetworkChange("wlan", TelephonyManager.NETWORK_TYPE_UNKNOWN, null, null);
        }
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent ) {
                ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    hasBeenConnectedToWlan = true;
                    eventDispatcher.notifyNetworkChange("wlan", TelephonyManager.NETWORK_TYPE_UNKNOWN, null, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Both actions can arrive for one change, so a single connection may be reported more than
        // once.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void stop() {
        try {
            // Exceptions are ignored, so stop does not fail when the receiver is not registered.
            context.unregisterReceiver(connectionReceiver);
        } catch (Exception e) { }
    }
}
