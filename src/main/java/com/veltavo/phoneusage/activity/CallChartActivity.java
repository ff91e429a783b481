package com.veltavo.phoneusage.activity;

/**
 * Chart list for calls; "CALL" picks its entry in ChartConfig.configs.
 */
public class CallChartActivity extends ChartListActivity {
	@Override
	protected String getChartType() {
		return "CALL";
	}
}
