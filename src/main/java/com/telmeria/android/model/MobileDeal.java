/*
 * Wraps a JSON object that describes a deal. The required deal text and webkit flag are read once
 * at construction. The optional web, text, image and link entries are looked up in the stored
 * object on every request.
 */
package com.telmeria.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDeal { 
	
	public static String JSON_DEAL = "deal";
	public static String JSON_USEWEBKIT = "usewebkit";
	public static String JSON_WEB = "web";
	public static String JSON_TEXT = "text";
	public static String JSON_IMAGE = "image";
	public static String JSON_LINK = "link";
	
	private String m_deal;
	private boolean m_useWebkit;
	
	private JSONObject m_jsonObject;
	
	/**
	 * Throws JSONException when "deal" or "usewebkit" is missing or cannot be converted, so a
	 * built instance has both values.
	 */
	public MobileDeal(JSONObject j) throws JSONException {
		m_deal = j.getString(JSON_DEAL);
		m_useWebkit = j.getBoolean(JSON_USEWEBKIT);
		m_jsonObject = j;
	}
	
	public String getDeal() {
		return m_deal;
	}
	
	public boolean useWebkit() {
		return m_useWebkit;
	}
	
	/**
	 * This and the three getters below return null instead of throwing when their key is absent.
	 */
	public String getWeb() {
		try {
			return m_jsonObject.getString(JSON_WEB);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public String getText() {
		try {
			return m_jsonObject.getString(JSON_TEXT);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public String getImage() {
		try {
			return m_jsonObject.getString(JSON_IMAGE);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public String getLink() {
		try {
			return m_jsonObject.getString(JSON_LINK);
		} catch (JSONException e) {
			return null;
		}
	}

}
