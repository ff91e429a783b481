/*
 * Holds a fixed position with an accuracy and a source label, serialized to JSON through Jackson
 * and passed between Android components as a Parcelable.
 */
package com.telmeria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(
		creatorVisibility = JsonAutoDetect.Visibility.NONE,
		fieldVisibility = JsonAutoDetect.Visibility.NONE,
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE,
		setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LatLng implements Parcelable {

	@JsonProperty("lat")
	private final double latitude;
	@JsonProperty("lon")
	private final double longitude;
	
	@JsonProperty
	private final double accuracy;
	
	@JsonProperty
	private final String source;
	
	public double getLatitude() {
		return this.latitude;
	}
	public double getLongitude() {
		return this.longitude;
	}

	public LatLng (double latitude, double longitude, double accuracy, String source) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.source =source;
	}
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel layout is positional: createFromParcel reads these four values back in this same
	 * order. Reordering one side alone would swap values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.accuracy);
		dest.writeString(this.source);
	}
	 
	/**
	 * Rebuilds an instance by reading the values in writing order and passing them to the public
	 * constructor.
	 */
	public static final Parcelable.Creator<LatLng> CREATOR
        = new Parcelable.Creator<LatLng>() {
		public LatLng createFromParcel(Parcel in) {
			double latitude = in.readDouble();
			double longitude = in.readDouble();
			double accuracy = in.readDouble();
			String location_source = in.readString();
			
			return new LatLng(latitude, longitude, accuracy, location_source);
		}
	
		public LatLng[] newArray(int size) {
				return new LatLng[size];
		}
    };    
}
