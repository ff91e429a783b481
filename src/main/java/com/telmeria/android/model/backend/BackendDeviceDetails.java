/*
 * Outgoing JSON payload describing the device and its current network state. All auto-detection is
 * off, so only the fields marked @JsonProperty are written, and the class has no getters. The
 * constructor copies the client key, send time and location from its arguments and reads every
 * other value once from a TelephonyInfo, so each object is a snapshot of the state at
 * construction.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.model.LatLng;

@JsonAutoDetect(
		getterVisibility              = Visibility.NONE,
		isGetterVisibility            = Visibility.NONE,
		setterVisibility              = Visibility.NONE,
		fieldVisibility               = Visibility.NONE,
		creatorVisibility             = Visibility.NONE	)
public class BackendDeviceDetails {

	@JsonProperty
	private final String		clientKey;

	@JsonProperty
	private final String		timeSent;



	@JsonProperty
	private final LatLng		geoLocation;

	@JsonProperty
	private final float			batteryLevel;

	@JsonProperty
	private final String		bearerType;

	@JsonProperty
	private final double		signalStrength;

	@JsonProperty
	private final int			currentMcc;

	@JsonProperty
	private final int			currentMnc;

	@JsonProperty
	private final String		currentSpn;

	@JsonProperty
	private final String		country;

	@JsonProperty
	private final String		language;


	@JsonProperty
	private final String		mac;

	@JsonProperty
	private final String		manufacturer;

	@JsonProperty
	private final String		model;

	@JsonProperty
	private final String		imei;

	@JsonProperty
	private final String		imsi;

	@JsonProperty
	private final int			mcc;

	@JsonProperty
	private final int			mnc;

	@JsonProperty
	private final String		spn;

	@JsonProperty
	private final int			lac; // Location area code

	@JsonProperty
	private final int			cid; // Cell Id

	@JsonProperty 
	private final int			clientVersion;

	/**
	 * ti must not be null, because the first call on it would throw before any field is set. The
	 * current* fields come from the network getters (getMobileCountryCode,
	 * getNetworkOperatorDisplayName), while mcc, mnc and spn come from the SIM getters, so the two
	 * sets can hold different values.
	 */
	public  BackendDeviceDetails(String clientKey, String timeSent, LatLng geoLocation, TelephonyInfo ti, int clientVersion) {
		this.clientKey		= clientKey;
		this.timeSent		= timeSent;
		this.geoLocation	= geoLocation;

		batteryLevel	= ti.getBatteryLevel();
		bearerType      = ti.getNetworkTypeName();
		signalStrength  = ti.getSignalStrength();
		currentMcc      = ti.getMobileCountryCode();
		currentMnc      = ti.getMobileNetworkCode();
		currentSpn      = ti.getNetworkOperatorDisplayName();
		country         = ti.getCountryIso3();
		language        = ti.getLanguageIso3();
		mac        		= ti.getWifiMacAddress();
		manufacturer	= ti.getDeviceManufacturer();
		model           = ti.getDeviceModel();
		imei            = ti.getDeviceId();
		imsi            = ti.getSubscriberId();
		mcc             = ti.getSimMobileCountryCode();
		mnc             = ti.getSimMobileNetworkCode();
		spn             = ti.getSimOperatorName();
		lac             = ti.getLocationAreaCode();
		cid             = ti.getCellId();
		this.clientVersion = clientVersion;
	}
}
