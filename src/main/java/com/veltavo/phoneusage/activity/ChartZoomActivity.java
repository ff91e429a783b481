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
import com.soldario.aiCharts.core.Axis;
import com.soldario.aiCharts.core.AxisScale;
import com.soldario.aiCharts.core.ChartArea;
import com.soldario.aiCharts.core.MathUtils;
import com.veltavo.phoneusage.R;

import java.util.ArrayList;

/**
 * Base activity that turns flings, drawn circles, the search key and menu items into zoom and
 * scroll actions on chartView. Subclasses must set chartView and call initViews before touches
 * arrive, because gestureDetector, toast and imageView are only created there.
 */
public abstract class ChartZoomActivity extends Activity {
	/** Detects fling gestures used for scrolling. */
	protected GestureDetector	gestureDetector;

	/** Toast used to show gesture feedback. */
	protected Toast				toast;

	/** Image shown inside the feedback toast. */
	protected ImageView			imageView;

	/** Last shown gesture state. */
	protected int currentGesture = -1;
	
	/** Chart View to scroll */
    protected ChartView           chartView;
	
    /** Maximum distance between each circle point, as a ratio of mean. */
    private static float SIMILARITY_RATIO = 0.35f;

    /** Minimum angle change (radians) between consecutive points that counts toward the direction. */
    private static float ANGLE_TOLERANCE = 0.1f;
    
    /**
     * Positions of ACTION_MOVE events in the current stroke, evaluated when the finger lifts.
     */
    private ArrayList<PointF> drawnPoints = new ArrayList<PointF>();
    private boolean           isDrawing;
	
