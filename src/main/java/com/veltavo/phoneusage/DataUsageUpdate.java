package com.veltavo.phoneusage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.veltavo.phoneusage.activity.PhoneUsageService;

/**
 * Schedules the background update: a repeating alarm that starts PhoneUsageService every
 * "updateEvery" ("15mins", "30mins" or "1hour", the default) while automatic updates are on.
 */
public class DataUsageUpdate {

    public static void scheduleUpdates(Context context, boolean enabled) {
        scheduleUpdatesEvery(context, enabled, Preferences.getString(context, "updateEvery", "1hour"));
    }

    /** Replaces any earlier schedule; with enabled false it only cancels it. */
    public static void scheduleUpdatesEvery(Context context, boolean enabled, String interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, PhoneUsageService.class), 0);
        alarmManager.cancel(operation);
        if (!enabled) return;
        long every = "15mins".equals(interval) ? AlarmManager.INTERVAL_FIFTEEN_MINUTES
                : "30mins".equals(interval) ? AlarmManager.INTERVAL_HALF_HOUR : AlarmManager.INTERVAL_HOUR;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + every,
                every, operation);
    }
}
