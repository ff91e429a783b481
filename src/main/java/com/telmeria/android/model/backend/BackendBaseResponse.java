/*
 * Abstract base for JSON responses from the backend, read by Jackson, with unknown keys ignored.
 * Each response carries a request token, an action status and an optional error message; the shown
 * subclasses pass nulls here and let Jackson fill the final fields.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
abstract public class BackendBaseResponse {

	@JsonProperty(required = true)
	private final String requestToken;

	@JsonProperty(required = true)
	private final String actionStatus;

	@JsonProperty(required = false)
	private final String errorMessage;
	
	/**
	 * Argument order is status, then token, then message, which differs from the field order
	 * above.
	 */
	public BackendBaseResponse(String actionStatus, String requestToken, String errorMessage) {
		this.actionStatus	= actionStatus;
		this.requestToken	= requestToken;
		this.errorMessage	= errorMessage;
	}

	public String getRequestToken(){
		return requestToken;
	}
	
	public String getActionStatus() {
		return actionStatus;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
