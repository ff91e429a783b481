/*
 * Click handler for one compare-list entry on the meter screen. It logs an upgrade or change event
 * with the deal label and id, then opens either a generic deals dialog or the operator's own deals
 * dialog.
 */
package com.telmeria.android.ui.fragments;

import android.view.View;

import com.telmeria.android.model.OperatorDeals;

class MeterCompareClickListener implements View.OnClickListener {
	final MeterFragment meterFragment;
	private String dealLabel;
	private OperatorDeals operatorDeals = null;
	private boolean upgrade;
	private long dealId;

	public MeterCompareClickListener(MeterFragment f, String l, OperatorDeals d, boolean u, int id) {
		meterFragment = f;
		dealLabel = l;
		operatorDeals = d;
		upgrade = u;
		dealId = id;
	}

	public void onClick(View v) {
		if (upgrade) {
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Compare list", "upgrade", dealLabel, dealId);
		} else {
			com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Compare list", "change", dealLabel, dealId);
		}

		// The measurement and device info are read from the fragment when the entry is clicked,
		// not when the listener is built. A null operatorDeals selects the generic dialog.
		if (operatorDeals == null) {
			OperatorGenericDealsDialogFragment
					.newInstance(dealLabel, upgrade, dealId, meterFragment.lastMeasurement, meterFragment.deviceInfo)
					.show(meterFragment.getFragmentManager(), "OpDealsDialog");
		} else {
			operatorDeals.showDialog(meterFragment.getFragmentManager(), dealId, meterFragment.lastMeasurement, meterFragment.deviceInfo);
		}
	}
}
