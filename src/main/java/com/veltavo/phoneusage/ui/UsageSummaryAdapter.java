/*
 * Binds an array of usage summaries to list rows, one expandable card per period. Each row shows a
 * title, a period label and a detail table, plus three gauges comparing stored usage against
 * stored limits. When a row is inflated, its child views are looked up once and kept in a holder
 * on the view's tag. Flipping a summary's `expanded` flag through `toggleExpanded` drops that
 * position's cache entry and asks the list to redraw, so `getView` binds the row again.
 */
package com.veltavo.phoneusage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.UsageSummary;
import com.veltavo.ui.GaugeView;

import java.util.HashMap;

public class UsageSummaryAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater; 
	private UsageSummary[] summaries;
    /**
     * Scaled density from the display metrics, passed to each gauge so its icon size and shadows
     * scale with the screen.
     */
    float density;
	
	/**
	 * Keyed by list position; `getView` returns a view stored here instead of binding again, and
	 * `invalidateView` stores null for a position to force a rebind.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	
	public UsageSummaryAdapter(Context context, UsageSummary[] summaries) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.summaries = summaries;
		density = context.getResources().getDisplayMetrics().scaledDensity;

	}
	
	/**
	 * Flips the row's `expanded` flag, then clears its cache entry before notifying so the next
	 * `getView` binds again and does not reuse a view from the old state; always returns true.
	 */
	public boolean toggleExpanded(int position) {
		if (summaries[position].expanded == false) {
			summaries[position].expanded = true;
		} else {
			summaries[position].expanded = false;
		}
		invalidateView(position);
        notifyDataSetChanged();
		return true;
	}
	
	@Override
	public int getCount() {
		return summaries.length;
	}

	@Override
	public Object getItem(int position) {
		return summaries[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the summary object's `hashCode`, so it depends on how `UsageSummary` defines
		// that method.
		return getItem(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewCache.get(position);
		if (view == null) {
			return bindView(position, convertView, parent);
		} else {
			return view;
		}
	}
	
    public void invalidateView(int position) {
        viewCache.put(position, null);
    }

	/**
	 * Reuses `convertView` when the list recycles one, reading its holder from the tag; otherwise
	 * it inflates the layout, finds the children once and configures the three gauges once. Every
	 * field below is then reset from the summary at this position, so a recycled row never keeps
	 * values from another row.
	 */
	public View bindView(int position, View convertView, ViewGroup parent) {
		SummaryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.summary_item, null);
			holder = new SummaryViewHolder();
			holder.holder = convertView.findViewById(R.id.holder);
			holder.usageTable = convertView.findViewById(R.id.usageTable);
			holder.expander = (ImageView) convertView.findViewById(R.id.expander);
			holder.periodImg = (ImageView) convertView.findViewById(R.id.periodImg);
			holder.usageLimitSummary = convertView.findViewById(R.id.usageLimitSummary);
			holder.callUsageProgressBar = (GaugeView) convertView.findViewById(R.id.callUsageProgressBar);
			holder.textUsageProgressBar = (GaugeView) convertView.findViewById(R.id.textUsageProgressBar);
			holder.dataUsageProgressBar = (GaugeView) convertView.findViewById(R.id.dataUsageProgressBar);
			// Gauges are configured only on inflation, so a recycled row keeps its type icon and
			// the non-highlighted colours.
			holder.callUsageProgressBar.configure(density, "calls", false);
			holder.textUsageProgressBar.configure(density, "texts", false);
			holder.dataUsageProgressBar.configure(density, "data", false);
			holder.summaryTitle = (TextView) convertView.findViewById(R.id.summaryTitle);
			holder.summaryPeriod = (TextView) convertView.findViewById(R.id.summaryPeriod);
			holder.callsTotal = (TextView) convertView.findViewById(R.id.callsTotal);
			holder.callsOut = (TextView) convertView.findViewById(R.id.callsOut);
			holder.callsIn = (TextView) convertView.findViewById(R.id.callsIn);
			holder.callsTotalDuration = (TextView) convertView.findViewById(R.id.callsTotalDuration);
			holder.callsOutDuration = (TextView) convertView.findViewById(R.id.callsOutDuration);
			holder.callsInDuration = (TextView) convertView.findViewById(R.id.callsInDuration);
			holder.textsTotal = (TextView) convertView.findViewById(R.id.textsTotal);
			holder.textsOut = (TextView) convertView.findViewById(R.id.textsOut);
			holder.textsIn = (TextView) convertView.findViewById(R.id.textsIn);
			holder.dataTotal = (TextView) convertView.findViewById(R.id.dataTotal);
			holder.dataOut = (TextView) convertView.findViewById(R.id.dataOut);
			holder.dataIn = (TextView) convertView.findViewById(R.id.dataIn);
			convertView.setTag(holder);
		} else {
			holder = (SummaryViewHolder) convertView.getTag();
		}
		
		UsageSummary summary = summaries[position];
		
		final String todayLabel = context.getResources().getString(R.string.today);
		holder.periodImg.setImageResource(summary.getIconResId());
		holder.summaryTitle.setText(summary.getTitle());
		holder.summaryPeriod.setText(summary.formatPeriod(todayLabel, context));
		
		// Show current usage versus limit only for expanded list items
		if (summary.getPeriodId() != null && summary.expanded) {
			// Calls
			final int callUse =
					Preferences.getInt(context, "calls" + summary.getPeriodId());
			int usageCeiling =
					Preferences.getInt(context, "calls" + summary.getPeriodId()
							+ "limit");
			holder.usageLimitSummary.setVisibility(View.VISIBLE);
			// Call usage is compared in seconds against a limit stored in minutes, so the maximum
			// is the limit times 60 and the main text is whole minutes; for example, a usage of
			// 750 with a limit of 100 gives a maximum of 6000 and the text "12".
			holder.callUsageProgressBar.setValues(callUse, usageCeiling * 60,
					String.valueOf(callUse / 60), usageCeiling + "", "m");
			
			// Texts
			final int textUse =
					Preferences.getInt(context, "texts" + summary.getPeriodId());
			usageCeiling =
					Preferences.getInt(context, "texts" + summary.getPeriodId()
							+ "limit");
			holder.textUsageProgressBar.setValues(textUse, usageCeiling, String
					.valueOf(textUse), usageCeiling + "", "");
			
			// Data
			final long dataUseBytes =
					Preferences.getLong(context, "data" + summary.getPeriodId());
			usageCeiling =
					Preferences.getInt(context, "data" + summary.getPeriodId()
							+ "limit");
			// The data limit is stored in megabytes and multiplied by 0x100000 (1,048,576), so a
			// limit of 500 becomes 524,288,000 bytes to compare with the byte count.
			holder.dataUsageProgressBar.setValues(dataUseBytes,
					usageCeiling * 0x100000L, String
							.valueOf(VolumeChart
									.formatBytesCompact(dataUseBytes)),
					usageCeiling + "MB", VolumeChart.bytesUnit(dataUseBytes));
			
		} else {
			holder.usageLimitSummary.setVisibility(View.GONE);
		}
		
		// Expansion controls the detail table and the expander arrow on its own, even for rows
		// without a period id.
		if (summary.expanded) { // Expanded = show usage detail
			holder.usageTable.setVisibility(View.VISIBLE);
			holder.expander.setImageResource(R.drawable.ic_expander_maximized);
		} else {
			holder.usageTable.setVisibility(View.GONE);
			holder.expander.setImageResource(R.drawable.ic_expander_minimized);
		}
		
		// Usage detail
		holder.callsTotal.setText(summary.getCallsTotal() + "");
		holder.callsOut.setText(summary.getCallsOut() + "");
		holder.callsIn.setText(summary.getCallsIn() + "");
		holder.callsTotalDuration.setText(summary.getCallsTotalDuration() + "");
		holder.callsOutDuration.setText(summary.getCallsOutDuration() + "");
		holder.callsInDuration.setText(summary.getCallsInDuration() + "");
		
		holder.textsTotal.setText(summary.getTextsTotal() + "");
		holder.textsOut.setText(summary.getTextsOut() + "");
		holder.textsIn.setText(summary.getTextsIn() + "");
		holder.dataTotal.setText(summary.getDataTotal() + "");
		holder.dataOut.setText(summary.getDataOut() + "");
		holder.dataIn.setText(summary.getDataIn() + "");
		
		return convertView;
	}

}
