/*
 * Base class for home-screen usage widgets: each concrete subclass supplies `buildRemoteViews`,
 * and this class pushes the result to every widget instance. Updates start from the system's
 * periodic `onUpdate`, from a size or option change, or from a custom force-update broadcast. That
 * broadcast makes the class look up all widget ids of the receiving subclass and run the same
 * update loop. The shared static tables hold resource ids for titles, period names and bar views,
 * and `renderBitmap` draws a gauge into an image so a widget can show it.
 */
package com.veltavo.phoneusage.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.R;
import com.veltavo.ui.GaugeView;

public abstract class UsageWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Parallel to `typeTitles`: index 0 and index 1 both map to the calls title.
	 */
	public static final int[] typeIds = new int[] { 0, 1, 2, 3 };
	public static final int[] typeTitles = new int[] { R.string.calls,
			R.string.calls, R.string.texts, R.string.data };
	/**
	 * Both period tables list day, week and month in the same order, so one index selects a title
	 * and its name.
	 */
	public static final int[] periodTitles = new int[] { R.string.widget_today,
			R.string.widget_week, R.string.widget_month };
	public static final String[] periodNames = new String[] { "day", "week",
			"month" };
	/**
	 * The bar-id tables and drawable tables each have five entries, so a bar index picks both a
	 * view id and its colour.
	 */
	public static final int[] singleBarIds = new int[] { R.id.singleBar1,
			R.id.singleBar2, R.id.singleBar3, R.id.singleBar4, R.id.singleBar5 };
	public static final int[] callBarIds = new int[] { R.id.callBar1,
			R.id.callBar2, R.id.callBar3, R.id.callBar4, R.id.callBar5 };
	public static final int[] textBarIds = new int[] { R.id.textBar1,
			R.id.textBar2, R.id.textBar3, R.id.textBar4, R.id.textBar5 };
	public static final int[] dataBarIds = new int[] { R.id.dataBar1,
			R.id.dataBar2, R.id.dataBar3, R.id.dataBar4, R.id.dataBar5 };
	public static final int[] barColors = new int[] { R.drawable.bar_green,
			R.drawable.bar_light_green, R.drawable.bar_yellow,
			R.drawable.bar_orange, R.drawable.bar_red };
	public static final int[] blueBarDrawables = new int[] { R.drawable.bar_blue,
			R.drawable.bar_blue, R.drawable.bar_blue, R.drawable.bar_blue,
			R.drawable.bar_blue };
	public static final int[] greenBarDrawables = new int[] { R.drawable.bar_green,
			R.drawable.bar_green, R.drawable.bar_green, R.drawable.bar_green,
			R.drawable.bar_green };
	public static final int[] redBarDrawables = new int[] { R.drawable.bar_red,
		R.drawable.bar_red, R.drawable.bar_red, R.drawable.bar_red,
		R.drawable.bar_red };

	/**
	 * Custom broadcast action that makes `onReceive` refresh all instances of the receiving widget
	 * class.
	 */
	public static String forceUpdateAction =
			"com.veltavo.phoneusage.FORCE_WIDGET_UPDATE";

	public abstract RemoteViews buildRemoteViews(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId);

	/**
	 * Updates all widgets when the force-update broadcast is received.
	 */	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass runs first so standard widget broadcasts still reach `onUpdate` and the
		// other callbacks before the custom action is checked.
		super.onReceive(context, intent);
		Log.i(getClass().getSimpleName(),
				"Received intent " + intent.getAction());
		if (forceUpdateAction.equals(intent.getAction())) {
			Log.i(getClass().getSimpleName(), "Updating");
			// Using the runtime class limits the refresh to widgets of the concrete subclass that
			// received the broadcast.
			ComponentName widgetComponent =
					new ComponentName(context, this.getClass());
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] widgetIds = manager.getAppWidgetIds(widgetComponent);
			onUpdate(context, manager, widgetIds);
		}
	}

	/**
	 * The widget Android rendering service will periodically call this method.
	 */	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Log.i(getClass().getSimpleName(),
					"Updating widget " + appWidgetId);
			// Each widget is built and updated inside its own try block, so one failing widget is
			// logged and the loop continues with the rest.
			try {
				RemoteViews views =
						buildRemoteViews(context, appWidgetManager, appWidgetId);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Updating widget "
						+ appWidgetId + " " + e.getMessage());
			}
		}
	}
	

	/**
	 * Draws the gauge into an off-screen 32-bit ARGB bitmap of `w` by `h` pixels, with `s` as the
	 * padding, so a widget can show it as an image instead of hosting the view.
	 */
	public static Bitmap renderBitmap(GaugeView gauge, int w, int h, int s) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		gauge.drawGauge(w, h, canvas, s);
		return bitmap;
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {
		// The build is outside the try, so its exceptions propagate. Only update failures are
		// caught, and logged as onUpdate logs them.
		RemoteViews views =
				buildRemoteViews(context, appWidgetManager, appWidgetId);
		try {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Updating widget "
					+ appWidgetId + " " + e.getMessage());
		}
	}
}
