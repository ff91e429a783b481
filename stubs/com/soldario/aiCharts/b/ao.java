// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the points of a series, kept under the library's shrunk name.
package com.soldario.aiCharts.b;

import java.util.ArrayList;

public class ao extends ArrayList<am> {
    /** Removes all points. */
    public void d() {
        clear();
    }

    /** Adds a point. */
    public void b(am point) {
        add(point);
    }
}
