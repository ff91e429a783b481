// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a custom axis label: text shown at a position on the axis, kept under the library's shrunk name.
package com.soldario.aiCharts.b;

public class d {
    public final String text;
    public final double position;

    public d(String text, double position) {
        this.text = text;
        this.position = position;
    }
}
