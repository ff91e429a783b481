// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// series attribute keys of round charts, kept under the library's shrunk name: e = wedge outline width (Integer).
package com.soldario.aiCharts.d;

public final class n<T> {
    public static final n<Integer> e = new n<Integer>();

    private n() {
    }
}
