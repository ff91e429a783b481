/*
 * Declares the start, success and error callbacks that the ticket, RTT, throughput and passive
 * listener interfaces all inherit.
 */
package org.pelnevel.measurement.listeners;

import org.pelnevel.measurement.MeasurementError;
import org.pelnevel.measurement.results.Results;

public interface BaseMeasurementInterface {
	public void onStart();
	public void onSuccess(Results results);
	public void onError(MeasurementError reason, Results results);
}
