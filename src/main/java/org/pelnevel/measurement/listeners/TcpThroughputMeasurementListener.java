/*
 * Declares download and upload throughput callbacks, each with start, sample, average and error.
 * It also declares a separate client-side upload sample and a handshake result carrying local and
 * public address and port.
 */
package org.pelnevel.measurement.listeners;

import org.pelnevel.measurement.MeasurementError;

public interface TcpThroughputMeasurementListener extends BaseMeasurementInterface {

	public void onDownloadMeasurementStart();
	public void onDownloadSample(long timestamp, int bandwidth);
	/**
	 * networkTechnology is boxed, so implementations must allow null.
	 */
	public void onDownloadAverage(double bandwidth, String mobileNetworkType, Integer networkTechnology);
	public void onDownloadMeasurementError(String mobileNetworkType, Integer networkTechnology, MeasurementError reason);

	public void onUploadMeasurementStart();
	public void onUploadAverage(double bandwidth, String mobileNetworkType, Integer networkTechnology);
	public void onUploadSample(long timestamp, int bandwidth);
	public void onUploadMeasurementError(String mobileNetworkType, Integer networkTechnology, MeasurementError reason);

	public void onClientSideUploadSample(long timestamp, int bandwidth);

	public void onHandshakeSuccess(String localIp, int localPort, String publicIp, int publicPort);

}
