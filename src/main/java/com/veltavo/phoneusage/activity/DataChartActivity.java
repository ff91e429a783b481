/*
 * A chart list for data usage that, on its first creation, also shows a one-time data usage
 * warning dialog.
 */
package com.veltavo.phoneusage.activity;

import android.app.Dialog;
import android.widget.Button;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;

public class DataChartActivity extends ChartListActivity {

	@Override
	protected String getChartType() {
		return "DATA";
	}
	
	@Override
	protected void onSetupChart() {
		//show the data usage warning only once
		if(!Preferences.isDataWarningShown(this)) {
			Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.warning_dialog);
			dialog.setTitle(R.string.data_usage_warning_title);
			Button okButton = (Button)dialog.findViewById(R.id.ok);
			okButton.setOnClickListener(new WarningOkListener(this, dialog));
			dialog.show();
			// show() does not block, so the flag is saved at once, and the warning won't come back
			// even if the dialog is closed without pressing OK.
			Preferences.setDataWarningShown(this, true);
		}
	}
}
