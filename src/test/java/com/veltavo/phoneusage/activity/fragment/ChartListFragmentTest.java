/*
 * Tests the three chart tabs (calls, texts, data). Each fragment is hosted in a plain Sherlock
 * activity over a week of generated records. The background reload posts the title text last, so
 * waitForTitle polls the main looper until the expected title appears and only then reads the
 * charts. Chart series are compared with hourly totals computed from the same records. Menu
 * filters, the period dialog, graph-type changes, the one-time data warning, tap-to-full-screen
 * and view reuse across detach and attach are each checked through the fragment's adapter, its
 * items and its chart views.
 */
package com.veltavo.phoneusage.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.b.am;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.PaletteManager;
import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageRecords;
import com.veltavo.phoneusage.activity.BigChartActivity;
import com.veltavo.phoneusage.activity.BigChartActivityTest;
import com.veltavo.phoneusage.chart.DoughnutChart;
import com.veltavo.phoneusage.chart.PieChart;
import com.veltavo.phoneusage.chart.SplineAreaChart;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.phoneusage.database.UsageQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartListFragmentTest {
    private Context context;
    private UsageRecords records;
    private SherlockFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        records = UsageRecords.insertWeek(context);
        // Period 0 is today, which gives the titles "Today ( ... )".
        Preferences.putInt(context, "period", 0);
        // The data warning is marked as already shown so its dialog stays out of the way, except
        // in the test that resets it.
        Preferences.setDataWarningShown(context, true);
    }

    /** Hosts the tab's fragment as the tabbed launcher does, in a SherlockFragmentActivity. */
    private <T extends ChartListFragment> T host(T fragment, String title) throws Exception {
        activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Transactions are committed asynchronously. Running them now creates the fragment's view
        // before the wait starts.
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForTitle(fragment, title);
        return fragment;
    }

    /** The worker posts the title last, so the given title marks a finished reload. */
    private void waitForTitle(ChartListFragment fragment, String title) throws Exception {
        // The loop polls up to 500 times, every 10 ms, idling the main looper so the worker's
        // posted results are applied.
        for (int i = 0; i < 500 && !title.equals(String.valueOf(fragment.titleView.getText())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, fragment.titleView.getText().toString());
    }

    private static Map<Double, Double> points(ChartListFragment fragment, int chart) {
        return UsageRecords.points(chartView(fragment, chart).getSeries().get(0));
    }

    private static ChartView chartView(ChartListFragment fragment, int chart) {
        // Each chart is read from a freshly built adapter row rather than from the list on screen.
        return (ChartView) fragment.adapter.getView(chart, null, null).findViewById(R.id.chartView);
    }

    @Test
    public void aSyncSinceTheLastLoadReloadsTheTabWhenItComesBack() throws Exception {
        CallChartFragment fragment = host(new CallChartFragment(), "Today ( Total ) ");
        assertFalse(points(fragment, 0).isEmpty());
        // Deleting every call and setting "lastUpdate" to now marks a sync as newer than the
        // fragment's last load.
        com.veltavo.phoneusage.database.DatabaseManager.getInstance(context).getDatabase().delete("PhoneCall", null, null);
        Preferences.putLong(context, "lastUpdate", System.currentTimeMillis());
        // Clearing the title makes the wait below end only after the new reload posts its title
        // again.
        fragment.titleView.setText("");
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForTitle(fragment, "Today ( Total ) ");
        // The reload after re-attaching reads the emptied table, so the hourly chart has no
        // points.
        assertTrue(points(fragment, 0).isEmpty());
    }

    @Test
    public void callTab_showsTheRecordsPerPeriodAndDirection() throws Exception {
        Preferences.putString(context, "graphType", "column");
        CallChartFragment fragment = host(new CallChartFragment(), "Today ( Total ) ");
        // The call tab lists nine charts.
        assertEquals(9, fragment.getListAdapter().getCount());
        assertEquals(UsageRecords.byHour(records.calls, -1, PhoneProvider.midnight() - 1, true), points(fragment, 0));
        // Item 7 stays a pie even with the column graph type chosen.
        assertTrue(fragment.items[7] instanceof PieChart);
        // day-of-week charts need at least a week: hidden for today
        assertEquals(View.GONE, chartView(fragment, 2).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_out);
        waitForTitle(fragment, "Today ( Out ) ");
        // The Out filter restricts the series to type 0 calls and switches the chart to the first
        // green palette colour.
        assertEquals(UsageRecords.byHour(records.calls, 0, PhoneProvider.midnight() - 1, true), points(fragment, 0));
        assertEquals(PaletteManager.getInstance(context).getPalette("Green")[0], chartView(fragment, 0).getPalette().getColors()[0]);

        shadowOf(activity).clickMenuItem(R.id.action_period);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Entry 1 of the period dialog is this week. It is stored as period 1 and changes the
        // title.
        shadowOf(dialog).clickOnItem(1);
        waitForTitle(fragment, "This week ( Out ) ");
        assertEquals(1, Preferences.getInt(context, "period"));
        long weekStart = UsageQuery.weekStartMillis(new Date(), Preferences.getWeekStartDay(context));
        assertEquals(UsageRecords.byHour(records.calls, 0, weekStart, true), points(fragment, 0));
        assertEquals(View.VISIBLE, chartView(fragment, 2).getVisibility());

        // the top people chart: one wedge per name, largest first, labelled with the name
        Map<String, Integer> perName = new TreeMap<String, Integer>();
        for (UsageRecords.Row row : records.calls) {
            // The comparison is strict, so a call made exactly at the week start is left out, as
            // in the chart.
            if (row.type == 0 && row.started > weekStart) {
                perName.put(row.name, perName.containsKey(row.name) ? perName.get(row.name) + 1 : 1);
            }
        }
        Map<String, Integer> wedges = new TreeMap<String, Integer>();
        // Each wedge's label is a name and its y value is that name's call count. Both sides are
        // TreeMaps, so they compare key by key.
        for (am point : chartView(fragment, 7).getSeries().get(0).getPoints()) {
            wedges.put(point.label, (int) point.y);
        }
        assertEquals(perName, wedges);
    }

    @Test
    public void tapOpensTheFullScreenChartWithTheSameSeries() throws Exception {
        CallChartFragment fragment = host(new CallChartFragment(), "Today ( Total ) ");
        // Position 1 is tapped, so the full-screen chart must carry chart 1's series.
        fragment.onListItemClick(fragment.getListView(), null, 1, 0);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigChartActivity.class.getName(), intent.getComponent().getClassName());
        BigChartActivity big = BigChartActivityTest.open(intent);
        assertEquals(points(fragment, 1), UsageRecords.points(((ChartView) big.findViewById(R.id.chartView)).getSeries().get(0)));
    }

    @Test
    public void dataAndTextTabs_drawAreaAndDoughnut_andTheDataWarningShowsOnce() throws Exception {
        Preferences.setDataWarningShown(context, false);
        Preferences.putInt(context, "period", 1);
        DataChartFragment data = host(new DataChartFragment(), "This week ( Total ) ");
        assertTrue(data.items[0] instanceof SplineAreaChart);
        // With the warning reset, the first load of the data tab shows the dialog and stores that
        // it was shown.
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(Preferences.isDataWarningShown(context));

        Preferences.putString(context, "graphType", "column");
        int dialogs = ShadowDialog.getShownDialogs().size();
        data.titleView.setText("");
        // Calling onResume with the column graph type set rebuilds chart 0 as a volume chart. The
        // warning is not shown a second time.
        data.onResume();
        waitForTitle(data, "This week ( Total ) ");
        assertTrue(data.items[0] instanceof VolumeChart);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        Preferences.putString(context, "graphType", "area");
        TextChartFragment text = host(new TextChartFragment(), "This week ( Total ) ");
        // With the area graph type, item 4 of the text tab is a doughnut.
        assertTrue(text.items[4] instanceof DoughnutChart);
        assertFalse(points(text, 0).isEmpty());
    }

    @Test
    public void swipingAwayAndBackReusesTheView_andAVisibleHintBeforeAttachIsHarmless() throws Exception {
        CallChartFragment fragment = host(new CallChartFragment(), "Today ( Total ) ");
        View view = fragment.chartView;
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // After detach and attach the fragment keeps the same chart view instance and attaches it
        // to a parent again.
        assertEquals(view, fragment.chartView);
        assertNotNull(fragment.chartView.getParent());

        TextChartFragment text = new TextChartFragment();
        // The visible hint is set before the fragment is added. It must still load and post its
        // title normally.
        text.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, text).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        waitForTitle(text, "Today ( Total ) ");
    }
}
