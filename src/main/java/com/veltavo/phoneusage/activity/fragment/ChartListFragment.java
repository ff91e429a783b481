package com.veltavo.phoneusage.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.PaletteManager;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageSeries;
import com.veltavo.phoneusage.activity.BigChartActivity;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.chart.ChartAdapter;
import com.veltavo.phoneusage.chart.ColumnChart;
import com.veltavo.phoneusage.chart.UsageType;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.UsageQuery;

public abstract class ChartListFragment extends SherlockListFragment {
	/**
	 * -1 shows both directions, 0 outgoing, 1 incoming, as the options menu sets them. Saved with
	 * colorScheme in onSaveInstanceState.
	 */
	int chartType = -1;
	private String colorScheme = "Orange";
	DatabaseManager usageDatabase = null;
	/**
	 * period and billDay start at -1, so the first loadSettings loads the chart unless the stored
	 * values are also -1.
	 */
	int period = -1;
	int billDay = -1;
	String graphType = "area";
	long lastUpdate;
	ChartAdapter adapter;
	UsageType chartDefinition;

	int[] chartIds;
	UsageSeries[] series;
	ColumnChart[] items;
	TextView titleView;
	View chartView;

	/**
	 * getChartType() runs here, before subclass fields are initialised, so overrides must not use
	 * instance state. The registry must hold the key, or chartDefinition is null and this throws.
	 * All three arrays are indexed by chart position.
	 */
	public ChartListFragment() {
		chartDefinition = UsageType.registry.get(getChartType());
		chartIds = chartDefinition.getTitles();
		series = new UsageSeries[chartIds.length];
		items = new ColumnChart[chartIds.length];
	}

	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("type", chartType);
		bundle.putString("color", colorScheme);
	}

	public void onResume() {
		super.onResume();
		loadSettings();
		// A page made visible before it was attached missed its setUserVisibleHint work.
		if (getUserVisibleHint()) onChartVisible();
	}
	
	/**
	 * Reloads only when period, bill day, graph type or the records (a sync since the last load)
	 * changed. Called from onResume and whenever the page becomes visible.
	 */
	private void loadSettings() {
		final int storedPeriod = Preferences.getInt(getActivity(), "period");
		final int storedBillDay = Preferences.getInt(getActivity(), "billDay");
		final String storedGraphType = Preferences.getString(getActivity(), "graphType", "area");
		final long storedLastUpdate = Preferences.getLong(getActivity(), "lastUpdate");
		if (period != storedPeriod || billDay != storedBillDay || !graphType.equals(storedGraphType) || lastUpdate != storedLastUpdate) {
			period = storedPeriod;
			billDay = storedBillDay;
			graphType = storedGraphType;
			lastUpdate = storedLastUpdate;
			reloadChart();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ChartListFragment", "onCreateView");
		View view;
		// The cached view is returned again. It must first be removed from its old parent if it
		// still has one, because a View can have only one parent.
		if (chartView != null) {
			Log.i("ChartListFragment", "onCreateView view not null - removing from parent");
			ViewGroup parent = (ViewGroup) chartView.getParent();
			if (parent != null) parent.removeView(chartView);
			return chartView;
		}

		float scale = getResources().getDisplayMetrics().scaledDensity;
		view = inflater.inflate(R.layout.main_chart, container, false);
		titleView = (TextView) view.findViewById(R.id.chartTitle);

		chartView = view;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usageDatabase = DatabaseManager.getInstance(getActivity());
		chartDefinition.setContext(getActivity());
		// Restores the direction and colour scheme written by onSaveInstanceState.
		if (savedInstanceState != null) {
			chartType = savedInstanceState.getInt("type");
			colorScheme = savedInstanceState.getString("color");
		}
		setHasOptionsMenu(true);
	}
	
	protected void onChartVisible() {
	}
	
	/**
	 * The Handler is created on the calling thread, so every posted Runnable runs there, in order.
	 * loadChartData posts chart creation first. Each updateItem post therefore finds items[i]
	 * built. Any exception stops the worker; it is logged and the title posted, which hides the
	 * progress indicator.
	 */
	protected void reloadChart() {
		final Resources res = getResources();
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					loadChartData(handler);
					for (int i = 0; i < chartIds.length; i++) {
						final UsageQuery query = chartDefinition.createRenderer(usageDatabase, i);
						series[i] = new UsageSeries(res.getString(chartIds[i]));
						// A series loads only when its group level is at most the selected period.
						// Otherwise null is passed to setData.
						if (chartDefinition.getGroupLevels()[i] <= period) {
							query.queryRecords(series[i], chartDefinition.getFieldNames()[i], chartDefinition.getSqlExpressions()[i], chartType, period, chartDefinition.getPeopleFlags()[i], billDay, chartDefinition.getTopCounts()[i]);
						} else {
							series[i] = null;
						}
						updateItem(i, handler);
					}
					updateTitle(handler);
				} catch (Exception e) {
					Log.e("ChartListFragment", "Loading charts failed", e);
					updateTitle(handler);
				}
			}
		}.start();
	}

	public void updateItem(final int i, Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				try {
					items[i].setData(series[i]);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The palette is read on the worker thread, and the charts are built on the handler thread.
	 * The colour index wraps only once. With a 5-colour palette, item 6 uses palette[1], so item count
	 * must stay under twice the palette length. One failure drops the whole batch and sets no
	 * adapter.
	 */
	public void loadChartData(Handler handler) {
		final int[] palette = PaletteManager.getInstance(getActivity()).getPalette(colorScheme);
		handler.post(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < items.length; i++) {
						final int color = i < palette.length ? palette[i] : palette[i - palette.length];
						items[i] = chartDefinition.createChart(i, color);
					}

					adapter = new ChartAdapter(getActivity(), items, true);
					setListAdapter(adapter);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Posted last by reloadChart, so hiding the progress indicator marks the end of a reload.
	 */
	public void updateTitle(Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				try {
					titleView.setText(getActivity().getResources().getString(ChartStrings.periodNames[period]) + " ( " + getActivity().getResources().getString(ChartStrings.getTypeName(chartType)) + " ) ");
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {

		Intent intent = new Intent(getActivity(),
				BigChartActivity.class);
		// The list position is used as the chart index inside the chart definition.
		intent.putExtra("chartId", position);
		intent.putExtra("chartDefinition", getChartType());
		intent.putExtra("colorScheme", colorScheme);
		intent.putExtra("type", chartType);
		intent.putExtra("period", period);
		startActivityForResult(intent, 0);
		
		super.onListItemClick(list, v, position, id);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chart_list_menu, menu);
		final int storedPeriod = Preferences.getInt(getActivity(), "period");
		// The icon comes from the stored preference, not the period field, which may not be loaded
		// yet.
		menu.findItem(R.id.action_period).setIcon(ChartStrings.periodIcons[storedPeriod]);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Each direction is paired with its own colour scheme.
		case R.id.action_all:
			chartType = -1;
			colorScheme = "Orange";
			reloadChart();
			return true;

		case R.id.action_out:
			chartType = 0;
			colorScheme = "Green";
			reloadChart();
			return true;

		case R.id.action_in:
			chartType = 1;
			colorScheme = "Blue";
			reloadChart();
			return true;

		case R.id.action_period:
			final int count = Preferences.getPeriodCount(getActivity());
			final String[] list = new String[count];
			for (int i = 0; i < count; i++) {
				list[i] = getResources().getString(ChartStrings.periodNames[i]);
			}
			final String title = getResources().getString(R.string.period);
			new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(list, Preferences.getInt(getActivity(), "period"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The field and the preference are set together, so the next
								// loadSettings sees no change and does not reload a second time.
								period = which;
								item.setIcon(ChartStrings.periodIcons[period]);
								Preferences.putInt(getActivity(), "period", period);
								dialog.dismiss();
							    reloadChart();
							}
						})
				.create().show();
			return true;
		}
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before the fragment is attached; onResume then does the loading.
		if (isVisibleToUser && getActivity() != null) {
			loadSettings();
			// This hint can arrive before onCreateView, when titleView is still null.
			if (titleView != null) {
				titleView.setText(getActivity().getResources().getString(
						ChartStrings.periodNames[period])
						+ " ( "
						+ getActivity().getResources().getString(
								ChartStrings.getTypeName(chartType)) + " ) ");
			}
			PhoneUsageActivity activity = (PhoneUsageActivity)getActivity();
			if (activity != null) {
				activity.updateOrientation();
			}
			onChartVisible();
		}
	}
	
	/**
	 * Called from the constructor; see the note there.
	 */
	protected abstract String getChartType();
}
