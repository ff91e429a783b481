/*
 * One measurement record from a cell data response, read by Jackson under the short JSON keys
 * named in each annotation; unknown keys are ignored and every key is optional. Getters convert on
 * the way out: speeds are divided by MEGA, signal and ping are truncated to int, and the end time
 * text is parsed into epoch milliseconds.
 */
package com.telmeria.android.model.backend;

import android.text.format.Time;
import android.util.TimeFormatException;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendCellMeasurements {

	/**
	 * Divisor used by the speed getters: a raw value of 2500 comes out as 2.5.
	 */
	public static final int	MEGA	= 1000;

	@JsonProperty(required = false, value = "model")
	private final String model					= null;

	@JsonProperty(required = false, value = "manufacturer")
	private final String manufacturer			= null;
	
	@JsonProperty(required = false, value = "platform")
	private final String platform				= null;
	
	@JsonProperty(required = false, value = "inbearer")
	private final String downloadBearer			= null;

	@JsonProperty(required = false, value = "outbearer")
	private final String uploadBearer			= null;

	@JsonProperty(required = false, value = "signal")
	private final double signalStrength;

	@JsonProperty(required = false, value = "ping")
	private final double ping;

	@JsonProperty(required = false, value = "avgspeed")
	private final double downloadSpeed;

	@JsonProperty(required = false, value = "avgspeedout")
	private final double uploadSpeed;

	@JsonProperty(required = false, value = "endtime")
	private final String endTime				= null;

	@JsonProperty(required = false, value = "latitude")
	private final double latitude;

	@JsonProperty(required = false, value = "longitude")
	private final double longitude;


	/**
	 * Final primitives must be assigned here; Jackson then overwrites them, and keys absent from
	 * the JSON leave them at 0.
	 */
	private BackendCellMeasurements() {
		// for Jackson
		signalStrength	= 0;
		ping			= 0;
		downloadSpeed	= 0;
		uploadSpeed		= 0;
		latitude		= 0;
		longitude		= 0;
	}
	
	public String getModel() {
		return model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getPlatform() {
		return platform;
	}

	public String getDownloadBearer() {
		return downloadBearer;
	}

	public String getUploadBearer() {
		return uploadBearer;
	}

	public double getDownloadSpeed() {
		return 1.0 * downloadSpeed / MEGA;
	}

	public double getUploadSpeed() {
		return 1.0 * uploadSpeed / MEGA;
	}

	/**
	 * The cast truncates toward zero, so -85.7 becomes -85.
	 */
	public int getSignalStrength() {
		return (int)signalStrength;
	}

	public int getPing() {
		return (int)ping;
	}

	/**
	 * Returns 0 both for a missing end time and for text that parse3339 rejects, so 0 cannot be
	 * told apart from a real epoch-zero time.
	 */
	public long getTime(){
		Time time = new Time();

		if(endTime == null){
			return 0;
		}
		// parse3339 returns whether the time is in UTC, and throws on text that is not RFC 3339.
		try {
			time.parse3339(endTime);
		} catch (TimeFormatException e) {
			return 0;
		}

		// Passing true makes the conversion ignore the daylight-saving flag held in Time.
		return time.toMillis(true);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}		
}
