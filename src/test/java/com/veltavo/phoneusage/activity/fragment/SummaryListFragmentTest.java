/*
 * Seeds the app database with calls, texts and data records stamped a second ago, launches the
 * main activity under Robolectric and checks the first summary row of the pager's first page. The
 * checks cover the row's collapse and expand on tap, the totals and gauge texts it shows, and the
 * limit counters and widget broadcast the fragment leaves behind. The database singleton is
 * cleared by reflection before seeding, so the rows go into a fresh manager. The static helpers
 * build the model objects and read text out of the inflated views.
 */
package com.veltavo.phoneusage.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.phoneusage.PhoneCall;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.SmsSync;
import com.veltavo.phoneusage.TrafficRecord;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.PhoneCallDao;
import com.veltavo.phoneusage.database.TextMessageDao;
import com.veltavo.phoneusage.ui.UsageWidgetProvider;
import com.veltavo.ui.GaugeView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryListFragmentTest {

    /**
     * Bytes in a mebibyte; 2 MB plus 3 MB of traffic is shown as "5.0MB".
     */
    private static final long MB = 1024 * 1024;

    @Test
    public void rowsShowTheStoredUsageExpandOnTapAndStoreTheTotalsForTheWidgets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nulling the static "instance" field forces getInstance below to build a new manager for
        // this test's application.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the previous test's database
        DatabaseManager db = DatabaseManager.getInstance(context);
        // The same timestamp is used for every seeded row and stored as lastUpdate.
        long now = System.currentTimeMillis() - 1000;
        // One call of type 0 lasting 125 s and one of type 1 lasting 60 s: 2 calls, 185 s in all,
        // of which 125 s count as outgoing.
        new PhoneCallDao(db).insertAll(Arrays.asList(call(now, 0, "5550001", 125), call(now, 1, "5550002", 60)));
        // Two texts of type 0 and one of type 1, so today shows 3 in total and 1 incoming.
        new TextMessageDao(db).insertAll(Arrays.asList(text(now, 0), text(now, 0), text(now, 1)));
        // Traffic of type 0 (2 MB) and type 1 (3 MB); the type-1 record is what dataIn shows as
        // "3.0MB".
        new DataUsageDao(db).insert(traffic(now, 0, 2 * MB));
        new DataUsageDao(db).insert(traffic(now, 1, 3 * MB));
        Preferences.putLong(context, "lastUpdate", now);

        // setup() takes the activity through create, start and resume, which attaches the pager
        // fragments.
        PhoneUsageActivity activity = Robolectric.buildActivity(PhoneUsageActivity.class).setup().get();
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages, so this finds the page at position 0.
        SummaryListFragment summary = (SummaryListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The adapter is set later, after the data loads; the main looper is idled up to 400 times
        // with 10 ms sleeps, about 4 s, until it appears.
        for (int i = 0; i < 400 && summary.getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = summary.getListView();
        // The list has one row per configured period.
        assertEquals(Preferences.getPeriodCount(activity), list.getAdapter().getCount());

        // Passing a null convertView makes the adapter inflate and bind a fresh row each time, so
        // it reflects the current expanded state.
        View today = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.today), text(today, R.id.summaryTitle));
        assertEquals(View.GONE, today.findViewById(R.id.usageTable).getVisibility());
        // Tapping row 0 expands it; the row is fetched again afterwards so the checks see the
        // state the adapter now binds.
        list.performItemClick(today, 0, 0);
        today = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, today.findViewById(R.id.usageTable).getVisibility());
        assertEquals(View.VISIBLE, today.findViewById(R.id.usageLimitSummary).getVisibility());
        assertEquals("2", text(today, R.id.callsTotal));
        // 125 s + 60 s = 185 s, shown as minutes and seconds 03:05.
        assertEquals("03:05", text(today, R.id.callsTotalDuration));
        assertEquals("02:05", text(today, R.id.callsOutDuration));
        assertEquals("3", text(today, R.id.textsTotal));
        assertEquals("1", text(today, R.id.textsIn));
        assertEquals("5.0MB", text(today, R.id.dataTotal));
        assertEquals("3.0MB", text(today, R.id.dataIn));
        // the gauges show the totals stored for today: 125 s out is 2 minutes, 5 MB of data
        assertEquals("2", gaugeText(today, R.id.callUsageProgressBar));
        // The two type-0 texts are the count the text gauge shows.
        assertEquals("2", gaugeText(today, R.id.textUsageProgressBar));
        assertEquals("5.0", gaugeText(today, R.id.dataUsageProgressBar));
        // A second tap on the same row collapses it again.
        list.performItemClick(today, 0, 0);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.usageTable).getVisibility());

        // the limits count outgoing calls and texts and all data (the first-run defaults)
        assertEquals(125, Preferences.getInt(activity, "callsday"));
        // Two outgoing texts, and 5 MB below is the sum of both traffic records.
        assertEquals(2, Preferences.getInt(activity, "textsday"));
        assertEquals(5 * MB, Preferences.getLong(activity, "datamonth"));
        // Passes if any broadcast the application sent carries the widgets' force-update action.
        boolean widgetsTold = false;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            widgetsTold |= UsageWidgetProvider.forceUpdateAction.equals(sent.getAction());
        }
        assertTrue(widgetsTold);
    }

    /**
     * Builds a call at the given time; the number doubles as the contact name.
     */
    private static PhoneCall call(long time, int type, String number, int seconds) {
        PhoneCall call = new PhoneCall();
        call.setTime(time);
        call.setType(type);
        call.setTelNo(number);
        call.setName(number);
        call.setDuration(seconds);
        return call;
    }

    /**
     * Builds a 20-character text to a fixed number; only time and type vary between the texts.
     */
    private static SmsSync text(long time, int type) {
        SmsSync text = new SmsSync();
        text.setTime(time);
        text.setType(type);
        text.setTelNo("5550003");
        text.setName("5550003");
        text.setLength(20);
        return text;
    }

    /**
     * Delta and running total are set to the same value, as if each record were the first of its
     * type.
     */
    private static TrafficRecord traffic(long time, int type, long delta) {
        TrafficRecord record = new TrafficRecord();
        record.setTime(time);
        record.setType(type);
        record.setDelta(delta);
        record.setTotal(delta);
        return record;
    }

    /**
     * Reads the private mainText field of the GaugeView by reflection, since that text is what the
     * assertions compare.
     */
    private static Object gaugeText(View parent, int id) throws Exception {
        Field mainText = GaugeView.class.getDeclaredField("mainText");
        mainText.setAccessible(true);
        return mainText.get(parent.findViewById(id));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
