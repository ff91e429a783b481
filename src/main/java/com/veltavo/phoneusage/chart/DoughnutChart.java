/*
 * Round chart of named slices, built through create: each point becomes an entry at its position,
 * labelled with the point's name, and points with empty names are left out. Its y-axis title is
 * the empty-string resource. styleLabels shows the first legend with text size 10 times density.
 */
package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.core.Legend;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;

public class DoughnutChart extends PieBaseChart {

    private DoughnutChart(int titleResId,
			int subtitleResId, int color) {
		super("Doughnut", titleResId, null, subtitleResId, color);
	}

	@Override
	public int getUnitLabelId() {
    	return R.string.empty_string;
    }

    @Override
    public boolean isRoundChart() {
        return true;
    }
    
    public static DoughnutChart create(int titleResId, int subtitleResId, int color) {
        return new DoughnutChart(titleResId, subtitleResId, color);
    }

    @Override
    protected am createEntry(UsagePoint point, int index) {
        am value = new am(index, point.value);
        value.c(point.name);
        // An empty name returns null, which setData skips.
        return (point.name.length() == 0) ? null : value;
	}

	@Override
	public void styleLabels() {
        ((Legend) chartView.getChart().getLegends().get(0)).setVisible(true);
        ((Legend) chartView.getChart().getLegends().get(0)).getPaint().setTextSize(10.0f * density);
    }
}
