/*
 * A base list screen for the usage charts, where each subclass supplies a type key that picks a
 * UsageType from UsageType.registry, and that entry fixes the chart titles and the number of panel
 * and series slots. onCreate sizes the button icons, wires the total, out, in and period buttons
 * to listener objects, builds the period labels and then runs the onSetupChart hook. onResume
 * calls refreshChart only when the stored period or bill day has changed. refreshChart shows a
 * progress dialog and starts ChartLoadThread, while loadChart and loadChartData post
 * ChartSeriesTask and ChartDataTask through a Handler. Tapping a row opens BigChartActivity with
 * the current selection.
 */
package com.veltavo.phoneusage.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsageSeries;
import com.veltavo.phoneusage.PaletteManager;
import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.chart.UsageType;
import com.veltavo.phoneusage.chart.ChartAdapter;
import com.veltavo.phoneusage.chart.ColumnChart;
import com.veltavo.phoneusage.database.DatabaseManager;

public abstract class ChartListActivity extends ListActivity {
	/**
	 * This is called from the field initializer below while the object is still being built,
	 * before any subclass fields are set, so an override must return a fixed value.
	 */
	abstract protected String getChartType();
	
	protected ProgressDialog progressDialog;
	
	ChartAdapter chartData;
	
	/**
	 * Stays -1 until a button listener changes it, and is passed to BigChartActivity as the "type"
	 * extra.
	 */
	int selectedType = -1;
	
	String colorScheme = "Orange";
	
	DatabaseManager database = null;
	
	/**
	 * Both start at -1, so the first onResume reloads unless the stored values are also -1.
	 */
	int period = -1;
	int billDay = -1;
	
	/**
	 * Runs during construction, so chartConfig and titleIds exist before onCreate uses them.
	 */
	UsageType chartConfig = UsageType.registry.get(getChartType());
	int[] titleIds = chartConfig.getTitles();
	/**
	 * Panels and series have one slot per chart id, in the same order as titleIds.
	 */
	ColumnChart[] chartPanels = new ColumnChart[titleIds.length];
    UsageSeries[] chartSeries = new UsageSeries[titleIds.length];
    
    /**
     * The series task runs on the thread that owns the given handler, not on the caller's thread.
     */
    public void loadChart(int chartId, Handler handler) {
    	handler.post(new ChartSeriesTask(this, chartId));
	}
    
    /**
     * The palette is looked up on the calling thread, and only the colour array is handed to the
     * posted task.
     */
    public void loadChartData(Handler handler) {
    	PaletteManager paletteManager = PaletteManager.getInstance(this);
		int[] colors = paletteManager.getPalette(colorScheme);
		
		handler.post(new ChartDataTask(this, colors));
	}
    
    /**
     * A hook with an empty default, called as the last step of onCreate once every button is
     * wired.
     */
    protected void onSetupChart() {}

    protected void refreshChart() {
    	final Resources resources = getResources();
		// Kept in a field so that onStop and the load thread's tasks can reach and dismiss it.
		progressDialog = ProgressDialog.show(this, "", resources.getString(R.string.loading_please_wait), true);
		// Created on the UI thread, because refreshChart runs from onResume, so tasks posted to it
		// run on that thread.
		final Handler handler = new Handler();
		new ChartLoadThread(this, handler, resources).start();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.main_chart);
		
		database = DatabaseManager.getInstance(this);
		
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.scaledDensity;
		Drawable upGreen = getResources().getDrawable(R.drawable.up_green);
		Drawable upBw = getResources().getDrawable(R.drawable.up_bw);
		Drawable downBlue = getResources().getDrawable(R.drawable.down_blue);
		Drawable downBw = getResources().getDrawable(R.drawable.down_bw);
		Drawable upDown = getResources().getDrawable(R.drawable.up_down);
		Drawable upDownBw = getResources().getDrawable(R.drawable.up_down_bw);
		Drawable calendarBw = getResources().getDrawable(R.drawable.calendar_bw);
		// Cast truncation gives 48 px at scaled density 1.5 and 42 px at 1.33.
		int iconSize = (int)(32 * density);
		upGreen.setBounds(0, 0, iconSize, iconSize);
		upBw.setBounds(0, 0, iconSize, iconSize);
		downBlue.setBounds(0, 0, iconSize, iconSize);
		downBw.setBounds(0, 0, iconSize, iconSize);
		upDown.setBounds(0, 0, iconSize, iconSize);
		upDownBw.setBounds(0, 0, iconSize, iconSize);
		calendarBw.setBounds(0, 0, iconSize, iconSize);
		
		final Button totalButton = (Button)findViewById(R.id.totalButton);
		final Button outButton = (Button)findViewById(R.id.outButton);
		final Button inButton = (Button)findViewById(R.id.inButton);
		final Button periodButton = (Button)findViewById(R.id.periodButton);
		findViewById(R.id.chartButtons).setVisibility(View.VISIBLE);
		
		// Each listener gets all four buttons with their own icon set: the pressed button gets a
		// coloured icon and the others get the grey "bw" ones.
		totalButton.setOnClickListener(new TotalButtonListener(this, outButton, upBw, inButton, downBw, totalButton, upDown, periodButton, calendarBw));
		
		outButton.setOnClickListener(new OutButtonListener(this, outButton, upGreen, inButton, downBw, totalButton, upDownBw, periodButton, calendarBw));
		
		inButton.setOnClickListener(new InButtonListener(this, outButton, upBw, inButton, downBlue, totalButton, upDownBw, periodButton, calendarBw));

		// The period count must not exceed ChartStrings.periodNames.length, or the label loop goes out
		// of bounds.
		int size = Preferences.getPeriodCount(this);
		String[] periodLabels = new String[size];
		for(int i = 0; i < size; i++)
		{
			periodLabels[i] = getResources().getString(ChartStrings.periodNames[i]);
		}
		String periodText = getResources().getString(R.string.period);
		
		periodButton.setOnClickListener(new PeriodClickListener(this, periodText, periodLabels));
		
		onSetupChart();
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, BigChartActivity.class);
		intent.putExtra("chartId", position);
		intent.putExtra("chartDefinition", getChartType());
		intent.putExtra("colorScheme", colorScheme);
		intent.putExtra("type", selectedType);
		intent.putExtra("period", period);
		// Request code 0; no result handling is defined in this class.
		startActivityForResult(intent, 0);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		int storedPeriod = Preferences.getInt(this, "period");
		int storedBillDay = Preferences.getInt(this, "billDay");
		// Reloading only when one of these values differs avoids rebuilding every chart each time
		// the screen comes back.
		if(period != storedPeriod || billDay != storedBillDay)
		{
			period = storedPeriod;
			billDay = storedBillDay;
			
			refreshChart();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here stops the loading dialog from outliving the visible activity.
		if((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();   
	}
}
