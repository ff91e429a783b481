/*
 * Declares callbacks for device-state changes: signal strength per radio technology, location,
 * battery, network and operator. It also inherits the base start, success and error callbacks.
 */
package org.pelnevel.measurement.listeners;

public interface PassiveMeasurementInterface extends BaseMeasurementInterface {

	public void onGsmSignalStrengthChange(int asu, int bitErrorRate, int receivePower);
	public void onLteSignalStrengthChange(int asu, int rsrp, int rsrq, int cqi, int rssnr);
	public void onWcdmaSignalStrengthChange(int asu, int receivePower);

	/**
	 * Longitude precedes latitude, the same order results.Location uses.
	 */
	public void onLocationChange(String provider, double longitude, double latitude, double speed, double accuracy);
	public void onBatteryLevelChange(int level, double voltage, boolean charging);
	public void onSignalStrengthChange(double dbm);
	public void onSignalStrengthError(String type);
	public void onNetworkChange(String type, int networkTechnology, String cellId, String areaCode);
	public void onOperatorReceived(String subscriberMcc, String subscriberMnc, String subscriberImsi, String networkMcc, String networkMnc);

}
