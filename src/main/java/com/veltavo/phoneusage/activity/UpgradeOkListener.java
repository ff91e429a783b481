package com.veltavo.phoneusage.activity;

import android.app.Activity;
import android.app.Dialog;

/**
 * The OK button of the upgrade dialog: it only closes the dialog.
 */
class UpgradeOkListener extends WarningOkListener {
	UpgradeOkListener(Activity activity, Dialog dialog) {
		super(activity, dialog);
	}
}
