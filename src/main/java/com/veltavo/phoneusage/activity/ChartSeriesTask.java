package com.veltavo.phoneusage.activity;

/**
 * Runs on the UI thread: gives one chart its loaded series.
 */
class ChartSeriesTask implements Runnable {
	private ChartListActivity activity;
	private int chartId;

	ChartSeriesTask(ChartListActivity activity, int chartId) {
		this.activity = activity;
		this.chartId = chartId;
	}

	public void run() {
		try {
			activity.chartPanels[chartId].setData(activity.chartSeries[chartId]);
		} catch (Exception e) {
		}
	}
}
