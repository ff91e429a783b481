/*
 * Serves as the app's main tabbed screen. On a fresh launch it opens SynchActivity so the usage
 * data is synchronized, then adds five tabs: the summary list, the call, text and data charts, and
 * the meter. It seeds preference defaults once, each group guarded by its own flag key, and shows
 * the launch dialog once. Analytics gets its context in onCreate before onStart and onStop report
 * the activity to it. The options menu picks the pro or regular layout by license edition, and
 * each item opens a store link or another screen.
 */
package com.veltavo.phoneusage.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.SdkVersion;
import com.telmeria.android.ui.fragments.ExtLaunchTelmeRiaDialogFragment;
import com.telmeria.android.ui.fragments.MeterFragment_;
import com.veltavo.phoneusage.LicenseChecker;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.activity.fragment.CallChartFragment;
import com.veltavo.phoneusage.activity.fragment.DataChartFragment;
import com.veltavo.phoneusage.activity.fragment.SummaryListFragment;
import com.veltavo.phoneusage.activity.fragment.TextChartFragment;

import java.util.List;

import org.pelnevel.measurement.PRNGFixes;

public class PhoneUsageActivity extends TabbedActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate, which may set the layout.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        EasyTracker.getInstance().setContext(getApplicationContext());
        
        PRNGFixes.apply();
        
        // A saved state means the activity is being recreated, for example after rotation, so the
        // sync screen opens only on a fresh start.
        if (savedInstanceState == null) {
	        // make sure data is synchronized		
			Intent msgIntent = new Intent(this, SynchActivity.class);
			startActivity(msgIntent);
        }
		
		// Hides the indeterminate spinner requested above until something turns it on.
		setSupportProgressBarIndeterminateVisibility(false);
		
        // Main list fragment
        addTab(R.drawable.phone_dk, SummaryListFragment.class, null);
        // charts
        addTab(R.drawable.call_dk, CallChartFragment.class, null);
        addTab(R.drawable.text_dk, TextChartFragment.class, null);
        addTab(R.drawable.data_dk, DataChartFragment.class, null);
        // The meter tab uses the generated MeterFragment_ class, which updateOrientation looks for
        // by exact class.
        addTab(R.drawable.telmeria_dk, MeterFragment_.class, null);
        
        // Preferences are initialized before any of the reads below.
        Preferences.init(this);
    	// The flag is written last inside the block, so these defaults are applied once and later
    	// user changes are not overwritten.
    	if (!Preferences.getBoolean(this, "initUpdates")) {
        	Preferences.putBoolean(this, "automaticUpdates", true);
        	Preferences.putString(this, "updateEvery", "1hour");
        	Preferences.putString(this, "dateFormat", "");
        	Preferences.putBoolean(this, "initUpdates", true);
        }
        // Limit defaults use their own flag, so an install that already has initUpdates set still
        // gets them.
        if (!Preferences.isLimitDefaultsInitialized(this)) {  // Updates and Durations
	        Preferences.putString(this, "limitTypecalls", "out");
	        Preferences.putString(this, "limitTypetexts", "out");
	        Preferences.putString(this, "limitTypedata", "total");
	        Preferences.putString(this, "durationType", "duration");
	        Preferences.setLimitDefaultsInitialized(this, true);
        }    
        
        if (!Preferences.isTelmeRiaDialogShown(this)) {
        	ExtLaunchTelmeRiaDialogFragment newFragment = ExtLaunchTelmeRiaDialogFragment.newInstance();
        	if(newFragment!=null)
        		newFragment.show(getSupportFragmentManager(), "TELMERIA_DIALOG");
        	// The flag is set even when newInstance returned null, so the dialog is not tried
        	// again on later launches.
        	Preferences.setTelmeRiaDialogShown(this, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// edition 3 is the pro edition
		if (LicenseChecker.getEdition(this) == 3 || 
			"market://details?id=com.veltavo.phoneusagepro".length() == 0)
			inflater.inflate(R.menu.main_menu_pro, menu);
		else
			inflater.inflate(R.menu.main_menu, menu);
		
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown ids fall to default and return false so other
		// handlers can process them.
		boolean returnValue = true;
		
		switch(item.getItemId()) {
			case R.id.getPro:
				// If starting the store link fails, for example when no store app is installed,
				// the error is swallowed and the tap does nothing.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.veltavo.phoneusagepro"));
					startActivity(i);
				} catch (Throwable ex) {}
				
				break;
			case R.id.getMoreApps:
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"TelmeRia\""));
					startActivity(i);
				} catch (Throwable ex) {}
				
				break;
			case R.id.aboutMenu: {
				Intent launchPreferencesIntent = new Intent().setClass(this, HelpActivity.class);
	
				startActivity(launchPreferencesIntent);
				break;
			}
			case R.id.helpMenu: {
				Intent launchPreferencesIntent = new Intent().setClass(this, HelpListActivity.class);
	
				startActivity(launchPreferencesIntent);
				break;
			}
			case R.id.settingsMenu: {
				Intent launchPreferencesIntent = new Intent().setClass(this, SettingsActivity.class);
	
				startActivity(launchPreferencesIntent);
				break;
			}
			default:
				returnValue = false;
		}
		
		return returnValue;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees each visible period.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Releases a portrait orientation lock unless the meter fragment
	 * is currently measuring.
	 */
	public void updateOrientation() {
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			boolean isMeasuring = false;
			// Every attached fragment is scanned because the meter may sit in any tab.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for(int i=0;i<fragments.size();i++) {
				Fragment f = fragments.get(i);
				// This is an exact class match, so subclasses are not found. If no meter fragment
				// is attached, the lock is released. Removed fragments leave null slots.
				if(f != null && f.getClass().equals(MeterFragment_.class)) {
					isMeasuring = ((MeterFragment_)f).isMeasuring();
					break;
				}
			}
			if (!isMeasuring) {
				// FULL_SENSOR exists only from Gingerbread on, so older releases fall back to
				// SENSOR; both let the screen rotate with the device again.
				if (SdkVersion.hasGingerbread) setFullSensorOrientation(this);
				else setSensorOrientation(this);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void setFullSensorOrientation(Activity origin) {
		origin.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}
	private static void setSensorOrientation(Activity origin) {
		origin.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
