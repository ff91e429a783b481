/*
 * Reports battery level, voltage and whether the device has been charging at any point since
 * start() to the EventDispatcher. start() registers a BatteryReceiver for battery-change
 * broadcasts and reports the intent that registration returns. Each later broadcast reaches
 * reportStatus through that receiver. stop() unregisters the receiver and clears the charging
 * flag.
 */
package org.pelnevel.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

class BatteryTask extends Task {
    private static final String TAG = "BATTERYTASK";
    private boolean beenCharging = false;
    private BroadcastReceiver batteryReceiver=new BatteryReceiver(this);

    public BatteryTask(Context context,
                       MeasurementConfiguration config,
                       EventDispatcher eventDispatcher){
        super(context, config, eventDispatcher);
    }

    final void reportStatus(Intent batteryStatus)
    {
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The flag only accumulates: once a charging or full status is seen it stays true until
        // start() or stop() clears it, and a missing status reads as -1 and sets nothing.
        beenCharging |= status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

        eventDispatcher.notifyBatteryLevelChange(level, voltage, beenCharging);
    }

    @Override
    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent batteryStatus=context.registerReceiver(batteryReceiver, filter);


        // Cleared after registering and before the first report, so each start() begins a fresh
        // charging record.
        beenCharging = false;

        reportStatus(batteryStatus);

        Log.i(TAG, "isCharging: " + beenCharging);
    }

    @Override
    public void stop() {
        try {
            context.unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            //if the receiver was not yet registered
            Log.d(TAG, "batteryReceiver was not yet registered", e);
        }
        Log.i(TAG, "battery was discharging:" + !beenCharging);

        if(beenCharging){
        }
        beenCharging = false;

    }
}
