/*
 * Drives the settings screen through its real widgets: preference clicks, list dialogs and wheel
 * pickers. Each result is then read back from preferences, widget views, notifications, scheduled
 * alarms or chart objects. The helpers build on one another: pref finds a preference, click
 * performs it, dialog returns the dialog it opened, and choose, turnWheels and turnAndCancel act
 * on that dialog. After each UI step the main looper is advanced by one second, so posted and
 * delayed work has finished before the next assertion. The fake phone providers are installed
 * before the activity is built.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.appwidget.AppWidgetManager;
import android.provider.CallLog;
import android.preference.PreferenceGroup;
import android.widget.ImageView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageSettings;
import com.veltavo.phoneusage.chart.CallUsageChart;
import com.veltavo.phoneusage.chart.PieChart;
import com.veltavo.phoneusage.ui.BarSmallWidgetProvider;
import com.veltavo.phoneusage.ui.HourLabels;
import com.veltavo.phoneusage.ui.UsageWidgetProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Each setting is made through the screen as a user would and then read by the code that uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private SettingsActivity activity;
    private PhoneProvider[] phone;
    /**
     * Counts the calls added so far. It gives each new call its own start time, 1 s after the
     * previous one.
     */
    private int calls;

    @Before
    public void openSettings() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = PhoneProvider.install();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Preference pref(String key) {
        return activity.getPreferenceScreen().findPreference(key);
    }

    private void click(String key) {
        // The preference screen is passed as the owner of the click, as the screen itself would
        // do.
        pref(key).performClick(activity.getPreferenceScreen());
        idle();
    }

    private static void idle() {
        // idleFor also runs work posted with a delay of up to one second, not only work that is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private AlertDialog dialog(String key) {
        click(key);
        // The latest dialog is the one the click just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks entry index of a list setting. */
    private void choose(String key, int index) {
        shadowOf(dialog(key)).clickOnItem(index);
        idle();
    }

    /** Drags each wheel of a picker setting down by the given number of items, then presses OK. */
    private void turnWheels(String key, int... items) {
        AlertDialog dialog = dialog(key);
        List<View> wheels = wheels(dialog);
        // The number of values given must match the number of wheels in the dialog, so a layout
        // change fails here.
        assertEquals(items.length, wheels.size());
        for (int i = 0; i < items.length; i++) {
            drag(wheels.get(i), items[i]);
        }
        // Only the positive button stores the values. turnAndCancel relies on this.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Turns the first wheel of a picker setting by one item, then closes it with back. */
    private void turnAndCancel(String key) {
        AlertDialog dialog = dialog(key);
        drag(wheels(dialog).get(0), 1);
        // Cancelling stands in for the back key and must leave the stored value unchanged.
        dialog.cancel();
        idle();
    }

    private static List<View> wheels(AlertDialog dialog) {
        List<View> wheels = new ArrayList<View>();
        findWheels(dialog.getWindow().getDecorView(), wheels);
        return wheels;
    }

    private static void findWheels(View view, List<View> wheels) {
        // Wheels are found by simple class name, so any view of that name anywhere in the dialog
        // counts, in layout order.
        if (view.getClass().getSimpleName().equals("WheelView")) wheels.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void drag(View wheel, int items) {
        // A count of zero sends no touch events, so that wheel stays at its current value.
        if (items == 0) return;
        // The finger starts at y = 300 and moves by 74 dp per item. For example, at density 1, six
        // items end at 300 - 444 = -144 and -5 items end at 670. Positive counts move the finger
        // up the screen and negative counts move it down.
        float to = 300 - items * 74 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are timed 1 s apart, and then the looper is idled so the wheel can
        // settle.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
        idle();
    }

    /** Adds a call of today to the call log and runs the update. */
    private void call(int seconds, int type) throws Exception {
        // Start times are 1 s, 2 s and so on after midnight, so calls never collide and keep their
        // order.
        phone[0].addCall(PhoneProvider.midnight() + 1000 * ++calls, seconds, type, "555", null);
        // UsageSync.run resets "lastSync", so the new call is read even though earlier runs went
        // through the log.
        UsageSync.run(app);
    }

    /** Lit segments of a one-bar widget on today's calls. */
    private int litCallBars() {
        // Widget id 7 is set to show calls. This must happen before the views are built.
        Preferences.putInt(app, "widgetWhat7", 1);
        // buildViews returns remote views; apply inflates them into a real view tree so their
        // images can be inspected.
        View bar = BarSmallWidgetProvider.buildViews(app, AppWidgetManager.getInstance(app), 7)
                .apply(app, null);
        int lit = 0;
        for (int id : UsageWidgetProvider.singleBarIds) {
            // A segment counts as lit when its drawable was not created from the grey bar
            // resource.
            if (shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId()
                    != R.drawable.bar_grey) lit++;
        }
        return lit;
    }

    @Test
    public void dailyCallLimitMovesTheBarAndRaisesItsAlert() throws Exception {
        // Only the third wheel moves, by six items, and the result is 60. So that wheel steps in
        // tens.
        turnWheels("callsdaylimit", 0, 0, 6, 0);
        assertEquals(60, Preferences.getInt(app, "callsdaylimit"));
        assertEquals("Call volume 60 minutes", pref("callsdaylimit").getSummary().toString());
        click("callsdaylimitalert");
        assertTrue(Preferences.getBoolean(app, "callsdaylimitalert"));
        // A 15-minute call against a 60-minute limit lights one segment and stays below the limit,
        // so there is no notification.
        call(15 * 60, CallLog.Calls.OUTGOING_TYPE);
        assertEquals(1, litCallBars());
        assertNull(notifications().getNotification(300));

        // Turning the same wheel back five items gives 60 - 50 = 10.
        turnWheels("callsdaylimit", 0, 0, -5, 0);
        assertEquals(10, Preferences.getInt(app, "callsdaylimit"));
        turnAndCancel("callsdaylimit");
        assertEquals(10, Preferences.getInt(app, "callsdaylimit"));
        // With the limit at 10 minutes, the same 15 minutes lights five segments and raises
        // notification 300.
        UsageSync.run(app);
        assertEquals(5, litCallBars());
        assertNotNull(notifications().getNotification(300));
    }

    @Test
    public void billingDayMovesTheMonth() throws Exception {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        now.add(Calendar.DAY_OF_YEAR, -2);
        phone[0].addCall(now.getTimeInMillis(), 60, CallLog.Calls.OUTGOING_TYPE, "555", null);
        // The wheel starts at 1, so turning it today - 1 items selects today. The billing month
        // then begins today and leaves out the call from two days ago.
        turnWheels("billDay", today - 1);
        assertEquals(today, Preferences.getInt(app, "billDay"));
        UsageSync.run(app);
        assertEquals(0, Preferences.getInt(app, "callsmonth"));

        int twoDaysAgo = now.get(Calendar.DAY_OF_MONTH);
        // The turn is negative in the same month. It is positive when two days ago fell in the
        // previous month, since that day number is higher than today's.
        turnWheels("billDay", twoDaysAgo - today);
        assertEquals(twoDaysAgo, Preferences.getInt(app, "billDay"));
        UsageSync.run(app);
        // The month now starts on the day of the call, so its 60 seconds count.
        assertEquals(60, Preferences.getInt(app, "callsmonth"));
        turnAndCancel("billDay");
        assertEquals(twoDaysAgo, Preferences.getInt(app, "billDay"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickerDialogPaintsItsFrameDarkBelowTheWheels() {
        // The wheel's grandparent is taken as the frame, and the frame's parent is drawn so that
        // the frame's own background shows in the bitmap.
        View frame = (View) wheels(dialog("billDay")).get(0).getParent().getParent();
        View around = (View) frame.getParent();
        Bitmap drawn = Bitmap.createBitmap(around.getWidth(), around.getHeight(), Bitmap.Config.ARGB_8888);
        around.draw(new Canvas(drawn));
        // The pixel is taken 5 px inside the frame's bottom-left corner. Drawing real pixels needs
        // the native graphics mode set on this test.
        assertEquals(0xFF333333, drawn.getPixel(frame.getLeft() + 5, frame.getBottom() - 5));
    }

    @Test
    public void listsAndChecksChangeWhatTheirReadersCompute() throws Exception {
        // Entry 1 of the week-start list is Monday. The summary shows the matching string.
        choose("weekStartDay", 1);
        assertEquals(Calendar.MONDAY, Preferences.getWeekStartDay(app));
        assertEquals(app.getString(R.string.start_monday), pref("weekStartDay").getSummary());

        choose("graphType", 0);
        CallUsageChart chart = new CallUsageChart();
        chart.setContext(app);
        // With entry 0 of the chart type list chosen, chart 7 of the call chart is created as a
        // pie.
        assertTrue(chart.createChart(7, 0) instanceof PieChart);

        call(61, CallLog.Calls.OUTGOING_TYPE);
        call(30, CallLog.Calls.INCOMING_TYPE);
        // Before the two list changes the total is the raw seconds, 61 + 30 = 91.
        assertEquals(91, Preferences.getInt(app, "callsday"));
        choose("durationType", 4);
        choose("limitTypecalls", 0);
        UsageSync.run(app);
        // The result, 120, is the value the sync test stores as minutes for a 61-second call
        // alone. The 30-second incoming call adds nothing.
        assertEquals(120, Preferences.getInt(app, "callsday"));

        // the hour pickers open only with the exclusion on; 0 until 24 leaves out the whole day
        assertFalse(pref("excludeEveningsFromcalls").isEnabled());
        click("excludeEveningscalls");
        assertTrue(pref("excludeEveningsTocalls").isEnabled());
        // The hour labels use a 12-hour form, so entry 22 reads "10pm".
        assertEquals("10pm", ((HourLabels) pref("excludeEveningsTocalls")).values[22]);
        // The picker starts at 0, so 24 items select 24. The stored window is then 0 until 24, and
        // today's calls count as 0.
        turnWheels("excludeEveningsTocalls", 24);
        assertEquals(24, UsageSettings.loadSettings(app).excludeEveningsToCalls);
        UsageSync.run(app);
        assertEquals(0, Preferences.getInt(app, "callsday"));
    }

    @Test
    public void automaticUpdatesScheduleTheServiceAtTheChosenInterval() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertFalse(pref("updateEvery").isEnabled());
        click("automaticUpdates");
        // Switching automatic updates on schedules the service hourly right away and enables the
        // interval list.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().interval);
        assertTrue(pref("updateEvery").isEnabled());

        choose("updateEvery", 0);
        assertEquals("15mins", Preferences.getString(app, "updateEvery", null));
        // Choosing a new interval replaces the alarm instead of adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().interval);

        click("automaticUpdates");
        assertFalse(Preferences.getBoolean(app, "automaticUpdates"));
        // Switching updates off removes every scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void exclusionScreensAndUpOpenTheirActivities() {
        // The last preference on the screen is a group. Its last two entries open the number
        // exclusions.
        PreferenceGroup limits = (PreferenceGroup) activity.getPreferenceScreen().getPreference(
                activity.getPreferenceScreen().getPreferenceCount() - 1);
        for (int type = 0; type < 2; type++) {
            // The entries are taken second-to-last first, so type 0 is expected first and type 1
            // second, passed as the "type" extra.
            limits.getPreference(limits.getPreferenceCount() - 2 + type)
                    .performClick(activity.getPreferenceScreen());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ExcludeNumbersActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(type, started.getIntExtra("type", -1));
        }
        // The up button in the action bar returns to the launcher.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(PhoneUsageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
