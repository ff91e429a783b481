/*
 * Reports the phone's radio state to the event dispatcher: serving cell identity, operator codes
 * and signal strength. start registers a listener whose callbacks send signal changes to
 * reportSignalStrenghtInformation and every cell-location, data-connection or cell-info change to
 * reportNetworkInformation; it then reports network and operator once straight away. stop
 * unregisters the listener. Both report methods prefer the registered CellInfo on API 18 and
 * later, and fall back to the older TelephonyManager and SignalStrength getters. LTE values the
 * public API does not give are read from hidden fields by reflection.
 */
package org.pelnevel.measurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.List;

@SuppressLint("NewApi")
class TelephonyTask extends Task {
	private static final String TAG = TelephonyTask.class.getSimpleName();
	/**
	 * Created in start and needed again by stop to unregister, so stop assumes start has already
	 * run.
	 */
	private MyPhoneStateListener phoneStateListener;
	private TelephonyManager telephony;	
	public TelephonyTask(Context context, MeasurementConfiguration config, EventDispatcher eventDispatcher) {
		super(context, config, eventDispatcher);
		this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void start() {
		// cell location, data connection state and signal strengths
		int listenFlags = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		
		// LISTEN_CELL_INFO exists only from API 18, so older devices get only location,
		// data-connection and signal callbacks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			listenFlags |= PhoneStateListener.LISTEN_CELL_INFO;
		}
		
		phoneStateListener = new MyPhoneStateListener(this);
		telephony.listen(phoneStateListener, listenFlags);
		
		Log.i(TAG, "TelephonyScanner startScan()");
		
		// Reports once now, so consumers get an initial network and operator event without waiting
		// for a change callback.
		reportNetworkInformation();
		reportOperator();
	}

	/**
	 * Sends the SIM and network operator codes split into the first three digits (mobile country
	 * code) and the rest (network code), so "26201" becomes "262" and "01". It also sends a Base64
	 * SHA-256 digest of the subscriber ID; only the digest leaves this method. Any exception, such
	 * as a null subscriber ID or an operator string shorter than three characters, drops the
	 * report silently.
	 */
	public void reportOperator() {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			String digest = Base64.encodeToString(md.digest(telephony.getSubscriberId().getBytes()), Base64.DEFAULT);
			eventDispatcher.notifyOperator(telephony.getSimOperator().substring(0, 3), telephony.getSimOperator().substring(3), digest, telephony.getNetworkOperator().substring(0, 3), telephony.getNetworkOperator().substring(3));
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void stop() {
		Log.i(TAG, "hibernate");
		// LISTEN_NONE removes every callback for this listener, so no further reports are
		// triggered by it.
		telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);		
	}

