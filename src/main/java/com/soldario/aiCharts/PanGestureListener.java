/*
 * Turns GestureDetector callbacks into pans of a chart area's axis origins, gated by bit flags: 1
 * pans Y axes, 2 pans X axes and 4 adds fling. onScroll moves origins in proportion to finger
 * travel across the plot, while onFling hands the axes to a FlingAnimator that keeps moving them.
 * Both first stop any running fling, so only one source writes the origins at a time.
 */
package com.soldario.aiCharts;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.soldario.aiCharts.core.Axis;
import com.soldario.aiCharts.core.AxisScale;
import com.soldario.aiCharts.core.ChartArea;
import com.soldario.aiCharts.core.MathUtils;
import com.soldario.aiCharts.enums.CoordinateSystem;

class PanGestureListener implements GestureDetector.OnGestureListener {
    final ChartView chartView;
    /**
     * No bit starts set, so only the modes given to setPanning pan or fling.
     */
    private int panFlags = 0;
    private final FlingAnimator flinger;

    public PanGestureListener(ChartView chartView) {
        this.chartView = chartView;
        this.flinger = new FlingAnimator(this, chartView.getContext());
    }

    public void enablePanAxes(int flags) {
        // Flags are OR-ed in, so repeated calls only add modes and nothing here turns one off.
        panFlags |= flags;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // ChartView returns this result for the down event, so the rest of the gesture reaches the
        // view only when some panning is enabled.
        return panFlags != 0;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean useFling = ((panFlags & 4) != 0);

        boolean xPanning = ((panFlags & 2) != 0);
        boolean yPanning = ((panFlags & 1) != 0);

        if (useFling && (xPanning || yPanning)) {
            ChartArea area = findArea(chartView, e1);

            if (area != null) {
                Axis xAxis = xPanning ? area.getXAxis() : null;
                Axis yAxis = yPanning ? area.getYAxis() : null;

                // Clearing the animator first keeps a scale from an earlier fling from moving an
                // axis that is not passed now.
                flinger.stop();
                flinger.fling(xAxis, yAxis, -velocityX, velocityY);

                return true;
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // skip it
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean xPanning = ((panFlags & 2) != 0);
        boolean yPanning = ((panFlags & 1) != 0);

        flinger.stop();
        if (xPanning || yPanning) {
            ChartArea area = findArea(chartView, e1);

            if (area != null) {
                Rect innerBounds = area.getPlotBounds();

                if (xPanning) {
                    // distanceX is the previous position minus the current one. A 40 px drag to
                    // the right across a 400 px plot gives -40, a relative delta of 0.1, and with
                    // visible length 20 moves the origin down by 2.
                    panAxis(area.getXAxis(), -distanceX / innerBounds.width());
                }

                if (yPanning) {
                    panAxis(area.getYAxis(), distanceY / innerBounds.height());
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // skip it
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private static ChartArea findArea(ChartView view, MotionEvent location) {
        for (ChartArea area : view.getAreas()) {
            // Tests the gesture's start point, so the whole gesture acts on the area it began in,
            // and only Cartesian areas are panned.
            if (area.getCoordinateSystem() == CoordinateSystem.Cartesian && area.getBounds().contains((int) location.getX(), (int) location.getY())) {
                return area;
            }
        }

        return null;
    }

    private static void panAxis(Axis axis, float relativeDelta) {
        AxisScale scale = axis.getScale();
        Double length = scale.getVisibleLength();
        if (null != length) {
            double mapOrigin = -relativeDelta * length + scale.getVisibleOrigin();
            // The clamp keeps the visible window inside the axis range.
            mapOrigin = MathUtils.clamp(mapOrigin, scale.getMinimum(), scale.getMaximum() - length);
            scale.setVisibleOrigin(mapOrigin);
        }
    }
}
