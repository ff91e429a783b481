// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// how an annotation is aligned to its anchor.
package com.soldario.aiCharts.enums;

public enum Alignment {
    Near, Center, Far
}
