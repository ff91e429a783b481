/*
 * Declares the round-trip-time callbacks: start, each sample, the average, stop and error. The
 * sample is boxed and so may be null.
 */
package org.pelnevel.measurement.listeners;

import org.pelnevel.measurement.MeasurementError;

public interface RttMeasurementInterface extends BaseMeasurementInterface {

	public void onRttMeasurementStart();
	public void onRttSample(long timestamp, Integer sample);
	public void onRttAverage(double average);
	public void onRttMeasurementStop();
	public void onRttError(MeasurementError reason);

}
