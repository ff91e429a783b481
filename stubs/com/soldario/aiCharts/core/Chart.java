// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a chart: one area, one legend, a palette, its series and titles; it draws them into its bounds.
package com.soldario.aiCharts.core;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Chart {
    private final ChartList<ChartArea> areas = new ChartList<ChartArea>();
    private final SeriesCollection<Series> series;
    private final ChartList<Legend> legends = new ChartList<Legend>();
    private final ChartList<Title> titles = new ChartList<Title>();
    private final List<ChartListener> listeners = new ArrayList<ChartListener>();
    private Palette palette = new Palette(Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA);
    private final Rect bounds = new Rect();
    private boolean hitTestEnabled;

    public Chart() {
        areas.add(new ChartArea(this));
        legends.add(new Legend());
        series = new SeriesCollection<Series>(areas.get(0));
    }

    /** A chart described by an XML resource; this stand-in reads no XML and gives a new chart. */
    public Chart(Resources resources, XmlResourceParser parser) {
        this();
    }

    public void addChartListener(ChartListener listener) {
        listeners.add(listener);
    }

    public void removeChartListener(ChartListener listener) {
        listeners.remove(listener);
    }

    void changed() {
        for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
            listener.onChanged();
        }
    }

    public Palette getPalette() {
        return palette;
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
        changed();
    }

    public void setHitTestEnabled(boolean enabled) {
        hitTestEnabled = enabled;
    }

    public ChartList<ChartArea> getAreas() {
        return areas;
    }

    public SeriesCollection<Series> getSeries() {
        return series;
    }

    public ChartList<Legend> getLegends() {
        return legends;
    }

    public ChartList<Title> getTitles() {
        return titles;
    }

    public Rect getBounds() {
        return bounds;
    }

    /** Space in pixels around label text. */
    public int getLabelPadding() {
        return 8;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        Rect rest = new Rect(bounds);
        for (Title title : titles) {
            title.draw(canvas, rest);
        }
        areas.get(0).draw(canvas, rest, series, palette, legends.get(0));
    }
}
