/*
 * The main screen, which lists usage summaries, one per period, each with call durations and
 * counts, text counts and data bytes. onResume compares the stored "lastSettings" and "lastUpdate"
 * stamps with cached copies and, when either changed, loadSummaries reads the preferences on the
 * UI thread and hands them to SummaryLoadThread. That thread builds the summaries with
 * buildSummary, and postSummaries posts SummaryPostTask back to the UI thread through the handler.
 * The edition from LicenseChecker decides whether ads and the back-button interstitial appear,
 * with edition 3 hiding both.
 */
package com.veltavo.phoneusage.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.appbrain.AppBrain;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.LicenseChecker;
import com.veltavo.phoneusage.UsageSettings;
import com.veltavo.phoneusage.UsageSummary;
import com.veltavo.phoneusage.database.TextMessageDao;
import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.UsageQuery;
import com.veltavo.phoneusage.ui.UsageSummaryAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SummaryListActivity extends ListActivity {
	protected DatabaseManager database;
	protected UsageSummary[] summaries;
	
	/**
	 * Both start at -1, which no stored value holds, so the first onResume always loads.
	 */
	long lastSettings = -1;
	long lastUpdate = -1;
	
	protected ProgressDialog progressDialog;
	
    /**
     * Loaded in onCreate unless the edition is 3, and hidden again on every resume for edition 3.
     */
    AdView adView;
    
	@Override
	public void onBackPressed() {
		// Any edition other than 3 shows an interstitial before the activity closes.
		if(LicenseChecker.getEdition(SummaryListActivity.this) != 3) {
			AppBrain.getAds().showInterstitial(SummaryListActivity.this);
		}
		finish();
	}
    
	private void showUpgradeDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about_dialog);
		dialog.setTitle(R.string.upgradeDialogTitle);
		Button okButton = (Button)dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new UpgradeOkListener(this, dialog));
		dialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		database = DatabaseManager.getInstance(this);
		
		if(!Preferences.isUpgradeDialogShown(this)) {
			showUpgradeDialog();
			// The flag is written right after show(), which does not block, so the dialog appears
			// only once even if it is closed without OK.
			Preferences.setUpgradeDialogShown(this, true);
		}
		
		adView = (AdView)this.findViewById(R.id.adView);
		
		//ads are hidden for edition 3
		if(LicenseChecker.getEdition(this) != 3) {
			AdRequest re = new AdRequest();
		    adView.loadAd(re);
		} else {
			adView.setVisibility(View.GONE);
		}
		
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		if(sdk > Build.VERSION_CODES.ECLAIR_0_1) {
			//AppBrain is only initialised on API level 7 and above
			AppBrain.init(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.settingsMenu:
				Intent settingsIntent = new Intent();
				settingsIntent.setClass(SummaryListActivity.this, SettingsActivity.class);
				startActivity(settingsIntent);
	            return true;
	        case R.id.aboutMenu:
				Intent helpIntent = new Intent();
				helpIntent.setClass(SummaryListActivity.this, HelpActivity.class);
				startActivity(helpIntent);
	            return true;
	        case R.id.helpMenu:
				Intent helpListIntent = new Intent();
				helpListIntent.setClass(SummaryListActivity.this, HelpListActivity.class);
				startActivity(helpListIntent);
	            return true;
	    }
	    
	    return true;
	}
	
	/**
	 * Each group of three calls passes -1, 0 and 1 as the second argument, and the results go to
	 * the total, out and in setters. Calls and texts use their own evening and weekend exclusion
	 * flags and filter clause, while data sums the "bytes" column with no filter clause.
	 */
	protected UsageSummary buildSummary(UsageQuery query, String timePeriod, int offset, int billDay, int firstDay, UsageSettings config, String textWhere, String callWhere) {
    	long durationAll = query.sumColumn(config.durationType, -1, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	long durationOut = query.sumColumn(config.durationType, 0, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	long durationIn = query.sumColumn(config.durationType, 1, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	
    	int callsAll = query.countRecords(-1, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	int callsOut = query.countRecords(0, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	int callsIn = query.countRecords(1, offset, billDay, firstDay, config.excludeEveningsFromCalls, config.excludeEveningsToCalls, config.excludeEveningsCalls, config.excludeWeekendsCalls, callWhere);
    	
		TextMessageDao textQuery = new TextMessageDao(database);
    	int textsAll = textQuery.countRecords(-1, offset, billDay, firstDay, config.excludeEveningsFromTexts, config.excludeEveningsToTexts, config.excludeEveningsTexts, config.excludeWeekendsTexts, textWhere);
    	int textsOut = textQuery.countRecords(0, offset, billDay, firstDay, config.excludeEveningsFromTexts, config.excludeEveningsToTexts, config.excludeEveningsTexts, config.excludeWeekendsTexts, textWhere);
    	int textsIn = textQuery.countRecords(1, offset, billDay, firstDay, config.excludeEveningsFromTexts, config.excludeEveningsToTexts, config.excludeEveningsTexts, config.excludeWeekendsTexts, textWhere);
    	
    	DataUsageDao dataQuery = new DataUsageDao(database);
    	long dataAll = dataQuery.sumColumn("bytes", -1, offset, billDay, firstDay, config.excludeEveningsFromData, config.excludeEveningsToData, config.excludeEveningsData, config.excludeWeekendsData, null);
    	long dataOut = dataQuery.sumColumn("bytes", 0, offset, billDay, firstDay, config.excludeEveningsFromData, config.excludeEveningsToData, config.excludeEveningsData, config.excludeWeekendsData, null);
    	long dataIn = dataQuery.sumColumn("bytes", 1, offset, billDay, firstDay, config.excludeEveningsFromData, config.excludeEveningsToData, config.excludeEveningsData, config.excludeWeekendsData, null);
    	
    	//determine start and end of the time period
		long start = 0;
		long end = 0;
		
		// g keeps the current time of day, so every cycle boundary below falls on the bill day at
		// that clock time.
		Date now = new Date();
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(now);
		g.set(Calendar.DAY_OF_MONTH, billDay);
		// If the bill day is still ahead this month, the current cycle began last month; for
		// example, on the 10th with bill day 15, msInMonth becomes the 15th of the previous month.
		if(g.getTime().after(now)) {
			g.add(Calendar.MONTH, -1);
		}
		long msInMonth = g.getTimeInMillis();
		
		// Each step back moves one more month from the current cycle start, giving the start of
		// the previous cycle and of the one before it.
		g.add(Calendar.MONTH, -1);
		long msInPreviousMonth = g.getTimeInMillis();
		
		g.add(Calendar.MONTH, -1);
		long msInTwoPreviousMonths = g.getTimeInMillis();
		
		long startDay = UsageQuery.weekStartMillis(now, Preferences.getWeekStartDay(this));
		
		UsageSummary s = new UsageSummary();
		
		//offset: 0 day, 1 week, 2 current bill cycle, 3 previous cycle, 4 the cycle before
		if(offset == 0) {
			start = now.getTime();
			end = now.getTime();
			s.setPeriodName("day");
		} else if(offset == 1) {
			s.setPeriodName("week");
			start = startDay;
		} else if(offset == 2) {
			s.setPeriodName("month");
			start = msInMonth;
		} else if(offset == 3) {
			end = msInMonth;
			start = msInPreviousMonth;
		} else if(offset == 4) {
			end = msInPreviousMonth;
			start = msInTwoPreviousMonths;
		}
    	
		s.setEndDate(end);
		s.setStartDate(start);
		s.setTotalDuration(durationAll);
		s.setOutDuration(durationOut);
		s.setInDuration(durationIn);
		s.setTotalCalls(callsAll);
		s.setInCalls(callsIn);
		s.setOutCalls(callsOut);
		s.setTotalTexts(textsAll);
		s.setOutTexts(textsOut);
		s.setInTexts(textsIn);
		s.setTotalData(dataAll);
		s.setOutData(dataOut);
		s.setInData(dataIn);
		s.setLabel(timePeriod);
		s.setDateRange(offset);
    	
		return s;
	}
	
	protected void loadSummaries() {
		// Any dialog still open from an earlier load is closed first, so repeated resumes do not
		// stack dialogs.
		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_please_wait), true);
		// Made on the UI thread, so the task posted through it in postSummaries runs there and can
		// touch the list.
		final Handler handler = new Handler();
	    
		//preferences
	    int billDay = Preferences.getInt(this, "billDay");
		int firstDay = Preferences.getWeekStartDay(this);
			
		UsageSettings config = UsageSettings.loadSettings(this);
		// The second argument selects which filter clause is built: 1 is used for texts and 0 for
		// calls.
		String textWhere = UsageQuery.filterClause(database, 1);
		String callWhere = UsageQuery.filterClause(database, 0);
		
		//number of periods to display
		int periodCount = Preferences.getPeriodCount(this);
		
		new SummaryLoadThread(this, periodCount, billDay, firstDay, config, textWhere, callWhere, handler).start();
	}
		
	public void postSummaries(Handler handler) {
		handler.post(new SummaryPostTask(SummaryListActivity.this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		UsageSummary summary = summaries[position];
		((UsageSummaryAdapter)getListAdapter()).toggleExpanded(position);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		long storedLastSettings = Preferences.getLong(this, "lastSettings");
		long storedLastUpdate = Preferences.getLong(this, "lastUpdate");
		// The stamps are copied before loading, so the next resume reloads only if settings or
		// data change again.
		if(lastSettings != storedLastSettings || lastUpdate != storedLastUpdate) {
			lastUpdate = storedLastUpdate;
			lastSettings = storedLastSettings;
			loadSummaries();
		}
		
		// This check runs on every resume, so the ad view is hidden again for edition 3 here as
		// well as in onCreate.
		if(LicenseChecker.getEdition(SummaryListActivity.this) == 3) {
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes a loading dialog that is still open when the screen stops.
		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();   
	}
}
