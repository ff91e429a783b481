// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// the value range of an axis and the part of it that is visible (all of it until zoomed).
package com.soldario.aiCharts.core;

public class AxisScale {
    private final Axis axis;
    private Double visibleLength;
    private double visibleOrigin;

    AxisScale(Axis axis) {
        this.axis = axis;
    }

    public double getMinimum() {
        return axis.dataRange()[0];
    }

    public double getMaximum() {
        return axis.dataRange()[1];
    }

    public double getRange() {
        return getMaximum() - getMinimum();
    }

    /** The visible length, or null when the whole range is visible. */
    public Double getVisibleLength() {
        return visibleLength;
    }

    public double getVisibleOrigin() {
        return visibleLength == null ? getMinimum() : visibleOrigin;
    }

    public double getVisibleEnd() {
        return visibleLength == null ? getMaximum() : visibleOrigin + visibleLength;
    }

    public void setVisibleOrigin(double origin) {
        visibleOrigin = origin;
        axis.changed();
    }

    /** Multiplies the visible length by factor around the visible centre; the whole range at most. */
    public void zoom(double factor) {
        double centre = (getVisibleOrigin() + getVisibleEnd()) / 2;
        double length = (getVisibleEnd() - getVisibleOrigin()) * factor;
        if (length >= getRange()) {
            visibleLength = null;
        } else {
            visibleLength = length;
            visibleOrigin = MathUtils.clamp(centre - length / 2, getMinimum(), getMaximum() - length);
        }
        axis.changed();
    }
}
