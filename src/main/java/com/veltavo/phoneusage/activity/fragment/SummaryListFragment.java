/*
 * Builds one usage summary per configured period and shows them as an expandable list: call
 * durations and counts, text counts and data bytes, each as total, outgoing and incoming. onResume
 * starts a reload only when the stored settings or last-update timestamps differ from the ones
 * seen at the last reload. A reload reads preferences on the calling thread and runs the database
 * queries on a worker thread. It posts the list and progress-indicator updates back through a
 * Handler. While building, it stores each day, week and month figure under preference keys and
 * then broadcasts the widget update action. The summaries array is written by the worker and read
 * by the posted adapter update and by item clicks.
 */
package com.veltavo.phoneusage.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.LicenseChecker;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageSettings;
import com.veltavo.phoneusage.UsageSummary;
import com.veltavo.phoneusage.activity.PhoneUsageActivity;
import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.PhoneCallDao;
import com.veltavo.phoneusage.database.TextMessageDao;
import com.veltavo.phoneusage.database.UsageQuery;
import com.veltavo.phoneusage.ui.UsageSummaryAdapter;
import com.veltavo.phoneusage.ui.UsageWidgetProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

public class SummaryListFragment extends SherlockListFragment {
	/**
	 * Cached root view, kept so that onCreateView hands back the same tree each time the view is
	 * re-created.
	 */
	private View rootView;
	private int rowCount = 4;
	Button launchButton;
	protected DatabaseManager usageDatabase;
	protected UsageSummary[] summaries;
	/**
	 * Both start at 0, so the first onResume reloads whenever either stored value is non-zero.
	 */
	long lastUpdateTime, lastSettingsTime;

