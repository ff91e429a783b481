// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// one series: its chart type, points, axes (those of the area it is plotted in) and style.
package com.soldario.aiCharts.core;

import com.soldario.aiCharts.b.ao;
import com.soldario.aiCharts.d.ah;

import java.util.HashMap;

public class Series {
    private final String name;
    private ah type;
    private final ao points = new ao();
    private ChartArea area;
    private Integer borderColor;
    private Integer lineWidth;
    private final HashMap<Object, Object> attributes = new HashMap<Object, Object>();

    public Series(String name, ah type) {
        this.name = name;
        this.type = type;
    }

    public void setType(ah type) {
        this.type = type;
    }

    ah getType() {
        return type;
    }

    public ao getPoints() {
        return points;
    }

    void setArea(ChartArea area) {
        this.area = area;
    }

    /** The category axis of the area the series is plotted in. */
    public Axis getXAxis() {
        return area.getXAxis();
    }

    /** The value axis of the area the series is plotted in. */
    public Axis getYAxis() {
        return area.getYAxis();
    }

    /** Outline colour of columns and wedges; null draws none. */
    public void setBorderColor(Integer color) {
        borderColor = color;
    }

    Integer getBorderColor() {
        return borderColor;
    }

    /** Width of the series line. */
    public void setLineWidth(Integer width) {
        lineWidth = width;
    }

    float lineWidth() {
        return lineWidth == null ? 2f : lineWidth;
    }

    /** Sets a type-specific attribute (keys in com.soldario.aiCharts.d). */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    Object getAttribute(Object key) {
        return attributes.get(key);
    }
}
