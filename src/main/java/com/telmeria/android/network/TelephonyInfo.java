/*
 * Reads device, battery, network and SIM details from Android system services and the default
 * locale, and turns raw network-type codes into names and generation labels. The context and
 * manager fields start unset and must be filled before the methods that use them run;
 * SharedTelephonyInfo does this during initialization. Signal strength is handed to a
 * SignalStrengthListener, which subscribes for one reading per request and waits for it. Operator
 * codes are split into the first three characters (country code) and the rest (network code),
 * either parsed to int or kept as text.
 */
package com.telmeria.android.network;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Locale;

/**
 * A helper class that gathers information about the status of the phone.
 */
public class TelephonyInfo {

	/**
	 * Package-private so SharedTelephonyInfo can fill them. They are null until then, and methods
	 * that dereference them throw NullPointerException.
	 */
	Context context;
	TelephonyManager telephonyManager;
	WifiManager wifiManager;
	ConnectivityManager connectivityManager;
	/**
	 * Built with this object so it can subscribe through telephonyManager. It reads that field
	 * only when a reading is requested, not at construction.
	 */
	private final SignalStrengthListener signalListener = new SignalStrengthListener(this);


	public float getBatteryLevel() {
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver registers nothing and only returns the last sticky battery broadcast.
		Intent batteryLevelIntent = context.registerReceiver(null, batteryLevelFilter);
		int level = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Returns a fraction, not a percent: level 45 with scale 100 gives 0.45. If both extras
		// are missing, the float division 0/0 gives NaN.
		return (float)level / (float)scale;
	}
	
	public int getNetworkType() {
		return this.telephonyManager.getNetworkType();
	}
	
	public String getNetworkTypeName() {
		return TelephonyInfo.toNetworkTypeName(this.telephonyManager.getNetworkType());
	}
	
