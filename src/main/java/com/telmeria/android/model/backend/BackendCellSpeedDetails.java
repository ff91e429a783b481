/*
 * Per-operator speed summary for a cell, read by Jackson with unknown keys ignored; all seven
 * mapped keys are marked required. The average and maximum download and upload speeds are divided
 * by MEGA in their getters, while signal, ping and count are returned unchanged.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendCellSpeedDetails {

	/**
	 * Same divisor as in the other backend classes: a maxSpeed of 12000 is returned as 12.0.
	 */
	public static final int	MEGA	= 1000;

	@JsonProperty(required = true, value = "avgspeed")
	private final double averageSpeed;

	@JsonProperty(required = true, value = "avgspeedout")
	private final double averageSpeedUpload;

	@JsonProperty(required = true, value = "maxspeed")
	private final double maxSpeed;

	@JsonProperty(required = true, value = "maxspeedout")
	private final double maxSpeedUpload;

	@JsonProperty(required = true, value = "avgsignal")
	private final double averageSignalStrength;

	@JsonProperty(required = true, value = "avgping")
	private final double averagePing;
	
	@JsonProperty(required = true, value = "measurementscount")
	private final int measurementsCount;


	/**
	 * The zeroes only satisfy the final-field rule; Jackson overwrites them with the values from
	 * the JSON.
	 */
	private BackendCellSpeedDetails() {
		// for Jackson
		averageSpeed			= 0;
		averageSpeedUpload		= 0;
		maxSpeed				= 0;
		maxSpeedUpload			= 0;
		averageSignalStrength	= 0;
		averagePing				= 0;
		measurementsCount		= 0;
	}

	public double getDownloadSpeedAvg() {
		return 1.0 * averageSpeed / MEGA;
	}

	public double getUploadSpeedAvg() {
		return 1.0 * averageSpeedUpload / MEGA;
	}

	public double getDownloadSpeedMax() {
		return 1.0 * maxSpeed / MEGA;
	}

	public double getUploadSpeedMax() {
		return 1.0 * maxSpeedUpload / MEGA;
	}

	public double getSignalStrengthAvg() {
		return averageSignalStrength;
	}

	public double getPingAvg() {
		return averagePing;
	}

	public int getMeasurementsCount(){ 
		return measurementsCount;
	}
}
