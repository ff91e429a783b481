/*
 * Response listing device types for one country, together with the filter, threshold and sort
 * fields that came back with it. It extends the base response, so token, status and error message
 * come along. Its own fields are all optional: strings and the list stay null and threshold stays
 * 0 when absent. The JSON key for the list is spelled deviceComparision, taken from the field
 * name.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BackendDeviceComparison extends BackendBaseResponse {

	@JsonProperty(required = false)
	private final List<BackendDevice> deviceComparision	= null;

	@JsonProperty(required = false)
	private final String countryISO3					= null;

	@JsonProperty(required = false)
	private final String countryName					= null;

	@JsonProperty(required = false)
	private final int threshold;

	@JsonProperty(required = false)
	private final String filterManufacturer				= null;

	@JsonProperty(required = false)
	private final String filterOperatingSystem			= null;


	@JsonProperty(required = false)
	private final String filterBearer					= null;

	@JsonProperty(required = false)
	private final String sortDetail						= null;


	/**
	 * Private, so only Jackson creates it; the nulls go to the base fields, which Jackson then
	 * fills.
	 */
	private BackendDeviceComparison() { 
		super(null, null, null); 
		threshold = 0;
	} //for jackson

	
	public List<BackendDevice> getDeviceComparision() {
		return deviceComparision;
	}

	public String getCountryISO3() {
		return countryISO3;
	}

	public String getCountryName() {
		return countryName;
	}

	public int getThreshold() {
		return threshold;
	}

	public String getFilterManufacturer() {
		return filterManufacturer;
	}

	public String getFilterOperatingSystem() {
		return filterOperatingSystem;
	}

	public String getFilterBearer() {
		return filterBearer;
	}

	public String getSortDetail() {
		return sortDetail;
	}
}
