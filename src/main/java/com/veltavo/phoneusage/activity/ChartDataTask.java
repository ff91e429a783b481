package com.veltavo.phoneusage.activity;

import com.veltavo.phoneusage.chart.ChartAdapter;

/**
 * Runs on the UI thread: builds one chart per id in the scheme's colours (the index wraps once)
 * and lists them.
 */
class ChartDataTask implements Runnable {
	private ChartListActivity activity;
	private int[] colors;

	ChartDataTask(ChartListActivity activity, int[] colors) {
		this.activity = activity;
		this.colors = colors;
	}

	public void run() {
		try {
			for (int i = 0; i < activity.chartPanels.length; i++) {
				final int color = i < colors.length ? colors[i] : colors[i - colors.length];
				activity.chartPanels[i] = activity.chartConfig.createChart(i, color);
			}
			activity.chartData = new ChartAdapter(activity, activity.chartPanels, true);
			activity.setListAdapter(activity.chartData);
		} catch (Exception e) {
		}
	}
}