	/**
	 * Codes not listed fall through to the same "UNKNOWN" as the explicit unknown case.
	 */
	public static String toNetworkTypeName(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "UNKNOWN";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "CDMA - 1xRTT";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "CDMA - EvDo rev. 0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "CDMA - EvDo rev. A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "CDMA - EvDo rev. B";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "UMTS";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "CDMA - eHRPD";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "iDEN";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		}
		return "UNKNOWN";
	}
	
	public String getNetworkGeneration() {
		return toNetworkGeneration(this.telephonyManager.getNetworkType());
	}
	
	/**
	 * Groups network types into generation labels. Unlisted codes give "Unknown" in mixed case,
	 * unlike the upper-case "UNKNOWN" from toNetworkTypeName.
	 */
	public static String toNetworkGeneration(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "Unknown";
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		}
		return "Unknown";
	}
	
	/**
	 * this method returns the carrier that provides service to this phone
	 * (and does not consider the sim itself)
	 */
	public String getNetworkOperatorName() {
		return this.telephonyManager.getNetworkOperatorName();
	}
	
	public double getSignalStrength() {
		// Blocks the caller for up to 60 seconds waiting for one reading, and returns 0.0 on
		// timeout or interrupt. The value is the GSM strength on GSM and the CDMA dBm otherwise,
		// so its scale depends on the network.
		return this.signalListener.awaitSignalStrength();
	}
	
	public String getCountryIso3()
	{
		//- Get country ISO code from this phone's locale. If that doesn't succeed, 
		//- try the SIM card country and then the network country
		String countryIso3Code;
		// getISO3Country returns an empty string when the locale has no country, which triggers
		// the fallbacks below. It throws MissingResourceException when a country has no
		// three-letter form.
		countryIso3Code = Locale.getDefault().getISO3Country();
		if ( countryIso3Code.length()==0 )
			countryIso3Code = ( new Locale(Locale.getDefault().getLanguage(), this.telephonyManager.getSimCountryIso()) ).getISO3Country();
		if ( countryIso3Code.length()==0 )
			countryIso3Code = ( new Locale(Locale.getDefault().getLanguage(), this.telephonyManager.getNetworkCountryIso()) ).getISO3Country();
		return countryIso3Code;
	}

	public String getLanguageIso3()
	{
		return Locale.getDefault().getISO3Language();
	}

	public String getCountry2()
	{
		return Locale.getDefault().getCountry();
	}

	public String getCountryIso3Normalized()
	{
		String textValue = getCountryIso3();
		
		// Check Locale to see if we are in Australia or Estonia
		String country = getCountry2();
		// Replaces the result with AUS or EST whenever the locale country is AU or EE, whatever
		// the lookups above returned.
		if (country != null) {
			if (country.equals("AU")) {
				textValue = "AUS";
			}
	
			if (country.equals("EE")) {
				textValue = "EST";
			}
		}
		return textValue;
	}	
	
	public String getWifiMacAddress() {
		WifiInfo info = this.wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	// GSM: IMEI, CDMA: MEID/ESN
	public String getDeviceId() {
		return this.telephonyManager.getDeviceId();
	}
	
	public String getSubscriberId() {
		return this.telephonyManager.getSubscriberId();
	}
		
	public String getNetworkOperatorCode() {
		return this.telephonyManager.getNetworkOperator();
	}
	
	/**
	 * Tries to return an integer with the MobileCountryCode (or 0 if not available)
	 */
	public int getMobileCountryCode() {
		String mcc = this.telephonyManager.getNetworkOperator();
		int mobile_country_code = 0;
		// Parses the first three characters, so "310260" gives 310. A code of three characters or
		// fewer gives 0, and non-digits throw NumberFormatException.
		if (mcc != null && mcc.length() > 3)
			mobile_country_code = Integer.parseInt(mcc.substring(0,3)); 
		
		return mobile_country_code;
	}
	
	public String getMobileCountryCodeString() {
		String mcc = this.telephonyManager.getNetworkOperator();
		// "310260" gives "310"; a missing code or one of three characters or fewer gives null.
		if (mcc != null && mcc.length() > 3)
			mcc = mcc.substring(0,3);
		else
			mcc = null;
		
		return mcc;
	}
	
	/**
	 * Tries to return an integer with the MobileNetworkCode (or 0 if not available)
	 */	
	public int getMobileNetworkCode() {
		String networkOperator = this.telephonyManager.getNetworkOperator();
		
		int mobile_network_code = 0;
		if (networkOperator != null && networkOperator.length() > 3)
			mobile_network_code = Integer.parseInt(networkOperator.substring(3));
		return mobile_network_code;
	}
	
	public String getMobileNetworkCodeString() {
		String mnc = this.telephonyManager.getNetworkOperator();
		
		// Keeps the digits as text, so "23401" gives "01". A missing or short code gives null.
		if (mnc != null && mnc.length() > 3)
			mnc = mnc.substring(3);
		else
			mnc = null;
		return mnc;
	}
	
	/**
	 * Makes the same call as getNetworkOperatorName, so both return the same carrier name.
	 */
	public String getNetworkOperatorDisplayName() {
		return this.telephonyManager.getNetworkOperatorName();
	}
	
	public int getLocationAreaCode() {
		// Only GSM phones are cast to GsmCellLocation here. Other phone types and a missing cell
		// location give 0.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
			if (cellLocation != null) {
				return cellLocation.getLac();
			}
		}
		return 0;
	}	
	
	public int getCellId() {
		// Same GSM-only rule and 0 fallback as getLocationAreaCode.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
			if (cellLocation != null) {
				return cellLocation.getCid();
			}
		}
		return 0;
	}
	
	public int getSimMobileCountryCode() {
		String simOperator = this.telephonyManager.getSimOperator();
		int result = 0;
		// Splits the SIM operator code the same way as the network code: "310260" gives 310 here
		// and 260 below. Codes of three characters or fewer give 0.
		if (simOperator != null && simOperator.length() > 3)
			result = Integer.parseInt(simOperator.substring(0,3));
		return result;			
	}
	
	public int getSimMobileNetworkCode() {
		String simOperator = this.telephonyManager.getSimOperator();
		int result = 0;
		if (simOperator != null && simOperator.length() > 3)
			result = Integer.parseInt(simOperator.substring(3));
		return result;			
	}	
	
	public String getSimOperatorName() {
		return this.telephonyManager.getSimOperatorName();
	}

	public boolean isNetworkConnected() {
		NetworkInfo activeNetwork = this.connectivityManager
	            .getActiveNetworkInfo();
		// No active network counts as not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	 public String getSimCountryIso3(){
		 // Returns an empty string when the SIM reports no country.
		 return (new Locale(Locale.getDefault().getLanguage(), this.telephonyManager.getSimCountryIso())).getISO3Country();
	 }
	 
	 public String getNetworkCountryIso3(){
		 return (new Locale(Locale.getDefault().getLanguage(), this.telephonyManager.getNetworkCountryIso())).getISO3Country();
	 }
	
	 public String getCountryIso3Resolved(){
		 String codeResolved = null;
		 codeResolved = getNetworkCountryIso3();
		 // Accepts a result only when it has exactly three letters, trying the network country,
		 // then the SIM country. The locale country is returned as the last resort, whatever its
		 // length.
		 if (codeResolved.length()!=3) {
		     codeResolved = getSimCountryIso3();
		     if (codeResolved.length()!=3) {
		    	 codeResolved = Locale.getDefault().getISO3Country();
		     }
		 }
		 return codeResolved;
	 }	
	
	public static boolean isSameOperator (String operator, String otherOperator) {		
		// Both arguments must be non-null. Equal strings match, and different strings of equal
		// length never match. Strings of different lengths, both longer than three, match when
		// their first three characters and their remainders parse to the same numbers. For
		// example, "23401" and "234001" match, giving 234 and 1 on both sides.
		if (operator.equals(otherOperator) ) 
			return true;
		else if (operator.length() == otherOperator.length())
			return false;
		else if (operator.length() > 3 && otherOperator.length() > 3) {
			return ((Integer.parseInt(operator.substring(0, 3)) == Integer.parseInt(otherOperator.substring(0, 3)) &&
				(Integer.parseInt(operator.substring(3)) == Integer.parseInt(otherOperator.substring(3)))));
		} else 
			return false;
			
	}
}
