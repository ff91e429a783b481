/*
 * Tests the launch sync screen against fake call-log and text providers and fixed mobile traffic
 * counters. Each sync opens the activity, runs the looper for three seconds and expects the
 * activity to have finished itself. The database is then queried directly through rows, which
 * joins each result row's columns with single spaces. The tests check derived call and text
 * columns, the splitting of long texts, byte deltas between counter readings, the absence of
 * duplicate rows on re-sync, and that a failing provider is logged while the rest of the sync
 * still runs.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynchActivityTest {
    private PhoneProvider calls, texts;
    private Context context;
    private long midnight;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline on the thread that starts them, so the sync's work is done by the
        // time sync() checks that the activity is finishing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        PhoneProvider[] providers = PhoneProvider.install();
        calls = providers[0];
        texts = providers[1];
        midnight = PhoneProvider.midnight();
    }

    /** Starts the launch sync and waits until it closes itself. */
    static void sync() {
        ActivityController<SynchActivity> controller = Robolectric.buildActivity(SynchActivity.class).setup();
        // Three seconds of looper time lets delayed posts, such as the close of the activity, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller.get().isFinishing());
    }

    static List<String> rows(Context context, String sql) {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = DatabaseManager.getInstance(context).getDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(i > 0 ? " " : "").append(cursor.getString(i));
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void launchSyncFillsTheTablesOnceWithTheDerivedColumns() {
        calls.addCall(midnight + 1000, 61, CallLog.Calls.OUTGOING_TYPE, "0800123", "Ann");
        calls.addCall(midnight + 2000, 30, CallLog.Calls.INCOMING_TYPE, "555", null);
        calls.addCall(midnight + 3000, 0, CallLog.Calls.MISSED_TYPE, "555", null);
        // The body is 200 copies of 'x'.
        texts.addText("inbox", midnight + 4000, "555", new String(new char[200]).replace('\0', 'x'));
        texts.addText("sent", midnight + 5000, "0800123", "hello");
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(5000);
        Preferences.putBoolean(context, "automaticUpdates", true);

        sync();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight + 1000);
        // The hour is 0 because every record lies seconds after midnight.
        String day = c.get(Calendar.DAY_OF_YEAR) + " " + c.get(Calendar.WEEK_OF_YEAR) + " 0 "
                + c.get(Calendar.DAY_OF_WEEK) + " " + c.get(Calendar.DAY_OF_MONTH);
        // The missed call is not stored. The incoming call with no name stores its number as the
        // name. The seconds 61 become 120, 61, 90 and 90 in the derived columns, and 30 becomes
        // 60, 60, 60 and 30. Outgoing is type 0 and incoming is type 1.
        assertEquals(List.of(
                (midnight + 1000) + " Ann 0800123 61 " + day + " 120 0 61 90 90",
                (midnight + 2000) + " 555 555 30 " + day + " 60 1 60 60 30"),
                rows(context, "select started, name, telNo, duration, dayOfYear, weekOfYear, hourOfDay, dayOfWeek,"
                        + " dayOfMonth, minutes, type, roundedSeconds, rounded30Seconds, roundedAll30Seconds from PhoneCall order by started"));
        // "spitTextMessages" is on by default: 200 characters are two messages
        assertEquals(List.of("555 160 1 " + day, "555 40 1 " + day, "0800123 5 0 " + day),
                rows(context, "select telNo, length, type, dayOfYear, weekOfYear, hourOfDay, dayOfWeek, dayOfMonth"
                        + " from TextMessage order by started, length desc"));
        // Type 0 holds the sent-bytes counter and type 1 the received-bytes counter. A first
        // reading has no earlier total, so its delta is 0.
        assertEquals(List.of("0 1000 0", "1 5000 0"), rows(context, "select type, totalBytes, bytes from DataUsage order by type"));
        assertTrue(Preferences.getLong(context, "lastUpdate") > 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Because automatic updates were switched on beforehand, the sync also schedules the
        // hourly alarm.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().interval);

        // a second sync over the same log adds no row twice; the counters add their growth
        Preferences.putLong(context, "lastSync", 0);
        ShadowTrafficStats.setMobileRxBytes(7000);
        sync();
        // The call and text counts stay at 2 and 3, while each sync adds two counter rows, giving
        // 4.
        assertEquals(List.of("2 3 4"), rows(context, "select (select count(*) from PhoneCall),"
                + " (select count(*) from TextMessage), (select count(*) from DataUsage)"));
        // Received bytes grew from 5000 to 7000, a delta of 2000. Sent bytes did not change.
        assertEquals(List.of("0 1000 0", "1 7000 2000"),
                rows(context, "select type, totalBytes, bytes from DataUsage where _id > 2 order by type"));
    }

    @Test
    public void unsplitTextsAndRestartedCounters() {
        Preferences.putBoolean(context, "spitTextMessages", false);
        texts.addText("inbox", midnight + 4000, "555", new String(new char[200]).replace('\0', 'x'));
        ShadowTrafficStats.setMobileRxBytes(5000);
        sync();
        // The counter falls from 5000 to 300, as after a restart. The new total, 300, is taken as
        // the delta instead of a negative value.
        ShadowTrafficStats.setMobileRxBytes(300);
        sync();
        assertEquals(List.of("200"), rows(context, "select length from TextMessage"));
        assertEquals(List.of("5000 0", "300 300"), rows(context, "select totalBytes, bytes from DataUsage where type = 1 order by _id"));
    }

    @Test
    public void aFailingStepIsLoggedAndTheOthersStillRun_andTheNextSyncReadsWhatItLeftOut() {
        texts.addText("inbox", midnight + 4000, "555", "hi");
        // Dropping the inbox makes reading it fail during the next sync.
        texts.drop("inbox");
        texts.addText("sent", midnight + 5000, "0800123", "hello");
        sync();
        // Exactly one error-log row mentions the inbox. The sent text is stored anyway and counted
        // for today.
        assertEquals(1, rows(context, "select info from ErrorLog where info like '%inbox%'").size());
        assertEquals(List.of("0800123"), rows(context, "select telNo from TextMessage"));
        assertEquals(1, Preferences.getInt(context, "textsday"));

        texts.restore("inbox");
        sync();
        // Once the inbox is back, the next sync adds the missed text without storing the sent one
        // twice.
        assertEquals(List.of("555", "0800123"), rows(context, "select telNo from TextMessage order by started"));
    }
}
