// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a chart area: draws its series as columns, a smoothed area, or pie/doughnut wedges.
package com.soldario.aiCharts.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.b.d;
import com.soldario.aiCharts.d.f;
import com.soldario.aiCharts.d.n;
import com.soldario.aiCharts.d.p;
import com.soldario.aiCharts.enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChartArea {
    final Chart chart;
    private final Axis xAxis = new Axis(this, false);
    private final Axis yAxis = new Axis(this, true);
    private final Rect bounds = new Rect();
    private final Rect plotBounds = new Rect();

    ChartArea(Chart chart) {
        this.chart = chart;
    }

    public Axis getXAxis() {
        return xAxis;
    }

    public Axis getYAxis() {
        return yAxis;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** The part of the area inside the axes. */
    public Rect getPlotBounds() {
        return plotBounds;
    }

    public CoordinateSystem getCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    void draw(Canvas canvas, Rect rect, List<Series> series, Palette palette, Legend legend) {
        bounds.set(rect);
        for (Series s : series) {
            if (s.getType().isRound()) {
                drawRound(canvas, s, palette, legend);
                return;
            }
        }
        drawAxes(canvas);
        canvas.save();
        canvas.clipRect(plotBounds);
        for (int i = 0; i < series.size(); i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(palette.color(i));
            if ("SplineArea".equals(series.get(i).getType().name)) {
                drawSplineArea(canvas, series.get(i), paint);
            } else {
                drawColumns(canvas, series.get(i), paint);
            }
        }
        canvas.restore();
    }

    private float mapX(double x) {
        AxisScale s = xAxis.getScale();
        return (float) (plotBounds.left + (x - s.getVisibleOrigin()) / (s.getVisibleEnd() - s.getVisibleOrigin()) * plotBounds.width());
    }

    private float mapY(double y) {
        AxisScale s = yAxis.getScale();
        return (float) (plotBounds.bottom - (y - s.getVisibleOrigin()) / (s.getVisibleEnd() - s.getVisibleOrigin()) * plotBounds.height());
    }

    private void drawAxes(Canvas canvas) {
        AxisScale ys = yAxis.getScale();
        AxisScale xs = xAxis.getScale();
        double yStep = Axis.niceStep(ys.getVisibleEnd() - ys.getVisibleOrigin(), 5);
        double yFirst = Math.ceil(ys.getVisibleOrigin() / yStep - 1e-9) * yStep;
        float labelWidth = 0;
        for (double v = yFirst; v <= ys.getVisibleEnd() + 1e-9; v += yStep) {
            labelWidth = Math.max(labelWidth, yAxis.labelPaint.measureText(Axis.format(v, yStep)));
        }
        float yTitle = yAxis.title.length() > 0 ? Axis.height(yAxis.titlePaint) : 0;
        float xLabels = Axis.height(xAxis.labelPaint);
        float xTitle = xAxis.title.length() > 0 ? Axis.height(xAxis.titlePaint) : 0;
        plotBounds.set(bounds.left + (int) (yTitle + labelWidth + 10), bounds.top + (int) Axis.height(yAxis.labelPaint),
                bounds.right - (int) xAxis.labelPaint.getTextSize() * 2, bounds.bottom - (int) (xLabels + xTitle + 8));
        xAxis.bounds.set(plotBounds.left, plotBounds.bottom, plotBounds.right, bounds.bottom);
        yAxis.bounds.set(bounds.left, plotBounds.top, plotBounds.left, plotBounds.bottom);

        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        float shift = -yAxis.labelPaint.ascent() / 2;
        for (double v = yFirst; v <= ys.getVisibleEnd() + 1e-9; v += yStep) {
            canvas.drawLine(plotBounds.left, mapY(v), plotBounds.right, mapY(v), grid);
            canvas.drawText(Axis.format(v, yStep), plotBounds.left - 4, mapY(v) + shift, yAxis.labelPaint);
        }
        float xText = plotBounds.bottom + 4 - xAxis.labelPaint.ascent();
        for (d label : xAxis.customLabels) {
            if (label.position >= xs.getVisibleOrigin() && label.position <= xs.getVisibleEnd()) {
                canvas.drawText(label.text, mapX(label.position), xText, xAxis.labelPaint);
            }
        }
        if (xAxis.labelsMode == null) {
            double xStep = Math.max(1, Axis.niceStep(xs.getVisibleEnd() - xs.getVisibleOrigin(), 8));
            for (double v = Math.ceil(xs.getVisibleOrigin() / xStep) * xStep; v <= xs.getVisibleEnd(); v += xStep) {
                canvas.drawText(Axis.format(v, xStep), mapX(v), xText, xAxis.labelPaint);
            }
        }
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        canvas.drawLine(plotBounds.left, plotBounds.top, plotBounds.left, plotBounds.bottom, line);
        canvas.drawLine(plotBounds.left, plotBounds.bottom, plotBounds.right, plotBounds.bottom, line);
        canvas.drawText(xAxis.title, plotBounds.exactCenterX(), bounds.bottom - xAxis.titlePaint.descent(), xAxis.titlePaint);
        canvas.save();
        canvas.rotate(-90, bounds.left - yAxis.titlePaint.ascent(), plotBounds.exactCenterY());
        canvas.drawText(yAxis.title, bounds.left - yAxis.titlePaint.ascent(), plotBounds.exactCenterY(), yAxis.titlePaint);
        canvas.restore();
    }

    private void drawColumns(Canvas canvas, Series series, Paint paint) {
        AxisScale xs = xAxis.getScale();
        float half = (float) (0.35 * xAxis.spacing() * plotBounds.width() / (xs.getVisibleEnd() - xs.getVisibleOrigin()));
        for (am point : series.getPoints()) {
            float x = mapX(point.x);
            canvas.drawRect(x - half, mapY(Math.max(point.y, 0)), x + half, mapY(Math.min(point.y, 0)), paint);
        }
    }

    /** A Catmull-Rom curve through the points in x order, filled down to 0; one point as a column. */
    private void drawSplineArea(Canvas canvas, Series series, Paint paint) {
        List<am> points = new ArrayList<am>(series.getPoints());
        if (points.size() < 2) {
            drawColumns(canvas, series, paint);
            return;
        }
        Collections.sort(points, new Comparator<am>() {
            public int compare(am a, am b) {
                return Double.compare(a.x, b.x);
            }
        });
        Path line = new Path();
        line.moveTo(mapX(points.get(0).x), mapY(points.get(0).y));
        for (int i = 0; i + 1 < points.size(); i++) {
            am p0 = points.get(Math.max(i - 1, 0));
            am p1 = points.get(i);
            am p2 = points.get(i + 1);
            am p3 = points.get(Math.min(i + 2, points.size() - 1));
            line.cubicTo(mapX(p1.x + (p2.x - p0.x) / 6), mapY(p1.y + (p2.y - p0.y) / 6),
                    mapX(p2.x - (p3.x - p1.x) / 6), mapY(p2.y - (p3.y - p1.y) / 6), mapX(p2.x), mapY(p2.y));
        }
        Path area = new Path(line);
        area.lineTo(mapX(points.get(points.size() - 1).x), mapY(0));
        area.lineTo(mapX(points.get(0).x), mapY(0));
        area.close();
        int color = paint.getColor();
        paint.setColor(Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawPath(area, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(series.lineWidth());
        canvas.drawPath(line, paint);
    }

    /** Wedges (a ring for "Doughnut") in palette order, with the legend at the right. */
    private void drawRound(Canvas canvas, Series series, Palette palette, Legend legend) {
        List<am> points = series.getPoints();
        Rect rest = new Rect(bounds);
        rest.right -= legend.draw(canvas, bounds, points, palette);
        boolean outside = series.getAttribute(f.f) == p.OutsideColumn;
        float radius = Math.min(rest.width(), rest.height()) / 2f * (outside ? 0.7f : 0.9f);
        float cx = rest.exactCenterX();
        float cy = rest.exactCenterY();
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF inner = new RectF(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2);
        boolean ring = "Doughnut".equals(series.getType().name);
        double total = 0;
        for (am point : points) {
            total += Math.max(point.y, 0);
        }
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        Integer width = (Integer) series.getAttribute(n.e);
        border.setStrokeWidth(width == null ? 1 : width);
        float start = -90;
        for (int i = 0; i < points.size() && total > 0; i++) {
            float sweep = (float) Math.min(Math.max(points.get(i).y, 0) / total * 360, 359.99);
            Path wedge = new Path();
            if (ring) {
                wedge.arcTo(outer, start, sweep, true);
                wedge.arcTo(inner, start + sweep, -sweep);
            } else {
                wedge.moveTo(cx, cy);
                wedge.arcTo(outer, start, sweep);
            }
            wedge.close();
            fill.setColor(palette.color(i));
            canvas.drawPath(wedge, fill);
            if (series.getBorderColor() != null) {
                border.setColor(series.getBorderColor());
                canvas.drawPath(wedge, border);
            }
            if (outside) {
                double mid = Math.toRadians(start + sweep / 2);
                float dx = (float) Math.cos(mid);
                float dy = (float) Math.sin(mid);
                if (Boolean.TRUE.equals(series.getAttribute(f.k))) {
                    canvas.drawLine(cx + dx * radius, cy + dy * radius, cx + dx * radius * 1.12f, cy + dy * radius * 1.12f, legend.getPaint());
                }
                Paint text = new Paint(legend.getPaint());
                text.setTextAlign(dx < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(String.valueOf(points.get(i).label), cx + dx * radius * 1.15f, cy + dy * radius * 1.15f - text.ascent() / 2, text);
            }
            start += sweep;
        }
    }
}
