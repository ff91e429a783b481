/*
 * Tests the summary list screen on a fresh install filled with a week of generated records. It
 * waits for the screen's background load to set the list adapter and checks that there is one row
 * per period. For today and for this week it expands each row and compares the shown call count,
 * call duration, text count and data volume with totals computed directly from the same records.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageRecords;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.phoneusage.database.UsageQuery;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's summary screen, started directly as the phone would. */
@RunWith(RobolectricTestRunner.class)
public class SummaryListActivityTest {

    @Test
    public void eachPeriodShowsTheTotalsOfTheRecords_onceItsRowIsExpanded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a fresh install: no sync and no settings stored yet
        UsageRecords records = UsageRecords.insertWeek(context);

        SummaryListActivity activity = Robolectric.buildActivity(SummaryListActivity.class).setup().get();
        // The loop polls up to 500 times, every 10 ms, idling the main looper each time so the
        // loaded result can reach the list.
        for (int i = 0; i < 500 && activity.getListAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.getListView();
        assertEquals(Preferences.getPeriodCount(activity), list.getAdapter().getCount());

        // Today's window starts 1 ms before midnight, so a record made exactly at midnight still
        // counts. The second window starts at the week start for the stored first day of the week.
        long[] since = {PhoneProvider.midnight() - 1,
                UsageQuery.weekStartMillis(new Date(), Preferences.getWeekStartDay(activity))};
        for (int p = 0; p < since.length; p++) {
            View row = list.getAdapter().getView(p, null, list);
            // Rows start collapsed. After the click the row is asked for again, so that the new
            // view reflects the expanded state.
            assertEquals(View.GONE, row.findViewById(R.id.usageTable).getVisibility());
            list.performItemClick(row, p, 0);
            row = list.getAdapter().getView(p, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.usageTable).getVisibility());
            // Type -1 takes every type. The count flag chooses between the number of records and
            // the sum of their values.
            assertEquals("" + total(records.calls, -1, since[p], true), text(row, R.id.callsTotal));
            assertEquals(DateUtils.formatElapsedTime(total(records.calls, -1, since[p], false)), text(row, R.id.callsTotalDuration));
            assertEquals("" + total(records.texts, -1, since[p], true), text(row, R.id.textsTotal));
            assertEquals(VolumeChart.formatBytes(total(records.traffic, -1, since[p], false)), text(row, R.id.dataTotal));
        }
    }

    private static long total(List<UsageRecords.Row> rows, int type, long since, boolean count) {
        long total = 0;
        // Each hourly value is cut to a long before it is added.
        for (double value : UsageRecords.byHour(rows, type, since, count).values()) total += (long) value;
        return total;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
