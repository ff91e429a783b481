/*
 * Base for every chart the app draws: a subclass supplies a name, title and subtitle resource ids,
 * optional x-axis label pairs and a colour. The owner attaches a ChartView with setChartView and
 * then calls applyStyle, which leaves the view with one new series and styles its axes. applyStyle
 * must follow setChartView, because it reads resources and series from the view. refreshLabels and
 * subclass data loading rely on the series and dataSet fields that applyStyle sets.
 */
package com.veltavo.phoneusage.chart;

import android.content.res.Resources;
import android.graphics.Color;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.b.ao;
import com.soldario.aiCharts.b.d;
import com.soldario.aiCharts.b.g;
import com.soldario.aiCharts.core.ChartList;
import com.soldario.aiCharts.core.Palette;
import com.soldario.aiCharts.core.Series;
import com.soldario.aiCharts.core.SeriesCollection;
import com.soldario.aiCharts.d.ah;
import com.soldario.aiCharts.d.f;
import com.soldario.aiCharts.d.n;
import com.soldario.aiCharts.d.p;

public abstract class AbstractChart {
    protected ChartView chartView;
    protected ao dataSet;
    protected Series series;
    protected boolean initialized;
    /**
     * Each row is {string resource id, x position}; applyStyle turns every row into a custom
     * x-axis label, so {R.string._6am, 6} puts the 6am text at x = 6.
     */
    protected int[][] labelPairs;
    /**
     * Scaled density read in applyStyle; every font size is multiplied by it, so 14f becomes 28
     * pixels at a scale of 2.
     */
    protected float density;
    protected int titleResId;
    protected int subtitleResId;
    protected int color;

    protected String name;
    
    /**
     * Round charts get a named palette in ChartAdapter instead of shades of their own colour.
     */
    public boolean isRoundChart() {
        return false;
    }

    public AbstractChart(String name, int titleResId,
    					int[][] labelPairs, int subtitleResId, int color) {
        this.name = name;
        this.titleResId = titleResId;
        this.labelPairs = labelPairs;
        this.subtitleResId = subtitleResId;
        this.color = color;
    }
    
    public void setChartView(ChartView chartView) {
    	this.chartView = chartView;
    }
    
    public void applyStyle() {
        density = chartView.getResources().getDisplayMetrics().scaledDensity;

        SeriesCollection<Series> seriesCollection = chartView.getSeries();
        // Clearing first means a second call still leaves a single series, not two.
        seriesCollection.clear();
        series = new Series("Series1", ah.a(getName())); //$NON-NLS-1$
        seriesCollection.add(series);
        dataSet = series.getPoints();

        chartView.getChart().setPalette(new Palette(chartView.getChart().getPalette().getColors()));

        Resources resources = chartView.getResources();

        // create main style of the chart/series, setup H, V dimensions
        series.setType(ah.a(getName()));

        series.getYAxis().setTitle(resources.getString(getAxisTitleId()));
        series.getXAxis().setTitle(resources.getString(getSubtitleResId()));
        series.getXAxis().getTitlePaint().setTextSize(14f * density);
        series.getYAxis().getTitlePaint().setTextSize(12f * density);
        series.getXAxis().getLabelPaint().setTextSize(14f * density);
        series.getYAxis().getLabelPaint().setTextSize(12f * density);

        series.getXAxis().getTitlePaint().setAntiAlias(true);
        series.getYAxis().getTitlePaint().setAntiAlias(true);

        // set data labels
        if (labelPairs != null) {
            ChartList<d> labels = series.getXAxis().getCustomLabels();

            for (int i = 0; i < labelPairs.length; i++)
                labels.add(new d(resources.getString(labelPairs[i][0]), labelPairs[i][1]));

            series.getXAxis().setLabelsMode(g.NoLabels);
        }
        // The extra styling is chosen by an exact, case-sensitive match on the name given to the
        // constructor; any other name keeps the defaults.
        if (getName().equals("Doughnut")) {
            series.setBorderColor(Integer.valueOf(Color.BLACK));
            series.setAttribute(n.e, Integer.valueOf(1));
            series.setAttribute(f.f, p.OutsideColumn);
            series.setAttribute(f.k, Boolean.TRUE);
        }
        else if (getName().equals("Pie")) {
            series.setBorderColor(Integer.valueOf(Color.BLACK));
            series.setAttribute(n.e, Integer.valueOf(1));
        }
        else if (getName().equals("StepLine")) {
            series.setLineWidth(Integer.valueOf(4));
        }
        chartView.invalidate();
        // Set last, so it stays false if any step above throws.
        initialized = true;
    }
    
    public abstract int getAxisTitleId();
    
    /**
     * Re-reads both axis titles because subclasses such as DurationChart choose the unit id from
     * data loaded after applyStyle; series is null until applyStyle has run.
     */
    public void refreshLabels() {
    	series.getYAxis().setTitle(chartView.getResources().getString(getAxisTitleId()));
    	series.getXAxis().setTitle(chartView.getResources().getString(getSubtitleResId()));
    	chartView.invalidate();
    }
    
	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}

    public abstract int getSubtitleResId();
}
