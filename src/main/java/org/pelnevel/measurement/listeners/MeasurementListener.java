/*
 * Provides an empty body for every callback in MeasurementInterface. A caller can subclass it and
 * override only the events it needs. Any callback left alone is silently dropped.
 */
package org.pelnevel.measurement.listeners;

import org.pelnevel.measurement.MeasurementError;
import org.pelnevel.measurement.results.Results;

public class MeasurementListener implements MeasurementInterface {

	@Override
	public void onResultUploadingStart() {
	}

	@Override
	public void onResultUploadingStop() {
	}

	/**
	 * There is only one onStart, onSuccess and onError even though several parent interfaces
	 * declare them, since they all inherit them from BaseMeasurementInterface.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Results results) {
	}

	@Override
	public void onError(MeasurementError reason, Results results) {
	}

	@Override
	public void onGsmSignalStrengthChange(int asu, int bitErrorRate, int receivePower) {
	}

	@Override
	public void onLteSignalStrengthChange(int asu, int rsrp, int rsrq, int cqi, int rssnr) {
	}

	@Override
	public void onWcdmaSignalStrengthChange(int asu, int receivePower) {
	}

	/**
	 * The parameter is named source here and provider in PassiveMeasurementInterface. Only the
	 * position matters to callers, and longitude comes first.
	 */
	@Override
	public void onLocationChange(String source, double longitude, double latitude, double speed, double accuracy) {
	}

	@Override
	public void onBatteryLevelChange(int level, double voltage, boolean charging) {
	}

	@Override
	public void onSignalStrengthChange(double signalStrength) {
	}

	@Override
	public void onSignalStrengthError(String message) {
	}

	@Override
	public void onNetworkChange(String networkType, int networkTechnology, String cellId, String areaCode) {
	}

	@Override
	public void onOperatorReceived(String subscriberMcc, String subscriberMnc, String subscriberImsi, String networkMcc, String networkMnc) {
	}

	@Override
	public void onRttMeasurementStart() {
	}

	/**
	 * sample is a boxed Integer, so an override that unboxes it must handle null.
	 */
	@Override
	public void onRttSample(long timestamp, Integer sample) {
	}

	@Override
	public void onRttAverage(double average) {
	}

	@Override
	public void onRttMeasurementStop() {
	}

	@Override
	public void onRttError(MeasurementError reason) {
	}

	/**
	 * Download and upload each have start, sample, average and error callbacks. Unlike the RTT
	 * group, they have no stop callback.
	 */
	@Override
	public void onDownloadMeasurementStart() {
	}

	@Override
	public void onDownloadSample(long timestamp, int bandwidth) {
	}

	/**
	 * The boxed networkTechnology may be null, unlike the int in onNetworkChange.
	 */
	@Override
	public void onDownloadAverage(double bandwidth, String networkType, Integer networkTechnology) {
	}

	@Override
	public void onDownloadMeasurementError(String streamType, Integer networkTechnology, MeasurementError reason) {
	}

	@Override
	public void onUploadMeasurementStart() {
	}

	@Override
	public void onUploadSample(long timestamp, int bandwidth) {
	}

	@Override
	public void onUploadAverage(double bandwidth, String networkType, Integer networkTechnology) {
	}

	@Override
	public void onUploadMeasurementError(String streamType, Integer networkTechnology, MeasurementError reason) {
	}

	@Override
	public void onClientSideUploadSample(long timestamp, int bandwidth) {
	}

	@Override
	public void onHandshakeSuccess(String localIp, int localPort, String publicIp, int publicPort) {
	}

	@Override
	public void onTicketQueuePosition(int position) {
	}

	@Override
	public void onTicketReceived(String ticket, String host, int port) {
	}

	@Override
	public void onTicketError(MeasurementError reason) {
	}

	@Override
	public void onTicketStart() {
	}
}
