// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the coordinate system of a chart area.
package com.soldario.aiCharts.enums;

public enum CoordinateSystem {
    Cartesian
}
