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
import com.veltavo.phoneusage.PremiumCheck;
import com.veltavo.phoneusage.SummaryConfig;
import com.veltavo.phoneusage.UsageSummary;
import com.veltavo.phoneusage.db.BillingCycles;
import com.veltavo.phoneusage.db.CallUsageQuery;
import com.veltavo.phoneusage.db.DataUsageQuery;
import com.veltavo.phoneusage.db.UsageDatabase;
import com.veltavo.phoneusage.db.UsageQuery;
import com.veltavo.phoneusage.ui.SummaryAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Shows one usage summary per period, loaded by a background thread and posted back to the UI
 * thread.
 */
public class SummaryListActivity extends ListActivity {
	protected UsageDatabase database;
	protected UsageSummary[] summaries;
	
	/**
	 * Both start at 0, so the first onResume loads unless both stored values are also 0.
	 */
	long lastSettings;
	long lastUpdate;
	
	protected ProgressDialog progressDialog;
	
    AdView adView;
    
	@Override
	public void onBackPressed() {
		// Edition 3 skips the interstitial; the activity finishes either way.
		if(PremiumCheck.getEdition(SummaryListActivity.this) != 3) {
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
		
		database = UsageDatabase.getInstance(this);
		
		if(!Preferences.isUpgradeDialogShown(this)) {
			showUpgradeDialog();
			// Marked shown right after display, so the upgrade dialog appears only once, however
			// it is closed.
			Preferences.setUpgradeDialogShown(this, true);
		}
		
		adView = (AdView)this.findViewById(R.id.adView);
		
		//ads are hidden for edition 3
		if(PremiumCheck.getEdition(this) != 3) {
			AdRequest re = new AdRequest();
		    adView.loadAd(re);
		} else {
			adView.setVisibility(View.GONE);
		}
		
		// Build.VERSION.SDK is a string, so it is parsed here to compare the API level.
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		if(sdk > 6) {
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
	    
	    // Unrecognised items are also reported as handled.
	    return true;
	}
	
	/**
	 * Direction argument: -1 all, 0 outgoing, 1 incoming. That is nine database queries per
	 * summary.
	 */
	protected UsageSummary buildSummary(UsageQuery query, String timePeriod, int offset, int billDay, int period, SummaryConfig config, String textWhere, String dataWhere) {
    	long moAll = query.sum(config.usageColumn, -1, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	long moOut = query.sum(config.usageColumn, 0, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	long moIn = query.sum(config.usageColumn, 1, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	
    	int textAll = query.count(-1, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	int textOut = query.count(0, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	int textIn = query.count(1, offset, billDay, period, config.usageFrom, config.usageTo, config.usageDays, config.usageExcluded, dataWhere);
    	
		CallUsageQuery callQuery = new CallUsageQuery(database);
    	int moAll2 = callQuery.count(-1, offset, billDay, period, config.callFrom, config.callTo, config.callDays, config.callExcluded, textWhere);
    	int moOut2 = callQuery.count(0, offset, billDay, period, config.callFrom, config.callTo, config.callDays, config.callExcluded, textWhere);
    	int moIn2 = callQuery.count(1, offset, billDay, period, config.callFrom, config.callTo, config.callDays, config.callExcluded, textWhere);
    	
    	DataUsageQuery dataQuery = new DataUsageQuery(database);
    	long moDataAll = dataQuery.sum("bytes", -1, offset, billDay, period, config.dataFrom, config.dataTo, config.dataDays, config.dataExcluded, null);
    	long moDataOut = dataQuery.sum("bytes", 0, offset, billDay, period, config.dataFrom, config.dataTo, config.dataDays, config.dataExcluded, null);
    	long moDataIn = dataQuery.sum("bytes", 1, offset, billDay, period, config.dataFrom, config.dataTo, config.dataDays, config.dataExcluded, null);
    	
    	//determine start and end of the time period
		long tp = 0;
		long ts = 0;
		
		Date now = new Date();
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(now);
		// Bill cycle start: this month's billDay at the current time of day, stepped back a month
		// if that is still ahead. For example, on the 10th with billDay 15, the cycle starts on
		// the 15th of last month. On the bill day itself it is not "after", so the current month
		// is kept. The calendar is lenient, so billDay 31 in a 30-day month rolls to the 1st of
		// the next month.
		g.set(Calendar.DAY_OF_MONTH, billDay);
		if(g.getTime().after(now)) {
			g.add(Calendar.MONTH, -1);
		}
		long msInMonth = g.getTimeInMillis();
		
		// Each earlier cycle is one more month back. Month arithmetic clamps the day, so 31 March
		// minus a month is the end of February.
		g.add(Calendar.MONTH, -1);
		long msInPreviousMonth = g.getTimeInMillis();
		
		g.add(Calendar.MONTH, -1);
		long msInTwoPreviousMonths = g.getTimeInMillis();
		
		long startDay = BillingCycles.getWeekStart(now, Preferences.getFirstDayOfWeek(this));
		
		UsageSummary s = new UsageSummary();
		
		//offset: 0 day, 1 week, 2 current bill cycle, 3 previous cycle, 4 the cycle before
		if(offset == 0) {
			tp = now.getTime();
			ts = now.getTime();
			s.setPeriodType("day");
		} else if(offset == 1) {
			s.setPeriodType("week");
			tp = startDay;
		} else if(offset == 2) {
			s.setPeriodType("month");
			tp = msInMonth;
		} else if(offset == 3) {
			ts = msInMonth;
			tp = msInPreviousMonth;
		} else if(offset == 4) {
			ts = msInPreviousMonth;
			tp = msInTwoPreviousMonths;
		}
    	
		s.setEndTime(ts);
		s.setStartTime(tp);
		s.setUsageTotal(moAll);
		s.setUsageOut(moOut);
		s.setUsageIn(moIn);
		s.setUsageCountTotal(textAll);
		s.setUsageCountIn(textIn);
		s.setUsageCountOut(textOut);
		s.setCallTotal(moAll2);
		s.setCallOut(moOut2);
		s.setCallIn(moIn2);
		s.setDataTotal(moDataAll);
		s.setDataOut(moDataOut);
		s.setDataIn(moDataIn);
		s.setTimePeriod(timePeriod);
		s.setOffset(offset);
    	
		return s;
	}
	
	protected void loadSummaries() {
		// Dismiss any dialog still up so repeated loads do not stack dialogs.
		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_please_wait), true);
		// Created on the UI thread; the load thread posts results back through it.
		final Handler handler = new Handler();
	    
		//preferences
	    int billDay = Preferences.getInt(this, "billDay");
		int firstDay = Preferences.getFirstDayOfWeek(this);
			
		SummaryConfig config = SummaryConfig.load(this);
		String textWhere = BillingCycles.buildWhere(database, 1);
		String dataWhere = BillingCycles.buildWhere(database, 0);
		
		//number of periods to display
		int period = Preferences.getPeriodCount(this);
		
		new SummaryLoadThread(this, period, billDay, firstDay, config, textWhere, dataWhere, handler).start();
	}
		
	public void postSummaries(Handler handler) {
		handler.post(new SummaryPostTask(SummaryListActivity.this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes summaries, so the adapter must list them in the same order.
		UsageSummary summary = summaries[position];
		((SummaryAdapter)getListAdapter()).setSelectedPosition(position);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		long _lastSettings = Preferences.getLong(this, "lastSettings");
		long _lastUpdate = Preferences.getLong(this, "lastUpdate");
		// Reload only when settings or usage data changed since the last load.
		if(lastSettings != _lastSettings || lastUpdate != _lastUpdate) {
			lastUpdate = _lastUpdate;
			lastSettings = _lastSettings;
			loadSummaries();
		}
		
		// Checked again on every resume, so switching to edition 3 hides ads without recreating
		// the activity.
		if(PremiumCheck.getEdition(SummaryListActivity.this) == 3) {
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();   
	}
}
