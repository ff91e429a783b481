// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a chart type by name ("Column", "SplineArea", "Pie", "Doughnut"), kept under the library's shrunk name.
package com.soldario.aiCharts.d;

public class ah {
    public final String name;

    private ah(String name) {
        this.name = name;
    }

    /** The chart type of that name. */
    public static ah a(String name) {
        return new ah(name);
    }

    public boolean isRound() {
        return "Pie".equals(name) || "Doughnut".equals(name);
    }
}
