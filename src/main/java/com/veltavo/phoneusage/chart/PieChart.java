/*
 * Pie counterpart of DoughnutChart, with the same empty-string y-axis title, named-slice entries,
 * legend styling and round-chart palette. It extends ColumnChart directly, so it uses
 * ColumnChart's setData, which stores the maximum in totalValue and sets a title of size 16. The
 * name "Pie" selects the pie branch in applyStyle.
 */
package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.core.Legend;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;

public class PieChart extends ColumnChart {
    private PieChart(int titleResId,
			int subtitleResId, int color) {
		super("Pie", titleResId, null, subtitleResId, color);
	}

	@Override
	public int getUnitLabelId() {
    	return R.string.empty_string;
    }

    @Override
    public boolean isRoundChart() {
        return true;
    }
    
    public static ColumnChart create(int titleResId, int subtitleResId, int color) {
        return new PieChart(titleResId, subtitleResId, color);
    }

    @Override
    protected am createEntry(UsagePoint point, int index) {
        // Each entry sits at the point's index and passes the point's name to c(); an empty name
        // returns null, which setData skips.
        am value = new am(index, point.value);
        value.c(point.name);
        return (point.name.length() == 0) ? null : value;
	}

	@Override
	public void styleLabels() {
        ((Legend) chartView.getChart().getLegends().get(0)).setVisible(true);
        ((Legend) chartView.getChart().getLegends().get(0)).getPaint().setTextSize(10.0f * density);
    }
}
