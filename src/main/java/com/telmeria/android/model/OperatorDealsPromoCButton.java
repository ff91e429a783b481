/*
 * Holds one custom promo button's label text and URL, both required keys. OperatorDealsPromo
 * builds these from its cbuttons array and skips any that fail.
 */
package com.telmeria.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorDealsPromoCButton {
	
	private String m_text;
	private String m_url;

	public static String JSON_CBUTTON_TEXT = "text";
	public static String JSON_CBUTTON_URL = "url";

	public OperatorDealsPromoCButton(JSONObject data) throws JSONException {
		m_text = data.getString(JSON_CBUTTON_TEXT);
		m_url = data.getString(JSON_CBUTTON_URL);
	}
	
	public String getText() {
		return m_text;
	}

	public String getUrl() {
		return m_url;
	}
	
}
