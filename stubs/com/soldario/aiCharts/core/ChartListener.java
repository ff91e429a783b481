// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the listener a chart calls after any change that needs a redraw.
package com.soldario.aiCharts.core;

public interface ChartListener {
    void onChanged();
}
