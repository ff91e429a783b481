/*
 * Jackson-bound reply that holds optional per-operator speed lists for an area and for a country,
 * plus an area size and a country code. A field stays null when the JSON leaves it out. The two
 * ...Available methods let callers check a list before they read it.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BackendSpeedComparison extends BackendBaseResponse {

	@JsonProperty(required = false)
	private final List<BackendOperator> speedComparison = null;

	@JsonProperty(required = false)
	private final List<BackendOperator> countryComparison = null;

	@JsonProperty(required = false)
	private final int areaSize;

    @JsonProperty(required = false)
    private final String countryISO3 = null;

	/**
	 * Use only for Jackson (JSON binder).
	 */
	private BackendSpeedComparison() {
		// The base fields start null. Jackson sets this object's fields after construction, so
		// areaSize gets 0 here only because a final field must be assigned.
		super(null, null, null);
		areaSize = 0;
	}

	/**
	 * True whenever the JSON carried speedComparison, even if the list it carried is empty.
	 */
	public boolean areaSpeedComparisonAvailable() {
		return speedComparison != null;
	}

	public List<BackendOperator> getAreaSpeedComparison() {
		return speedComparison;
	}

	public boolean countrySpeedComparisonAvailable() {
		return countryComparison != null;
	}

	public List<BackendOperator> getCountrySpeedComparison() {
		return countryComparison;
	}

	public int getAreaSize() {
		return areaSize;
	}

    public String getCountryISO3() {
        return countryISO3;
    }
}
