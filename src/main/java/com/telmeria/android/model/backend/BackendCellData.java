/*
 * Cell data response that adds a measurement list, per-operator speed summaries and a cell id to
 * the base response, all optional. Jackson builds it through the private constructor, so absent
 * lists stay null and an absent cellID stays 0.
 */
package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BackendCellData extends BackendBaseResponse {

	@JsonProperty(required = false)
	private final List<BackendCellMeasurements> cellmeasurements			= null;
	
	/**
	 * JSON key is cellspeedDetailsByOperator, taken from the field name, while the getter uses a
	 * shorter name.
	 */
	@JsonProperty(required = false)
	private final List<BackendCellSpeedDetails> cellspeedDetailsByOperator	= null;
	
	@JsonProperty(required = false)
	private final int cellID;
	
	private BackendCellData() { 
		super(null, null, null); 
		cellID = 0;
	} //for jackson  
		
	public List<BackendCellMeasurements> getCellmeasurements() {
		return cellmeasurements;
	}

	public List<BackendCellSpeedDetails> getCellspeedDetails() {
		return cellspeedDetailsByOperator; 
	}

	public int getCellId() {
		return cellID;
	}
}
