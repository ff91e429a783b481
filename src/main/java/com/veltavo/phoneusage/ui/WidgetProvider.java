/*
 * Base for home-screen widgets whose subclasses build the RemoteViews for one widget id, while
 * this class pushes them to AppWidgetManager on a normal update, on a resize or options change,
 * and on a custom broadcast. That broadcast refreshes every widget of the concrete subclass by
 * reusing onUpdate. The static tables hold resource ids and names for the modes and periods, and
 * renderGauge turns a GaugeView drawing into a bitmap.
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

public abstract class WidgetProvider extends AppWidgetProvider {
  /**
   * Action matched in onReceive; it is a non-final public static, so every subclass shares the
   * same value.
   */
  public static String forceUpdateAction = "com.veltavo.phoneusage.FORCE_WIDGET_UPDATE";
  
  // Draws the gauge into an offscreen bitmap so it can be shown in RemoteViews
  public static Bitmap renderGauge(GaugeView gaugeView, int width, int height, int padding) {
    // ARGB_8888 starts fully transparent, so only what drawGauge paints shows in the widget.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    gaugeView.drawGauge(width, height, canvas, padding);
    return bitmap;
  }
  
  public static final int modeIds[] = new int[] { 0, 1, 2, 3 };
  public static final int titleIds[] = new int[] { R.string.calls, R.string.calls, R.string.texts, R.string.data };
  /**
   * periodTitleIds and periodNames share indexes: 0 is day, 1 week and 2 month.
   */
  public static final int periodTitleIds[] = new int[] { R.string.today, R.string.week, R.string.month };
  public static final String periodNames[] = new String[] { "day", "week", "month" };
  
  /**
   * Called once per widget id on every update path below; the manager is passed so an
   * implementation can read that widget's options.
   */
  abstract public RemoteViews buildViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
  
  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    RemoteViews views = buildViews(context, appWidgetManager, appWidgetId);
    // Failures on a resize are logged as onUpdate logs them.
    try {
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    catch (Exception e) {
      Log.e(getClass().getSimpleName(), "Updating widget " + appWidgetId + " " + e.getMessage());
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Calling super first lets the standard widget broadcasts still reach onUpdate and the other
    // callbacks.
    super.onReceive(context, intent);
    Log.i(getClass().getSimpleName(), "Received intent " + intent.getAction());
    if (forceUpdateAction.equals(intent.getAction())) {
      Log.i(getClass().getSimpleName(), "Updating");
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // getClass() gives the concrete subclass, so only widgets of that provider are refreshed.
      ComponentName provider = new ComponentName(context, getClass());
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
      onUpdate(context, appWidgetManager, appWidgetIds);
    }
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      Log.i(getClass().getSimpleName(), "Updating widget " + appWidgetId);
      // The try sits inside the loop, so one widget's failure is logged and the remaining ids are
      // still updated.
      try {
        RemoteViews views = buildViews(context, appWidgetManager, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
      }
      catch (Exception e) {
        Log.e(getClass().getSimpleName(), "Updating widget " + appWidgetId + " " + e.getMessage());
      }
    }
  }
}
