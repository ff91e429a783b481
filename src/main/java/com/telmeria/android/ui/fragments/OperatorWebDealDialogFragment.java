/*
 * Deals dialog that shows an operator promo as a web page in a WebView. The page address is the
 * promo's web link plus query parameters built from the phone's network codes, the measurement's
 * bearer, the device, the OS release and the default language. JavaScript is enabled, a
 * WebDealViewClient is attached, and on API 17 and later a bridge named "TelmeRiaDeals" is
 * attached before loading. Both receive this fragment, whose fields hold the view, the URL and the
 * saved e-mail and phone number. As in the other deal dialogs, a framework re-creation leaves
 * deals null and onCreate closes that instance.
 */
package com.telmeria.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.Logger;
import com.telmeria.android.SdkVersion;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.OperatorDealsPromo;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class OperatorWebDealDialogFragment extends DialogFragment {

	OperatorDeals deals = null;
	OperatorDealsPromo promo = null;
	long rank = 0;
	boolean myOperator = false;
	
	Measurement measurement;
	TelephonyInfo phoneInfo;
	
	/**
	 * Assigned in onCreateDialog from buildUrl before the page is loaded.
	 */
	String url;
	/**
	 * Package-visible fields; the view client and the script bridge are given this fragment.
	 */
	View dialogView;
	WebView webView;
	/**
	 * Both values are read from shared preferences in onCreateDialog, with an empty string when
	 * nothing was saved.
	 */
	String savedEmail;
	String savedTelNum;

	public OperatorWebDealDialogFragment() {
		
	}

	protected OperatorWebDealDialogFragment(OperatorDeals d, OperatorDealsPromo p, long r,Measurement m, TelephonyInfo ti) {
		deals = d;
		promo = p;
		rank = r;
		measurement = m;
		phoneInfo = ti;
		// Requires non-null deals and phoneInfo; the result is computed once, at construction.
		myOperator = deals.isMyOperator(phoneInfo.getNetworkOperatorCode());
	}

	public static OperatorWebDealDialogFragment newInstance(OperatorDeals d, OperatorDealsPromo p, long r,Measurement m, TelephonyInfo ti) {
		return new OperatorWebDealDialogFragment(d, p, r,m,ti);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the framework (rotation, process restore) without what newInstance
		// gave it: there is nothing to show, so the dialog closes
		if (deals == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		EasyTracker.getTracker().sendView("OperatorDealsDialog-deal-web");
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(Layout.operatordeals_webbanner, null);
        
        builder.setCancelable(true);
        if (!SdkVersion.hasHoneycombMr1) {
        	builder.setInverseBackgroundForced(true);
        }
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		savedEmail = sp.getString("lastUsedEmailAddress", "");
		// Key that holds the last phone number; "lastUsedEmailAddress" is the key shared with the
		// other deal dialogs.
		savedTelNum = sp.getString("lastUsedTelNum", "");
		
		// Kill the dummy input box
		EditText emailField = (EditText) dialogView.findViewById(Id.dummyEditor);
		emailField.setVisibility(View.GONE);
		
		webView = (WebView) dialogView.findViewById(Id.webview);
		// Passing true also clears the cache files on disk, so each dialog fetches the page again.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		// The WebView keeps no form data that users type into the page.
		settings.setSaveFormData(false);
		// JavaScript must be on for the page's scripts and for the bridge attached below.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		
		// Set webview client
		webView.setWebViewClient(new WebDealViewClient(this));
		
		
		// Set the url based on parameters to show
		url = buildUrl();
		
		// add javascript interface (before loading, so the first page has it); below API 17 a page's
		// script reaches every public method, getClass() too, so there the page gets no bridge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new WebDealJsInterface(this,getActivity()), "TelmeRiaDeals");
		}

		// Set the webview contents
		webView.loadUrl(url);
		
		// Grab focus
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.setClickable(true);
		// Focus is requested so that input fields in the page can take the keyboard.
		webView.requestFocusFromTouch();
		webView.requestFocus(View.FOCUS_DOWN);
		
		webView.setOnTouchListener(new View.OnTouchListener() {
		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
		      switch (event.getAction()) {
		         case MotionEvent.ACTION_DOWN:
		         case MotionEvent.ACTION_UP:
		            // On press or release the view takes focus back if it lost it; returning false
		            // lets the WebView still handle the touch for scrolling and links.
		            if (!v.hasFocus()) {
		               v.requestFocus();
		            }
		            break;
		      }
		      return false;
		   }
		});
		Logger.debug("OperatorWebDealDialogFragment webview");
        builder.setView(dialogView);
        
        // Create the AlertDialog object and return it
        return builder.create();
	}
	
	private String buildUrl() {
		// String.valueOf turns a null link into the text "null" rather than throwing.
		StringBuilder sb = new StringBuilder(String.valueOf(promo.getWebLink()));
		sb.append("?");
		sb.append("mccmnc=");
		// The two codes are joined: a country code string "244" and a network code string "05"
		// give mccmnc=24405.
		sb.append(phoneInfo.getMobileCountryCodeString()).append(phoneInfo.getMobileNetworkCodeString());
		sb.append("&");
		// An empty bearer value is sent when no measurement was supplied.
		sb.append("bearer=").append(measurement == null ? "" : String.valueOf(measurement.getBearerInfo()));
		sb.append("&");
		// Values are appended as returned, without URL encoding.
		sb.append("devmanu=").append(phoneInfo.getDeviceManufacturer());
		sb.append("&");
		sb.append("devname=").append(phoneInfo.getDeviceModel());
		sb.append("&");
		sb.append("devosver=").append(android.os.Build.VERSION.RELEASE);
		sb.append("&");
		// The language comes from the default locale at the moment the URL is built.
		sb.append("lang=").append(Locale.getDefault().getLanguage());
		return sb.toString();
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Fires only on cancel (back key or touch outside), not on a plain dismiss.
		EasyTracker.getTracker().sendEvent("Deals views", "HTML-cancelled", deals.getBrand(), Long.valueOf(0));
    }
}
