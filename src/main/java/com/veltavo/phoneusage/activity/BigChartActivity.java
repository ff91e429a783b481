/*
 * Shows one usage chart full size. onCreate reads the chart index, colour scheme name, chart
 * definition key, type and period from the launching Intent, then builds and styles the chart.
 * loadChart then queries the usage database on a worker thread. The worker fills chartSeries and
 * passes it to updateChart, which posts the setData call to a Handler made on the UI thread, so
 * the chart view is only touched from that thread. A progress dialog covers the query; the worker
 * closes it, and onStop also closes it if it is still showing.
 */
package com.veltavo.phoneusage.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.core.Palette;
import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.PaletteManager;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageSeries;
import com.veltavo.phoneusage.chart.ColumnChart;
import com.veltavo.phoneusage.chart.UsageType;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.UsageQuery;

public class BigChartActivity extends ChartZoomActivity {

    /**
     * String resource ids of the chart titles, indexed by chartId; loadChart uses them for the
     * first part of the series label.
     */
    protected int[] titleIds;
    protected UsageSeries chartSeries;
    protected ColumnChart chart;
    protected UsageType chartDefinition;
    protected int chartId;
    /**
     * Replaced in onCreate by the Intent's "type" extra, which also falls back to -1 when absent.
     */
    protected int chartType = -1;
    /**
     * Index into ChartStrings.periodLabels; the Intent's "period" extra overrides it with the same
     * default of 2.
     */
    protected int period = 2;
    protected DatabaseManager usageStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        configureWindow();

        setContentView(R.layout.big_chartview);

        usageStore = DatabaseManager.getInstance(this);

        chartView = (ChartView) findViewById(R.id.chartView);

        Intent intent = getIntent();

        chartId = intent.getIntExtra("chartId", 0);
        String colorScheme = intent.getStringExtra("colorScheme");
        String chartDefinitionKey = intent.getStringExtra("chartDefinition");
        chartType = intent.getIntExtra("type", -1);
        period = intent.getIntExtra("period", 2);

        PaletteManager paletteManager = PaletteManager.getInstance(this);
        int[] palette = paletteManager.getPalette(colorScheme);

        int color;

        // An index past the palette wraps around once, so with an 8-colour palette chartId 9 takes
        // palette[9 - 8] = palette[1].
        if (chartId < palette.length) {
            color = palette[chartId];
        } else {
            color = palette[chartId - palette.length];
        }

        Log.i("chart color", colorScheme + " " + color);

        // The definition key from the Intent selects the UsageType whose arrays and factories
        // drive both the chart and the query below.
        chartDefinition = UsageType.registry.get(chartDefinitionKey);

        titleIds = chartDefinition.getTitles();
        chart = chartDefinition.createChart(chartId, color);

        chart.setChartView(chartView);
        chart.applyStyle();

        // The base colour is read back from the chart after createChart, so the shades follow
        // whatever colour the chart settled on.
        int baseRed = Color.red(chart.getColor());
        int baseGreen = Color.green(chart.getColor());
        int baseBlue = Color.blue(chart.getColor());

        int[] chartColors = new int[10];

        // Fade the chart colour out step by step
        for (int i = 0; i < chartColors.length; i++) {
            // Alpha drops by 20 per step: i = 0 gives 255 and i = 9 gives 255 - 180 = 75, all on
            // the same RGB.
            chartColors[i] = Color.argb(255 - i * 20, baseRed, baseGreen, baseBlue);
        }

        // Round charts discard the faded shades and use the palette named "Rain" from
        // PaletteManager.
        if (chart.isRoundChart()) {
            chartColors = PaletteManager.getInstance(this).getPalette("Rain");
        }

        // The palette is set before any data is loaded, so the first draw already uses it.
        chartView.getChart().setPalette(new Palette(chartColors));

        // initViews comes from the parent class and runs before the background load starts.
        initViews();

        loadChart();
    }

    protected ProgressDialog progressDialog;

    protected void loadChart() {
        final Resources resources = getResources();

        // The trailing true makes the dialog indeterminate, because the query reports no progress.
        progressDialog = ProgressDialog.show(this, "", resources.getString(R.string.loading_please_wait), true);

        // This Handler is created on the UI thread that runs onCreate, so anything posted through
        // it from the worker runs there.
        Handler handler = new Handler();

        new Thread() {
            public void run() {
                // The definition supplies the query object, so different chart families can read
                // different tables.
                UsageQuery query = chartDefinition.createRenderer(usageStore, chartId);

                // The label joins three resource strings with " / ": the chart title for chartId,
                // the name for chartType and the label for period.
                chartSeries = new UsageSeries(
                        resources.getString(titleIds[chartId]) + " / " +
                        resources.getString(ChartStrings.getTypeName(chartType)) + " / " +
                        resources.getString(ChartStrings.periodLabels[period]));

                // The user's billing day from preferences is passed to the query together with the
                // period.
                int billDay = Preferences.getInt(BigChartActivity.this, "billDay");

                // Every definition array is indexed by chartId, so each one must have an entry at
                // that index.
                query.queryRecords(chartSeries, chartDefinition.getFieldNames()[chartId],
                        chartDefinition.getSqlExpressions()[chartId], chartType, period,
                        chartDefinition.getPeopleFlags()[chartId], billDay,
                        chartDefinition.getTopCounts()[chartId]);

                // The chart update is posted before the dialog is dismissed, but setData runs
                // later, when the UI thread handles the post.
                updateChart(handler);

                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Throwable is caught so that a failure inside setData is logged and does not stop the UI
     * thread.
     */
    public void updateChart(Handler handler) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    chart.setData(chartSeries);
                } catch (Throwable e) {
                    Log.e("updateChart", "failed", e);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog is closed here as well, so it is not left showing over a stopped activity if
        // the query is still running.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
