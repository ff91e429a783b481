/*
 * Column chart for durations in seconds that rescales plotted values and the axis unit to minutes
 * or hours, based on the series maximum.
 */
package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;

public class DurationChart extends ColumnChart {
    private DurationChart(int titleResId, int[][] labelPairs,
			int subtitleResId, int color) {
        super(titleResId, labelPairs, subtitleResId, color);
    }

	@Override
	public int getUnitLabelId() {
		int timeDisplayId = R.string.seconds;
    	// The thresholds are 7200 and 120 seconds and both are strict: a maximum of 5000 gives
    	// minutes, 7201 gives hours, and 120 stays in seconds.
    	if (totalValue > 60 * 60 * 2)
    		timeDisplayId = R.string.hours;
    	else if (totalValue > 60 * 2)
    		timeDisplayId = R.string.minutes;
    	return timeDisplayId;
    }

    public static ColumnChart create(int titleResId, int[][] labelPairs, int subtitleResId, int color) {
		return new DurationChart(titleResId, labelPairs, subtitleResId, color);
	}

    @Override
    protected am createEntry(UsagePoint point, int index) {
    	// Uses the same thresholds as getUnitLabelId, so 5400 seconds under a 9000 maximum plots
    	// as 1.5 hours; the x position is point.count, not index.
    	double value = point.value;
    	if (totalValue > 3600 * 2)
    		value = value / 3600;
    	else if (totalValue > 60 * 2)
    		value = value / 60;
    	return new am(point.count, value);
    }
}
