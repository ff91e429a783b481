/*
 * Parses a brand's deals description from JSON into its operator entries, a virtual flag, a home
 * URL, optional logo and coverage URLs, and a list of promos. getPromo chooses a promo for the
 * device: TARGET_UPGRADE when the device's operator code matches one of the brand's operators,
 * otherwise TARGET_DEFAULT, with fallbacks so it never returns null. showDialog feeds that choice
 * into one of three dialog fragments, picked by the promo's type. The static optional-field
 * helpers are shared with OperatorDealsPromo.
 */
package com.telmeria.android.model;

import android.support.v4.app.FragmentManager;

import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.ui.fragments.OperatorCustomDealsDialogFragment;
import com.telmeria.android.ui.fragments.OperatorVanillaDealsDialogFragment;
import com.telmeria.android.ui.fragments.OperatorWebDealDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorDeals {

	private String m_brand;
	List<OperatorDealsInfo> m_operators;
	private boolean m_isVirtual;
	private String m_homeurl;
	private String m_logo;
	private String m_coverageurl;
	
	List<OperatorDealsPromo> m_promos;

	public static String JSON_BRAND = "brand";
	public static String JSON_OPERATORS = "operators";
	public static String JSON_ISVIRTUAL = "isvirtual";
	public static String JSON_HOMEURL = "homeurl";
	public static String JSON_LOGO = "logo";
	public static String JSON_COVERAGEURL = "coverageurl";
	
	public static String JSON_PROMODATA = "promodata";

	/**
	 * brand, operators, isvirtual and homeurl are required, and a missing one throws JSONException
	 * out of the constructor. Bad entries inside the arrays are only dropped.
	 */
	public OperatorDeals(JSONObject data) throws JSONException {
		m_operators = new ArrayList<OperatorDealsInfo>();
		m_logo = null;
		m_coverageurl = null;
		m_promos = new ArrayList<OperatorDealsPromo>();;
		
		// Operator info
		m_brand = data.getString(JSON_BRAND);
		JSONArray ops = data.getJSONArray(JSON_OPERATORS);
		for (int i = 0; i < ops.length(); ++i) {
			// Each entry gets its own try, so an operator object lacking name or mccmnc is skipped
			// instead of failing the whole brand.
			try {
				m_operators.add(new OperatorDealsInfo(ops.getJSONObject(i)));
			} catch (JSONException e) {}
		}
		m_isVirtual = data.getBoolean(JSON_ISVIRTUAL);
		m_homeurl = data.getString(JSON_HOMEURL);
		m_logo = getOptionalStringData(data, JSON_LOGO);
		m_coverageurl = getOptionalStringData(data, JSON_COVERAGEURL); 
		
		// PROMO Data
		try {
			JSONArray promos = data.getJSONArray(JSON_PROMODATA);
			if (promos != null) {
				for (int i = 0; i < promos.length(); ++i) {
					try {
						m_promos.add(new OperatorDealsPromo(promos.getJSONObject(i)));
					} catch (JSONException e) {}
				}
			}
		} catch (JSONException e) {}
	}	

	public String getBrand() {
		return m_brand;
	}

	public List<OperatorDealsInfo> getOperators() {
		return m_operators;
	}
	
	/**
	 * Scans the operators in list order and stops at the first match. TelephonyInfo.isSameOperator
	 * decides whether two codes are equal. An empty operator list gives false.
	 */
	public boolean isMyOperator(String mccmnc) {
		boolean myOperator = false;
		for (OperatorDealsInfo operator : m_operators) {
			if (TelephonyInfo.isSameOperator(operator.getMccmnc(), mccmnc)) {
				myOperator = true;
				break;
			}
		}
		return myOperator;
	}

	public boolean isVirtual() {
		return m_isVirtual;
	}

	public String getHomeUrl() {
		return m_homeurl;
	}
	
	public String getLogoUrl() {
		return m_logo;
	}		

	public String getCoverageUrl() {
		return m_coverageurl;
	}	
	
	public List<OperatorDealsPromo> getAllPromos() {
		return m_promos;
	}
	
	public OperatorDealsPromo getPromo(String mymccmnc) {
		// Maps device membership to a target. A subscriber of one of this brand's operators gets
		// the upgrade promo, and anyone else gets the default one.
		return isMyOperator(mymccmnc) ? getPromo(OperatorDealsPromo.TARGET_UPGRADE) : getPromo(OperatorDealsPromo.TARGET_DEFAULT);
	}
	
	/**
	 * Example with promos [target 0, target 1]: a request for 1 remembers the target-0 entry as
	 * the fallback, continues, then matches and returns the target-1 entry. Given only [target 0],
	 * the same request returns that entry. Entries with TARGET_DEFAULT never match in the second
	 * branch, so when none matches, the last default-target entry seen is used. With no default
	 * entry, a blank promo is built.
	 */
	public OperatorDealsPromo getPromo(int target) {
		OperatorDealsPromo promo = null;
		// The constructor always creates m_promos, so in practice this branch means no promo
		// parsed successfully.
		if (m_promos == null || m_promos.size() == 0) {
			// Not found, return an "empty" one
			promo = new OperatorDealsPromo(m_brand);
		} else {
			OperatorDealsPromo defaultTarget = null;
			for (OperatorDealsPromo promoTarget : m_promos) {
				if (promoTarget.getTarget() == OperatorDealsPromo.TARGET_DEFAULT) {
					defaultTarget = promoTarget;
					continue;
				} else if (promoTarget.getTarget() == target) {
					promo = promoTarget;
					break;
				}
			}
			if (promo == null) {				
				if (defaultTarget == null) {
					promo = new OperatorDealsPromo(m_brand);
				} else {
					promo = defaultTarget;
				}
			}
		}
		return promo;
	}	
	
	// Helpers

	public static String getOptionalStringData(JSONObject data, String tag) {
		String optional = null;
		try {
			optional = data.getString(tag);
		} catch (JSONException e) {
			optional = null;
		}
		return optional;
	}	

	/**
	 * Same pattern as getOptionalStringData, with false as the fallback.
	 */
	public static boolean getOptionalBooleanData(JSONObject data, String tag) {
		boolean optional = false;
		try {
			optional = data.getBoolean(tag);
		} catch (JSONException e) {
			optional = false;
		}
		return optional;
	}

	/**
	 * Same pattern as getOptionalStringData, with 0 as the fallback.
	 */
	public static int getOptionalIntegerData(JSONObject data, String tag) {
		int optional = 0;
		try {
			optional = data.getInt(tag);
		} catch (JSONException e) {
			optional = 0;
		}
		return optional;
	}	

	/**
	 * TYPE_HTML opens the web dialog and TYPE_CUSTOM opens the custom dialog. Any other type,
	 * including TYPE_VANILLA and unknown values, opens the vanilla dialog. All three use the tag
	 * "OpDealsDialog".
	 */
	public void showDialog(FragmentManager fragmentManager, long measurementId, Measurement measurement, TelephonyInfo telephonyInfo) {
		OperatorDealsPromo promo = getPromo(telephonyInfo.getNetworkOperatorCode());
		if (promo.getType() == OperatorDealsPromo.TYPE_HTML) {
			OperatorWebDealDialogFragment opDialog = OperatorWebDealDialogFragment.newInstance(this, promo, measurementId, measurement, telephonyInfo);
			opDialog.show(fragmentManager, "OpDealsDialog");
		} else if (promo.getType() == OperatorDealsPromo.TYPE_CUSTOM) {
			OperatorCustomDealsDialogFragment opDialog = OperatorCustomDealsDialogFragment .newInstance(this, promo, measurementId, measurement, telephonyInfo);
			opDialog.show(fragmentManager, "OpDealsDialog");
		} else {
			OperatorVanillaDealsDialogFragment opDialog = OperatorVanillaDealsDialogFragment.newInstance(this, promo, measurementId, measurement, telephonyInfo);
			opDialog.show(fragmentManager, "OpDealsDialog");
		}		
	}

}
