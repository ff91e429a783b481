/*
 * Builds the multi-value parameter map for a backend request: the constructor adds the request
 * token first, and addParamToRequest appends further entries in call order. Strings are stored as
 * they are, and any other object becomes JSON text through one shared ObjectMapper. getData
 * returns the live map, not a copy.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telmeria.android.Logger;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BackendRequestWrapper {
 
	final private static ObjectMapper mapper = new ObjectMapper();
	final private static String API_PARAMETER_TOKEN	= "requestToken";
	
	private MultiValueMap<String, String> dataMap;
	
	public BackendRequestWrapper(String requestToken) throws BackendException{
		dataMap = new LinkedMultiValueMap<String, String>();
		// the token itself is not written to the log
		Logger.debug("Request token: %s", "<redacted>");
		addParamToRequest(API_PARAMETER_TOKEN, requestToken);
	}
	
	/**
	 * Adding the same name twice keeps both values, because the map is multi-valued. A null object
	 * fails the instanceof test and is stored as the JSON text null.
	 */
	public void addParamToRequest(String parameterName, Object parameterObject) throws BackendException{
		if(parameterObject instanceof String){
			dataMap.add(parameterName, parameterObject.toString());
		} else {
			try {
				dataMap.add(parameterName, mapper.writeValueAsString(parameterObject));
			} catch (JsonProcessingException jsonException){
				throw new BackendException("Could not add param to request");
			}
		}
	}
	
	public MultiValueMap<String, String> getData(){
		return dataMap;
	}
}