	public SummaryListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("SummaryListFragment", "onCreateView");
		// Reuses the cached view, detached from its old parent first if it still has one, because a
		// View can have only one parent.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
			return rootView;
		}
		rootView = inflater.inflate(R.layout.main, container, false);
		launchButton = (Button)rootView.findViewById(R.id.telmeriaLaunch);
		launchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				openTelmeriaLink();
			}
		});
		LicenseChecker.getEdition(getActivity());
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usageDatabase = DatabaseManager.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		long settingsTime = Preferences.getLong(getActivity(), "lastSettings");
		long updateTime = Preferences.getLong(getActivity(), "lastUpdate");
		// A change in either timestamp triggers a full reload; when neither changed, the list that
		// is already shown stays as it is.
		if (lastSettingsTime != settingsTime || lastUpdateTime != updateTime) {
			lastUpdateTime = updateTime;
			lastSettingsTime = settingsTime;
			reloadSummaries();
		}
		LicenseChecker.getEdition(getActivity());
	}

	/**
	 * Preferences and filter clauses are read on the calling thread before the worker starts. The
	 * worker still calls getActivity(). Any exception ends the run without showing summaries; it is
	 * logged and the progress indicator hidden.
	 */
	protected void reloadSummaries() {
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		final Handler handler = new Handler();
		final int billDay = Preferences.getInt(getActivity(), "billDay");
		final int weekStart = Preferences.getWeekStartDay(getActivity());
		final UsageSettings settings = UsageSettings.loadSettings(getActivity());
		// The text filter is built with argument 1 and the call filter with 0; the data queries in
		// buildSummary take no filter at all.
		final String textFilter = UsageQuery.filterClause(usageDatabase, 1);
		final String callFilter = UsageQuery.filterClause(usageDatabase, 0);
		final int periodCount = Preferences.getPeriodCount(getActivity());
		new Thread() {
			@Override
			public void run() {
				try {
					// One call DAO serves every period, while buildSummary creates new text and
					// data DAOs on each call.
					final PhoneCallDao phoneCallDao = new PhoneCallDao(usageDatabase); 
					Collection<UsageSummary> result = new ArrayList<UsageSummary>();
					for (int i = 0; i < periodCount; i++) {
						UsageSummary summary = buildSummary(phoneCallDao,
								getActivity().getResources().getString(ChartStrings.periodNames[i]),
								ChartStrings.periodRanges[i], billDay, weekStart, settings, textFilter, callFilter);
						result.add(summary);
						long calls = summary.getCallUsage();
						// A limit type of 0 picks the outgoing figure and 1 the incoming one; any
						// other value keeps the total. For example, limitTypeCalls 1 stores
						// getInCallUsage().
						if (settings.limitTypeCalls == 0) calls = summary.getOutCallUsage();
						else if (settings.limitTypeCalls == 1) calls = summary.getInCallUsage();
							
						long texts = summary.getTextUsage();
						if (settings.limitTypeTexts == 0) texts = summary.getOutTextUsage();
						else if (settings.limitTypeTexts == 1) texts = summary.getInTextUsage();
							
						long data = summary.getDataUsage();
						if (settings.limitTypeData == 0) data = summary.getOutDataUsage();
						else if (settings.limitTypeData == 1) data = summary.getInDataUsage();

						// Only ranges 0, 1 and 2 write the day, week and month keys; other ranges
						// store nothing. If two periods share a range, the later one's values
						// remain.
						if (ChartStrings.periodRanges[i] == 2) {
							Preferences.putInt(getActivity(), "callsmonth", (int)calls);
							Preferences.putInt(getActivity(), "textsmonth", (int)texts);
							Preferences.putLong(getActivity(), "datamonth", data);
						} else if (ChartStrings.periodRanges[i] == 1) {
							Preferences.putInt(getActivity(), "callsweek", (int)calls);
							Preferences.putInt(getActivity(), "textsweek", (int)texts);
							Preferences.putLong(getActivity(), "dataweek", data);
						} else if (ChartStrings.periodRanges[i] == 0) {
							Preferences.putInt(getActivity(), "callsday", (int)calls);
							Preferences.putInt(getActivity(), "textsday", (int)texts);
							Preferences.putLong(getActivity(), "dataday", data);
						}
					}
					// The field is set on the worker before showSummaries posts its runnable, and
					// the runnable reads it when it runs.
					summaries = result.toArray(new UsageSummary[0]);
					showSummaries(handler);
					// Sent only after every period's figures have been stored in preferences.
					getActivity().sendBroadcast(new Intent(UsageWidgetProvider.forceUpdateAction));
					// Posted after showSummaries on the same Handler, so the list adapter is set
					// before the progress indicator is hidden.
					hideProgress(handler);
				} catch (Exception e) {
					Log.e("SummaryListFragment", "Loading summaries failed", e);
					hideProgress(handler);
					return;
				}
			}
		}.start();
	}
	
	/**
	 * Exceptions are swallowed, so a posted update that runs after the fragment has lost its
	 * activity ends quietly.
	 */
	public void hideProgress(Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				try {
					getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Runs nine queries for one date range, passing direction -1 for totals, 0 for outgoing and 1
	 * for incoming. Calls are summed on settings.durationType and counted, using the call
	 * exclusion flags and callFilter. Texts are counted using the text flags and textFilter. Data
	 * is summed on "bytes" using the data flags and a null filter. It then derives the period's
	 * start and end times.
	 */
	protected UsageSummary buildSummary(PhoneCallDao phoneCallDao, String label, int dateRange, int billDay, int weekStart, UsageSettings settings, String textFilter, String callFilter) {
		long total, out, in, sms, outData, inData, data;
		int allCalls, inCalls, outCalls, outSms, inSms;

		// calls
		total = phoneCallDao.sumColumn(settings.durationType, -1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		out = phoneCallDao.sumColumn(settings.durationType, 0, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		in = phoneCallDao.sumColumn(settings.durationType, 1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		allCalls = phoneCallDao.countRecords(-1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		outCalls = phoneCallDao.countRecords(0, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		inCalls = phoneCallDao.countRecords(1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls,
				settings.excludeEveningsCalls, settings.excludeWeekendsCalls, callFilter);

		final TextMessageDao messageDao = new TextMessageDao(usageDatabase);
		sms = messageDao.countRecords(-1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromTexts, settings.excludeEveningsToTexts,
				settings.excludeEveningsTexts, settings.excludeWeekendsTexts, textFilter);

		
		outSms = messageDao.countRecords(0, dateRange, billDay, weekStart,
				settings.excludeEveningsFromTexts, settings.excludeEveningsToTexts,
				settings.excludeEveningsTexts, settings.excludeWeekendsTexts, textFilter); 

		inSms = messageDao.countRecords(1, dateRange, billDay, weekStart,
				settings.excludeEveningsFromTexts, settings.excludeEveningsToTexts,
				settings.excludeEveningsTexts, settings.excludeWeekendsTexts, textFilter);

		final DataUsageDao dataDao = new DataUsageDao(usageDatabase);
		data = dataDao.sumColumn("bytes", -1, dateRange,
				billDay, weekStart, settings.excludeEveningsFromData, settings.excludeEveningsToData,	settings.excludeEveningsData, settings.excludeWeekendsData, null);
		outData = dataDao.sumColumn("bytes", 0, dateRange,
				billDay, weekStart, settings.excludeEveningsFromData, settings.excludeEveningsToData, settings.excludeEveningsData, settings.excludeWeekendsData, null);
		inData = dataDao.sumColumn("bytes", 1, dateRange,
				billDay, weekStart, settings.excludeEveningsFromData, settings.excludeEveningsToData, settings.excludeEveningsData, settings.excludeWeekendsData, null);

		// Example: today is the 10th and billDay is 15. The 15th of this month lies after now, so
		// the date moves back to the 15th of last month, and the two earlier starts fall one and
		// two months before that. The time of day is kept from now. If billDay equals today's day,
		// the period starts today. A billDay beyond the month's length rolls over under the
		// lenient calendar, so 31 in a 30-day month gives the 1st of the next month.
		long startDate = 0, endDate = 0;
		Date today = new Date();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(today);
		// Start of the current billing period
		gc.set(GregorianCalendar.DAY_OF_MONTH, billDay);
		if (gc.getTime().after(today)) {
			gc.add(GregorianCalendar.MONTH, -1);
		}
		startDate = gc.getTimeInMillis();
		// Start of the previous billing periods
		gc.add(GregorianCalendar.MONTH, -1);
		long startLast = gc.getTimeInMillis();
		gc.add(GregorianCalendar.MONTH, -1);
		long startLastLast = gc.getTimeInMillis();

		// The week start is read again from preferences here, on the worker thread, rather than
		// taken from the weekStart argument.
		long thisWeek = UsageQuery.weekStartMillis(today, Preferences.getWeekStartDay(getActivity()));
		UsageSummary summary = new UsageSummary();
		// Range 0 spans now to now, and range 1 starts at the week start with end 0. Range 2
		// starts at the current billing start with end 0. Range 3 is the previous billing period,
		// [startLast, current start]. Range 4 is the one before it, [startLastLast, startLast].
		// Any other range gets start 0 and end 0. Only ranges 0 to 2 set a period name.
		if (dateRange == 0) {
			startDate = today.getTime();
			endDate = today.getTime();
			summary.setPeriodName("day");
		} else if (dateRange == 1) {
			summary.setPeriodName("week");
			startDate = thisWeek;
		} else if (dateRange == 2) {
			summary.setPeriodName("month");
		} else if (dateRange == 3) {
			endDate = startDate;
			startDate = startLast;
		} else if (dateRange == 4) {
			startDate = startLastLast;
			endDate = startLast;
		} else {
			startDate = 0;
		}
		
		summary.setEndDate(endDate);
		summary.setStartDate(startDate);
		summary.setTotalDuration(total);
		summary.setOutDuration(out);
		summary.setInDuration(in);
		summary.setTotalCalls(allCalls);
		summary.setInCalls(inCalls);
		summary.setOutCalls(outCalls);
		summary.setTotalTexts(sms);
		summary.setOutTexts(outSms);
		summary.setInTexts(inSms);
		summary.setTotalData(data);
		summary.setOutData(outData);
		summary.setInData(inData);
		summary.setLabel(label);
		summary.setDateRange(dateRange);
		return summary;
	}

	/**
	 * Exceptions are swallowed, so a detached fragment simply shows nothing.
	 */
	public void showSummaries(Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				try {
					setListAdapter(new UsageSummaryAdapter(getActivity(), summaries));
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onListItemClick(final ListView list, final View v, final int position, final long id) {
		final UsageSummary summary = summaries[position];
		final UsageSummaryAdapter adapter = (UsageSummaryAdapter)getListAdapter(); 
		// The cast relies on the adapter set by showSummaries. A row can be clicked only after
		// that adapter exists.
		adapter.toggleExpanded(position);

		super.onListItemClick(list, v, position, id);
	}

	/**
	 * Logs the click as an analytics event, then changes the selected action bar navigation item.
	 */
	final void openTelmeriaLink() {
		EasyTracker.getTracker().sendEvent("USER_ACTION", "summary_telmeria_link", "Summary Telmeria link", 0L);
		final ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setSelectedNavigationItem(4);
	}

	/**
	 * Visibility triggers no data loading here. Once the fragment is attached, it only asks the
	 * activity to update its orientation.
	 */
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			final PhoneUsageActivity activity = (PhoneUsageActivity)getActivity();
			if (activity != null) {
				activity.updateOrientation();
			}
		}
	}
}
