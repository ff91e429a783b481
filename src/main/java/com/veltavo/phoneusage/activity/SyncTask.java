/*
 * Runs a full usage sync on a background thread while a progress bar advances through steps 0 to
 * 5, then closes the hosting activity. doInBackground records data usage first, then runs a call
 * sync and two text syncs. Each of the three is wrapped so that a failure is logged and saved
 * without stopping the rest. After them it updates the usage totals. The lastSync preference moves
 * forward only when all three wrapped syncs succeed. The task's own steps and the step callbacks
 * from the sync code both go through publishProgress to onProgressUpdate.
 */
package com.veltavo.phoneusage.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltavo.phoneusage.AppUsage;
import com.veltavo.phoneusage.PhoneCall;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.SmsSync;
import com.veltavo.phoneusage.SyncListener;
import com.veltavo.phoneusage.TrafficRecord;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.ErrorLogDao;

import java.util.Date;

public class SyncTask extends AsyncTask<Void, Integer, Void> implements SyncListener {
	public SyncTask(DatabaseManager store, Activity activity, ProgressBar progressBar, TextView statusText) {
		this.store = store;
		this.activity = activity;
		this.progressBar = progressBar;
		this.statusText = statusText;
		// The maximum of 5 matches the last step published by doInBackground, so the bar is full
		// after the totals are updated.
		progressBar.setMax(5);
		// The status text stays hidden until a progress update arrives more than 5 seconds after
		// the sync began.
		statusText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set at the start of doInBackground; onProgressUpdate and onPostExecute measure elapsed time
	 * from it.
	 */
	long startTime = 0;
	
	ProgressBar progressBar;
	TextView statusText;
	Activity activity;
	DatabaseManager store;
	
	/**
	 * Syncs data usage, calls and text messages in the background.
	 */
	protected Void doInBackground(Void... v) {
		startTime = SystemClock.elapsedRealtime();
		publishStep(0);
		// Read once so the call sync and both text syncs start from the same point: where the last
		// sync that ran them all without a failure started (as in PhoneUsageService).
		long mostRecent = Preferences.getLong(activity, "lastSync");
		// Taken before any work starts, and saved as lastSync at the end only if synced is still
		// true.
		long syncStart = System.currentTimeMillis();
		boolean synced = true;
		TrafficRecord.loadUsage(activity, store, 0L);
		if (TrafficRecord.hasPerUidStats())
			AppUsage.recordAppUsage(store, activity, 0L);
		publishStep(1);
		Log.i("PhoneUsage", "data took " + (SystemClock.elapsedRealtime() - startTime) + "ms");
		try {
			PhoneCall.syncCalls(mostRecent, activity, store, this, 0L);
		} catch (Exception e) {
			Log.e("PhoneCall", "Sync failed", e);
			synced = false;
			// Each failure is saved to the error log with the current date and the exception text,
			// and synced is set to false so lastSync keeps its old value.
			new ErrorLogDao(store).insert(new Date() + " " + e.toString());
		}
		publishStep(2);
		Log.i("PhoneUsage", "received calls took " + (SystemClock.elapsedRealtime() - startTime) + "ms");

		try {
			SmsSync.sync(mostRecent, activity, 1, store, this, 0L);
		} catch (Exception e) {
			Log.e("TextMessage", "Sync failed", e);
			synced = false;
			new ErrorLogDao(store).insert(new Date() + " " + e.toString());
		}
		publishStep(3);
		Log.i("PhoneUsage", "received texts took " + (SystemClock.elapsedRealtime() - startTime) + "ms");

		try {
			SmsSync.sync(mostRecent, activity, 0, store, this, 0L);
		} catch (Exception e) {
			Log.e("TextMessage", "Sync failed", e);
			synced = false;
			new ErrorLogDao(store).insert(new Date() + " " + e.toString());
		}
		publishStep(4);
		Log.i("PhoneUsage", "sent texts took " + (SystemClock.elapsedRealtime() - startTime) + "ms");

		// Runs even if one of the syncs failed, so the totals reflect whatever data was stored.
		PhoneUsageService.updateUsageTotals(activity, store);
		if (synced) Preferences.putLong(activity, "lastSync", syncStart);
		publishStep(5);

		return null;
	}

	protected void onProgressUpdate(Integer... progress) {
		// The value may be one of the task's own steps or a step passed in through notifyStep.
		progressBar.setProgress(progress[0]);

		// show after 5 seconds
		if (statusText.getVisibility() != View.VISIBLE
				&& SystemClock.elapsedRealtime() - startTime > 5000) {
			statusText.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * If the sync completed quickly, keep the progress screen up a little
	 * longer before finishing; otherwise finish at once.
	 */
	protected void onPostExecute(Void result) {
		// A quick sync still keeps the screen up: for example, a sync finishing after 800 ms
		// closes the activity about 3.3 s after it started.
		if (SystemClock.elapsedRealtime() - startTime < 1500) {
			Handler handler = new Handler(activity.getMainLooper());
			handler.postDelayed(finishRunnable,2500);
		} else {
			activity.finish();
		}
	}

	private Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			activity.finish();
		}
	};


	@Override
	public void onSyncStarted(int syncType) {
	}

	@Override
	public void onSyncFinished(int syncType) {
	}

	/**
	 * setStep stores the count reported by the sync code, and notifyStep sends each step directly
	 * to the progress bar.
	 */
	int currentStep;
	@Override
	public void setStep(int numSteps) {
		currentStep = numSteps;
	}

	@Override
	public void notifyStep(int step) {
		publishProgress(step);
	}
	
	private void publishStep(int step) {
		publishProgress(step);
	}
}
