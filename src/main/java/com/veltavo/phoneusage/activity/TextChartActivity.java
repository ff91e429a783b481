/*
 * A chart list for text messages, keyed "TEXT" in the registry.
 */
package com.veltavo.phoneusage.activity;

public class TextChartActivity extends ChartListActivity {
	@Override
	protected String getChartType() {
		return "TEXT";
	}
}
