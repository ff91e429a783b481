package org.pelnevel.measurement.listeners;

/**
 * The callbacks for the onError, onSuccess and onStart are common for all measurement modes. The
 * returned <code>Results</code> object has the results measured by that particular measurement.
 * <p/>
 * onResultUploadingStart and onResultUploadingStop are called when uploading the measurement
 * begins and ends. This might be useful if you wish to, for example, show a progress bar to the
 * user.
 */
public interface MeasurementInterface extends ActiveMeasurementInterface, PassiveMeasurementInterface {
	/**
	 * These bracket the upload of results and are separate from onStart, onSuccess and onError.
	 */
	public void onResultUploadingStart();
	public void onResultUploadingStop();
}
