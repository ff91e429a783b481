/*
 * Base for a full-screen landscape chart screen with zoom and scroll controls for the first chart
 * area. A subclass calls setupWindow before setting content, assigns chartView, and calls
 * initViews before any input arrives. Zoom comes from the menu, the search key, or a circular
 * finger stroke traced in onTouchEvent. Other touches go to a GestureDetector built on
 * ZoomGestureListener. Each action shows a toast holding an icon through showGestureIcon, and the
 * scroll methods shift an axis window by a fifth of its visible span.
 */
package com.veltavo.phoneusage.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.core.ChartArea;
import com.soldario.aiCharts.core.MathUtils;
import com.soldario.aiCharts.core.Axis;
import com.soldario.aiCharts.core.AxisScale;
import com.veltavo.phoneusage.R;

import java.util.ArrayList;

public abstract class AbstractBigChartActivity extends Activity {
    
    /**
     * True from ACTION_DOWN until ACTION_UP; only moves in between are recorded.
     */
    private boolean touching;
    /**
     * Each point may differ from the mean radius by this fraction: mean 100 allows 65–135.
     */
    private static float distanceTolerance = 0.35f;
    /**
     * In radians; smaller angle changes between consecutive points do not vote on direction.
     */
    private static float angleTolerance = 0.1f;

    protected ChartView chartView;
    protected GestureDetector gestureDetector;
    /**
     * Cleared on every ACTION_UP.
     */
    private ArrayList<PointF> touchPoints = new ArrayList<PointF>();

    /**
     * Squared distance, enough for comparing sizes without a square root.
     */
    private float distanceSquared(PointF a, PointF b) {
        return ((a.x - b.x) * (a.x - b.x)) +
                ((a.y - b.y) * (a.y - b.y));
    }

    protected Toast toast;
    protected ImageView imageView;
    /**
     * -1 means no icon shown yet. Because a repeat id returns early, the same gesture twice in a
     * row does not show the toast again.
     */
    protected int gestureId = -1;
    
    /**
     * Ids 0–5 select an icon; 4 and 5 rotate the arrow 90 degrees. The rotation is reset to 0
     * first so an earlier rotation does not carry over. Any other id throws.
     */
    private void showGestureIcon(int newId) {
        if (newId == gestureId) return;
        
        Matrix matrix = imageView.getImageMatrix();
        if (matrix == null) {
            matrix = new Matrix();
            imageView.setImageMatrix(matrix);
        }
        matrix.setRotate(0);
        
        switch (newId) {
        case 0: // zoom in
            imageView.setImageResource(R.drawable.ico_zoom_in); break;
        case 1: // zoom out
            imageView.setImageResource(R.drawable.ico_zoom_out); break;
        case 2: // scroll left
            imageView.setImageResource(R.drawable.ico_scroll_left); break;
        case 3: // scroll right
            imageView.setImageResource(R.drawable.ico_scroll_right); break;
        case 4: // vertical scroll, rotated arrow
            matrix.setRotate(90, imageView.getMeasuredWidth()/2, imageView.getMeasuredWidth()/2);
            imageView.setImageResource(R.drawable.ico_scroll_left);
            break;

        case 5: // vertical scroll, rotated arrow
            matrix.setRotate(90, imageView.getMeasuredWidth()/2, imageView.getMeasuredWidth()/2);
            imageView.setImageResource(R.drawable.ico_scroll_right);
            break;
        default:
            throw new UnsupportedOperationException("Gesture ID " + newId + " is undefined");
        }
        imageView.setImageMatrix(matrix);
        gestureId = newId;
        
        toast.show();
    }

    private void applyZoom(boolean zoomIn) {
        if (zoomIn) zoomIn(); else zoomOut();
    }

    private float distance(PointF a, PointF b) {
        return (float)Math.sqrt(distanceSquared(a, b));
    }

