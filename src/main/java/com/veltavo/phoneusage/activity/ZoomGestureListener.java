package com.veltavo.phoneusage.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings on AbstractBigChartActivity into scrolls: a fling of more than 60 px, mostly along
 * one axis, moves that axis (as ChartZoomActivity's gesture listener does).
 */
class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	private AbstractBigChartActivity activity;

	ZoomGestureListener(AbstractBigChartActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		final int dx = (int) (e2.getX() - e1.getX());
		final int dy = (int) (e2.getY() - e1.getY());
		if (Math.abs(dx) > 60 && Math.abs(velocityX) > Math.abs(velocityY)) {
			return activity.scrollHorizontal(velocityX > 0);
		} else if (Math.abs(dy) > 60 && Math.abs(velocityY) > Math.abs(velocityX)) {
			return activity.scrollVertical(velocityY > 0);
		}
		return false;
	}
}
