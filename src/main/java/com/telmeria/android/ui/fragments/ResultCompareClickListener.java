/*
 * Click handler for one compare-list entry in the result dialog. It logs an upgrade or change
 * event, labelled with the deal and valued with its id. It opens the generic deals dialog when no
 * operator deals were given, and the operator's own dialog otherwise.
 */
package com.telmeria.android.ui.fragments;

import android.view.View;

import com.telmeria.android.model.OperatorDeals;

class ResultCompareClickListener implements View.OnClickListener {
	final ResultDialogFragment fragment;
	private String dealLabel;
	private OperatorDeals operatorDeals = null;
	private boolean upgrade;
	private long dealId;

	public ResultCompareClickListener(ResultDialogFragment f, String l, OperatorDeals d, boolean u, int id) {
		fragment = f;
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

		if (operatorDeals == null) {
			// The fragment's measurement and networkInfo are read when the entry is clicked.
			OperatorGenericDealsDialogFragment.newInstance(dealLabel, upgrade, dealId, fragment.measurement, fragment.networkInfo).show(fragment.getFragmentManager(),
					"OpDealsDialog");
		} else {
			operatorDeals.showDialog(fragment.getFragmentManager(), dealId, fragment.measurement, fragment.networkInfo);
		}
	}
}
