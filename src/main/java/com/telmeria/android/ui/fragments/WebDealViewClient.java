package com.telmeria.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Strings;

/**
 * Shows progress while the deal page loads and hands every link to outside apps.
 */
class WebDealViewClient extends WebViewClient {
	final OperatorWebDealDialogFragment fragment;

	WebDealViewClient(OperatorWebDealDialogFragment f) {
		fragment = f;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		fragment.dialogView.findViewById(Id.progressBar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.dialogView.findViewById(Id.progressBar).setVisibility(View.GONE);
		fragment.webView.requestFocusFromTouch();
		fragment.webView.requestFocus(View.FOCUS_DOWN);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link goes to an external app, if one handles it, and the dialog closes. Returning
		// true keeps the WebView from loading it itself. tel: links differ only in the event label.
		if (url.startsWith("tel:")) {
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Deals views", "HTML-tel", fragment.deals.getBrand(), (long) 0);
		} else {
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Deals views", "HTML-show", fragment.deals.getBrand(), (long) 0);
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			fragment.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// no app handles this link (a tel: link on a tablet): the dialog just closes
		}
		fragment.getDialog().dismiss();
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Any certificate error stops the load.
		handler.cancel();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only a negative WebViewClient ERROR_* code on the main page URL closes the dialog.
		// Errors on other resources are ignored.
		if (fragment.url.equals(failingUrl)) {
			if (errorCode < 0) {
				Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(Strings.sending_data_to_server_failed_networklost),
						Toast.LENGTH_LONG).show();
				fragment.getDialog().dismiss();
			}
		}
	}
}
