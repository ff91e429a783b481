/*
 * Speed statistics for one mobile operator from a backend response, read by Jackson with unknown
 * keys ignored. Name, MCC-MNC text and the download figures are marked required, while validity
 * and the upload figures are optional and default to null or 0. Speed getters multiply the raw
 * value by 8 and divide by MEGA, but toString prints the raw values, formatted with Locale.US.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOperator {
	
	public static final int	MEGA			= 1000;
	/**
	 * Placeholders must match the argument order in toString: three %s strings, then three
	 * download and three upload numbers; each %f needs a double and each %d an int, or
	 * String.format throws.
	 */
	public static final String STRING_FORMAT ="[operator=%s, mncmm=%s, validity=%s, downloadSpeedAvg=%f, downloadSpeedMax=%f, downloadSpeedCount=%d, uploadSpeedAvg=%f, uploadSpeedMax=%f, uploadSpeedCount=%d ]";

	@JsonProperty(required = true, value = "operator")
	private final String name					= null;
	
	@JsonProperty(required = true, value = "operatorMccMnc")
	private final String mccmnc					= null;
	
	@JsonProperty(required = false)
	private final String validity				= null;
	
	@JsonProperty(required = true, value = "averageSpeed")
	private final double downloadSpeedAvg;
	
	@JsonProperty(required = true, value = "maxSpeed")
	private final double downloadSpeedMax;
	
	@JsonProperty(required = true, value = "numberOfDataPoints")
	private final int downloadSpeedCount;
	
	@JsonProperty(required = false, value = "averageSpeedUpload")
	private final double uploadSpeedAvg;
	
	@JsonProperty(required = false, value = "maxSpeedUpload")
	private final double uploadSpeedMax;
	
	@JsonProperty(required = false, value = "numberOfDataPointsUpload")
	private final int uploadSpeedCount;
	
	private BackendOperator() { 
		// For Jackson
		downloadSpeedAvg	= 0;
		downloadSpeedMax	= 0;
		downloadSpeedCount	= 0;
		uploadSpeedAvg		= 0;
		uploadSpeedMax		= 0;
		uploadSpeedCount	= 0;
	}	
	
	public String getName() {
		return name;
	}

	public String getMccMnc() {
		return mccmnc;
	}
	
	public String getValidity() {
		return validity;
	}

	/**
	 * Example: a raw averageSpeed of 1500 gives 1500 * 8 / 1000 = 12.0.
	 */
	public double getDownloadSpeedAvg() {
		return 1.0 * downloadSpeedAvg * 8 / MEGA;
	}

	public double getDownloadSpeedMax() {
		return 1.0 * downloadSpeedMax * 8 / MEGA;
	}
	
	public int getDownloadSpeedCount() {
		return downloadSpeedCount;
	}
	
	public double getUploadSpeedAvg() {
		return 1.0 * uploadSpeedAvg * 8 / MEGA;
	}

	public double getUploadSpeedMax() {
		return 1.0 * uploadSpeedMax * 8 / MEGA;
	}
	
	public int getUploadSpeedCount() {
		return uploadSpeedCount;
	}
	
	@Override
	public String toString(){
		return String.format(Locale.US, STRING_FORMAT, name, mccmnc, validity,
				downloadSpeedAvg, downloadSpeedMax, downloadSpeedCount,
				uploadSpeedAvg, uploadSpeedMax, uploadSpeedCount);
	}

}
