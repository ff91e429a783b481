/*
 * Supplies millisecond timestamps: monotonic ones for measuring intervals, wall-clock ones for
 * absolute times.
 */
package org.pelnevel.measurement;

public class Time {
	public static long getMonotonicTimeMillis() {
		return System.nanoTime() / M;
	}

	public static long getWallclockTimeMillis() {
		return System.currentTimeMillis();
	}
	
	// nanoseconds per millisecond
	public static final long M = 1000 * 1000;
}