	/** user-defined states for zooming and scrolling */
	protected static final int	STATE_ZOOM_IN    = 0;
	protected static final int	STATE_ZOOM_OUT   = 1;
	protected static final int	STATE_SCROLL_L   = 2;
	protected static final int	STATE_SCROLL_R   = 3;
	protected static final int	STATE_SCROLL_UP  = 4;
	protected static final int	STATE_SCROLL_DOWN= 5;

	
	/**
	 * Configure the activity window feature prior to onCreate sequence.
	 */
	protected void configureWindow() {
		// Must run before any content view is set, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Initialize all views
	 */
	protected void initViews() {
		initGestureDetector();
		initFeedbackViews();
	}
	
	/**
	 * Initialize gesture detector for controlling chart
	 */
	private void initGestureDetector() {
		// enable custom gestures
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// define scroll values
				final int dx = (int) (e2.getX() - e1.getX());
				final int dy = (int) (e2.getY() - e1.getY());

				// check if it horizontal scroll
				boolean processed = false;
				// A fling counts only if it travels more than 60 px and its velocity is mostly
				// along the same axis. For example, dx=100, vx=800 and vy=300 scroll horizontally,
				// and a positive vx means forward.
				if (Math.abs(dx) > 60 && Math.abs(velocityX) > Math.abs(velocityY)) {
					processed = scrollHorizontal(velocityX > 0);
				} else if (Math.abs(dy) > 60 && Math.abs(velocityY) > Math.abs(velocityX)) {
					processed = scrollVertical(velocityY > 0);
				}

				// return true if some of the actions are applied
				return processed;
			}
		});
	}

	/**
	 * Build feed-back views
	 */
	private void initFeedbackViews() {
		// create standard Toast and custom image view to show it
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		toast.setView(imageView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		// The search key zooms in and consumes the event. Every other key gets the default
		// handling.
		case KeyEvent.KEYCODE_SEARCH:
			zoomIn();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		// return result
		return result;
	}

	/**
     * Captures touch events to detect drawn circles, use zoom or scroll 
	 * & forwards un-consumed events to Custom gesture detector
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
    	
		// A new stroke starts here. MOVE points are recorded only while isDrawing is true.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isDrawing = true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			//we completed the drawing.
			boolean circleDetected = false;
			boolean zoomIn = false;

			// get most far away points in the drawnPoints ArrayList
			// (pointsA and pointsB)
			float squareDist = 0;
			PointF pointsA = null;
			PointF pointsB = null;

			PointF points[] = drawnPoints.toArray(new PointF[]{});
			
			// Searches every pair for the two points farthest apart. Their midpoint becomes the
			// circle centre, so A(0,0) and B(100,0) give (50,0).
			for (int i = 0; i < points.length-1; i++) {
				for (int j = i + 1; j < points.length; j++) {
					float tmp = squaredDistance(points[i], points[j]);
					if (tmp > squareDist) {
						squareDist = tmp;
						pointsA = points[i];
						pointsB = points[j];
					}
				}
			}
			
			// Fewer than two recorded points (a tap or a very short stroke) give no pair. The up
			// event then goes only to the fling detector.
			if (pointsA == null || pointsB == null) {
				// no points to evaluate, we're done
				isDrawing = false;
				drawnPoints.clear();
				return gestureDetector.onTouchEvent(event);
			}
			float pointx = (pointsA.x + pointsB.x) / 2f;
			float pointy = (pointsA.y + pointsB.y) / 2f;
			PointF center = new PointF(pointx, pointy);

			double meanDist = 0;
			
			// calculate the whole mean distance to center
			for (PointF p : points) {
				meanDist += distance(center, p);
			}
			// At least two points exist here, so this never divides by zero.
			meanDist /= points.length;
			
			// Every point's distance to the centre must stay within 35% of the mean. A mean of 100
			// accepts distances from 65 to 135.
			double similarityThreshold = meanDist * SIMILARITY_RATIO;
			
			// check if it's a circle or not
			circleDetected = true;
			for (PointF p : points) {
				if (Math.abs(meanDist - distance(center, p)) > similarityThreshold) {
					// distance from this point's distance to center is more
					// than the meanDist * similarityThreshold, not a circle
					circleDetected = false;
					break;
				}
			}

			// we need to have enough angle in order to determine
			// the zoom direction
			if (circleDetected) {
				// Adds +1 for each step whose atan2 angle grows and -1 for each step where it
				// shrinks, ignoring steps under 0.1 rad. Screen y grows downward, so a growing
				// angle is clockwise on screen, and a positive total zooms in.
				int aggregateAngleDirection = 0;
				// sum the direction of each angle step around the center
				for (int i = 0; i < points.length - 1; i++) {
					PointF p1 = points[i];
					PointF p2 = points[i + 1];
					double angle1 = Math.atan2(p1.y - center.y, p1.x - center.x);
					double angle2 = Math.atan2(p2.y - center.y, p2.x - center.x);
					if (Math.abs(angle1 - angle2) > ANGLE_TOLERANCE) {
						aggregateAngleDirection += angle1 < angle2 ? +1 : -1;
					}
				}
				zoomIn = aggregateAngleDirection > 0;
				applyZoom(zoomIn);
			}

			isDrawing = false;
			drawnPoints.clear();
			// A detected circle consumes the up event. Otherwise the fling detector sees it, so a
			// straight swipe still scrolls.
			return circleDetected ? true : gestureDetector.onTouchEvent(event);

		}

		// add points for later circle processing
		if (isDrawing && event.getAction() == MotionEvent.ACTION_MOVE) {
			drawnPoints.add(new PointF(event.getX(), event.getY()));
		}
		
		return gestureDetector.onTouchEvent(event);
	}

	private float squaredDistance(PointF a, PointF b) {
		return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
	}

	private float distance(PointF a, PointF b) {
		return (float) Math.sqrt(squaredDistance(a, b));
	}
	
	private void applyZoom(boolean zoomIn) {
		if (zoomIn) {
			zoomIn();
		} else {
			zoomOut();
		}
	}
	
	/**
	 * up is true for a positive velocityY, which is a finger moving down. That case shows the
	 * SCROLL_DOWN icon and shifts the vertical axis with forward = !up.
	 */
	final boolean scrollVertical(boolean up) {
	    // show appropriate gesture visualization        
	    showGestureIcon(up ? STATE_SCROLL_DOWN : STATE_SCROLL_UP);

	    // check for interest actions    
	    return shiftAxis(((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis(), !up);
    }

	/**
	 * Scroll chart using "horizontal" flinch gesture.
	 * 
	 * @param forward
	 *            the scrolling direction.
	 * @return <code>true</code> if scroll action is consumed, otherwise
	 *         <code>false</code>.
	 */
	final boolean scrollHorizontal(boolean forward) {
	    // show appropriate gesture visualization        
	    showGestureIcon(forward ? STATE_SCROLL_R : STATE_SCROLL_L);

	    // check for interest actions    
	    return shiftAxis(((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis(), forward);
    }

    /**
     * Shift selected axis values by modifying its range.
     * 
     * @param axis
     *            the axis to make a shift.
     * @param forward
     *            the shift direction.
     * @return <code>true</code> if the axis was shifted, otherwise
     *         <code>false</code>.
     */
    private boolean shiftAxis(final Axis axis, final boolean forward) {
        // define return value
        boolean result = false;

        // get axis scale range
        final AxisScale scale = axis.getScale();

        // check for linear axis
        if (scale.getVisibleLength() != null) {
            // make continuous shift
            final int direction = (forward ? -1 : +1);
            // Runs only when the visible length is non-null, which also lets its value be unboxed in the bound
            // below.
            final double start = scale.getVisibleOrigin();
            // The shift is 20% of the visible span. With origin 10 and end 60, delta is -10
            // forward and +10 backward.
            final double delta = direction * ((scale.getVisibleEnd() - start) * 0.2);
            // The shifted start is clamped to [minimum, maximum - visible length] before it is
            // stored as the visible origin.
            final double origin = MathUtils.clamp(delta + start, scale.getMinimum(), scale.getMaximum() - scale.getVisibleLength().doubleValue());
            scale.setVisibleOrigin(origin);

            // shift applied
            result = true;
        }

        // return result
        return result;
    }
	
	/**
	 * Both axes of the first chart area get zoom(0.5) here. zoomOut passes 2.0 instead.
	 */
	private void zoomIn() {
		AxisScale hScale = ((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis().getScale();
		AxisScale vScale = ((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis().getScale();
		hScale.zoom(0.5);
		vScale.zoom(0.5);
		showGestureIcon(STATE_ZOOM_IN);
	}
	
	private void zoomOut() {
		AxisScale hScale = ((ChartArea)chartView.getChart().getAreas().get(0)).getXAxis().getScale();
		AxisScale vScale = ((ChartArea)chartView.getChart().getAreas().get(0)).getYAxis().getScale();
		hScale.zoom(2.0);
		vScale.zoom(2.0);
		showGestureIcon(STATE_ZOOM_OUT);
	}
	
	/**
	 * Show gesture icon
	 * 
	 * @param state
	 *            the application state id.
	 * @throws UnsupportedOperationException
	 *             if state is undefined (not supported).
	 */
	private void showGestureIcon(final int state) {
		// check that it is not the same state
		if (state == this.currentGesture) {
			// Repeating the same state never re-shows the toast. Two scrolls in a row in the same
			// direction show the icon only once.
			return;
		}

		// create and configure visual resources (if necessary) for used state
		Matrix matrix = imageView.getImageMatrix();
		if (matrix == null) {
			matrix = new Matrix();
			imageView.setImageMatrix(matrix);
		}
		// Clears any rotation left over from a vertical state before a horizontal or zoom icon is
		// shown.
		matrix.setRotate(0);
		// initialize icon for the new state
		switch (state) {
		case STATE_ZOOM_IN:
			imageView.setImageResource(R.drawable.ico_zoom_in);
			break;

		case STATE_ZOOM_OUT:
			imageView.setImageResource(R.drawable.ico_zoom_out);
			break;

		case STATE_SCROLL_L:
			imageView.setImageResource(R.drawable.ico_scroll_left);
			break;

		case STATE_SCROLL_R:
			imageView.setImageResource(R.drawable.ico_scroll_right);
			break;

		case STATE_SCROLL_UP:
            // Vertical states reuse the horizontal arrows rotated 90 degrees. The pivot uses the
            // measured width for both coordinates, and that width is 0 until the view has been
            // laid out.
            matrix.setRotate(90, imageView.getMeasuredWidth() / 2, imageView.getMeasuredWidth() / 2);
			imageView.setImageResource(R.drawable.ico_scroll_left);
			break;

		case STATE_SCROLL_DOWN:
            matrix.setRotate(90, imageView.getMeasuredWidth() / 2, imageView.getMeasuredWidth() / 2);
			imageView.setImageResource(R.drawable.ico_scroll_right);
			break;
			
		default:
			// Only the six STATE_ constants are accepted here.
			throw new UnsupportedOperationException("Gesture ID " + state + " is undefined");
		}
		imageView.setImageMatrix(matrix);

		// initialize details for new state
		this.currentGesture = state;
		this.toast.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.zoom_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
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

}
