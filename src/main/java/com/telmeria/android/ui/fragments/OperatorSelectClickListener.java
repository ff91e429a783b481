/*
 * Click handler for an operator row inside an AlertDialog. It logs two analytics events, opens
 * that operator's deals dialog with deal id 0, and dismisses the hosting dialog.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.telmeria.android.model.OperatorDeals;

class OperatorSelectClickListener implements View.OnClickListener {
	final MeterFragment meterFragment;
	private OperatorDeals operatorDeals = null;
	private long dealId = 0;
	private AlertDialog dialog = null;

	public OperatorSelectClickListener(MeterFragment f, OperatorDeals d) {
		meterFragment = f;
		operatorDeals = d;
	}

	public void setDialog(AlertDialog d) {
		dialog = d;
	}

	public void onClick(View v) {
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "country deals", "SELECT OPERATOR", (long) 0);
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Country list", "upgrade", operatorDeals.getBrand(), (long) 0);
		operatorDeals.showDialog(meterFragment.getFragmentManager(), dealId, meterFragment.lastMeasurement, meterFragment.deviceInfo);
		// The dialog is dismissed every time and then cleared, so setDialog must be called before
		// each click.
		dialog.dismiss();
		dialog = null;
	}
}
