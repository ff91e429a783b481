/*
 * Shows a dialog whose only custom button records an analytics event, starts the TelmeRia app or
 * its store page and closes the dialog; Cancel only closes it.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

/**
 * Promotes the separate TelmeRia speed-test app: its button launches the app when it is installed,
 * otherwise opens its store page.
 */
public class ExtLaunchTelmeRiaDialogFragment extends DialogFragment {

	static final String TELMERIA_PACKAGE = "com.telmeria.android";

	public static ExtLaunchTelmeRiaDialogFragment newInstance() {
		return new ExtLaunchTelmeRiaDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		EasyTracker.getTracker().sendView("ExtLaunchTelmeRiaDialog");
		View view = getActivity().getLayoutInflater().inflate(Layout.extlaunchjoikuspeed, null);
		view.findViewById(Id.launchTelmeRia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker.getTracker().sendEvent("USER_ACTION", "ext_launch_telmeria", TELMERIA_PACKAGE, Long.valueOf(0));
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity, which selects the market intent instead.
				Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(TELMERIA_PACKAGE);
				if (launch == null) {
					launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TELMERIA_PACKAGE));
				}
				startActivity(launch);
				// dismiss runs after startActivity, so the dialog is gone when the user comes
				// back.
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(view)
				.setNegativeButton(Strings.g_cancel, null).create();
	}
}
