package org.pelnevel.measurement.listeners;

/**
 * Callbacks for passively observed state: signal, location, battery, network and operator.
 */
public interface PassiveMeasurementInterface extends BaseMeasurementInterface {

	/**
	 * The argN parameters are positional. MeasurementListener names them, for example
	 * signalStrength and bitErrorRate for WCDMA.
	 */
	public void onGsmSignalStrengthChange(int arg1, int arg2, int arg3);
	public void onLteSignalStrengthChange(int arg1, int arg2, int arg3, int arg4, int arg5);
	public void onWcdmaSignalStrengthChange(int arg1, int arg2);

	public void onLocationChange(String provider, double longitude, double latitude, double speed, double accuracy);
	public void onBatteryLevelChange(int level, double voltage, boolean charging);
	public void onSignalStrengthChange(double dbm);
	public void onSignalStrengthError(String type);
	public void onNetworkChange(String type, int networkTechnology, String cellId, String areaCode);
	public void onOperatorReceived(String subscriberMcc, String subscriberMnc, String subscriberImsi, String networkMcc, String networkMnc);

}
