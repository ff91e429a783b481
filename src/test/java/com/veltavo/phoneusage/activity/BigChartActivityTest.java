/*
 * Checks the full-screen chart against the rows UsageRecords wrote, then zooms and drags it and
 * reads the x axis scale after each step. The open helpers start the activity with the extras a
 * chart tab or chart list sends. They then poll the main looper until the chart has a title, which
 * the test takes as a sign that the worker has filled it. ChartListActivityTest reuses
 * open(Intent) for the screen its list starts.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.soldario.aiCharts.core.AxisScale;
import com.soldario.aiCharts.core.ChartArea;
import com.soldario.aiCharts.core.Series;
import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BigChartActivityTest {

    /** Starts the full-screen chart as a chart tab does and waits for its worker to fill it. */
    static BigChartActivity open(String key, int chartId, int type, int period) throws Exception {
        // chartId 0, type 0 and period 0 give "Call volume / Out / Today", the name the test below
        // expects.
        return open(new Intent(RuntimeEnvironment.getApplication(), BigChartActivity.class)
                .putExtra("chartId", chartId).putExtra("chartDefinition", key)
                .putExtra("colorScheme", "Orange").putExtra("type", type).putExtra("period", period));
    }

    /** Starts the full-screen chart with the intent a chart list sent and waits for its worker to fill it. */
    public static BigChartActivity open(Intent intent) throws Exception {
        BigChartActivity activity = Robolectric.buildActivity(BigChartActivity.class, intent).setup().get();
        // Polls at most 500 times with 10 ms sleeps, about 5 s. If no title ever appears it
        // returns anyway, and the assertions then see an empty chart.
        for (int i = 0; i < 500 && activity.chartView.getChart().getTitles().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }


    @Test
    public void opensWithTheSeriesOfTheRecords_andZoomThenScrollMovesTheVisibleRange() throws Exception {
        // The rows must be in the database before the activity starts, because its worker reads
        // them when it loads.
        UsageRecords records = UsageRecords.insertWeek(RuntimeEnvironment.getApplication());
        BigChartActivity activity = open("CALL", 0, 0, 0);

        Series series = activity.chartView.getSeries().get(0);
        // One millisecond before midnight, so that byHour's strict comparison still counts a row
        // at exactly midnight.
        long today = PhoneProvider.midnight() - 1;
        assertEquals(UsageRecords.byHour(records.calls, 0, today, true), UsageRecords.points(series));
        assertEquals("Call volume / Out / Today", activity.chartSeries.getName());

        AxisScale x = ((ChartArea) activity.chartView.getChart().getAreas().get(0)).getXAxis().getScale();
        // A null visible length means the whole range is shown.
        assertNull(x.getVisibleLength());
        shadowOf(activity).clickMenuItem(R.id.zoomin);
        // Zooming in once halves the visible length.
        assertEquals(x.getRange() / 2, x.getVisibleLength(), 1e-9);
        double origin = x.getVisibleOrigin();

        // a quick drag to the left scrolls forward along the axis
        long t = SystemClock.uptimeMillis();
        // A drag from x 600 to 240: five moves of 60 px, 10 ms apart, then the release 60 ms after
        // the press.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        for (int i = 1; i <= 5; i++) {
            activity.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 600 - 60 * i, 300, 0));
        }
        activity.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 240, 300, 0));
        assertNotEquals(origin, x.getVisibleOrigin(), 1e-9);
        // Scrolling moves the origin but keeps the zoomed length.
        assertEquals(x.getRange() / 2, x.getVisibleLength(), 1e-9);

        shadowOf(activity).clickMenuItem(R.id.zoomout);
        assertNull(x.getVisibleLength());
    }

}
