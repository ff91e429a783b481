package com.veltavo.phoneusage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The OK button of a dialog shown once (the data warning): it only closes the dialog.
 */
class WarningOkListener implements View.OnClickListener {
	private Dialog dialog;

	WarningOkListener(Activity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
	}
}
