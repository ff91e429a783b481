package com.telmeria.android.ui.views;

import com.nineoldandroids.animation.Animator;

/**
 * Keeps MeterView.animating true while a sweep runs, so a saved meter resumes its sweep.
 */
class MeterAnimationListener implements Animator.AnimatorListener {
	private final MeterView meter;

	MeterAnimationListener(MeterView meter) {
		this.meter = meter;
	}

	public void onAnimationStart(Animator animation) {
		meter.animating = true;
	}

	public void onAnimationEnd(Animator animation) {
		meter.animating = false;
	}

	public void onAnimationCancel(Animator animation) {
		meter.animating = false;
	}

	public void onAnimationRepeat(Animator animation) {
	}
}
