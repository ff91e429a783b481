package com.veltavo.phoneusage.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltavo.phoneusage.Preferences;

import org.robolectric.Robolectric;

/** Runs the background update as its alarm starts it, then delivers its widget broadcast. */
public class UsageSync {
    public static void run(Context context) throws InterruptedException {
        // from the start of the call log, so rows added since the last run are read too
        Preferences.putLong(context, "lastSync", 0);
        start(context, new Intent());
    }

    /** Runs it as started with that intent, from where the last run left the call log. */
    public static void start(Context context, Intent intent) throws InterruptedException {
        PhoneUsageService service = Robolectric.buildService(PhoneUsageService.class, intent)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