    // returns true if we could actually move or scroll
    private boolean shiftAxis(Axis axis, boolean forward) {
        // retrieve scale of the axis
        AxisScale scale = axis.getScale();

        // applies viewport to axis
        if (scale.getVisibleLength() != null) {
            final int direction = forward ? -1 : 1;
            final double start = scale.getVisibleOrigin();
            // One fifth of the visible span, negative for forward: with origin 10 and end 60
            // the step is -10 or +10.
            final double step = (scale.getVisibleEnd() - start) * 0.2d * direction;
            double origin = start + step;
            // Keeps the window inside [minimum, maximum − visibleLength]: with 0, 100 and length
            // 50, the origin stays in [0, 50], so 5 − 10 becomes 0.
            origin = MathUtils.clamp(origin, scale.getMinimum(), scale.getMaximum() - scale.getVisibleLength().doubleValue());
            scale.setVisibleOrigin(origin);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Icon 3 for forward and 2 otherwise, then shifts the X axis of area 0.
     */
    final boolean scrollHorizontal(boolean forward) {
        showGestureIcon(forward ? 3 : 2);
        return shiftAxis(((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis(), forward);
    }

    final boolean scrollVertical(boolean up) {
        showGestureIcon(up ? 5 : 4);
        // Passes !up, so this axis moves opposite to the flag given.
        return shiftAxis(((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis(), !up);
    }

    /**
     * requestWindowFeature must run before the content view is set.
     */
    protected void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Both the gesture detector and the toast must exist before touch or zoom handling uses them.
     */
    protected void initViews() {
        initGestureDetector();
        initToast();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(new ZoomGestureListener(this));
    }

    private void initToast() {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        imageView = new ImageView(this);
        // Matrix scale type lets showGestureIcon rotate the icon.
        imageView.setScaleType(ImageView.ScaleType.MATRIX); //required for matrix transformations

        toast.setView(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.zoom_menu, menu);
        return true;
    }

    /**
     * Search zooms in; every other key gets default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            zoomIn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies zoom(0.5) to both axes of the first chart area; zoomOut applies 2.0.
     */
    private void zoomIn() {
        AxisScale axisA = ((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis().getScale();
        AxisScale axisB = ((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis().getScale();
        
        axisA.zoom(0.5d);
        axisB.zoom(0.5d);
        // Shows the zoom-in icon after both axes change.
        showGestureIcon(0);
    }

    private void zoomOut() {
        AxisScale axisA = ((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis().getScale();
        AxisScale axisB = ((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis().getScale();
        
        axisA.zoom(2.0d);
        axisB.zoom(2.0d);
        showGestureIcon(1);
    }

    /**
     * Unknown ids return false so other handlers can still process the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.zoomin:
            zoomIn();
            return true;
        case R.id.zoomout:
            zoomOut();
            return true;
        default:
            return false;
        }
    }

    /**
     * On ACTION_UP the recorded path is tested for a circle. A circle zooms by direction and
     * consumes the event; anything else goes to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PointF[] points =
                touchPoints.toArray(new PointF[0]);
            
            // find largest distance
            PointF pointA = null;
            PointF pointB = null;
            // Starts at 0, so fewer than two points, or points that all coincide, leave pointA
            // null.
            float largestDistanceSquared = 0.0f;
            // Compares every pair and keeps the farthest one, which is used as the circle's
            // diameter.
            for (int i=0;i<points.length-1;++i) {
                for (int j=i+1;j<points.length;++j) {
                    float dist = distanceSquared(points[i], points[j]);
                    if (dist > largestDistanceSquared) {
                        pointA = points[i];
                        pointB = points[j];
                        largestDistanceSquared = dist;
                    }
                }
            }
            
            // ensure we have two valid points
            if (pointA == null || pointB == null) {
                // Resets state so the next stroke starts empty.
                touching = false;
                touchPoints.clear();
                return gestureDetector.onTouchEvent(event);                
            }

            // Now, make sure the points are round
            PointF centerPoint =
                new PointF((pointA.x+pointB.x)/2, (pointA.y+pointB.y)/2);
            double averageDistance = 0.0d;
            for (PointF point: points) {
                averageDistance += distance(centerPoint, point);
            }
            // At least two points exist here, so the division is safe from zero.
            averageDistance /= points.length;
            double distanceVariance = averageDistance * distanceTolerance;
            boolean isRound = true;
            for (PointF point: points) {
                if (Math.abs(averageDistance - distance(centerPoint, point)) > distanceVariance) {
                    isRound = false;
                    break;
                }
            }
            
            if (isRound) {
                // Now determine clockwise or widdershins
                int widdershins = 0;  // clockwise is negative, widdershins is positive
                // Compares the angle of each point with the next around the centre and counts a
                // vote per significant step.
                for (int i=0;i<points.length-1;++i) {
                    PointF point1 = points[i];
                    PointF point2 = points[i+1];
                    double angle1 =
                        Math.atan2(point1.y-centerPoint.y, point1.x-centerPoint.x);
                    double angle2 =
                        Math.atan2(point2.y-centerPoint.y, point2.x-centerPoint.x);
                    if (Math.abs(angle1 - angle2) > angleTolerance) {
                        widdershins += (angle1 < angle2) ? +1 : -1;
                    }
                }
                // A positive count zooms in; zero or negative zooms out.
                applyZoom(widdershins > 0);
            }
            touching = false;
            touchPoints.clear();
            return isRound ? true : gestureDetector.onTouchEvent(event);
        }
        // The DOWN point itself is not recorded; only moves after it are.
        if (touching == true && event.getAction() == MotionEvent.ACTION_MOVE) {
            touchPoints.add(new PointF(event.getX(), event.getY()));
        }
        // Every event other than UP is also fed to the gesture detector.
        return gestureDetector.onTouchEvent(event);
    }
}
