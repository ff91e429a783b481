// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the list type that holds a chart's areas, legends, titles and an axis's custom labels.
package com.soldario.aiCharts.core;

import java.util.ArrayList;

public class ChartList<T> extends ArrayList<T> {
}
