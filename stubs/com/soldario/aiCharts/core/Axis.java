// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// an axis of a chart area: title, label paints, custom labels, label mode and scale.
package com.soldario.aiCharts.core;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.b.d;
import com.soldario.aiCharts.b.g;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class Axis {
    private final ChartArea area;
    private final boolean vertical;
    String title = "";
    final Paint titlePaint = new Paint();
    final Paint labelPaint = new Paint();
    final ChartList<d> customLabels = new ChartList<d>();
    g labelsMode;
    private final AxisScale scale = new AxisScale(this);
    final Rect bounds = new Rect();

    Axis(ChartArea area, boolean vertical) {
        this.area = area;
        this.vertical = vertical;
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(12f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(12f);
        labelPaint.setTextAlign(vertical ? Paint.Align.RIGHT : Paint.Align.CENTER);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    /** Labels shown at given positions of the axis. */
    public ChartList<d> getCustomLabels() {
        return customLabels;
    }

    /** NoLabels: only the custom labels are shown; otherwise numbers are shown too. */
    public void setLabelsMode(g mode) {
        labelsMode = mode;
    }

    public AxisScale getScale() {
        return scale;
    }

    public Rect getBounds() {
        return bounds;
    }

    void changed() {
        area.chart.changed();
    }

    /**
     * {minimum, maximum} of the axis from the points of the area's axis series: the value axis
     * runs from 0 to a round number above the largest value; the category axis spans the points
     * and custom labels, half a column spacing wider on each side for column series.
     */
    double[] dataRange() {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        boolean columns = false;
        for (Series series : area.chart.getSeries()) {
            if (!series.getType().isRound()) {
                columns |= !"SplineArea".equals(series.getType().name);
                for (am point : series.getPoints()) {
                    min = Math.min(min, vertical ? point.y : point.x);
                    max = Math.max(max, vertical ? point.y : point.x);
                }
            }
        }
        if (vertical) {
            min = Math.min(0, min);
            max = max > min ? Math.ceil(max / niceStep(max - min, 5)) * niceStep(max - min, 5) : min + 1;
            return new double[] {min, max};
        }
        for (d label : customLabels) {
            min = Math.min(min, label.position);
            max = Math.max(max, label.position);
        }
        if (min > max) {
            return new double[] {0, 1};
        }
        double pad = columns ? 0.5 * spacing() : (max == min ? 1 : 0);
        return new double[] {min - pad, max + pad};
    }

    /**
     * The step on which the x values of the area's series lie, their greatest common divisor (60
     * for call lengths 60, 120 and 300 s, 1 for hours 2 and 5); 1 without two different values.
     */
    double spacing() {
        double step = 0;
        Set<Double> values = new HashSet<Double>();
        for (Series series : area.chart.getSeries()) {
            for (am point : series.getPoints()) {
                values.add(point.x);
                double rest = Math.abs(point.x);
                while (rest > 1e-9) {
                    double next = step % rest;
                    step = rest;
                    rest = next;
                }
            }
        }
        return values.size() < 2 ? 1 : step;
    }

    /** A step of 1, 2 or 5 times a power of ten that splits span into about count parts. */
    static double niceStep(double span, int count) {
        double raw = span / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * magnitude;
    }

    static String format(double value, double step) {
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        return new DecimalFormat(decimals == 0 ? "0" : "0." + "0000000".substring(0, decimals)).format(value + 0.0); // + 0.0 turns -0 into 0
    }

    static float height(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
