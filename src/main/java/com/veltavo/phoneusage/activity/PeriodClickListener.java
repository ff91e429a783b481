package com.veltavo.phoneusage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.veltavo.phoneusage.Preferences;

/**
 * The period button of ChartListActivity: a single-choice list of the periods; the choice is
 * stored as "period" and the charts reload.
 */
class PeriodClickListener implements View.OnClickListener {
	private ChartListActivity activity;
	private String title;
	private String[] labels;

	PeriodClickListener(ChartListActivity activity, String title, String[] labels) {
		this.activity = activity;
		this.title = title;
		this.labels = labels;
	}

	public void onClick(View view) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setSingleChoiceItems(labels, Preferences.getInt(activity, "period"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The field and the preference are set together, so onResume sees no
							// change and does not reload a second time.
							activity.period = which;
							Preferences.putInt(activity, "period", which);
							dialog.dismiss();
							activity.refreshChart();
						}
					})
			.create().show();
	}
}
