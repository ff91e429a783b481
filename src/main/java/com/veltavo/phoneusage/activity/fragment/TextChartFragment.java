/*
 * Supplies the key "TEXT", which the base constructor looks up in the chart registry.
 */
package com.veltavo.phoneusage.activity.fragment;

public class TextChartFragment extends ChartListFragment {
	@Override
	protected String getChartType() {
		return "TEXT";
	}
}