	/**
	 * Returns the first entry marked registered, which is the serving cell. If several entries are
	 * registered, the earlier one in the list wins. Returns null when the list is null or empty,
	 * or when no cell is registered.
	 */
	private CellInfo getCurrentCellInfo() {
		List<CellInfo> all_info = telephony.getAllCellInfo();
		if(all_info != null) {
			for(CellInfo info : all_info) {
				if(info.isRegistered()) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Reads LTE values from hidden SignalStrength fields by reflection. Returns null if any field
	 * or method is missing or inaccessible, or if the values show that LTE is not in use.
	 */
	private LteReflectedInfo getLteInfo(SignalStrength signal_strength) {
		LteReflectedInfo result = null;
		try {
			Field fld_mLteSignalStrength = signal_strength.getClass().getDeclaredField("mLteSignalStrength");
			Field fld_mLteRsrp = signal_strength.getClass().getDeclaredField("mLteRsrp");
			Field fld_mLteRsrq = signal_strength.getClass().getDeclaredField("mLteRsrq");
			Field fld_mLteCqi = signal_strength.getClass().getDeclaredField("mLteCqi");
			Field fld_mLteRssnr = signal_strength.getClass().getDeclaredField("mLteRssnr");
			
			fld_mLteSignalStrength.setAccessible(true);
			fld_mLteRsrp.setAccessible(true);
			fld_mLteRsrq.setAccessible(true);
			fld_mLteCqi.setAccessible(true);
			fld_mLteRssnr.setAccessible(true);

			Integer asu = fld_mLteSignalStrength.getInt(signal_strength);
			Integer rsrp = fld_mLteRsrp.getInt(signal_strength);
			Integer rsrq = fld_mLteRsrq.getInt(signal_strength);
			Integer cqi = fld_mLteCqi.getInt(signal_strength);
			Integer rssnr = fld_mLteRssnr.getInt(signal_strength);

			// Three sentinel patterns mean there is no LTE measurement: all four values -1, all
			// four Integer.MAX_VALUE, or an ASU of 99. rssnr takes no part in these checks.
			if(asu == -1 && rsrp == -1 && rsrq == -1 && cqi == -1) {
				Log.d(TAG, "LTE not in use, case -1");
			}
			else if(asu == Integer.MAX_VALUE && rsrp == Integer.MAX_VALUE && rsrq == Integer.MAX_VALUE && cqi == Integer.MAX_VALUE) {
				Log.d(TAG, "LTE not in use, case INT_MAX");
			}
			else if(asu == 99) {
				Log.d(TAG, "LTE not in use, case 99");
			}
			else {
				// The stored ASU comes from the hidden getLteAsuLevel method, not from the raw
				// field, and it is accepted only within 0..97.
				Method getLteAsuLevelMethod = signal_strength.getClass().getDeclaredMethod("getLteAsuLevel", (Class[]) null);
				getLteAsuLevelMethod.setAccessible(true);
				Integer asu_level = (Integer) getLteAsuLevelMethod.invoke(signal_strength, (Object[]) null);
				if(asu_level >= 0 && asu_level <= 97) {
					result = new LteReflectedInfo(asu_level, rsrp, rsrq, cqi, rssnr);
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException");
		} catch (NoSuchMethodException e) {
			Log.w(TAG, "NoSucMethodException");
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "IllegalArgumentException");
		} catch (IllegalAccessException e) {
			Log.w(TAG, "IllegalAccessException");
		} catch (InvocationTargetException e) {
			Log.w(TAG, "InvocationTargetException");
		} catch (NoSuchFieldException e) {
			Log.w(TAG, "NoSuchFieldException");
		}
		return result;
	}

	/**
	 * Gives the same result as the SignalStrength overload, but from a CellSignalStrengthLte. The
	 * ASU comes from the public getAsuLevel and is checked first, so reflection on rsrp, rsrq, cqi
	 * and rssnr runs only for an ASU in 0..97. No method is looked up reflectively, so
	 * NoSuchMethodException cannot arise here.
	 */
	private LteReflectedInfo getLteInfo(CellSignalStrengthLte cell_signal_strength) {
		LteReflectedInfo result = null;
		try {
			int asu = cell_signal_strength.getAsuLevel();
			if(asu >= 0 && asu <= 97) {
				Field fld_mRsrp = cell_signal_strength.getClass().getDeclaredField("mRsrp");
				Field fld_mRsrq = cell_signal_strength.getClass().getDeclaredField("mRsrq");
				Field fld_mCqi = cell_signal_strength.getClass().getDeclaredField("mCqi");
				Field fld_mRssnr = cell_signal_strength.getClass().getDeclaredField("mRssnr");
	
				fld_mRsrp.setAccessible(true);
				fld_mRsrq.setAccessible(true);
				fld_mCqi.setAccessible(true);
				fld_mRssnr.setAccessible(true);
	
				Integer rsrp = fld_mRsrp.getInt(cell_signal_strength);
				Integer rsrq = fld_mRsrq.getInt(cell_signal_strength);
				Integer cqi = fld_mCqi.getInt(cell_signal_strength);
				Integer rssnr = fld_mRssnr.getInt(cell_signal_strength);
				result = new LteReflectedInfo(asu, rsrp, rsrq, cqi, rssnr);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException");
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "IllegalArgumentException");
		} catch (IllegalAccessException e) {
			Log.w(TAG, "IllegalAccessException");
		} catch (NoSuchFieldException e) {
			Log.w(TAG, "NoSuchFieldException");
		}
		return result;
	}

	/**
	 * Derives a cell id and an area code and reports them with the network type as a "cell"
	 * change. For LTE, the cell id is the CI and the area code is the TAC; GSM and WCDMA use CID
	 * and LAC. CDMA, or no registered cell, leaves both values null and drops to the legacy path.
	 */
	final void reportNetworkInformation() {
		String cell_id = null;
		String location_area_code = null;
		int networkType = telephony.getNetworkType();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			CellInfo cell = getCurrentCellInfo();
			if(cell != null)
			{
				if (cell instanceof CellInfoLte) {

					CellIdentityLte cellIdLTE = ((CellInfoLte)cell).getCellIdentity();
					cell_id = "" + cellIdLTE.getCi();

					location_area_code = "" + cellIdLTE.getTac();

				} else if (cell instanceof CellInfoGsm){

					CellIdentityGsm cellIdGSM = ((CellInfoGsm)cell).getCellIdentity();
					cell_id = "" + cellIdGSM.getCid();

					location_area_code = "" + cellIdGSM.getLac();

				} else if (cell instanceof CellInfoWcdma){

				    CellIdentityWcdma cellIdWCMDA = ((CellInfoWcdma)cell).getCellIdentity();
				    cell_id = "" + cellIdWCMDA.getCid();

					location_area_code = "" + cellIdWCMDA.getLac();

				}
				else if (cell instanceof CellInfoCdma){
				    // CellIdentity for CDMA is not covered
				}
			}
		}
		if(cell_id != null && location_area_code != null)
		{
			eventDispatcher.notifyNetworkChange("cell", networkType, "" + cell_id, "" + location_area_code);
		}
		else
		{
			// Legacy path: getCellLocation must return a GsmCellLocation. A CdmaCellLocation fails
			// the cast and a null result fails at getCid. Both failures are caught and only
			// logged, so no event is sent.
			try {
				GsmCellLocation location = (GsmCellLocation) telephony.getCellLocation();
				Log.d(TAG, "networkType: " + telephony.getNetworkType() + " cell id: " + location.getCid() + " location area code: " + location.getLac());
				eventDispatcher.notifyNetworkChange("cell", telephony.getNetworkType(), ""+location.getCid(), ""+location.getLac());
			} catch (Exception e) {
				Log.d(TAG, "getNetworkInformation failed", e);
			}
		}
	}

	/**
	 * Turns a signal-strength callback into a percentage plus a technology-specific event, or into
	 * a "client error" event for an out-of-range reading. Each CellInfo branch returns after it
	 * dispatches. LTE without reflected values, and CDMA, fall through to the legacy checks below.
	 */
	final void reportSignalStrenghtInformation(SignalStrength signal_strength)
	{
		double percent_base;
		int rssi_percent;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			CellInfo cell = getCurrentCellInfo();
			if (cell != null) {

				if (cell instanceof CellInfoGsm){
					
					CellSignalStrengthGsm signal = ((CellInfoGsm)cell).getCellSignalStrength();
					int asu = signal.getAsuLevel();
					int dbm = signal.getDbm();
					int bitErrorRate = signal_strength.getGsmBitErrorRate();
					Log.d(TAG, "CellSignalStrengthGsm: " +
									"asu " + asu +
									", dbm " + dbm +
									", ber " + bitErrorRate);
					
					// The GSM percentage and the reported raw strength come from the
					// SignalStrength argument, not from the CellInfo's ASU. Values above 31, such
					// as the 99 Android uses for unknown, count as an error. For example, 15 gives
					// (int)(15 * 100/31) = 48 percent.
					if(signal_strength.getGsmSignalStrength() > 31)
					{
						eventDispatcher.notifySignalStrengthError("client error");
						return;
					}
					percent_base = 100.0 / 31.0;
					rssi_percent = (int) (signal_strength.getGsmSignalStrength() * percent_base);
					eventDispatcher.notifySignalStrengthChange(rssi_percent);
					
					eventDispatcher.notifyGsmSignalStrengthChange(
							signal_strength.getGsmSignalStrength(), signal_strength.getGsmBitErrorRate(), 
							dbm);
					
					return;
				}
				else if (cell instanceof CellInfoWcdma){
					
					CellSignalStrengthWcdma signal = ((CellInfoWcdma)cell).getCellSignalStrength();
					int asu = signal.getAsuLevel();
					int dbm = signal.getDbm();
					Log.d(TAG, "CellSignalStrengthWcdma: asu " + asu + " vs " + signal_strength.getGsmSignalStrength());
					
					// For WCDMA, the CellInfo ASU is used directly on the same 0..31 scale, so an
					// ASU of 20 gives (int)(20 * 3.2258) = 64 percent.
					if(asu > 31)
					{
						eventDispatcher.notifySignalStrengthError("client error");
						return;
					}
					percent_base = 100.0 / 31.0;
					rssi_percent = (int) (asu * percent_base);
					eventDispatcher.notifySignalStrengthChange(rssi_percent);
					
					eventDispatcher.notifyWcdmaSignalStrengthChange(asu, dbm);
					
					return;
				}
				else if (cell instanceof CellInfoLte){
					
					CellSignalStrengthLte signal = ((CellInfoLte)cell).getCellSignalStrength();
					int asu = signal.getAsuLevel();
					int dbm = signal.getDbm();
					int timingAdvance = signal.getTimingAdvance();

					// Tries the CellSignalStrengthLte fields first and falls back to the hidden
					// SignalStrength fields. If both give null, this branch does not return and
					// the legacy path runs.
					LteReflectedInfo reflected_info = getLteInfo(signal);
					if(reflected_info == null)
					{
						reflected_info = getLteInfo(signal_strength);
					}
						
					if(reflected_info != null)
					{
						Log.d(TAG, "CellSignalStrengthLte: " +
										"asu " + asu +
										", dbm " + dbm +
										", timingAdvance " + timingAdvance +
										" \nLteReflectedInfo: asu " + reflected_info.asu +
										", rsrp " + reflected_info.rsrp +
										", rsrq " + reflected_info.rsrq +
										", cqi " + reflected_info.cqi +
										", rssnr " + reflected_info.rssnr
										);
						
						// LTE ASU spans 0..97, so an ASU of 50 gives (int)(50 / 97.0 * 100) = 51
						// percent.
						rssi_percent = (int) (reflected_info.asu / 97.0 * 100.0);
						eventDispatcher.notifySignalStrengthChange(rssi_percent);
						
						eventDispatcher.notifyLteSignalStrengthChange(
								reflected_info.asu, reflected_info.rsrp, reflected_info.rsrq, 
								reflected_info.cqi, reflected_info.rssnr);
						return;
					}
				}
				else if (cell instanceof CellInfoCdma){
				    // Do nothing, CDMA is not handled
				}
			}
		}
		
		// Legacy path: LTE is reported only when the network type says LTE and reflection
		// succeeded. Otherwise the GSM rules apply, whatever the network type.
		LteReflectedInfo reflected_info = getLteInfo(signal_strength);
		if(telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE && reflected_info != null)
		{
			rssi_percent = (int) (reflected_info.asu / 97.0 * 100.0);
			eventDispatcher.notifySignalStrengthChange(rssi_percent);
			
			eventDispatcher.notifyLteSignalStrengthChange(
					reflected_info.asu, reflected_info.rsrp, reflected_info.rsrq, 
					reflected_info.cqi, reflected_info.rssnr);

		} else if (signal_strength.getGsmSignalStrength() > 31) {
			eventDispatcher.notifySignalStrengthError("client error");
		} else {
			percent_base = 100.0 / 31.0;
			rssi_percent = (int) (signal_strength.getGsmSignalStrength() * percent_base);
			Log.d(TAG, signal_strength.getGsmSignalStrength() + " ASU");
			int asu = signal_strength.getGsmSignalStrength();
			eventDispatcher.notifySignalStrengthChange(rssi_percent);
			// dBm is derived as 2*asu-113, so an ASU of 15 gives -83 dBm and an ASU of 0 gives
			// -113 dBm.
			eventDispatcher.notifyGsmSignalStrengthChange(asu, signal_strength.getGsmBitErrorRate(), 2*asu-113);
		}
	}

	/**
	 * Holds one LTE reading. asu is within 0..97 whenever a getLteInfo overload builds one.
	 */
	static class LteReflectedInfo {
		int asu;
		int rsrp;
		int rsrq;
		int cqi;
		int rssnr;
		LteReflectedInfo(int asu, int rsrp, int rsrq, int cqi, int rssnr) {
			this.asu = asu;
			this.rsrp = rsrp;
			this.rsrq = rsrq;
			this.cqi = cqi;
			this.rssnr = rssnr;
		}
	}

	/**
	 * A static nested class that keeps an explicit reference to its task. Signal callbacks go to
	 * reportSignalStrenghtInformation. Cell-location, data-connection and cell-info callbacks all
	 * re-run reportNetworkInformation, so one radio change can produce several network events.
	 */
	static class MyPhoneStateListener extends PhoneStateListener {
		final TelephonyTask outer;

		MyPhoneStateListener(TelephonyTask outer) {
			this.outer = outer;
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			outer.reportSignalStrenghtInformation(signalStrength);
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			outer.reportNetworkInformation();
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			super.onDataConnectionStateChanged(state, networkType);
			outer.reportNetworkInformation();
		}

		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			super.onCellInfoChanged(cellInfo);
			outer.reportNetworkInformation();
		}
	}
}
