package com.telmeria.android.ui.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the meter circle. Ordering and equality in sorted sets come from the angle alone.
 */
class Pointer implements Comparable<Object>, Parcelable {

	private final float angle;
	private float x, y;
	boolean reached = false;
	boolean flagged = false;

	@Override
	public int compareTo(Object another) {
		// Fails with ClassCastException for objects that are not a Pointer.
		return compareByAngle((Pointer) another); 
	}
	
	/**
	 * @param angle where on circle it is
	 * @param radius is the length of radius line from center
	 */
	public Pointer(float angle, float radius) {
		this.angle = angle;
		this.updatePosition(radius);
	}
	
	/**
	 * Decouple position update from constructor.
	 * 
	 * @param radius distance from center of circle to this Pointer's center
	 */
	/* package */void updatePosition(float radius) {
		// calculating angle location on the circumference
		double degrees = angle * (Math.PI / 180d);
		// This is relative to the rotated centre. Angle 90 at radius 100 gives (0, 100).
		this.x = (float) (radius * Math.cos(degrees));
		this.y = (float) (radius * Math.sin(degrees));
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	public float getAngle() {
		return angle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order must match the Parcel constructor. reached and flagged are not written.
		out.writeFloat(angle);
		out.writeFloat(x);
		out.writeFloat(y);
	}

	public static final Parcelable.Creator<Pointer> CREATOR 
			= new Parcelable.Creator<Pointer>() {
			    @Override
			    public Pointer createFromParcel(Parcel in) {
			        return new Pointer(in);
			    }
			
			    @Override
			    public Pointer[] newArray(int size) {
			        return new Pointer[size];
			    }
	};

	// Another constructor using Parcel
	Pointer(Parcel parcel) {  
		this.angle = parcel.readFloat();
		this.x = parcel.readFloat();
		this.y = parcel.readFloat();
	}  

	public int compareByAngle(Pointer p) {
		// Float.compare sorts NaN above all values and -0.0 below 0.0.
		return Float.compare(this.angle, p.angle);
	}
}
