/*
 * Builds the large bar widget. It looks up the widget's own period, reads that period's cached
 * call, text and data totals and their limits from preferences, and shows the totals as text above
 * three rows of bar images. The number of lit bars in each row is the share of its limit used, on
 * a scale of five. A full row switches to the red set. Tapping the widget opens
 * PhoneUsageActivity.
 */
package com.veltavo.phoneusage.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.telmeria.android.Logger;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.chart.VolumeChart;

public class BarLargeWidgetProvider extends UsageWidgetProvider {
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager manager, int widgetId) {
        Logger.debug("BarLargeWidgetProvider appWidgetID: " + widgetId);
        return buildViews(context, manager, widgetId);
    }

    public static RemoteViews buildViews(Context context, AppWidgetManager manager, int widgetId) {
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, PhoneUsageActivity.class), 0);
        // The stored period indexes both periodNames and periodTitles. Its name forms the keys,
        // e.g. "calls" + name and "calls" + name + "limit".
        int period = Preferences.getInt(context, "widgetPeriod" + widgetId);
        String pstr = periodNames[period];
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bar_appwidget_large_translucent);
        views.setTextViewText(R.id.widgetPeriod, context.getResources().getString(periodTitles[period]));
        views.setOnClickPendingIntent(R.id.usageWidgetBarLayout, pi);
        int calls = Preferences.getInt(context, "calls" + pstr);
        int texts = Preferences.getInt(context, "texts" + pstr);
        long data = Preferences.getLong(context, "data" + pstr);
        int callsLimit = Preferences.getInt(context, "calls" + pstr + "limit");
        int textsLimit = Preferences.getInt(context, "texts" + pstr + "limit");
        int dataLimit = Preferences.getInt(context, "data" + pstr + "limit");

        // calls is divided by 60 and shown with "m", so it is treated as seconds; integer division
        // truncates 150 to "2m".
        String call = "" + (calls / 60) + "m";
        String text = "" + texts;
        String dataText = "" + VolumeChart.formatBytesWithUnit(data, true) + "MB";
        views.setTextViewText(R.id.callLimit, call);
        views.setTextViewText(R.id.textLimit, text);
        views.setTextViewText(R.id.dataLimit, dataText);

        String color = Preferences.getString(context, "widgetColor", "colorful");
        // "colorful" picks barColors and "green" the green set; any other value keeps blue.
        int[] ids = blueBarDrawables;
        if ("colorful".equals(color)) {
            ids = barColors;
        } else if ("green".equals(color)) {
        	ids = greenBarDrawables;
        }
        // The limit is in minutes, so seconds are converted first. E.g. 90 minutes of a 100-minute
        // limit gives 4.5, truncated to 4 lit bars. Any share of 1 or more is capped at 5.
        int callBarIcon = (int)((calls / 60.0f / callsLimit) * 5.0);
        if (callBarIcon > 5) callBarIcon = 5;
        // The red set is used only when all five bars are lit.
        int[] callIds = callBarIcon == 5 ? redBarDrawables : ids;
        // The first callBarIcon slots get coloured images and the rest get bar_grey; the same
        // pattern repeats for texts and data.
        for (int i = 0; i < callBarIds.length; i++) {
            if (callBarIcon > i) {
                views.setImageViewResource(callBarIds[i], callIds[i]);
            } else {
                views.setImageViewResource(callBarIds[i], R.drawable.bar_grey);
            }
        }
        int textBarIcon = (int)(((float)texts / textsLimit) * 5.0);
        if (textBarIcon > 5) textBarIcon = 5;
        int[] textIds = textBarIcon == 5 ? redBarDrawables : ids;
        for (int i = 0; i < textBarIds.length; i++) {
            if (textBarIcon > i) {
                views.setImageViewResource(textBarIds[i], textIds[i]);
            } else {
                views.setImageViewResource(textBarIds[i], R.drawable.bar_grey);
            }
        }

        // Bytes are converted to megabytes to compare with the MB limit. E.g. 52428800 bytes
        // against a 100 MB limit gives 2.5, so 2 bars.
        int dataBarIcon = (int)((data / (1024.0f * 1024) / dataLimit) * 5.0);
        if (dataBarIcon > 5) dataBarIcon = 5;
        int[] dataIds = dataBarIcon == 5 ? redBarDrawables : ids;
        // Only the data row is guarded: an exception is logged, and the views are still returned
        // with whatever data bars were set before it.
        try {
            for (int i = 0; i < dataBarIds.length; i++) {
                if (dataBarIcon > i) {
                    views.setImageViewResource(dataBarIds[i], dataIds[i]);
                } else {
                    views.setImageViewResource(dataBarIds[i], R.drawable.bar_grey);
                }
            }
        } catch (Exception ex) {
            Logger.error("BarLargeWidgetProvider", "widget error data icon " + dataBarIcon, ex);
        }
        Logger.debug("BarLargeWidgetProvider return views");

        return views;
    }
}
