/*
 * Chart named "SplineArea" for byte counts, which scales plotted values and the axis unit to
 * kilobytes or megabytes based on the series maximum.
 */
package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;

public class SplineAreaChart extends ColumnChart {
    private SplineAreaChart(int titleResId, int[][] labelPairs,
			int subtitleResId, int color) {
        super("SplineArea", titleResId, labelPairs, subtitleResId, color);
    }

    public static ColumnChart create(int titleResId, int[][] labelPairs, int subtitleResId, int color) {
		return new SplineAreaChart(titleResId, labelPairs, subtitleResId, color);
	}

	@Override
	public int getUnitLabelId() {
        int bytesDisplayId = R.string.bytes;
        // The thresholds are 1048576 and 1024 bytes and both are strict: a maximum of 2048 gives
        // kb, and exactly 1024 stays in bytes.
        if (totalValue > 1024 * 1024)
            bytesDisplayId = R.string.mb;
        else if (totalValue > 1024)
            bytesDisplayId = R.string.kb;
        return bytesDisplayId;
    }

	@Override
	protected am createEntry(UsagePoint point, int index) {
		double value = point.value;
		// Uses the same thresholds as the unit label, so 3145728 bytes under a 4194304 maximum
		// plots as 3.0.
		if (totalValue > 1024 * 1024) {
	        value = value / (1024 * 1024);
		} else if (totalValue > 1024) {
			value = value / 1024;
			
		}
		return new am(point.count, value);
	}
}
