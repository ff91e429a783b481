/*
 * Places app widgets through Robolectric's shadow AppWidgetManager and checks the views they
 * render. Usage is seeded either by storing counters in Preferences or through sync(), which adds
 * call-log and inbox entries to the PhoneProvider objects and runs UsageSync. place() creates a
 * widget and drives its configure activity: a row click picks the period and an optional dialog
 * item picks the type. After that, getViewFor exposes the applied widget views for text, drawable
 * and bitmap checks. The calls counter gives every synced entry a distinct timestamp within today.
 */
package com.veltavo.phoneusage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.ConfigureBarLargeWidget;
import com.veltavo.phoneusage.activity.ConfigureBarSmallWidget;
import com.veltavo.phoneusage.activity.ConfigureLargeWidget;
import com.veltavo.phoneusage.activity.ConfigureSmallWidget;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.activity.UsageSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** Widgets placed through the app-widget manager and configured through their activities. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Objects returned by PhoneProvider.install(); index 0 is used for the call log and index 1
     * for texts.
     */
    private PhoneProvider[] phone;
    /**
     * Number of sync() calls so far, used to offset each new entry's time.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        phone = PhoneProvider.install();
    }

    /** Places a widget, picks the period row (and the type, 1 calls .. 3 data, if asked). */
    private int place(Class<? extends AppWidgetProvider> provider, int layout,
            Class<? extends ListActivity> configure, int period, int type) {
        int id = widgets.createWidget(provider, layout);
        // The configure activity is started the way the launcher does it, with the new widget id
        // in the configure intent.
        ListActivity activity = Robolectric.buildActivity(configure,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // Row 0 is today, 1 the week and 2 the month, as the widgetPeriod texts in the tests show.
        shadowOf(activity.getListView()).performItemClick(period);
        if (type > 0) {
            // Dialog items are zero-based, so type 1 to 3 clicks item 0 to 2.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type - 1);
        }
        // A configured widget must finish its activity with RESULT_OK and hand back the same
        // widget id.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return id;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int drawable(int widgetId, int viewId) {
        ImageView image = widgets.getViewFor(widgetId).findViewById(viewId);
        // The shadow records which resource the drawable was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private Bitmap bitmap(int widgetId, int viewId) {
        ImageView image = widgets.getViewFor(widgetId).findViewById(viewId);
        // Gauges are drawn into bitmaps, so their size is read from the bitmap itself.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Adds a call of today to the call log and texts to the inbox, then runs the update. */
    private void sync(int callSeconds, int texts) throws Exception {
        // The first sync puts its entries at midnight plus 1 s, the second at plus 2 s, and so on,
        // so no two syncs collide.
        long midnight = PhoneProvider.midnight() + 1000 * ++calls;
        phone[0].addCall(midnight, callSeconds, CallLog.Calls.OUTGOING_TYPE, "555", null);
        // Texts of one sync are a millisecond apart.
        for (int i = 0; i < texts; i++) phone[1].addText("sent", midnight + i, "555", "hi");
        UsageSync.run(app);
    }

    @Test
    public void barWidgetShowsPeriodAndTotalsFollowsUpdatesAndOpensTheLauncher() throws Exception {
        // A weekly call limit of 10 minutes gives the bar its scale.
        Preferences.putInt(app, "callsweeklimit", 10);
        sync(120, 3);
        int id = place(BarLargeWidgetProvider.class, R.layout.bar_appwidget_large_translucent,
                ConfigureBarLargeWidget.class, 1, 0);
        assertEquals(app.getString(R.string.widget_week), text(id, R.id.widgetPeriod));
        // The 120 s call shows as 2 minutes.
        assertEquals("2m", text(id, R.id.callLimit));
        assertEquals("3", text(id, R.id.textLimit));
        // 2 of 10 minutes lights one segment of five
        assertEquals(R.drawable.bar_green, drawable(id, R.id.callBar1));
        assertEquals(R.drawable.bar_grey, drawable(id, R.id.callBar2));

        // 120 s + 420 s = 540 s, shown as "9m", and 3 + 2 texts give 5.
        sync(420, 2);
        assertEquals("9m", text(id, R.id.callLimit));
        assertEquals("5", text(id, R.id.textLimit));
        // 9 of 10 minutes reaches the fourth of five segments, drawn orange, while the fifth stays
        // grey.
        assertEquals(R.drawable.bar_orange, drawable(id, R.id.callBar4));
        assertEquals(R.drawable.bar_grey, drawable(id, R.id.callBar5));

        // Tapping the bar layout must launch the main usage activity.
        widgets.getViewFor(id).findViewById(R.id.usageWidgetBarLayout).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneUsageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gaugeWidgetsDrawTheirGaugesAtTheWidgetSize() {
        // 3 << 20 stores 3 MiB of monthly data, with a monthly data limit of 4.
        Preferences.putLong(app, "datamonth", 3L << 20);
        Preferences.putInt(app, "datamonthlimit", 4);
        // Row 2 and dialog item 3 pick month and data; the type is saved under "widgetWhat" plus
        // the widget id.
        int small = place(SmallWidgetProvider.class, R.layout.appwidget_small,
                ConfigureSmallWidget.class, 2, 3);
        assertEquals(3, Preferences.getInt(app, "widgetWhat" + small));
        assertEquals(app.getString(R.string.widget_month), text(small, R.id.widgetPeriod));
        assertEquals(70, bitmap(small, R.id.singleGauge).getHeight());

        int large = place(LargeWidgetProvider.class, R.layout.appwidget_large,
                ConfigureLargeWidget.class, 0, 0);
        assertEquals(app.getString(R.string.widget_today), text(large, R.id.widgetPeriod));
        // New size options are sent for the large widget and the main looper is idled so its
        // update runs before the gauges are checked.
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(large, size);
        shadowOf(Looper.getMainLooper()).idle();
        // After the 300 x 100 options, each of the three gauges is drawn 100 pixels wide.
        for (int gauge : new int[] { R.id.callsGauge, R.id.textsGauge, R.id.dataGauge }) {
            assertEquals(100, bitmap(large, gauge).getWidth());
        }
    }

    @Test
    public void singleBarTurnsRedPastTheLimitAndConfigureWithoutWidgetCancels() {
        // 12 texts today against a daily limit of 10 puts the widget over its limit.
        Preferences.putInt(app, "textsday", 12);
        Preferences.putInt(app, "textsdaylimit", 10);
        // Row 0 and dialog item 2 pick today and texts.
        int id = place(BarSmallWidgetProvider.class, R.layout.bar_appwidget_small_translucent,
                ConfigureBarSmallWidget.class, 0, 2);
        assertEquals("12", text(id, R.id.singleLimit));
        assertEquals(R.drawable.text_dk, drawable(id, R.id.singleIcon));
        // Over the limit, both the first and the last segment are red.
        assertEquals(R.drawable.bar_red, drawable(id, R.id.singleBar1));
        assertEquals(R.drawable.bar_red, drawable(id, R.id.singleBar5));

        // Started without a widget id, the configure activity must finish at once with
        // RESULT_CANCELED.
        Activity none = Robolectric.buildActivity(ConfigureLargeWidget.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}
