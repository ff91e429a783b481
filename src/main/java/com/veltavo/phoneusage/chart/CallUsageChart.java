/*
 * Describes the nine call-statistics pages as parallel arrays indexed by page number: title, axis
 * subtitle, grouping level, field name, label table, people flag, top count and SQL aggregate.
 * Count pages 0, 2, 4 and 6 become NumberChart, duration pages 1, 3 and 5 become DurationChart,
 * and the two top-people pages become a doughnut or a pie. Every page reads from a PhoneCallDao.
 * Without setContext the graphType preference is never read, and pages 7 and 8 fall back to
 * PieChart.
 */
package com.veltavo.phoneusage.chart;

import android.content.Context;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.PhoneCallDao;
import com.veltavo.phoneusage.database.UsageQuery;

public class CallUsageChart extends UsageType {
	/**
	 * All arrays below must keep the same length and order; page 6, for example, reads
	 * call_length_distribution, call_length, level 0, field minutes, no label table and count(*).
	 */
	public static final int[] titleIds = new int[] {
		R.string.call_volume,
		R.string.call_duration, 
		R.string.call_volume,
		R.string.call_duration,
		R.string.call_volume,
		R.string.call_duration,
		R.string.call_length_distribution,
		R.string.top_people_by_volume,
		R.string.top_people_by_duration
	};

	public static final int[] labelIds = new int[] {
		R.string.hour_of_day, 
		R.string.hour_of_day,
		R.string.day_of_week,
		R.string.day_of_week,
		R.string.day_of_month,
		R.string.day_of_month,
		R.string.call_length,
		R.string.people,
		R.string.people
	};

	public static final int[] levels = new int[] {
		0, 0, 1, 1, 2, 2, 0, 0, 0
	};

	public static final String[] fieldNames = new String[] {
		"hourOfDay", 
		"hourOfDay",
		"dayOfWeek",
		"dayOfWeek",
		"dayOfMonth",
		"dayOfMonth",
		"minutes",
		"name",
		"name",
	};

	public static final int[][][] labelTables = new int[][][] {
		hourOfDayTable, hourOfDayTable, 
		dayOfWeekTable, dayOfWeekTable, 
		dayOfMonthTable, dayOfMonthTable, 
		null, null, null, 
	};

	public static final boolean[] peopleFlags = new boolean[] {
		false, false, false, false, false, false, false, 
		true, true,
	};

	/**
	 * Only the two people pages are capped, at 10 entries each; every other page has 0.
	 */
	public static final int[] topCounts = new int[] {
		0, 0, 0, 0, 0, 0, 0, 
		10, 10,
	};

	/**
	 * Page 7 counts calls per person and page 8 sums their durations, matching the two top_people
	 * titles.
	 */
	public static final String[] sqlExpressions = new String[] {
		 "count(*)", "sum(duration)", 
		 "count(*)", "sum(duration)", 
		 "count(*)", "sum(duration)", 
		 "count(*)", "count(*)", "sum(duration)", 
	};

    private Context context;

	@Override
	public int[] getTitles() {
        return titleIds;
	}

	@Override
	public String[] getFieldNames() {
        return fieldNames;
	}

	@Override
	public boolean[] getPeopleFlags() {
        return peopleFlags;
	}

	@Override
	public int[] getTopCounts() {
        return topCounts;
	}

	@Override
	public int[] getGroupLevels() {
        return levels;
	}

	@Override
	public String[] getSqlExpressions() {
        return sqlExpressions;
	}

	@Override
	public ColumnChart createChart(int page, int color) {
	    String graphTypeString = null;
	    if (context != null) {
	        graphTypeString = Preferences.getString(context, "graphType", "area");
	    }
	    
		ColumnChart chartDefinition;
    	// A page outside 0 to 8 falls to default and then fails on the array lookups.
    	switch (page) {
    		case 0: case 2: case 4:
    		case 6:
				chartDefinition = NumberChart.create(
						titleIds[page], labelTables[page],
			    		labelIds[page], color);
    			break;
    		case 7: case 8: 
    			// Only the exact value "area" selects a doughnut; any other value, or a missing
    			// context, gives a pie.
    			if (graphTypeString != null && graphTypeString.equals("area")) {
    				chartDefinition = DoughnutChart.create(titleIds[page],
    								labelIds[page], color);
    			} else {
    				chartDefinition = PieChart.create(titleIds[page],
							labelIds[page], color);
    			}
    			break;
    		// Pages 1, 3 and 5 sum durations, so DurationChart scales their seconds to minutes or
    		// hours.
    		default:
    			chartDefinition = DurationChart.create(
    				titleIds[page], labelTables[page], labelIds[page], color);
    	}
    	return chartDefinition;
	}
	
	@Override
	public UsageQuery createRenderer(DatabaseManager databaseManager, int page) {
		// The page argument is not used; every page gets a PhoneCallDao.
		return new PhoneCallDao(databaseManager);
	}

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
