package com.veltavo.phoneusage.activity;

import com.veltavo.phoneusage.ui.UsageSummaryAdapter;

/**
 * Runs on the UI thread: lists the loaded summaries and closes the loading dialog.
 */
class SummaryPostTask implements Runnable {
	private SummaryListActivity activity;

	SummaryPostTask(SummaryListActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.setListAdapter(new UsageSummaryAdapter(activity, activity.summaries));
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
	}
}
