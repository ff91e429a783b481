/*
 * Adapts an array of charts to an Android adapter by building one styled chart view per chart
 * ahead of time. getView returns those prebuilt views by position and ignores convertView.
 * Building a view attaches a ChartView to the chart and runs applyStyle, then sets the palette.
 * refreshViews rebuilds the whole list, so the views reflect the charts as they were at the last
 * rebuild.
 */
package com.veltavo.phoneusage.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.core.Palette;
import com.veltavo.phoneusage.PaletteManager;
import com.veltavo.phoneusage.R;

import java.util.ArrayList;

public class ChartAdapter extends BaseAdapter {
	private ArrayList<View> views = new ArrayList<View>(); 
	private Context context;
	private boolean loaded;
	private AbstractChart[] charts;
	
	public ChartAdapter(Context context, AbstractChart[] charts, boolean loaded) {
		this.context = context;
		this.charts = charts;
		this.loaded = false;
		refreshViews();
	}
	
	@Override
	public int getCount() {
		return charts.length;
	}

	@Override
	public Object getItem(int position) {
		return charts[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the chart object's hashCode, not its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}
	
	public void refreshViews() {
		views.clear();
		
        // Views are built in array order, so views.get(position) matches charts[position].
        for (int i = 0; i < charts.length; ++i) {
        	views.add(buildChartView(i, charts[i]));
        }
	}

	private View buildChartView(int page, AbstractChart chart) {
        View container = ChartView.inflate(context, R.layout.chartview_container,
                null);
        ChartView chartView = (ChartView) (container.findViewById(R.id.chartView));
        chart.setChartView(chartView);
        chart.applyStyle();
        if (chart.getColor() != 0) {
            chartView.getChart().setPalette(new Palette(chart.getColor()));
        }
        int red = Color.red(chart.getColor());
        int green = Color.green(chart.getColor());
        int blue = Color.blue(chart.getColor());
        // shades of the chart colour, growing more transparent
        int[] defaultPalette = new int[10];
        for (int a = 0; a < 10; ++a) {
        	// Alpha falls by 20 per step, from 255 down to 75 at step 9; step 3, for example,
        	// gives alpha 195.
        	defaultPalette[a] = Color.argb(255 - (a*20), red, green, blue);
        }
        int[] palette;
        // Doughnut and pie charts take the "Rain" palette from PaletteManager, and the other
        // charts use the shades above.
        if (chart.isRoundChart()) {
        	PaletteManager pm = PaletteManager.getInstance(context);
        	palette = pm.getPalette("Rain");
        }
        else {
        	palette = defaultPalette;
        }
        chartView.getChart().setPalette(
            new Palette(palette));
        return container;
	}
}
