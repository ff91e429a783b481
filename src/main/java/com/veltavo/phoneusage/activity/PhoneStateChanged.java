/*
 * Broadcast receiver that looks up the TelephonyManager on each broadcast and reads the call state
 * without storing it.
 */
package com.veltavo.phoneusage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateChanged extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephonyManager = 
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		telephonyManager.getCallState();
	}
}
