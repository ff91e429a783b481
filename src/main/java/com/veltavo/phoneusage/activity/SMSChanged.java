/*
 * Broadcast receiver whose onReceive does nothing with the broadcast.
 */
package com.veltavo.phoneusage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSChanged extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
