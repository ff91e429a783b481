/*
 * Builds the large gauge widget. It reads the widget's period, that period's call, text and data
 * totals and their limits from preferences, and configures three GaugeViews off screen. Each gauge
 * is rendered to a bitmap sized from the widget's reported maximum size, and the bitmaps are
 * placed into the layout. Tapping the widget opens PhoneUsageActivity.
 */
package com.veltavo.phoneusage.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.ui.GaugeView;

public class LargeWidgetProvider extends UsageWidgetProvider {
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager manager, int widgetId) {
        return buildViews(context, manager, widgetId);
    }

    public static RemoteViews buildViews(Context context, AppWidgetManager manager, int widgetId) {
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, PhoneUsageActivity.class), 0);
        int period = Preferences.getInt(context, "widgetPeriod" + widgetId);
        String pstr = periodNames[period];
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_large);
        views.setTextViewText(R.id.widgetPeriod, context.getResources().getString(periodTitles[period]));
        views.setOnClickPendingIntent(R.id.usageWidget, pi);
        int calls = Preferences.getInt(context, "calls" + pstr);
        int texts = Preferences.getInt(context, "texts" + pstr);
        long data = Preferences.getLong(context, "data" + pstr);
        int callsLimit = Preferences.getInt(context, "calls" + pstr + "limit");
        int textsLimit = Preferences.getInt(context, "texts" + pstr + "limit");
        int dataLimit = Preferences.getInt(context, "data" + pstr + "limit");
 
        // prepare for gauge
        GaugeView callsUsed = new GaugeView(context, null);
        // The scaled density, which includes the font scale, sizes the gauge text through
        // configure.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        callsUsed.configure(scaledDensity, "calls", true);
        // The gauge compares raw seconds with the limit converted from minutes to seconds, and
        // both labels show minutes.
        callsUsed.setValues(calls, callsLimit * 60,
                            "" + (calls / 60), "" + callsLimit, "m");
        GaugeView textsUsed = new GaugeView(context, null);
        textsUsed.configure(scaledDensity, "texts", true);
        textsUsed.setValues(texts, textsLimit, "" + texts, "" + textsLimit, "");
        GaugeView dataUsed = new GaugeView(context, null);
        dataUsed.configure(scaledDensity, "data", true);
        // The 1024L makes the megabyte-to-byte conversion long arithmetic; in int it would
        // overflow for limits of 2048 MB or more.
        dataUsed.setValues(data, dataLimit * 1024L * 1024,
                           "" + VolumeChart.formatBytesCompact(data),
                           "" + dataLimit + "MB",
                           VolumeChart.bytesUnit(data));

        int width = 0, height = 0;
        // getAppWidgetOptions exists only from API 16, so older devices keep zero and fall back
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Bundle options = manager.getAppWidgetOptions(widgetId);
            height =  options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            width =  options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        }
        // Zero means no size was reported, so 70 dp is used.
        if (height == 0) height = 70;
        if (width == 0) width = 70;
        // Scaling by density converts the reported size (in dp) to pixels; scaledDensity would
        // add the user's font scale.
        width = (int)(width * context.getResources().getDisplayMetrics().density);
        height = (int)(height * context.getResources().getDisplayMetrics().density);
        // All three gauges are rendered as squares using the height in pixels for both sides.
        views.setImageViewBitmap(R.id.callsGauge, renderBitmap(callsUsed, height, height, 5));
        views.setImageViewBitmap(R.id.textsGauge, renderBitmap(textsUsed, height, height, 5));
        views.setImageViewBitmap(R.id.dataGauge, renderBitmap(dataUsed, height, height, 5));

        return views;
    }
}
