// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// where point labels go, kept under the library's shrunk name: OutsideColumn = outside the wedge.
package com.soldario.aiCharts.d;

public enum p {
    OutsideColumn
}
