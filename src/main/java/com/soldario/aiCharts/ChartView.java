package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.core.Chart;
import com.soldario.aiCharts.core.ChartArea;
import com.soldario.aiCharts.core.ChartList;
import com.soldario.aiCharts.core.ChartListener;
import com.soldario.aiCharts.core.Legend;
import com.soldario.aiCharts.core.Palette;
import com.soldario.aiCharts.core.Series;
import com.soldario.aiCharts.core.SeriesCollection;
import com.soldario.aiCharts.core.Title;

/**
 * A view that displays a chart.
 * <P>The chart can be given as an XML resource through the "chart" attribute of the view.
 * Without such an attribute an empty chart is displayed.
 */
public class ChartView extends View {
    //
    // Attributes
    private Chart chart = null;
    private GestureDetector gestureDetector;
    private PanGestureListener gestureListener;

    /**
     * Kept in a field so the same instance can be detached when the chart is replaced. Any change
     * the chart reports triggers a redraw.
     */
    private final ChartListener chartListener = new ChartListener() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    //
    // Constructors
    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, int chartId) {
        // -1 means no chart resource.
        this(context, null, -1, chartId);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, -1);
    }

    /**
     * A chartId of -1 means no resource. An XML "chart" attribute overrides the id passed in, and
     * an empty Chart is used when neither is given.
     */
    private ChartView(Context context, AttributeSet attrs, int defStyle, int chartId) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            // The attribute is looked up with a null namespace. If it is absent, the chartId
            // passed in is kept.
            final String namespace = null;
            chartId = attrs.getAttributeResourceValue(namespace, "chart", chartId);
        }

        // load chart
        if (chartId != -1) {
            setChart(chartId);
        } else {
            setChart(new Chart());
        }
    }

    //
    // Operations

    /**
     * Enables panning along X/Y axes.
     *
     * @param flags The flags determining X/Y axis scrolling.
     *              Use "1" to enable vertical panning of the Y axes.
     *              Use "2" to enable horizontal panning of the X axes.
     *              Use "4" to enable fling gesture.
     */
    public void setPanning(int flags) {
        // The detector is created on the first call only. Until then, touches get the default View
        // handling.
        if (null == gestureDetector) {
            gestureListener = new PanGestureListener(this);
            gestureDetector = new GestureDetector(getContext(), gestureListener);
            gestureDetector.setIsLongpressEnabled(false);
        }

        // Flags are OR-ed in, so this call can add panning modes but a value of 0 never turns any
        // off.
        gestureListener.enablePanAxes(flags);
    }

    /**
     * Returns a chart provided by this view.
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * Sets a chart to be displayed by this view.
     *
     * @param newChart The chart to be displayed by this view.
     */
    public void setChart(Chart newChart) {
        // Construction always installs a chart, so after this check the view never holds null.
        if (null == newChart) {
            throw new NullPointerException("chart");
        }

        // Setting the same chart again is a no-op, which keeps the listener from being registered
        // twice.
        if (chart != newChart) {
            if (null != chart) {
                // Detach from the old chart so its later changes no longer invalidate this view.
                chart.removeChartListener(chartListener);
            }

            chart = newChart;

            if (chart != null) {
                chart.addChartListener(chartListener);
            }

            // A layout pass is requested so onLayout hands the new chart its bounds.
            requestLayout();
        }
    }

    /**
     * Loads a chart from the given XML resource and displays it.
     */
    public void setChart(int chartId) {
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(chartId);

        setChart(new Chart(res, parser));
    }

    /**
     * Returns the palette of the displayed chart.
     */
    public Palette getPalette() {
        return chart != null ? chart.getPalette() : null;
    }

    /**
     * Sets the palette to be used by this view to display chart.
     *
     * @param value Palette to be used by this view to display chart.
     */
    public void setPalette(Palette value) {
        if (chart != null) {
            chart.setPalette(value);
        }
    }

    /**
     * Enables or disables hit testing.
     */
    public void setHitTestEnabled(boolean enabled) {
        if (chart != null) {
            chart.setHitTestEnabled(enabled);
        }
    }

    /**
     * Returns chart areas defined on chart.
     */
    public ChartList<ChartArea> getAreas() {
        return chart != null ? chart.getAreas() : null;
    }

    /**
     * Returns chart series.
     */
    public SeriesCollection<Series> getSeries() {
        return chart != null ? chart.getSeries() : null;
    }

    /**
     * Returns chart legends.
     */
    public ChartList<Legend> getLegends() {
        return chart != null ? chart.getLegends() : null;
    }

    /**
     * Returns chart titles.
     */
    public ChartList<Title> getTitles() {
        return chart != null ? chart.getTitles() : null;
    }

    //
    // Overrides

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once panning is enabled, every touch goes to the detector and View's own handling is
        // skipped.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // render chart
        if (chart != null) {
            chart.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (chart != null) {
            // Bounds are in view-local coordinates inset by padding. Example: left 10, right 310,
            // padding 5 on each side gives l=5, r=295.
            int l = getPaddingLeft();
            int t = getPaddingTop();
            int r = right - left - getPaddingRight();
            int b = bottom - top - getPaddingBottom();

            chart.setBounds(l, t, r, b);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
