// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the colours a chart draws its series (or, for round charts, its wedges) with, in order.
package com.soldario.aiCharts.core;

public class Palette {
    private final int[] colors;

    public Palette(int... colors) {
        this.colors = colors.clone();
    }

    public int[] getColors() {
        return colors;
    }

    int color(int index) {
        return colors[index % colors.length];
    }
}
