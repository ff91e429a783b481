/*
 * Forwards every broadcast it receives to the BatteryTask given at construction, whose
 * reportStatus turns the intent into a battery report.
 */
package org.pelnevel.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver{
    final BatteryTask batteryTask;

    BatteryReceiver(BatteryTask task){
        super();
        batteryTask = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        batteryTask.reportStatus(intent);
    }
}
