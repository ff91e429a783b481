package com.veltavo.phoneusage.chart;

import android.content.res.Resources;
import android.graphics.Color;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.b.ak;
import com.soldario.aiCharts.b.al;
import com.soldario.aiCharts.b.ao;
import com.soldario.aiCharts.b.ar;
import com.soldario.aiCharts.b.d;
import com.soldario.aiCharts.b.g;
import com.soldario.aiCharts.b.r;
import com.soldario.aiCharts.d.ah;
import com.soldario.aiCharts.d.f;
import com.soldario.aiCharts.d.n;
import com.soldario.aiCharts.d.p;

/**
 * Holds one chart's style. setChartView must come before applyStyle, and applyStyle must come
 * before refreshLabels or setData, since those use the series it creates.
 */
public abstract class AbstractChart {
    protected ChartView chartView;
    protected ao dataSet;
    protected ar series;
    protected boolean initialized;
    /**
     * Each pair is {string resource id, axis position}; null means no fixed axis labels.
     */
    protected int[][] labelPairs;
    protected float density;
    protected int titleResId;
    protected int subtitleResId;
    protected int color;

    protected String name;
    
    public boolean isRoundChart() {
        return false;
    }

    public AbstractChart(String name, int titleResId,
    					int[][] columns, int bottomResId, int color) {
        this.name = name;
        this.titleResId = titleResId;
        this.labelPairs = columns;
        this.subtitleResId = bottomResId;
        this.color = color;
    }
    
    public void setChartView(ChartView chartView) {
    	this.chartView = chartView;
    }
    
    public void applyStyle() {
        // Scaled density makes the text sizes below follow the user's font size setting.
        density = chartView.getResources().getDisplayMetrics().scaledDensity;

        ak<ar> seriesCollection = chartView.getSeries();
        // Clearing first lets applyStyle run again on the same view without leaving an earlier
        // series behind.
        seriesCollection.clear();
        series = new ar("Series1", ah.a(getName())); //$NON-NLS-1$
        seriesCollection.add(series);
        dataSet = series.y();

        chartView.getChart().a(new al(chartView.getChart().h().a()));

        Resources resources = chartView.getResources();

        // create main style of the chart/series, setup H, V dimensions
        series.a(ah.a(getName()));

        series.x().a(resources.getString(getAxisTitleId()));
        series.d().a(resources.getString(getSubtitleResId()));
        series.d().e().setTextSize(14f * density);
        series.x().e().setTextSize(12f * density);
        series.d().f().setTextSize(14f * density);
        series.x().f().setTextSize(12f * density);

        series.d().e().setAntiAlias(true);
        series.x().e().setAntiAlias(true);

        // set data labels
        if (labelPairs != null) {
            r<d> labels = series.d().b();

            for (int i = 0; i < labelPairs.length; i++)
                labels.add(new d(resources.getString(labelPairs[i][0]), labelPairs[i][1]));

            series.d().a(g.NoLabels);
        }
        // These names must match the name given to the constructor; any other name keeps the
        // default style.
        if (getName().equals("Doughnut")) {
            series.b(Integer.valueOf(Color.BLACK));
            series.a(n.e, Integer.valueOf(1));
            series.a(f.f, p.OutsideColumn);
            series.a(f.k, Boolean.TRUE);
        }
        else if (getName().equals("Pie")) {
            series.b(Integer.valueOf(Color.BLACK));
            series.a(n.e, Integer.valueOf(1));
        }
        else if (getName().equals("StepLine")) {
            series.c(Integer.valueOf(4));
        }
        chartView.invalidate();
        // Set only after the whole style has been applied.
        initialized = true;
    }
    
    public abstract int getAxisTitleId();
    
    /**
     * Re-reads both titles because the unit resource can change once data sets the maximum.
     */
    public void refreshLabels() {
    	series.x().a(chartView.getResources().getString(getAxisTitleId()));
    	series.d().a(chartView.getResources().getString(getSubtitleResId()));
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
