package com.telmeria.android.model.backend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped, so extra statistics in the response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendDevice {

	/**
	 * Every speed getter divides by this decimal 1000 with no factor of 8, unlike BackendOperator.
	 * For example, AvgSpeed 12345 gives 12.345.
	 */
	public static final int	MEGA	= 1000;

	/**
	 * Keys are capitalised here but the three rank keys are not; the value strings must match the
	 * response exactly.
	 */
	@JsonProperty(required = true, value = "Platform")
	private final String platform					= null;
	
	/**
	 * OsVersion and BrandName are optional and stay null when absent, so callers must check before
	 * use.
	 */
	@JsonProperty(required = false, value = "OsVersion")
	private final String osVersion					= null;

	/**
	 * Platform, Manufacturer, Model and MeasurementsCount are marked required, while the rest may
	 * be missing.
	 */
	@JsonProperty(required = true, value = "Manufacturer")
	private final String manufacturer	= null;

	@JsonProperty(required = true, value = "Model")
	private final String model					= null;

	@JsonProperty(required = false, value = "BrandName")
	private final String brandName					= null;

	@JsonProperty(required = true, value = "MeasurementsCount")
	private final int measurementsCount;

	/**
	 * Only 3G and 4G counts exist, and nothing here ties their sum to MeasurementsCount.
	 */
	@JsonProperty(required = false, value = "MeasurementsCount3G")
	private final int measurementsCount3G;

	@JsonProperty(required = false, value = "MeasurementsCount4G")
	private final int measurementsCount4G;

	/**
	 * An absent speed key leaves 0, so the getter returns 0.0 rather than failing.
	 */
	@JsonProperty(required = false, value = "AvgSpeed")
	private final double downloadSpeedAvg;

	@JsonProperty(required = false, value = "MaxSpeed")
	private final double downloadSpeedMax;

	@JsonProperty(required = false, value = "AvgSpeedIn3G")
	private final double downloadSpeed3GAvg;

	@JsonProperty(required = false, value = "MaxSpeedIn3G")
	private final double downloadSpeed3GMax;

	@JsonProperty(required = false, value = "AvgSpeedIn4G")
	private final double downloadSpeed4GAvg;

	@JsonProperty(required = false, value = "MaxSpeedIn4G")
	private final double downloadSpeed4GMax;

	@JsonProperty(required = false, value = "AvgSpeedOut")
	private final double uploadSpeedAvg;

	@JsonProperty(required = false, value = "MaxSpeedOut")
	private final double uploadSpeedMax;

	@JsonProperty(required = false, value = "AvgSpeedOut3G")
	private final double uploadSpeed3GAvg;

	@JsonProperty(required = false, value = "MaxSpeedOut3G")
	private final double uploadSpeed3GMax;

	@JsonProperty(required = false, value = "AvgSpeedOut4G")
	private final double uploadSpeed4GAvg;

	@JsonProperty(required = false, value = "MaxSpeedOut4G")
	private final double uploadSpeed4GMax;

	/**
	 * Ranks stay 0 when their key is absent, so a rank of 0 cannot be told apart from a missing
	 * one.
	 */
	@JsonProperty(required = false, value = "rankMaxSpeed")
	private final int    rankMaxSpeed;

	@JsonProperty(required = false, value = "rankMaxSpeedOut")
	private final int    rankMaxSpeedOut;

	@JsonProperty(required = false, value = "rankMeasurementsCount")
	private final int    rankMeasurementsCount;

	/**
	 * Jackson only. The final numbers must be assigned here, and Jackson then overwrites those
	 * present in the response.
	 */
	private BackendDevice() {
		// for Jackson
		measurementsCount		= 0;
		measurementsCount3G		= 0;
		measurementsCount4G		= 0;
		downloadSpeedAvg		= 0;
		downloadSpeedMax		= 0;
		downloadSpeed3GAvg		= 0;
		downloadSpeed3GMax		= 0;
		downloadSpeed4GAvg		= 0;
		downloadSpeed4GMax		= 0;
		uploadSpeedAvg			= 0;
		uploadSpeedMax			= 0;
		uploadSpeed3GAvg		= 0;
		uploadSpeed3GMax		= 0;
		uploadSpeed4GAvg		= 0;
		uploadSpeed4GMax		= 0;
		rankMaxSpeed			= 0;
		rankMaxSpeedOut			= 0;
		rankMeasurementsCount	= 0;
	}


	/**
	 * Get device platform.
	 * 
	 * @return platform (full name).
	 */
	public String getPlatform() {
		// Stays null when Platform is missing, since the field starts null and Jackson writes only
		// keys it finds.
		return platform;
	}
	
	/**
	 * Get device OS version.
	 * 
	 * @return OS version.
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Get manufacturer of device.
	 * 
	 * @return manufacturer.
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Get model name of device.
	 * 
	 * @return model.
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Get brand name of device.
	 * 
	 * @return brand name.
	 */
	public String getBrandName() {
		return brandName;
	}

	/**
	 * Get amount of measurements done by this device type.
	 * 
	 * @return measurements amount.
	 */
	public int getMeasurementsCount() {
		return measurementsCount;
	}

	/**
	 * Get amount of measurements in 3G bearer done by this device type.
	 * 
	 * @return measurements amount.
	 */
	public int getMeasurementsCount3G() {
		return measurementsCount3G;
	}

	/**
	 * Get amount of measurements in 4G bearer done by this device type.
	 * 
	 * @return measurements amount.
	 */
	public int getMeasurementsCount4G() {
		return measurementsCount4G;
	}

	/**
	 * Get average download speed done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeedAvg() {
		return 1.0 * downloadSpeedAvg / MEGA;
	}

	/**
	 * Get maximum download speed done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeedMax() {
		return 1.0 * downloadSpeedMax / MEGA;
	}

	/**
	 * Get average download speed in 3G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeed3GAvg() {
		return 1.0 * downloadSpeed3GAvg / MEGA;
	}

	/**
	 * Get maximum download speed in 3G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeed3GMax() {
		return 1.0 * downloadSpeed3GMax / MEGA;
	}

	/**
	 * Get average download speed in 4G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeed4GAvg() {
		return 1.0 * downloadSpeed4GAvg / MEGA;
	}

	/**
	 * Get maximum download speed in 4G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getDownloadSpeed4GMax() {
		return 1.0 * downloadSpeed4GMax / MEGA;
	}

	/**
	 * Get average upload speed done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeedAvg() {
		return 1.0 * uploadSpeedAvg / MEGA;
	}

	/**
	 * Get maximum upload speed done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeedMax() {
		return 1.0 * uploadSpeedMax / MEGA;
	}

	/**
	 * Get average upload speed in 3G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeed3GAvg() {
		return 1.0 * uploadSpeed3GAvg / MEGA;
	}

	/**
	 * Get maximum upload speed in 3G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeed3GMax() {
		return 1.0 * uploadSpeed3GMax / MEGA;
	}

	/**
	 * Get average upload speed in 4G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeed4GAvg() {
		return 1.0 * uploadSpeed4GAvg / MEGA;
	}

	/**
	 * Get maximum upload speed in 4G done by this device type.
	 * 
	 * @return speed in Mbit/s.
	 */
	public double getUploadSpeed4GMax() {
		return 1.0 * uploadSpeed4GMax / MEGA;
	}

	/**
	 * Fetch position in list sorted by best speeds. 
	 * Position depends on Max speed value.
	 * 
	 * @return device position in list sorted by max speed.
	 */
	public int getRankMaxSpeed() {
		// Returned as sent; no sorting happens in this class.
		return rankMaxSpeed;
	}

	/**
	 * Fetch position in list sorted by best upload speeds. 
	 * Position depends on Max speed upload value.
	 * 
	 * @return device position in list sorted by max upload speed.
	 */
	public int getRankMaxSpeedOut() {
		return rankMaxSpeedOut;
	}

	/**
	 * Fetch position in list sorted by biggest measurement amounts. 
	 * 
	 * @return device position in list sorted by measurement amount.
	 */
	public int getRankMeasurementsCount() {
		return rankMeasurementsCount;
	}
}
