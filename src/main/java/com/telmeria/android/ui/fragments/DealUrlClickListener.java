package com.telmeria.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DealUrlClickListener implements View.OnClickListener {
	final OperatorCustomDealsDialogFragment fragment;
	private String url = null;

	public DealUrlClickListener(OperatorCustomDealsDialogFragment f, String u) {
		fragment = f;
		url = u;
	}

	public void onClick(View v) {

		// Opens the url in whatever app handles ACTION_VIEW, then closes the deal dialog.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			fragment.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// no app handles this url (call-us on a tablet): the dialog just closes
		}
		fragment.getDialog().dismiss();

	}
}
