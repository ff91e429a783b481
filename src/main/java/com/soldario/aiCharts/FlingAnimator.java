/*
 * Animates a fling across a chart area's axes. Each axis's visible origin is mapped to a pixel
 * position on a Scroller, the Scroller decelerates that position, and the position is mapped back
 * to an origin. fling seeds the scroller and posts this runnable to the chart view, and run
 * advances one frame, updates the scales and posts itself again until the scroller finishes. stop
 * aborts the scroller and clears the scale and bound fields that fling sets and run reads.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.widget.Scroller;

import com.soldario.aiCharts.core.Axis;
import com.soldario.aiCharts.core.AxisScale;

class FlingAnimator implements Runnable {
    final PanGestureListener owner;
    private final Scroller scroller;

    private AxisScale xAxisScale;
    private AxisScale yAxisScale;

    private int maxX;
    private int maxY;

    public FlingAnimator(PanGestureListener owner, Context context) {
        this.owner = owner;

        xAxisScale = yAxisScale = null;
        maxX = maxY = 0;

        this.scroller = new Scroller(context);
    }

    public void fling(Axis xAxis, Axis yAxis, float velocityX, float velocityY) {
        int startX = 0;
        if (null != xAxis) {
            xAxisScale = xAxis.getScale();
            // The pixel span is the view size times how many screens the full range covers: 400 px
            // wide, range 100 and visible length 20 give maxX 2000.
            maxX = valueToPixels(xAxis.getBounds().width(), xAxisScale);
            startX = originToPixels(xAxisScale, maxX);
        }

        int startY = 0;
        if (null != yAxis) {
            yAxisScale = yAxis.getScale();
            maxY = valueToPixels(yAxis.getBounds().height(), yAxisScale);
            startY = originToPixels(yAxisScale, maxY);
        }

        // The scroller is kept in 0..maxX and 0..maxY, the positions scrollAxis maps back to
        // origins. After stop, an axis passed as null keeps start 0 and bound 0, so it does not
        // move.
        scroller.fling(startX, startY, (int) velocityX, (int) velocityY, 0, maxX, 0, maxY);
        owner.chartView.post(this);
    }

    public void stop() {
        if (!scroller.isFinished()) { scroller.abortAnimation(); }

        xAxisScale = yAxisScale = null;
        maxX = maxY = 0;
    }

    private int valueToPixels(float pixels, AxisScale axisScale) {
        return axisScale != null && null != axisScale.getVisibleLength()
                ? (int) (pixels * axisScale.getRange() / axisScale.getVisibleLength()) : 0;
    }

    /**
     * With maxPixels 2000, an origin 40 above the minimum, range 100 and visible length 20 gives
     * 40 * 2000 / 80 = 1000.
     */
    private int originToPixels(AxisScale axisScale, int maxPixels) {
        return axisScale != null && null != axisScale.getVisibleLength() ?
                (int) ((axisScale.getVisibleOrigin() - axisScale.getMinimum()) * maxPixels / (axisScale.getRange() - axisScale.getVisibleLength())) : 0;
    }

    private void scrollAxis(AxisScale scale, int value, int maxValue) {
        if (scale != null && null != scale.getVisibleLength()) {
            double min = scale.getMinimum();
            double max = scale.getMaximum() - scale.getVisibleLength();
            // This is the inverse of originToPixels: 0 maps to minimum and maxValue maps to maximum
            // minus visible length.
            double newOrigin = (max - min) * value / maxValue + min;
            scale.setVisibleOrigin(newOrigin);
        }
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            if (null != xAxisScale) { scrollAxis(xAxisScale, scroller.getCurrX(), maxX); }
            if (null != yAxisScale) { scrollAxis(yAxisScale, scroller.getCurrY(), maxY); }

            // repeat
            owner.chartView.post(this);
        }
    }
}
