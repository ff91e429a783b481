/*
 * Reads the limit-related settings of calls, texts and data into one object in a single pass over
 * Preferences. Each setting key is a fixed prefix followed by the lowercase type name "calls",
 * "texts" or "data".
 */
package com.veltavo.phoneusage;

import android.content.Context;

/**
 * The limit settings per usage type (calls, texts, data) as the queries take them: the direction
 * (0 out, 1 in, -1 total), the excluded hours and whether weekends are excluded.
 */
public class UsageSettings {
    public String durationType;
    public int limitTypeCalls, limitTypeTexts, limitTypeData;
    public int excludeEveningsFromCalls, excludeEveningsToCalls;
    public int excludeEveningsFromTexts, excludeEveningsToTexts;
    public int excludeEveningsFromData, excludeEveningsToData;
    public boolean excludeEveningsCalls, excludeEveningsTexts, excludeEveningsData;
    public boolean excludeWeekendsCalls, excludeWeekendsTexts, excludeWeekendsData;

    public static UsageSettings loadSettings(Context context) {
        UsageSettings s = new UsageSettings();
        // Defaults to "duration" when the setting was never saved.
        s.durationType = Preferences.getString(context, "durationType", "duration");
        s.limitTypeCalls = limitType(context, "calls");
        s.limitTypeTexts = limitType(context, "texts");
        s.limitTypeData = limitType(context, "data");
        // Unsaved hour settings read as 0 and unsaved flags as false, because Preferences falls
        // back to those.
        s.excludeEveningsFromCalls = Preferences.getInt(context, "excludeEveningsFromcalls");
        s.excludeEveningsToCalls = Preferences.getInt(context, "excludeEveningsTocalls");
        s.excludeEveningsFromTexts = Preferences.getInt(context, "excludeEveningsFromtexts");
        s.excludeEveningsToTexts = Preferences.getInt(context, "excludeEveningsTotexts");
        s.excludeEveningsFromData = Preferences.getInt(context, "excludeEveningsFromdata");
        s.excludeEveningsToData = Preferences.getInt(context, "excludeEveningsTodata");
        s.excludeEveningsCalls = Preferences.getBoolean(context, "excludeEveningscalls");
        s.excludeEveningsTexts = Preferences.getBoolean(context, "excludeEveningstexts");
        s.excludeEveningsData = Preferences.getBoolean(context, "excludeEveningsdata");
        s.excludeWeekendsCalls = Preferences.getBoolean(context, "excludeWeekendscalls");
        s.excludeWeekendsTexts = Preferences.getBoolean(context, "excludeWeekendstexts");
        s.excludeWeekendsData = Preferences.getBoolean(context, "excludeWeekendsdata");
        return s;
    }

    /**
     * Maps the stored word to the query direction: "out" gives 0, "in" gives 1, and the default
     * "total" or any other word gives -1.
     */
    private static int limitType(Context context, String type) {
        String value = Preferences.getString(context, "limitType" + type, "total");
        return "out".equals(value) ? 0 : "in".equals(value) ? 1 : -1;
    }
}
