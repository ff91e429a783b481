/*
 * Pointer for a compared operator or for the average of the compared operators. When linked, it
 * also holds the two end points of a short line that crosses the arc at the pointer's own angle,
 * which MeterView.drawPointers draws. An unlinked pointer keeps all four line coordinates at zero.
 */
package com.telmeria.android.ui.views;

class ComparePointer extends Pointer {

	private final Float value;
	private final Float lineX1, lineY1;
	private final Float lineX2, lineY2;
	private final String label;
	private final boolean linked;

	/**
	 * @param angle of the measurement
	 * @param radius of meter circle
	 */
	public ComparePointer(float angle, float radius, Float value, String label, boolean average,
                          int lineLength) {
		super(angle, radius);
		this.value = value;
		this.label = label;
		this.linked = average;
		if (average) {
			// init line coords
			double lineAngle = angle * (Math.PI / 180d);
			// The angle is converted from degrees to radians, then the two points are placed
			// lineLength outside and inside the circle. For example, angle 90, radius 100 and
			// lineLength 24 give about (0, 124) and (0, 76).
			lineX1 = (float) ((lineLength + radius) * Math.cos(lineAngle));
			lineY1 = (float) ((lineLength + radius) * Math.sin(lineAngle));
			lineX2 = (float) ((radius - lineLength) * Math.cos(lineAngle));
			lineY2 = (float) ((radius - lineLength) * Math.sin(lineAngle));
		} else {
			lineX1 = lineY1 = lineX2 = lineY2 = 0f;
		}
	}
	
	public boolean isLinked() {
		return linked;
	}

	public Float getLineX1() {
		return lineX1;
	}

	public Float getLineY1() {
		return lineY1;
	}

	public Float getLineX2() {
		return lineX2;
	}

	public Float getLineY2() {
		return lineY2;
	}
}
