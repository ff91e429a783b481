/*
 * Adds data loading to the base chart. setData copies each point of a UsageSeries into the data
 * set through the subclass's createEntry, sets a top title from the series name and refreshes the
 * axis titles. The series maximum is stored in totalValue before any entry is built, so subclasses
 * can scale values and pick a unit label from it. A null series hides the chart and its container.
 * The constructor without a chart type names the chart "Column".
 */
package com.veltavo.phoneusage.chart;

import android.view.View;

import com.soldario.aiCharts.b.ab;
import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.core.Title;
import com.veltavo.phoneusage.UsagePoint;
import com.veltavo.phoneusage.UsageSeries;

import java.util.Collection;

public abstract class ColumnChart extends AbstractChart {

    public ColumnChart(int titleResId, int[][] labelPairs, int subtitleResId, int color) {
        super("Column", titleResId, labelPairs, subtitleResId, color);
    }

    public ColumnChart(String chartType, int titleResId, int[][] labelPairs, int subtitleResId,
            int color) {
        super(chartType, titleResId, labelPairs, subtitleResId, color);
	}

	/**
	 * Maximum of the last series given to setData; it stays 0 before then, which makes unit
	 * lookups return their smallest unit.
	 */
	protected double totalValue = 0d;
    protected String period = "day";

    public void setData(UsageSeries usageSeries) {
        if (usageSeries != null) {
        	((View)chartView.getParent()).setVisibility(View.VISIBLE);
        	chartView.setVisibility(View.VISIBLE);
            Collection<UsagePoint> items = usageSeries.getItems();
            // Must be set before the loop, because createEntry and getUnitLabelId read it.
            totalValue = usageSeries.getMaxValue();

            if (chartView != null)
                dataSet.d();

            UsagePoint[] points = items
                    .toArray(new UsagePoint[]{});
            // A point's array index is the index passed to createEntry, and entries returned as
            // null are not added.
            for (int i = 0; i < points.length; i++) {
                am columnValue = createEntry(points[i], i);
                if (columnValue != null) {
                    dataSet.b(columnValue);
                }
            }

            Title t = new Title(usageSeries.getName());
            t.setDock(ab.Top);
            // Clearing first keeps a single title when setData runs again.
            chartView.getChart().getTitles().clear();
            chartView.getChart().getTitles().add(t);

            t.getPaint().setTextSize(16f * density);
            t.getPaint().setAntiAlias(true);

            // Labels are refreshed last, so the y-axis title shows the unit chosen from the new
            // totalValue.
            styleLabels();
            refreshLabels();
        } else {
        	chartView.setVisibility(View.GONE);
        	((View)chartView.getParent()).setVisibility(View.GONE);
        }
    }

    public void styleLabels() {
    }

    /**
     * Final, so the y-axis title always follows the subclass's unit label.
     */
    @Override
    public final int getAxisTitleId() {
    	return getUnitLabelId();
    }

    @Override
    public int getSubtitleResId() {
    	return subtitleResId;
    }
    
    protected abstract am createEntry(UsagePoint point,
			int index);
    public abstract int getUnitLabelId();
}
