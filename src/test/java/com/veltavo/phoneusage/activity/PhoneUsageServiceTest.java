/*
 * Tests of the background update service against fake call-log and text providers installed before
 * each test. After each run the tests read the totals the service stores in preferences
 * ("callsday" and "textsday") and the limit notification with id 300. runService resets the
 * timestamps and polls until the service's worker thread records a new "lastUpdate". The second
 * test uses the UsageSync helper to check that texts skipped by a data-only run are picked up by
 * the following run.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUsageServiceTest {
    private Context context;
    private PhoneProvider[] providers;
    private NotificationManager notifications;
    private long midnight;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Index 0 of the installed providers is the call log and index 1 is the text store.
        providers = PhoneProvider.install();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Records are placed a few seconds after this value so that they count as today's usage.
        midnight = PhoneProvider.midnight();
    }

    /** Starts the background update the way its alarm does and waits for its worker to finish. */
    private void runService() throws InterruptedException {
        // Zeroing "lastUpdate" lets the loop below notice the new run. Zeroing "lastSync" makes
        // the service read the call log from its start.
        Preferences.putLong(context, "lastUpdate", 0);
        Preferences.putLong(context, "lastSync", 0);
        Robolectric.buildService(PhoneUsageService.class, new Intent()).create().startCommand(0, 1);
        // The loop polls every 20 ms, up to 500 times, so it gives up after about 10 s. The
        // assertion after it then fails if the worker never finished.
        for (int i = 0; i < 500 && Preferences.getLong(context, "lastUpdate") == 0; i++) Thread.sleep(20);
        assertTrue(Preferences.getLong(context, "lastUpdate") > 0);
    }

    @Test
    public void limitNotificationAndTotals() throws Exception {
        // A 600-second outgoing call is checked against a limit of 5. The settings test shows
        // these limits are in minutes, so 600 s is above 300 s and the alert fires.
        providers[0].addCall(midnight + 2000, 600, CallLog.Calls.OUTGOING_TYPE, "0900999", null);
        providers[1].addText("inbox", midnight + 3000, "555", "hi");
        Preferences.putString(context, "limitTypecalls", "out");
        Preferences.putInt(context, "callsdaylimit", 5);
        Preferences.putBoolean(context, "callsdaylimitalert", true);

        runService();
        assertEquals(600, Preferences.getInt(context, "callsday"));
        assertEquals(1, Preferences.getInt(context, "textsday"));
        // The notification's content intent must open the launcher activity.
        assertEquals(new ComponentName(context, PhoneUsageActivity.class),
                shadowOf(shadowOf(notifications).getNotification(300).contentIntent).getSavedIntent().getComponent());

        // again only once the usage grew past the last warned amount by 20 %
        notifications.cancelAll();
        // The first warning was at 600 s, so the next one needs 720 s. Adding 60 s gives 660 s, so
        // no notification appears.
        providers[0].addCall(midnight + 4000, 60, CallLog.Calls.OUTGOING_TYPE, "0900999", null);
        runService();
        assertNull(shadowOf(notifications).getNotification(300));
        // Another 120 s brings the total to 780 s, which is at least 720 s, so the warning appears
        // again.
        providers[0].addCall(midnight + 5000, 120, CallLog.Calls.OUTGOING_TYPE, "0900999", null);
        runService();
        assertEquals(780, Preferences.getInt(context, "callsday"));
        assertNotNull(shadowOf(notifications).getNotification(300));
    }

    @Test
    public void textsADataOnlyRunLeftOutComeWithTheNextRun() throws Exception {
        providers[1].addText("inbox", midnight + 3000, "555", "hi");
        // A run started with the "usage" extra set to 1 counts no texts yet.
        UsageSync.start(context, new Intent().putExtra("usage", 1));
        assertEquals(0, Preferences.getInt(context, "textsday"));
        // This run uses a plain intent and does not reset "lastSync", yet it still counts the text
        // left out by the run before.
        UsageSync.start(context, new Intent());
        assertEquals(1, Preferences.getInt(context, "textsday"));
    }
}
