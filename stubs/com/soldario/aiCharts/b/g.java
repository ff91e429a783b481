// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// an axis's label mode, kept under the library's shrunk name: NoLabels shows only the custom labels.
package com.soldario.aiCharts.b;

public enum g {
    NoLabels
}
