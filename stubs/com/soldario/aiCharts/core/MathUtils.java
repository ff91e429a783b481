// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// number helpers.
package com.soldario.aiCharts.core;

public class MathUtils {
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
