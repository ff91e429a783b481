/*
 * Column chart for count values: its unit label is R.string.number, and each UsagePoint becomes an
 * am built from the point's count and value. Instances come only from create, because the
 * constructor is private.
 */
package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;

public class NumberChart extends ColumnChart {
    private NumberChart(int title, int[][] groups, int axisTitle, int color) {
        super(title, groups, axisTitle, color);
    }

    @Override
    public int getUnitLabelId() {
        return R.string.number;
    }

    public static ColumnChart create(int title, int[][] groups, int axisTitle, int color) {
        return new NumberChart(title, groups, axisTitle, color);
    }

    @Override
    protected am createEntry(UsagePoint point, int index) {
        return new am(point.count, point.value);
    }
}
