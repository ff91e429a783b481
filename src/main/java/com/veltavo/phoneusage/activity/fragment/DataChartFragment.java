/*
 * Shows the "DATA" chart list and, when the page becomes visible while the stored flag is unset, a
 * data usage warning dialog.
 */
package com.veltavo.phoneusage.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;

public class DataChartFragment extends ChartListFragment {
	@Override
	protected String getChartType() {
		return "DATA";
	}
	
	protected void onChartVisible() {
		if (!Preferences.isDataWarningShown(getActivity())) {
			final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
			ab.setTitle(R.string.data_usage_warning_title);
			ab.setMessage(R.string.data_usage_warning)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			ab.create().show();
			// The flag is stored right after show(), so it is set whether or not the user taps OK,
			// and the dialog appears only once.
			Preferences.setDataWarningShown(getActivity(), true);
		}
	}
}
