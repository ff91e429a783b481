package com.veltavo.phoneusage.activity;

import android.content.res.Resources;
import android.os.Handler;

import com.veltavo.phoneusage.UsageSeries;
import com.veltavo.phoneusage.database.UsageQuery;

/**
 * ChartListActivity's load off the UI thread, as ChartListFragment's reload: the charts are built
 * first, then each series is queried and posted to its chart; a series whose group level is above
 * the selected period is null, which hides its chart. Closes the loading dialog at the end.
 */
class ChartLoadThread extends Thread {
	private ChartListActivity activity;
	private Handler handler;
	private Resources resources;

	ChartLoadThread(ChartListActivity activity, Handler handler, Resources resources) {
		this.activity = activity;
		this.handler = handler;
		this.resources = resources;
	}

	@Override
	public void run() {
		try {
			activity.loadChartData(handler);
			for (int i = 0; i < activity.titleIds.length; i++) {
				final UsageQuery query = activity.chartConfig.createRenderer(activity.database, i);
				activity.chartSeries[i] = new UsageSeries(resources.getString(activity.titleIds[i]));
				if (activity.chartConfig.getGroupLevels()[i] <= activity.period) {
					query.queryRecords(activity.chartSeries[i], activity.chartConfig.getFieldNames()[i], activity.chartConfig.getSqlExpressions()[i], activity.selectedType, activity.period, activity.chartConfig.getPeopleFlags()[i], activity.billDay, activity.chartConfig.getTopCounts()[i]);
				} else {
					activity.chartSeries[i] = null;
				}
				activity.loadChart(i, handler);
			}
		} catch (Exception e) {
		}
		activity.progressDialog.dismiss();
	}
}
