/*
 * Shared base for round charts. setData repeats ColumnChart's loading but stores the series
 * maximum in totalAmount, so totalValue stays 0, and it sizes the title at 14 instead of 16.
 * styleLabels is empty here, and subclasses override it and supply createEntry and the unit label.
 */
package com.veltavo.phoneusage.chart;

import android.view.View;

import com.soldario.aiCharts.b.ab;
import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.core.Title;
import com.veltavo.phoneusage.UsagePoint;
import com.veltavo.phoneusage.UsageSeries;

import java.util.Collection;

public abstract class PieBaseChart extends ColumnChart {

    public PieBaseChart(String name, int titleResId, int[][] labelPairs, int subtitleResId,
            int color) {
        super(name, titleResId, labelPairs, subtitleResId, color);
    }

	protected double totalAmount = 0d;
    protected String period2 = "day";

    @Override
    public void setData(UsageSeries usageSeries) {
        if (usageSeries != null) {
        	((View)chartView.getParent()).setVisibility(View.VISIBLE);
        	chartView.setVisibility(View.VISIBLE);
            Collection<UsagePoint> items = usageSeries.getItems();
            // Kept in totalAmount, not totalValue; the shown subclass entries plot raw point
            // values.
            totalAmount = usageSeries.getMaxValue();

            if (chartView != null)
                dataSet.d();

            UsagePoint[] points = items
                    .toArray(new UsagePoint[]{});
            // The entry index is the point's position in item order, so skipped points leave gaps
            // in the indices.
            for (int i = 0; i < points.length; i++) {
                am columnValue = createEntry(points[i], i);
                if (columnValue != null) {
                    dataSet.b(columnValue);
                }
            }

            Title t = new Title(usageSeries.getName());
            t.setDock(ab.Top);
            chartView.getChart().getTitles().clear();
            chartView.getChart().getTitles().add(t);

            // Title text is 14 times density, compared with 16 in ColumnChart.
            t.getPaint().setTextSize(14f * density);
            t.getPaint().setAntiAlias(true);

            styleLabels();
            refreshLabels();
        } else {
        	chartView.setVisibility(View.GONE);
        	((View)chartView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void styleLabels() {
    }

    @Override
    public int getSubtitleResId() {
    	return subtitleResId;
    }
    
	@Override
	protected abstract am createEntry(UsagePoint point,
			int index);
}
