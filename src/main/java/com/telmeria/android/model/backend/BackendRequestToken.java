/*
 * Response that carries an API URL next to the base token and status; Jackson reads the "apiURL"
 * key into apiUrl and ignores unknown keys.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendRequestToken extends BackendBaseResponse {

	@JsonProperty(required = true, value = "apiURL")
	private final String apiUrl					= null;
	
	private BackendRequestToken() { 
		super(null, null, null); 
	} //for jackson
	
	public String getApiUrl() {
		return apiUrl;
	}
}
