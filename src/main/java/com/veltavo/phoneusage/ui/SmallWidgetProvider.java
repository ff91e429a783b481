/*
 * Builds the small gauge widget for the single metric chosen per widget. It reads the widget's
 * period and metric type, configures one GaugeView with that metric's total and limit from
 * preferences, and renders it to a bitmap at the widget's reported size. The bitmap fills the
 * gauge image, which also opens PhoneUsageActivity when tapped.
 */
package com.veltavo.phoneusage.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.ui.GaugeView;

public class SmallWidgetProvider extends UsageWidgetProvider {
    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager manager, int widgetId) {
        return buildViews(context, manager, widgetId);
    }

    public static RemoteViews buildViews(Context context, AppWidgetManager manager, int widgetId) {
        int period = Preferences.getInt(context, "widgetPeriod" + widgetId);
        // "widgetWhat" selects the metric: 1 calls, 2 texts, 3 data.
        int type = Preferences.getInt(context, "widgetWhat" + widgetId);
        String pstr = periodNames[period];
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, PhoneUsageActivity.class), 0);
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
        views.setTextViewText(R.id.widgetPeriod,
                context.getResources().getString(periodTitles[period]));
        // The click is attached to the gauge image itself, so the whole gauge area opens the
        // activity.
        views.setOnClickPendingIntent(R.id.singleGauge, pi);
        int calls = Preferences.getInt(context, "calls" + pstr);
        int texts = Preferences.getInt(context, "texts" + pstr);
        long data = Preferences.getLong(context, "data" + pstr);
        int callsLimit = Preferences.getInt(context, "calls" + pstr + "limit");
        int textsLimit = Preferences.getInt(context, "texts" + pstr + "limit");
        int dataLimit = Preferences.getInt(context, "data" + pstr + "limit");
        
        GaugeView gaugeView = new GaugeView(context, null);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // 1 = calls, 2 = texts, 3 = data
        if (type == 1) {
            gaugeView.configure(scaledDensity, "calls", true);
            // Call totals are seconds, so the minute limit is multiplied by 60 for the gauge,
            // while the labels show minutes.
            gaugeView.setValues(calls, callsLimit * 60,
                                "" + (calls / 60), "" + callsLimit, "m");
        } else if (type == 2) {
            gaugeView.configure(scaledDensity, "texts", true);
            gaugeView.setValues(texts, textsLimit, "" + texts, "" + textsLimit, "");
        } else if (type == 3) {
            gaugeView.configure(scaledDensity, "data", true);
            // The 1024L keeps the MB-to-byte product in long arithmetic, so large limits do not
            // overflow int.
            gaugeView.setValues(data, dataLimit * 1024L * 1024,
                                "" + VolumeChart.formatBytesCompact(data),
                                "" + dataLimit + "MB",
                                VolumeChart.bytesUnit(data));
        } else {
            // For an unknown type the views are returned early with only the title and click set,
            // and no gauge bitmap.
            Log.i("SmallWidgetProvider", "widget type invalid " + type);
            return views;
        }

        int width = 0, height = 0;
        // Widget size options are read only on API 16 and later, where getAppWidgetOptions exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Bundle options = manager.getAppWidgetOptions(widgetId);
            height =  options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            width =  options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        }
        // A size of zero means none was reported, so 70 dp is used before converting dp to pixels.
        if (height == 0) height = 70;
        if (width == 0) width = 70;
        width = (int)(width * context.getResources().getDisplayMetrics().density);
        height = (int)(height * context.getResources().getDisplayMetrics().density);
        // Unlike the large widget, the gauge is rendered at the full width and height.
        Bitmap bitmap = renderBitmap(gaugeView, width, height, 5);
        views.setImageViewBitmap(R.id.singleGauge, bitmap);
        return views;
    }
}
