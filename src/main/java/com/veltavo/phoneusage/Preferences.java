package com.veltavo.phoneusage;

import java.util.Calendar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the settings file "prefs", the file that SettingsActivity writes its screen
 * into, so that every key set there is read here under the same name.
 */
public class Preferences {

    public static final String FILE = "prefs";

    /** Number of periods listed by the summary and offered by the charts (day .. the billing period before last). */
    private static final int PERIOD_COUNT = 5;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Seeds the defaults that a reader needs before the settings screen was ever opened. */
    public static void init(Context context) {
        if (!prefs(context).contains("billDay")) {
            putInt(context, "billDay", 1);
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static int getPeriodCount(Context context) {
        return PERIOD_COUNT;
    }

    /** The first day of the week as a Calendar day: "weekStartDay" is "sunday" or "monday". */
    public static int getWeekStartDay(Context context) {
        return "monday".equals(getString(context, "weekStartDay", "sunday"))
                ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    public static boolean isDarkTheme(Context context) {
        return getBoolean(context, "darkTheme");
    }

    public static boolean isLimitDefaultsInitialized(Context context) {
        return getBoolean(context, "initLimits");
    }

    public static void setLimitDefaultsInitialized(Context context, boolean value) {
        putBoolean(context, "initLimits", value);
    }

    public static boolean isTelmeRiaDialogShown(Context context) {
        return getBoolean(context, "telmeriaDialogShown");
    }

    public static void setTelmeRiaDialogShown(Context context, boolean value) {
        putBoolean(context, "telmeriaDialogShown", value);
    }

    public static boolean isDataWarningShown(Context context) {
        return getBoolean(context, "dataWarningShown");
    }

    public static void setDataWarningShown(Context context, boolean value) {
        putBoolean(context, "dataWarningShown", value);
    }

    public static boolean isUpgradeDialogShown(Context context) {
        return getBoolean(context, "upgradeDialogShown");
    }

    public static void setUpgradeDialogShown(Context context, boolean value) {
        putBoolean(context, "upgradeDialogShown", value);
    }
}
