/*
 * Asks the user to pick a reporting period from a list while a widget is being placed, then saves
 * the settings and draws the widget. onCreate fills the list from UsageWidgetProvider's period
 * title resources and reads the widget id from the launching intent. Subclasses call saveAndFinish
 * with the chosen period, a layout code and a what value.
 */
package com.veltavo.phoneusage.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.ui.BarLargeWidgetProvider;
import com.veltavo.phoneusage.ui.BarSmallWidgetProvider;
import com.veltavo.phoneusage.ui.LargeWidgetProvider;
import com.veltavo.phoneusage.ui.SmallWidgetProvider;
import com.veltavo.phoneusage.ui.UsageWidgetProvider;

public abstract class WidgetConfigActivity extends ListActivity {
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result is set to canceled first, so leaving the screen before saveAndFinish runs
		// tells the widget host not to add the widget.
		setResult(RESULT_CANCELED);

		String[] titles = new String[UsageWidgetProvider.periodTitles.length];

		for (int i = 0; i < UsageWidgetProvider.periodTitles.length; i++) {
			titles[i] = getResources().getString(
					UsageWidgetProvider.periodTitles[i]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles);

		setListAdapter(adapter);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid widget id there is nothing to configure, so the activity closes and the
		// canceled result stands.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	protected void saveAndFinish(int period, int widgetCode, int what) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		// The keys include the widget id, so each placed widget keeps its own settings; for
		// example, widget 12 reads widgetPeriod12.
		Preferences.putInt(this, "widgetPeriod" + appWidgetId, period);
		Preferences.putInt(this, "widgetWhat" + appWidgetId, what);
		RemoteViews views;
		// widgetCode picks the layout: 0 is large, 4 is bar large, 5 is bar small, and any other
		// value is small.
		if (widgetCode==0) {
			views = LargeWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
		} else if (widgetCode==4) {
			views = BarLargeWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
		} else if (widgetCode==5) {
			views = BarSmallWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
		} else {
			views = SmallWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
		}
		// Draws the widget now with the saved settings, then returns OK with the same id so the
		// host keeps the widget.
		appWidgetManager.updateAppWidget(appWidgetId, views);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

}
