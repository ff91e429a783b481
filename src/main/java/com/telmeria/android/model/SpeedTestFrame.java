/*
 * Immutable record of one read step of a speed test, written to JSON by Jackson. The class-level
 * annotation turns off every kind of automatic detection, so only the five fields marked
 * @JsonProperty are written, under their field names, and the public getters are not picked up as
 * properties. All values are set once in the constructor and never change afterwards.
 */
package com.telmeria.android.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(
		getterVisibility              = Visibility.NONE,
        isGetterVisibility            = Visibility.NONE,
        setterVisibility              = Visibility.NONE,
        fieldVisibility               = Visibility.NONE,
        creatorVisibility             = Visibility.NONE	)
public class SpeedTestFrame {

	@JsonProperty 
	private final int		orderNo;
	@JsonProperty 
	private final int		readWait;
	@JsonProperty 
	private final int		usedBufferSize;
	@JsonProperty 
	private final int		bytesReceived;
	@JsonProperty 
	private final String	bearerType;
	
	
	/**
	 * Arguments are stored as given with no checks, so a null bearerType is kept and written as
	 * null.
	 */
	public SpeedTestFrame( int orderNo, int readWait, int usedBufferSize, int bytesReceived, String bearerType ){
		this.orderNo		= orderNo;
		this.readWait		= readWait;
		this.usedBufferSize = usedBufferSize;
		this.bytesReceived	= bytesReceived;
		this.bearerType		= bearerType;
	}
	
	public int getOrderNo(){
		return orderNo;
	}

	public int getReadWait(){
		return readWait;
	}

	public int getUsedBufferSize(){
		return usedBufferSize;
	}

	public int getBytesReceived(){
		return bytesReceived;
	}

	public String getBearerType(){
		return bearerType;
	}	
	
}
