// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// where a title is docked, kept under the library's shrunk name.
package com.soldario.aiCharts.b;

public enum ab {
    Top
}
