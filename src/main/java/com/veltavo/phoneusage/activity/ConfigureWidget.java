package com.veltavo.phoneusage.activity;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.ui.LargeWidgetProvider;
import com.veltavo.phoneusage.ui.SmallWidgetProvider;
import com.veltavo.phoneusage.ui.WidgetProvider;

/**
 * List of period labels. Choosing one stores settings for the widget being placed and returns it
 * to the host.
 */
public abstract class ConfigureWidget extends ListActivity {
    
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    protected void applyWidgetSettings(int which, int newWhat) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Keys carry the widget id, so id 42 uses "widgetPeriod42" and each placed widget keeps
        // its own settings.
        Preferences.putInt(this, "widgetPeriod" + appWidgetId, which);
        Preferences.putInt(this, "widgetWhat" + appWidgetId, newWhat);
        // newWhat 0 selects the large layout; any other value selects the small one.
        boolean isLarge = newWhat == 0;

        RemoteViews views;
        if (isLarge) {
            views = LargeWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
        } else {
            views = SmallWidgetProvider.buildViews(this, appWidgetManager, appWidgetId);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to
        // cancel out of the widget placement if the user presses the back
        // button.
        setResult(RESULT_CANCELED);

        // Row i shows WidgetProvider.periodTitleIds[i], so list positions match title indexes.
        final String[] spinnerText = new String[WidgetProvider.periodTitleIds.length];
        for (int i=0;i<WidgetProvider.periodTitleIds.length;++i) {
            spinnerText[i] = getResources().getString(WidgetProvider.periodTitleIds[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, spinnerText);
        setListAdapter(adapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }
}
