/*
 * Pointer for the user's own measurement. Besides the angle and position from Pointer, it keeps
 * both speeds and the signed ratio against the compared value, which MeterView reads for the
 * centre values, the faster or slower caption and the star count.
 */
package com.telmeria.android.ui.views;

class OwnPointer extends Pointer {

	private final int rank;
	private final Float download, upload;
	private final String bearerInfo, operatorName, geoName;
	private final float ratio;
	/**
	 * @param angle of the measurement
	 * @param radius of meter circle
	 */
	public OwnPointer(float angle, float radius, int rank, Float download, Float upload, String operatorName,
			String geoName, String bearerInfo, float ratio) {
		super(angle, radius);
		this.rank = rank;
		this.download = download;
		this.upload = upload;
		this.operatorName = operatorName;
		this.geoName = geoName;
		this.bearerInfo = bearerInfo; 
		this.ratio = ratio;
	}
	
	public Float getDownload() {
		return download;
	}
	
	public Float getUpload() {
		return upload;
	}

	public float getRatio() {
		return ratio;
	}
}
