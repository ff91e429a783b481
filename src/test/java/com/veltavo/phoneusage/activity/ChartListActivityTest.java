/*
 * Starts the call chart list screen and checks its first chart row against UsageRecords' counts
 * after each button or period change. Every change starts a load that shows the progress dialog,
 * so click and waitForLoad poll the main looper until that dialog closes. Clicking the second row
 * starts the full-screen chart, and that chart must show the same points and a name that carries
 * the chosen period.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soldario.aiCharts.ChartView;
import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageRecords;
import com.veltavo.phoneusage.database.UsageQuery;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The other version's chart screens (here the calls one), started directly as the phone would. */
@RunWith(RobolectricTestRunner.class)
public class ChartListActivityTest {
    /**
     * Set by the test before click, waitForLoad or points are used.
     */
    private CallChartActivity activity;

    /** Clicks the view, which must be shown, and waits until the load it starts has closed its dialog. */
    private void click(int id) throws Exception {
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
        waitForLoad();
    }

    private void waitForLoad() throws Exception {
        // Waits at most 500 × 10 ms, about 5 s, then fails if the dialog is still showing.
        for (int i = 0; i < 500 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, activity.progressDialog.isShowing());
    }

    private Map<Double, Double> points(int chart) {
        // A null convertView makes the adapter build a fresh row, so the row reflects the data of
        // the last load.
        View row = activity.chartData.getView(chart, null, null);
        return UsageRecords.points(((ChartView) row.findViewById(R.id.chartView)).getSeries().get(0));
    }

    @Test
    public void rowsChartTheRecords_theButtonsSwitchDirectionAndPeriod_andATapOpensTheFullScreenChart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsageRecords records = UsageRecords.insertWeek(context);
        // Period 0 is stored before the activity starts, so its first load covers today.
        Preferences.putInt(context, "period", 0);
        long today = PhoneProvider.midnight() - 1;

        activity = Robolectric.buildActivity(CallChartActivity.class).setup().get();
        waitForLoad();
        // The first load counts every direction (-1); Out then In narrow it to types 0 and 1.
        assertEquals(UsageRecords.byHour(records.calls, -1, today, true), points(0));
        click(R.id.outButton);
        assertEquals(UsageRecords.byHour(records.calls, 0, today, true), points(0));
        click(R.id.inButton);
        assertEquals(UsageRecords.byHour(records.calls, 1, today, true), points(0));
        click(R.id.periodButton);
        // Item 1 of the period dialog selects this week, as the full-screen chart's name below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForLoad();
        // The week start follows the stored first day of the week, the same rule the query uses.
        long week = UsageQuery.weekStartMillis(new Date(), Preferences.getWeekStartDay(context));
        assertEquals(UsageRecords.byHour(records.calls, 1, week, true), points(0));
        click(R.id.totalButton);
        assertEquals(UsageRecords.byHour(records.calls, -1, week, true), points(0));

        // Clicking row 1 starts the full-screen chart, and its intent is passed on unchanged.
        activity.getListView().performItemClick(activity.chartData.getView(1, null, null), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BigChartActivity big = BigChartActivityTest.open(intent);
        assertEquals(points(1), UsageRecords.points(big.chartView.getSeries().get(0)));
        // The duration chart, the Total direction and this week all carry over from the list to
        // the full-screen chart.
        assertEquals("Call duration / Total / This week", big.chartSeries.getName());
    }
}
