// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a data point (x, y) with an optional label, kept under the library's shrunk name.
package com.soldario.aiCharts.b;

public class am {
    public final double x;
    public final double y;
    public String label;

    public am(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the point's label (shown by round charts and their legend). */
    public void c(String label) {
        this.label = label;
    }
}
