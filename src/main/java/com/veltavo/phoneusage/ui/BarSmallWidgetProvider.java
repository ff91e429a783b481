/*
 * Builds the small bar widget, which shows one metric chosen per widget: calls, texts or data. It
 * reads that metric's total for the widget's period and its limit from preferences. It shows the
 * total as text and lights up to five bars by the share of the limit used, turning them red when
 * full. Tapping opens PhoneUsageActivity.
 */
package com.veltavo.phoneusage.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.chart.VolumeChart;

public class BarSmallWidgetProvider extends UsageWidgetProvider {
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager manager, int widgetId) {
        return buildViews(context, manager, widgetId);
    }

    public static RemoteViews buildViews(Context context, AppWidgetManager manager, int widgetId) {
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, PhoneUsageActivity.class), 0);
        int period = Preferences.getInt(context, "widgetPeriod" + widgetId);
        String pstr = periodNames[period];
        // The per-widget "widgetWhat" value selects which metric the single row shows.
        int type = Preferences.getInt(context, "widgetWhat" + widgetId);
        
        String color = Preferences.getString(context, "widgetColor", "colorful");
        int[] ids = blueBarDrawables;
        if ("colorful".equals(color)) {
            ids = barColors;
        } else if ("green".equals(color)) {
        	ids = greenBarDrawables;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bar_appwidget_small_translucent);
        views.setTextViewText(R.id.widgetPeriod,
                context.getResources().getString(periodTitles[period]));
        views.setOnClickPendingIntent(R.id.usageWidget, pi);
        int calls = Preferences.getInt(context, "calls" + pstr);
        int texts = Preferences.getInt(context, "texts" + pstr);
        long data = Preferences.getLong(context, "data" + pstr);
        int callsLimit = Preferences.getInt(context, "calls" + pstr + "limit");
        int textsLimit = Preferences.getInt(context, "texts" + pstr + "limit");
        int dataLimit = Preferences.getInt(context, "data" + pstr + "limit");
        String limitString = "";

        // Any type other than 1 to 3 leaves zero bars and an empty label, so the row is drawn all
        // grey.
        int barIcon = 0;
        // 1 = calls, 2 = texts, 3 = data
        if (type == 1) {
            limitString = "" + (calls / 60) + "m";
            // Calls are seconds against a limit in minutes. E.g. 30 minutes of 60 gives 2.5, so 2
            // bars.
            barIcon = (int)((calls / 60.0f / callsLimit) * 5.0);
            views.setImageViewResource(R.id.singleIcon, R.drawable.call_dk);
        } else if (type == 2) {
            limitString = "" + texts;
            barIcon = (int)(((float)texts / textsLimit) * 5.0);
            views.setImageViewResource(R.id.singleIcon, R.drawable.text_dk);
        } else if (type == 3) {
            limitString = "" + VolumeChart.formatBytesWithUnit(data, true) + "MB";
            barIcon = (int)((data / (1024.0f * 1024) / dataLimit) * 5.0);
            views.setImageViewResource(R.id.singleIcon, R.drawable.data_dk);
        }
        if (barIcon > 5) barIcon = 5;
        // The red set replaces the colour choice only when the bar count reaches 5, which happens
        // once usage meets the limit.
        int[] iconIds = barIcon == 5 ? redBarDrawables : ids;
        for (int i = 0; i < singleBarIds.length; i++) {
            if (barIcon > i) {
                views.setImageViewResource(singleBarIds[i], iconIds[i]);
            } else {
                views.setImageViewResource(singleBarIds[i], R.drawable.bar_grey);
            }
        }
        // The label is set last; it is empty for an unknown type.
        views.setTextViewText(R.id.singleLimit, limitString);
        return views;
    }
}
