package com.veltavo.phoneusage.activity;

/**
 * Chart list for calls; "CALL" picks its entry in UsageType.registry.
 */
public class CallChartActivity extends ChartListActivity {
	@Override
	protected String getChartType() {
		return "CALL";
	}
}
