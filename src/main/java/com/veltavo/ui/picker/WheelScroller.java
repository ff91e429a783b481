package com.veltavo.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * WheelScroller - handles all of the user interaction with the ScrollWheel
 * 
 */
class WheelScroller implements GestureDetector.OnGestureListener {
	
	// the wheel view this scroller drives
	public WheelView wheel;
	
	// GestureDetector to handle fling, drag, and tap on the wheel
	GestureDetector detector;
	
	private Context context;
	
	// handles our fling 'physics'
	Handler handler;
	
	// current fling velocity in pixels
	double velocity = 0;
	
	// Snap handler to move the wheel to a 'clean' position if the user left it midway between values
	Runnable snapper = new Runnable(){
		public void run(){
			
			// over is the distance past the last whole item, and the wheel snaps to the nearer
			// item. With itemSpacing 74, offset 100 gives -26 (back to 74) and offset 120 gives
			// +28 (on to 148). A negative offset gives a negative over, which moves the wheel
			// toward 0.
			int over = (wheel.scrollOffset % wheel.itemSpacing);
			
			// choose direction of travel
			if(over > wheel.itemSpacing/2)
				over = -(over-wheel.itemSpacing);
			else
				over = -over;
			
			// if we're close to where we're going, just go there
			if(Math.abs(over)<1){
				wheel.advance(over);
			}
			else{
				// otherwise, move a fraction and then schedule the next call
				if(Math.abs(over)>10)
					scroll(over/5);
				else
					scroll(over);
				handler.postDelayed(this, TICKER);
			}
		}
	};
	
	// The runnable that simulates the momentum of a scroll action
	private Runnable flinger = new Runnable(){
		public void run(){
			// Velocity decays by 1/1.05 each 10ms tick. Each tick moves velocity/50 pixels, so
			// velocity=2000 moves 38 pixels on its first tick.
			velocity = (velocity/1.05);
			if(Math.abs(velocity)<50){
				// if we've slowed to this speed, schedule a snap
				handler.postDelayed(snapper, TICKER);
			}
			else{
				if(scroll((int)velocity/50)){
					// if we have room to move, schedule another fling at slightly lower speed
					handler.postDelayed(this, TICKER);
				}
				else{
					// wheel is at an extreme - scroll into position
					handler.postDelayed(snapper, TICKER);
				}
			}
		}
	};
	
	// the amount of time in ms between updates
	private static final int TICKER = 10;
	
	long lastTime = 0;
	
	/**
	 * Constructor
	 * 
	 */
	public WheelScroller(Context context, String[] items, int width, int size, int offset){
		
		this.context = context;
		this.wheel = new WheelView(context, items, width, size);
		this.wheel.setBackgroundColor(Color.WHITE);
		detector = new GestureDetector(context, this);
		handler = new Handler();

		wheel.setOnTouchListener(new
				View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
				}
			});
		// This places item offset in the window. An offset below 0 or above items.length-1 is
		// refused by advance, which leaves the wheel at item 0.
		wheel.advance(wheel.itemSpacing*offset);
	}
	
	/**
	 * This gets called when a finger is set down on our view - it immediately
	 * stops any flinging or snapping which may be happening.
	 * 
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	public boolean onDown(MotionEvent e) {
		
		// Returning true here makes the touch listener claim the gesture, so later move and up
		// events reach the detector.
		handler.removeCallbacks(snapper);
		handler.removeCallbacks(flinger);
		return true;
	}
	
	/**
	 * Called when the user removes his finger from the screen - kicks off
	 * a series of scroll actions determined by the velocity and the slowdown factor
	 * 
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		handler.removeCallbacks(snapper);
		handler.removeCallbacks(flinger);
		// The post runs later on this same thread, so flinger sees the velocity set below.
		handler.postDelayed(flinger, TICKER);
		
		// Negated so an upward fling increases scrollOffset, matching an upward drag, where
		// distanceY is positive.
		velocity = -velocityY;
		return true;
	}
	
	/**
	 * the index of the currently selected item - used in persisting the selection
	 * on the preferences dialog
	 * 
	 */
	public int selectedIndex(){
		
		// A partly scrolled wheel reports the item that the snap goes to. For example offset 120
		// with spacing 74 gives 2, 110 gives 1, and offsets down to -37 give 0.
		return (wheel.scrollOffset+(wheel.itemSpacing-1)/2)/wheel.itemSpacing;
	}
	
	/**
	 * Scrolls the wheel by the given number of pixels; returns false if that
	 * would move it past either end.
	 * 
	 */
	public boolean scroll(int pixels){
		
		return wheel.advance((pixels));
		
	}

	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * The normal response to a 'drag' action - scrolls the wheel by the appropriate amount,
	 * and then schedules a snap once no additional movement has happened for 250ms.
	 * 
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
			
			scroll((int)distanceY);
			handler.removeCallbacks(snapper);
			// Each drag restarts the 250ms delay, so the snap starts only after movement stops.
			handler.postDelayed(snapper, 250);
		
		return true;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}


}
