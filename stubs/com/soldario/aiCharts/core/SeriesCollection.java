// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the chart's series; a series added here is plotted in the chart's first area.
package com.soldario.aiCharts.core;

public class SeriesCollection<T extends Series> extends ChartList<T> {
    private final ChartArea area;

    SeriesCollection(ChartArea area) {
        this.area = area;
    }

    @Override
    public boolean add(T series) {
        series.setArea(area);
        return super.add(series);
    }
}
