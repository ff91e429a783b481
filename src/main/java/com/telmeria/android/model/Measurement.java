/*
 * Holds one speed measurement with its location, operator, latency, signal and labelling fields;
 * no method changes it after construction. The set and update methods each build a new Measurement
 * through one of the shorter constructors. Every constructor ends in the full fifteen-argument
 * one. The object travels between Android components as a Parcelable, and writing and reading use
 * one fixed field order.
 */
package com.telmeria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Measurement implements Parcelable {
	/**
	 * Stays 0 for every instance made by the shorter constructors, including every copy returned
	 * by the set and update methods. Only the full constructor, which parcel reading also uses,
	 * carries a real id.
	 */
	private final long id;
	private final LatLng location;
	private final double downloadSpeed;
	private final double uploadSpeed;
	private final long time;
	private final String operatorName;
	private final boolean userGenerated;
	private final long relatedId;
	private int latency = -1;
	private int latencyJitter = -1;
	
	private int signalValue = 0;
	private String geoName = null;
	private int userBearer = 0;
	private int rank = 1;
	private int measurementType = -1;

	
	/**
	 * Assigns every field; all other constructors and the parcel creator funnel into this one.
	 */
	public Measurement(long id, LatLng location, double downloadSpeed,
			double uploadSpeed, long time, String operatorName, boolean userGenerated,
			long relatedId, int rank, int latency, String geo, int userBearer, int measurementType, int signalValue, int latencyJitter) {
		this.id = id;
		this.location = location;
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
		this.time = time;
		this.operatorName = operatorName;
		this.userGenerated = userGenerated;
		this.relatedId = relatedId;
		this.rank = rank;
		this.latency = latency;
		this.geoName = geo;
		this.userBearer = userBearer;
		this.measurementType = measurementType;
		this.signalValue = signalValue;
		this.latencyJitter = latencyJitter;
	}

	/**
	 * Chains through the next constructor with relatedId -1, so that constructor's defaults apply
	 * as well.
	 */
	public Measurement(LatLng location, double downloadSpeed,
			double uploadSpeed, long time, String operatorName, boolean userGenerated, int latency, int signalValue, int latencyJitter) {
		this(location, downloadSpeed, uploadSpeed, time, operatorName, userGenerated, -1, latency, signalValue, latencyJitter);
	}

	/**
	 * Uses id 0, rank -1, an empty geo name, bearer 0 and measurement type -1 for the values the
	 * caller does not pass.
	 */
	public Measurement(LatLng location, double downloadSpeed,
			double uploadSpeed, long time, String operatorName, boolean userGenerated,
			long relatedId, int latency, int signalValue, int latencyJitter) {
		this(0, location, downloadSpeed, uploadSpeed, time, operatorName, userGenerated, relatedId, -1 , latency, "" , 0, -1, signalValue, latencyJitter);
	}	
	
	/**
	 * Uses the same defaults as the constructor above, except that the caller's rank is kept.
	 */
	public Measurement(LatLng location, double downloadSpeed,
			double uploadSpeed, long time, String operatorName, boolean userGenerated,
			long relatedId, int rank, int latency, int signalValue, int latencyJitter) {
		this(0, location, downloadSpeed, uploadSpeed, time, operatorName, userGenerated, relatedId, rank, latency, "", 0, -1, signalValue, latencyJitter);
	}	
	
	/**
	 * Keeps every caller value and only fixes the id to 0.
	 */
	public Measurement(LatLng location, double downloadSpeed,
			double uploadSpeed, long time, String operatorName, boolean userGenerated,
			long relatedId, int rank, int latency, String geo, int userBearer, int measurementType, int signalValue, int latencyJitter) {
		this(0, location, downloadSpeed, uploadSpeed, time, operatorName, userGenerated, relatedId, rank, latency, geo, userBearer, measurementType, signalValue, latencyJitter);
	}
	
	public long getId() {
		return this.id;
	}

	public LatLng getLocation() {
		return this.location;
	}

	public double getDownloadSpeed() {
		return this.downloadSpeed;
	}

	public double getUploadSpeed() {
		return this.uploadSpeed;
	}

	public long getTime() {
		return this.time;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getGeoName() { // Own Measurement GeoName
		return this.geoName;
	}
	
	public int getBearerInfo() { // Bearer Information
		return this.userBearer;
	}
	
	/**
	 * If false, we are dealing with measurements from others.
	 */
	public boolean isUserGenerated() {
		return this.userGenerated;
	}

	public long getRelatedId() {
		return this.relatedId;
	}
	
	/**
	 * Get submission measurement type
	 */	
	public int getMeasurementType() {
		return this.measurementType;
	}	
	
	public int getRank() {
		return this.rank;
	}	
	
	public int getLatency() {
		return this.latency;
	}
	
	public int getLatencyJitter() {
		return this.latencyJitter;
	}	
	
	public int getSignalValue() {
		return this.signalValue;
	}
	
	/**
	 * Goes through the ten-argument constructor. The copy keeps the speeds, time, operator,
	 * latency, signal and jitter, but rank becomes -1, geo name empty, bearer 0, measurement type
	 * -1 and id 0. new_id must not be null, since it is unboxed to long.
	 */
	public Measurement updateRelatedId(Long new_id) {
		return new Measurement(this.location, this.downloadSpeed, this.uploadSpeed, this.time, this.operatorName, this.userGenerated, new_id, this.latency, this.signalValue, this.latencyJitter);
	}	
	
	/**
	 * Copies every field except the rank. Like the other set methods below, the copy gets id 0
	 * because it uses a constructor without an id.
	 */
	public Measurement setOwnMeasurementRank(int newRank) {
		return new Measurement(this.location, this.downloadSpeed, this.uploadSpeed, this.time, this.operatorName, this.userGenerated, this.relatedId, newRank, this.latency, this.geoName, this.userBearer, this.measurementType, this.signalValue, this.latencyJitter);
	}	

	public Measurement setOwnGeoName(String geoName) {
		return new Measurement(this.location, this.downloadSpeed, this.uploadSpeed, this.time, this.operatorName, this.userGenerated, 
				this.relatedId, this.rank, this.latency, geoName, this.userBearer, this.measurementType, this.signalValue, this.latencyJitter);
	}	

	public Measurement setUserBearer(int bearerType) {
		return new Measurement(this.location, this.downloadSpeed, this.uploadSpeed, this.time, this.operatorName, this.userGenerated, 
				this.relatedId, this.rank, this.latency, this.geoName, bearerType, this.measurementType, this.signalValue, this.latencyJitter);
	}	
	
	public Measurement setMeasurementType(int measurementType) {
		return new Measurement(this.location, this.downloadSpeed, this.uploadSpeed, this.time, this.operatorName, this.userGenerated, 
				this.relatedId, this.rank, this.latency, this.geoName, this.userBearer, measurementType, this.signalValue, this.latencyJitter);
	}	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads these values in exactly this order and type; adding or moving a
		// field on one side alone shifts every later value. The id is written after relatedId, not
		// first.
		dest.writeParcelable(this.location, flags);
		dest.writeDouble(this.downloadSpeed);
		dest.writeDouble(this.uploadSpeed);
		dest.writeLong(this.time);
		dest.writeString(this.operatorName);
		// The boolean goes out as byte 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte) (this.userGenerated ? 1 : 0));
		dest.writeLong(this.relatedId);
		dest.writeLong(this.id);
		dest.writeInt(this.rank);
		dest.writeInt(this.latency);
		dest.writeString(this.geoName);
		dest.writeInt(this.userBearer);
		dest.writeInt(this.measurementType);
		dest.writeInt(this.signalValue);
		dest.writeInt(this.latencyJitter);
	}

	public static final Parcelable.Creator<Measurement> CREATOR = new Parcelable.Creator<Measurement>() {
		@Override
		public Measurement createFromParcel(Parcel in) {
			// Uses this class's loader so the nested LatLng can be rebuilt through its own
			// creator.
			LatLng location = in.readParcelable(Measurement.class.getClassLoader());
			double download = in.readDouble();
			double upload = in.readDouble();
			long time = in.readLong();
			String operator_name = in.readString();
			
			boolean userGenerated = in.readByte()==1;
			long relatedId = in.readLong();
			long id = in.readLong();
			int rank = in.readInt();
			int latency = in.readInt();
			String geoname = in.readString();
			int userBearer = in.readInt();
			int measurementType = in.readInt();
			int signalValue = in.readInt();
			int latencyJitter = in.readInt();
			
			// Uses the full constructor so the parcelled id survives, which the shorter
			// constructors would reset to 0.
			return new Measurement(id, location, download, upload, time, operator_name, userGenerated, relatedId, rank, latency, geoname, userBearer, measurementType, signalValue, latencyJitter);
		}

		@Override
		public Measurement[] newArray(int size) {
			return new Measurement[size];
		}
	};

	@Override
	public String toString() {
		// Locale.US fixes the decimal point in the two %.2f speed values, so 12.5 prints as 12.50
		// whatever the device locale.
		return String.format(Locale.US, "[id=%d, location=%s, downloadSpeed=%.2f, uploadSpeed=%.2f time=%d, "
				+ "operatorName=%s, userGenerated=%s, relatedId=%d, rank=%d, geoname=%s, userBearer=%d, measurementType=%d, latency=%d, signalValue=%d, latencyJitter=%d]",
				this.id, this.location, this.downloadSpeed, this.uploadSpeed, this.time,this.operatorName, this.userGenerated, this.relatedId, this.rank, 
				this.geoName, this.userBearer, this.measurementType, this.latency, this.signalValue, this.latencyJitter);
	}
}
