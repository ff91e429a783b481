/*
 * Builds the settings screen in code and binds its preferences to the shared-preferences file
 * named by Preferences.FILE. onCreate picks a theme, turns on Up navigation and installs the tree
 * that buildPreferenceScreen assembles from three helpers: one for general options, one for
 * per-period usage limits and one for per-type limit rules. Most list preferences get a change
 * listener that rewrites their summary to describe the chosen value. Some listeners also zero
 * stored warning keys or reschedule background updates through DataUsageUpdate. onPause stamps the
 * time the screen was last left.
 */
package com.veltavo.phoneusage.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veltavo.phoneusage.DataUsageUpdate;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.ui.HourLabels;
import com.veltavo.ui.picker.LimitPreference;
import com.veltavo.ui.picker.RangePreference;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A preference activity with action-bar support whose whole hierarchy is created at runtime, so
 * every key it writes is spelled out in the code below.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
	
	/**
	 * Handles only the action-bar home item here; every other item is passed to the superclass,
	 * which decides whether it was consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		    // The Up button returns to the main activity, clearing the activities above it.
		    Intent upIntent = new Intent(this, PhoneUsageActivity.class);
		    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(upIntent);
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Theme selection must come before super.onCreate so the window is created with it. Devices
	 * above ICE_CREAM_SANDWICH, so API 15 and up, get the app's light theme; older ones get the
	 * platform black theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(R.style.Theme_Light_dark);
		} else {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		// Replaces any screen the superclass may hold with the one built in code; nothing is
		// inflated from XML.
		setPreferenceScreen(buildPreferenceScreen());
	}
	
	/**
	 * Assembles the root screen in display order: general options, then billing day and per-period
	 * limits under an advanced header, then per-type limit rules and the two number-exclusion
	 * screens under a limit-settings header.
	 */
	private PreferenceScreen buildPreferenceScreen() {
		PreferenceManager preferenceManager = this.getPreferenceManager();
		// This has to run before any preference is created from this manager. Otherwise the values
		// would be read from and written to the default shared-preferences file rather than the
		// file that Preferences reads.
		preferenceManager.setSharedPreferencesName(Preferences.FILE);

		PreferenceScreen root = preferenceManager.createPreferenceScreen(this);
		Resources resources = this.getResources();
		
		PreferenceCategory prefCat = new PreferenceCategory(this);
		prefCat.setTitle(R.string.settings_general);
		root.addPreference(prefCat);
		
		// The general preferences are added to the root, not to the category, so the category
		// header sits above them only because of insertion order.
		addGeneralPreferences(root, resources);
		
		prefCat = new PreferenceCategory(this);
		prefCat.setTitle(R.string.advanced);
		root.addPreference(prefCat);
		
		String dayOfMonthLabel = getResources().getString(R.string.day_of_month);
		RangePreference pref = new RangePreference(this, 1, 31, 2, dayOfMonthLabel);
		pref.setKey("billDay");
		pref.setTitle(R.string.billing_roll_over_day);
		pref.setSummary(R.string.set_your_billing_date);
		prefCat.addPreference(pref);
		
		// Each call adds one sub-screen whose keys carry the period word. For example, "week"
		// yields callsweeklimit, textsweeklimit and dataweeklimit.
		addLimitPreferences(prefCat, R.string.daily_limit, "day");
		addLimitPreferences(prefCat, R.string.weekly_limit, "week");
		addLimitPreferences(prefCat, R.string.monthly_limit, "month");
		
		prefCat = new PreferenceCategory(this);
		prefCat.setTitle(R.string.limit_settings);
		root.addPreference(prefCat);
		
		addLimitTypePreferences(prefCat, R.string.call_limit, "calls");		
		addLimitTypePreferences(prefCat, R.string.text_limit, "texts");
		addLimitTypePreferences(prefCat, R.string.data_limit, "data");
		
		// The two exclusion screens open the same activity and differ only in the "type" extra: 0
		// goes with the call-number title, 1 with the text-number title.
		PreferenceScreen nextScreen = getPreferenceManager().createPreferenceScreen(this);
		Intent intent = new Intent(this, ExcludeNumbersActivity.class);
		intent.putExtra("type", 0);
		nextScreen.setIntent(intent);
		nextScreen.setTitle(R.string.exclude_call_numbers);
		prefCat.addPreference(nextScreen);
		
		nextScreen = getPreferenceManager().createPreferenceScreen(this);
		intent = new Intent(this, ExcludeNumbersActivity.class);
		intent.putExtra("type", 1);
		nextScreen.setIntent(intent);
		nextScreen.setTitle(R.string.exclude_text_numbers);
		prefCat.addPreference(nextScreen);
		
		return root;
	}
	
	/**
	 * Adds the top-level options in sequence: date format, call rounding, week start, data
	 * retention, text splitting, automatic updates with their interval, and graph type. Each list
	 * is built from parallel label and value arrays, and most lists keep their summary in step
	 * with the stored value.
	 */
	protected void addGeneralPreferences(PreferenceScreen preferenceScreen, Resources resources) {
		
		// Each visible entry is today's date rendered in one format, so the user chooses by
		// example. The first entry uses the locale's medium date format.
		String[] dateVals = { DateFormat.getMediumDateFormat(this).format(new Date()), 
							  new SimpleDateFormat("MMM d").format(new Date()),
							  new SimpleDateFormat("EEE, MMM d").format(new Date()),
							  new SimpleDateFormat("EEE, d MMM yyyy").format(new Date()),
							  new SimpleDateFormat("d.MM.yyyy").format(new Date()),
							  new SimpleDateFormat("yyyy-MM-d").format(new Date()) };
		
		// Stored values line up by index with dateVals. The empty string stands for the system
		// format, which both the summary code below and the listener test for explicitly.
		String[] actualVals = {"", "MMM d", "EEE, MMM d", "EEE, d MMM yyyy","d.MM.yyyy","yyyy-MM-d"};
		
		ListPreference pref=  new ListPreference(this);
		pref.setEntries(dateVals);
		pref.setEntryValues(actualVals);
		pref.setTitle(R.string.date_format);
		pref.setDialogTitle(R.string.date_format);
		pref.setKey("dateFormat");
		// Any non-empty stored value is treated as a SimpleDateFormat pattern, and the summary
		// shows today's date in it.
		String value = Preferences.getString(this, "dateFormat", "");
		if (value.equals("")) {
			pref.setSummary(DateFormat.getDateFormat(getApplicationContext()).format(new Date()));
		} else {
			pref.setSummary(new SimpleDateFormat(value).format(new Date()));
		}
		
		final ListPreference dateFormatPref = pref;
		// Runs before the new value is saved. It renders today's date with the candidate pattern
		// for the summary, and returning true lets the value be persisted.
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				java.text.DateFormat dateFormat;
				String value = newValue.toString();
				if (value.equals("")) {
				    dateFormat = DateFormat.getDateFormat(getApplicationContext());
				} else {	
				    dateFormat = new SimpleDateFormat(value);
				}
				String dateText = dateFormat.format(new Date());
				dateFormatPref.setSummary(dateText);
				return true;
			}
		});
		preferenceScreen.addPreference(pref);	
		
		// Labels line up by index with the stored values below, so the second label is stored as
		// "roundedSeconds" and the last as "minutes".
		int[] durationVals = { R.string.per_second, R.string.first_minute_rounded,
				   			   R.string.first_minute_rounded_then_30_second_blocks,
				               R.string._30_second_blocks, R.string.all_minutes_rounded };
		
		String[] vals = new String[durationVals.length];
	    for (int i=0; i<durationVals.length; i++) {
	        vals[i] = resources.getString(durationVals[i]);
	    }
	    
	    String[] values = { "duration", "roundedSeconds", "rounded30Seconds", "roundedAll30Seconds", "minutes" };
		
		pref = new ListPreference(this);
		pref.setEntries(vals);
		pref.setEntryValues(values);
		pref.setDialogTitle(R.string.call_billing_type);
		pref.setKey("durationType");
		pref.setTitle(R.string.call_duration_rounding);
		// Unlike the other lists, this summary is fixed text and does not change with the
		// selection.
		pref.setSummary(R.string.used_in_limit_calculation);		
		preferenceScreen.addPreference(pref);
		
        int[] weekStartVals = { R.string.start_sunday, R.string.start_monday };
        Preferences.isDarkTheme(this);
		
		vals = new String[weekStartVals.length];
	    for (int i=0; i<weekStartVals.length; i++) {
	       vals[i] = resources.getString(weekStartVals[i]);
	    }
	    
	    values = new String[] { "sunday", "monday" };
		
		pref = new ListPreference(this);
		pref.setEntries(vals);
		pref.setEntryValues(values);
		pref.setDialogTitle(R.string.week_start_day);
		pref.setKey("weekStartDay");
		pref.setTitle(R.string.week_start_day);
		// When nothing is stored the default is "sunday". Any stored value other than "sunday" is
		// shown with the Monday label.
		String startDay = Preferences.getString(this, "weekStartDay", "sunday");
		if (startDay.equals("sunday")) {
			pref.setSummary(getString(R.string.start_sunday));
		} else {
			pref.setSummary(getString(R.string.start_monday));
		}
		
		final ListPreference weekStartPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().equals("sunday")) {
					weekStartPref.setSummary(getString(R.string.start_sunday));
				} else {
					weekStartPref.setSummary(getString(R.string.start_monday));
				}				
				return true;
			}
		});
		
		preferenceScreen.addPreference(pref);	
		
		int[] keepDataVals = { R.string._3_months, R.string._2_months, R.string._1_months };
		
		// Writes "3months" when the key is empty so that a stored value matching one of the entry
		// values exists from the first visit.
		if ("".equals(Preferences.getString(this, "keepData", ""))) {
			Preferences.putString(this, "keepData", "3months");
		}
			
		vals = new String[keepDataVals.length];
	    for (int i=0; i<keepDataVals.length; i++) {
	       vals[i] = resources.getString(keepDataVals[i]);
	    }
	    
	    values = new String[] { "3months", "2months", "1months" };
		
		pref = new ListPreference(this);
		pref.setEntries(vals);
		pref.setEntryValues(values);
		pref.setDialogTitle(R.string.keep_data);
		pref.setKey("keepData");
		pref.setTitle(R.string.keep_data);
		String keepData = Preferences.getString(this, "keepData", "3months");
		// Only "2months" and "1months" are recognised by name; any other value, including the
		// seeded default, gets the three-month summary.
		if (keepData.equals("2months")) {
			pref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._2_months));
		} else if (keepData.equals("1months")) {
			pref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._1_months));
		} else {
			pref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._3_months));
		}
		
		final ListPreference keepDataPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String newVal = newValue.toString();
				if (newVal.equals("2months")) {
					keepDataPref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._2_months));
				} else if (newVal.equals("1months")) {
					keepDataPref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._1_months));
				} else {
					keepDataPref.setSummary(getString(R.string.period_to_hold_data) + " " + getString(R.string._3_months));
				}					
				return true;
			}
		});
		
		preferenceScreen.addPreference(pref);
		
		// The key is used exactly as spelled. The default value gives the checkbox its checked
		// state when the key has not been stored yet.
		CheckBoxPreference cbp = new CheckBoxPreference(this);
		cbp.setKey("spitTextMessages");
		cbp.setTitle(R.string.split_text_messages);
		cbp.setSummary(R.string.over_160_characters);
		cbp.setDefaultValue(true);
		preferenceScreen.addPreference(cbp);
		
		// Created but not added to the screen.
		cbp = new CheckBoxPreference(this);
		cbp.setKey("hideMenu");
		cbp.setTitle(R.string.hide_menu);
		
		// This checkbox variable is the one the listener further down is attached to, so
		// reassigning cbp between here and there would move that listener.
		cbp = new CheckBoxPreference(this);
		cbp.setKey("automaticUpdates");
		cbp.setTitle(R.string.automatic_updates);
		preferenceScreen.addPreference(cbp);
		
		// Read once to set the initial enabled state of the interval list; after that the checkbox
		// listener keeps it in step.
		boolean auto = Preferences.getBoolean(this, "automaticUpdates");
		
		int[] updatesVals = { R.string._15_minutes, R.string._30_minutes, R.string._1_hour };
		
		values = new String[] { "15mins", "30mins", "1hour" };
		
		vals = new String[updatesVals.length];
	    for (int i=0; i<updatesVals.length; i++) {
	       vals[i] = resources.getString(updatesVals[i]);
	    }
		
		pref = new ListPreference(this);
		pref.setEntries(vals);
		pref.setEntryValues(values);
		pref.setDialogTitle(R.string.update_every);
		pref.setKey("updateEvery");
		pref.setTitle(R.string.update_every);
		// With no stored interval the default is "1hour", and any unrecognised value also shows
		// the one-hour label.
		String updateEvery = Preferences.getString(this, "updateEvery", "1hour");
		if ("15mins".equals(updateEvery)) {
			pref.setSummary(getString(R.string._15_minutes));
		} else if ("30mins".equals(updateEvery)) {
			pref.setSummary(getString(R.string._30_minutes));
		} else {
			pref.setSummary(getString(R.string._1_hour));
		}
		
		final ListPreference updateEveryPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String newVal = (String) newValue;
				if ("15mins".equals(newVal)) {
					updateEveryPref.setSummary(getString(R.string._15_minutes));
				} else if ("30mins".equals(newVal)) {
					updateEveryPref.setSummary(getString(R.string._30_minutes));
				} else {
					updateEveryPref.setSummary(getString(R.string._1_hour));
				}
				
				// The listener fires before the value is persisted, so getValue still returns the
				// old interval. Rescheduling happens only on a real change: going from "1hour" to
				// "15mins" calls scheduleUpdatesEvery with "15mins", while choosing "1hour" again
				// does nothing.
				if (!newVal.equals(((ListPreference)preference).getValue())) {
					DataUsageUpdate.scheduleUpdatesEvery(SettingsActivity.this, Preferences.getBoolean(SettingsActivity.this, "automaticUpdates"), newVal);
				}
				return true;
			}
		});
		preferenceScreen.addPreference(pref);
		
		// The interval list stays greyed out while automatic updates are off.
		if (!auto) {
			pref.setEnabled(false);
		}
		
		// Toggling automatic updates enables or disables the interval list and schedules or
		// cancels updates. The new state is taken from newValue because the stored flag has not
		// been updated yet.
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean val = (Boolean) newValue;
				updateEveryPref.setEnabled(val);
				DataUsageUpdate.scheduleUpdates(SettingsActivity.this, val);
				return true;
			}
		});
		
		int[] limitTypeVals = { R.string.graph_bar, R.string.graph_area };
        Preferences.isDarkTheme(this);
		
		vals = new String[limitTypeVals.length];
	    for (int i=0; i<limitTypeVals.length; i++) {
	       vals[i] = resources.getString(limitTypeVals[i]);
	    }
	    
	    values = new String[] { "bar", "area" };
		
		pref = new ListPreference(this);
		pref.setEntries(vals);
		pref.setEntryValues(values);
		// The default matches the summary fallback, so an unset key shows as "area" both in the
		// dialog and in the summary.
		pref.setDefaultValue("area");
		pref.setDialogTitle(R.string.graph_selection);
		pref.setKey("graphType");
		pref.setTitle(R.string.graph_selection);
		String graphType = Preferences.getString(this, "graphType", "area");
		if (graphType.equals("bar")) {
			pref.setSummary(getString(R.string.graph_bar));
		} else {
			pref.setSummary(getString(R.string.graph_area));
		}
		
		final ListPreference graphTypePref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue.toString().equals("bar")) {
					graphTypePref.setSummary(getString(R.string.graph_bar));
				} else {
					graphTypePref.setSummary(getString(R.string.graph_area));
				}				
				return true;
			}
		});
		preferenceScreen.addPreference(pref);
	}
	
	/**
	 * Adds one sub-screen for a billing period containing call, text and data categories. Each
	 * category has a notify checkbox keyed type+period+"limitalert" and a limit keyed
	 * type+period+"limit". For example, period "month" gives callsmonthlimitalert and
	 * callsmonthlimit.
	 */
	protected void addLimitPreferences(PreferenceCategory prefCat, int titleId, final String period) {
		PreferenceScreen nextScreen = getPreferenceManager().createPreferenceScreen(this);
		// Each of the three period screens is given this same key, so they cannot be told apart by
		// key.
		nextScreen.setKey("screen_preference");
		nextScreen.setTitle(titleId);
		prefCat.addPreference(nextScreen);
		
		LimitPreference pref;
		
		PreferenceCategory typeCat = new PreferenceCategory(this);
		typeCat.setTitle(R.string.call_limit);
		nextScreen.addPreference(typeCat);
		
		CheckBoxPreference cb = new CheckBoxPreference(this);
		cb.setKey("calls" + period + "limitalert");
		cb.setTitle(R.string.get_notified);
		typeCat.addPreference(cb);
		
		String minutes = getResources().getString(R.string.minutes);
		
		pref = new LimitPreference(this, 9999, minutes);
		pref.setKey("calls" + period + "limit");
		pref.setTitle(R.string.call_limit);
		// Reads the stored limit as an int and shows 0 when it is unset. A stored callsdaylimit of
		// 120 appears as the call-volume label, then 120, then the minutes label.
		pref.setSummary(getString(R.string.call_volume) 
						+ " " 
						+ Preferences.getInt(this, "calls" + period + "limit", 0) + " " + getString(R.string.minutes));
		
		final LimitPreference callLimitPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Log.i("SettingsActivity", "DATA newValue " + newValue.toString());
				callLimitPref.setSummary(getString(R.string.call_volume) + " " + newValue + " " + getString(R.string.minutes));
				// Each limit change writes 0 to the matching warning key for this period, for
				// example lastCallWarning1021week. Texts and data use their own keys further down.
				Preferences.putLong(SettingsActivity.this, "lastCallWarning1021" + period, 0L);
				return true;
			}
		});
		typeCat.addPreference(pref);
		
		typeCat = new PreferenceCategory(this);
		typeCat.setTitle(R.string.text_limit);
		nextScreen.addPreference(typeCat);
		
		String texts = getResources().getString(R.string.texts);
		
		cb = new CheckBoxPreference(this);
		cb.setKey("texts" + period + "limitalert");
		cb.setTitle(R.string.get_notified);
		typeCat.addPreference(cb);
		
		pref = new LimitPreference(this, 9999, texts);
		pref.setKey("texts" + period + "limit");
		pref.setTitle(R.string.text_limit);
		// The text summary carries no unit, unlike the call and data summaries.
		pref.setSummary(getString(R.string.text_volume) 
				+ " " 
				+ Preferences.getInt(this, "texts" + period + "limit", 0));

		final LimitPreference textLimitPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Log.i("SettingsActivity", "SMS newValue " + newValue.toString());
				textLimitPref.setSummary(getString(R.string.text_volume) + " " + newValue);
				Preferences.putLong(SettingsActivity.this, "lastTextWarning1021" + period, 0L);
				return true;
			}
		});
		typeCat.addPreference(pref);
		
		typeCat = new PreferenceCategory(this);
		typeCat.setTitle(R.string.data_limit);
		nextScreen.addPreference(typeCat);
		
		String megabytes = getResources().getString(R.string.mb);
		
		cb = new CheckBoxPreference(this);
		cb.setKey("data" + period + "limitalert");
		cb.setTitle(R.string.get_notified);
		typeCat.addPreference(cb);
		
		// The data limit is built the same way as the call and text limits, but with a larger
		// first argument and a megabyte label.
		pref = new LimitPreference(this, 99999, megabytes);
		pref.setKey("data" + period + "limit");
		pref.setTitle(R.string.data_limit);
		pref.setSummary(getString(R.string.data_limit) 
				+ " " 
				+ Preferences.getInt(this, "data" + period + "limit", 0) + " "
				+ getString(R.string.mb));

		final LimitPreference dataLimitPref = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Log.i("SettingsActivity", "DATA newValue " + newValue.toString());
				dataLimitPref.setSummary(getString(R.string.data_limit) + " " + newValue + " " + getString(R.string.mb));
				// Uses the same reset as the call and text limits, here on lastDataWarning1021
				// plus the period.
				Preferences.putLong(SettingsActivity.this, "lastDataWarning1021" + period, 0L);
				return true;
			}
		});
		typeCat.addPreference(pref);
	}
	
	/**
	 * Adds one sub-screen for a usage type: a limit-type list (out, in, total), an
	 * exclude-weekends checkbox, an exclude-hours checkbox and from/until hour pickers. Every key
	 * ends with the type, for example limitTypedata or excludeEveningsFromcalls.
	 */
	protected void addLimitTypePreferences(PreferenceCategory prefCat, int titleId, String type) {
		PreferenceScreen nextScreen = getPreferenceManager().createPreferenceScreen(this);
		// All three type screens are given this same key.
		nextScreen.setKey("limit_preference");
		nextScreen.setTitle(titleId);
		prefCat.addPreference(nextScreen);
		
		// Label IDs line up by index with the stored values, so the "in" label is stored as "in".
		int[] vals = { R.string.out, R.string.in, R.string.total };
		String[] values = { "out", "in", "total" };
		Resources resources = this.getResources();
		
		String[] valStrings = new String[vals.length];
	    for (int i=0; i<vals.length; i++) {
	       valStrings[i] = resources.getString(vals[i]);
	    }
		
		ListPreference pref = new ListPreference(this);
		pref.setEntries(valStrings);
		pref.setEntryValues(values);
		pref.setDialogTitle(R.string.limit_type);
		pref.setKey("limitType" + type);
		pref.setTitle(R.string.limit_type);
		pref.setSummary(R.string.used_in_limit_calculation);		
		nextScreen.addPreference(pref);
		
		CheckBoxPreference cb = new CheckBoxPreference(this);
		cb.setKey("excludeWeekends" + type);
		cb.setTitle(R.string.exclude_weekends);
		nextScreen.addPreference(cb);
		
		cb = new CheckBoxPreference(this);
		cb.setKey("excludeEvenings" + type);
		cb.setTitle(R.string.exclude_hours);
		nextScreen.addPreference(cb);
		
		final HourLabels fromHourPref = new HourLabels(this, 0, 24, 4, resources.getString(R.string.from_hour));
		fromHourPref.setDialogTitle(R.string.from_hour);
		fromHourPref.setKey("excludeEveningsFrom" + type);
		fromHourPref.setTitle(R.string.exclude_from);
		fromHourPref.setSummary("");
		nextScreen.addPreference(fromHourPref);
		
		final HourLabels untilHourPref = new HourLabels(this, 0, 24, 4, resources.getString(R.string.until_hour));
		untilHourPref.setDialogTitle(R.string.until_hour);
		untilHourPref.setKey("excludeEveningsTo" + type);
		untilHourPref.setTitle(R.string.exclude_until);
		untilHourPref.setSummary("");
		nextScreen.addPreference(untilHourPref);
		
		// The hour pickers start enabled only if the exclude-hours flag is already stored as true;
		// an unset flag leaves them disabled.
		if (!Preferences.getBoolean(this, "excludeEvenings" + type)) {
			fromHourPref.setEnabled(false);
			untilHourPref.setEnabled(false);
		}
		
		// At this point cb refers to the exclude-hours checkbox, not the weekends one. Ticking it
		// enables both hour pickers and unticking disables them, using newValue because the stored
		// flag has not been written yet.
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean val = (Boolean) newValue;
				if (val) {
					fromHourPref.setEnabled(true);
					untilHourPref.setEnabled(true);
				} else {
					fromHourPref.setEnabled(false);
					untilHourPref.setEnabled(false);
				}				
				return true;
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each time the screen loses the foreground, the current time in milliseconds is stored
		// under "lastSettings".
		Preferences.putLong(this, "lastSettings", System.currentTimeMillis());
	}
}
