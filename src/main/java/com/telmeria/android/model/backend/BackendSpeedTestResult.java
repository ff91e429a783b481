/*
 * Jackson-bound server reply with a download speed and an operator name. Callers read it through
 * the SpeedTestResult interface.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BackendSpeedTestResult extends BackendBaseResponse implements SpeedTestResult {

	@JsonProperty
	private final double downloadSpeed;

	@JsonProperty
	private final String operator = null;

	/**
	 * Use only for Jackson (JSON binder).
	 */
	private BackendSpeedTestResult() {
		super(null, null, null);
		// Set to 0 only because the field is final; binding then replaces it.
		downloadSpeed = 0;
	}

	@Override
	public double getDownloadSpeed() {
		return downloadSpeed;
	}

	@Override
	public String getOperator() {
		return operator;
	}
}
