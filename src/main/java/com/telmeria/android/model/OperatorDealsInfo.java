/*
 * Holds one operator entry of a brand, with a name and a mccmnc code, both required.
 * OperatorDeals.isMyOperator compares the device's operator code against these codes.
 */
package com.telmeria.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorDealsInfo {
	
	private String m_name;
	private String m_mccmnc;

	public static String JSON_OPERATOR_NAME = "name";
	public static String JSON_OPERATOR_MCCMNC = "mccmnc";

	public OperatorDealsInfo(JSONObject data) throws JSONException {
		m_name = data.getString(JSON_OPERATOR_NAME);
		m_mccmnc = data.getString(JSON_OPERATOR_MCCMNC);
	}	

	public String getName() {
		return m_name;
	}

	public String getMccmnc() {
		return m_mccmnc;
	}
}
