/*
 * Builds one UsageSummary per period on a worker thread, then hands the whole array to the
 * activity to post to the UI thread. The settings, bill day and filter clauses are fixed when the
 * thread is built, so each period in one run uses the same values.
 */
package com.veltavo.phoneusage.activity;

import android.os.Handler;

import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.UsageSettings;
import com.veltavo.phoneusage.UsageSummary;
import com.veltavo.phoneusage.database.PhoneCallDao;

/**
 * Builds SummaryListActivity's summaries off the UI thread, one per period (the call queries run
 * on the PhoneCall table, as in SummaryListFragment), then posts them through the handler.
 */
class SummaryLoadThread extends Thread {
	private SummaryListActivity activity;
	/**
	 * periodCount must not exceed the length of ChartStrings.periodNames or
	 * ChartStrings.periodRanges, since both are indexed by the same counter.
	 */
	private int periodCount, billDay, firstDay;
	private UsageSettings config;
	private String textWhere, callWhere;
	private Handler handler;

	SummaryLoadThread(SummaryListActivity activity, int periodCount, int billDay, int firstDay,
			UsageSettings config, String textWhere, String callWhere, Handler handler) {
		this.activity = activity;
		this.periodCount = periodCount;
		this.billDay = billDay;
		this.firstDay = firstDay;
		this.config = config;
		this.textWhere = textWhere;
		this.callWhere = callWhere;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// One DAO on the activity's database serves every period's queries.
			PhoneCallDao query = new PhoneCallDao(activity.database);
			UsageSummary[] summaries = new UsageSummary[periodCount];
			for (int i = 0; i < periodCount; i++) {
				summaries[i] = activity.buildSummary(query, activity.getString(ChartStrings.periodNames[i]),
						ChartStrings.periodRanges[i], billDay, firstDay, config, textWhere, callWhere);
			}
			// The array is assigned only when complete, before postSummaries, so the UI-side task
			// never sees a half-filled array.
			activity.summaries = summaries;
			activity.postSummaries(handler);
		} catch (Exception e) {
			// Any exception ends the thread here, and nothing is posted.
			return;
		}
	}
}
