/*
 * Holds one promotion parsed from JSON. target decides who receives it (OperatorDeals.getPromo
 * matches TARGET_DEFAULT or TARGET_UPGRADE against it), and type decides which dialog
 * OperatorDeals.showDialog opens. Apart from target and type, every field is optional and falls
 * back to null, false or 0 through OperatorDeals' helper methods. m_inputs is a bit mask of INPUT_
 * flags, tested with showInput. Custom buttons are parsed into OperatorDealsPromoCButton objects,
 * and a malformed button is skipped.
 */
package com.telmeria.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorDealsPromo {

	public static int TARGET_DEFAULT = 0;
	public static int TARGET_UPGRADE = 1;	

	public static int TYPE_VANILLA = 0;
	public static int TYPE_HTML = 1;
	public static int TYPE_CUSTOM = 2;
	
	/**
	 * The INPUT_ values are distinct powers of two, so they can be combined in one mask. For
	 * example, 5 means INPUT_EMAIL together with INPUT_NAMES.
	 */
	public static int INPUT_NONE = 0;		
	public static int INPUT_EMAIL = 1;		
	public static int INPUT_TELNULMBER = 2;		
	public static int INPUT_NAMES = 4;		
	public static int INPUT_ADDRESSES = 8;
	
	private int m_target;
	private int m_type;
	private String m_lang;
	private String m_title;
	private String m_text;
	private String m_weblink;
	private String m_img;
	
	private String m_themecolor;
	private String m_imgcolor;
	private String m_invertcolor;
	private boolean m_hidestates;
	private boolean m_webshop;
	private String m_callus;
	
	private int m_inputs;	
	private List<OperatorDealsPromoCButton> m_cbuttons;
	
	private static String JSON_TARGET = "target";
	private static String JSON_TYPE = "type";
	private static String JSON_LANG = "lang";
	private static String JSON_TITLE = "title";
	private static String JSON_TEXT = "text";
	private static String JSON_WEBLINK = "weblink";
	private static String JSON_IMG = "img";

	private static String JSON_COLOR_THEME = "themecolor";
	private static String JSON_COLOR_IMG = "imgcolor";
	private static String JSON_COLOR_INVERT = "invertcolor";
	private static String JSON_HIDESTATES = "hidestates";
	private static String JSON_WEBSHOP = "webshop";
	private static String JSON_CALLUS = "callus";
	
	private static String JSON_INPUTS = "inputs";
	private static String JSON_CBUTTONS = "cbuttons";
	
	/**
	 * Builds a blank promo with target 0 (TARGET_DEFAULT), type 0 (TYPE_VANILLA), no texts and an
	 * empty button list. OperatorDeals.getPromo returns it when no parsed promo fits.
	 */
	public OperatorDealsPromo(String brand) {
		m_target = 0;
		m_type = 0;
		m_lang = null;
		m_title = null;
		m_text = null;
		m_weblink = null;
		m_img = null;
		m_themecolor = null;
		m_imgcolor = null;
		m_invertcolor = null;
		m_hidestates = false;
		m_webshop = false;
		m_callus = null;
		m_inputs = 0;
		m_cbuttons = new ArrayList<OperatorDealsPromoCButton>();		
		m_target = 0;
		m_type = 0;		
	}
	
	/**
	 * Every field is first reset to the same blanks as the other constructor, so any optional key
	 * missing from the JSON leaves that blank in place.
	 */
	public OperatorDealsPromo(JSONObject data) throws JSONException {
		m_target = 0;
		m_type = 0;
		m_lang = null;
		m_title = null;
		m_text = null;
		m_weblink = null;
		m_img = null;
		m_themecolor = null;
		m_imgcolor = null;
		m_invertcolor = null;
		m_hidestates = false;
		m_webshop = false;
		m_callus = null;
		m_inputs = 0;
		m_cbuttons = new ArrayList<OperatorDealsPromoCButton>();
		
		// target and type are required. A missing one throws, and OperatorDeals then drops this
		// promo entry.
		m_target = data.getInt(JSON_TARGET);
		m_type = data.getInt(JSON_TYPE);
		m_lang = OperatorDeals.getOptionalStringData(data, JSON_LANG);
		m_title = OperatorDeals.getOptionalStringData(data, JSON_TITLE);
		m_text = OperatorDeals.getOptionalStringData(data, JSON_TEXT);
		m_weblink = OperatorDeals.getOptionalStringData(data, JSON_WEBLINK);
		m_img = OperatorDeals.getOptionalStringData(data, JSON_IMG);
		m_themecolor = OperatorDeals.getOptionalStringData(data, JSON_COLOR_THEME);
		m_imgcolor = OperatorDeals.getOptionalStringData(data, JSON_COLOR_IMG);
		m_invertcolor = OperatorDeals.getOptionalStringData(data, JSON_COLOR_INVERT);
		m_hidestates = OperatorDeals.getOptionalBooleanData(data, JSON_HIDESTATES); 
		m_webshop = OperatorDeals.getOptionalBooleanData(data, JSON_WEBSHOP); 
		m_callus = OperatorDeals.getOptionalStringData(data, JSON_CALLUS);
		m_inputs = OperatorDeals.getOptionalIntegerData(data, JSON_INPUTS);
		
		// cbuttons is optional. A missing array is caught here, and each button lacking text or
		// url is skipped on its own.
		try {
			JSONArray cbuttons = data.getJSONArray(JSON_CBUTTONS);
			if (cbuttons != null) {
				for (int i = 0; i < cbuttons.length(); ++i) {
					try {
						OperatorDealsPromoCButton cbutton = new OperatorDealsPromoCButton(cbuttons.getJSONObject(i));
						m_cbuttons.add(cbutton);
					} catch (JSONException e) {}
				}
			}
		} catch (JSONException e) {}
	}
	
	public int getTarget() {
		return m_target;
	}
	
	public int getType() {
		return m_type;
	}
	
	public String getLanguage() {
		return m_lang;
	}
	
	public String getTitle() {
		return m_title;
	}

	public String getText() {
		return m_text;
	}
	
	public String getWebLink() {
		return m_weblink;
	}	

	public String getImage() {
		return m_img;
	}

	public String getThemeColor() {
		return m_themecolor;
	}

	public String getImgColor() {
		return m_imgcolor;
	}
	
	public String getInvertColor() {
		return m_invertcolor;
	}

	public boolean hideStates() {
		return m_hidestates;
	}
	
	public boolean supportWebShop() {
		return m_webshop;			
	}
	
	public String getCallUsNumber() {
		return m_callus;
	}

	public int getInputFlags() {
		return m_inputs;
	}
	
	/**
	 * True only when every bit of checkFlag is set. With m_inputs 5, showInput(1) and showInput(5)
	 * are true and showInput(2) is false. INPUT_NONE (0) always gives true.
	 */
	public boolean showInput(int checkFlag) {
		return ((m_inputs & checkFlag) == checkFlag);
	}
	
	/**
	 * Both constructors create m_cbuttons, so in practice this tests whether at least one button
	 * parsed successfully.
	 */
	public boolean haveCustomButtons() {
		return (m_cbuttons != null && !m_cbuttons.isEmpty());
	}
	
	public List<OperatorDealsPromoCButton> getCustomButtons() {
		return m_cbuttons;
	}
}
