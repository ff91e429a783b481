/*
 * Describes the mobile-data pages as parallel arrays. Pages 0 to 2 sum bytes by hour, weekday and
 * day of month, and page 3 lists up to six apps. Page 3 becomes a doughnut or a pie and reads from
 * AppDataUsageDao. The other pages become spline-area or volume charts, depending on the graphType
 * preference, and read from DataUsageDao. createChart always reads titleIdsWithApps, so page 3 has
 * a title even when getTitles returns only three.
 */
package com.veltavo.phoneusage.chart;

import android.content.Context;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.TrafficRecord;
import com.veltavo.phoneusage.database.AppDataUsageDao;
import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.UsageQuery;

public class DataUsageType extends UsageType {
	public static final int[] titleIds = new int[] {
		R.string._3g_data_usage,
		R.string._3g_data_usage,
		R.string._3g_data_usage,
	};
	public static final int[] titleIdsWithApps = new int[] {
		R.string._3g_data_usage,
		R.string._3g_data_usage,
		R.string._3g_data_usage,
		R.string.top_apps
	};

	public static final int[] labelIds = new int[] {
		R.string.hour_of_day, 
		R.string.day_of_week,
		R.string.day_of_month,
		R.string.top_apps,
	};

	public static final String[] fieldNames = new String[] {
		"hourOfDay",
		"dayOfWeek",
		"dayOfMonth",
		"appName",
	};

	public static final int[] levels = new int[] {
		0, 1, 2, 0,
	};

	/**
	 * Only the app page is capped, at 6 entries.
	 */
	public static final int[] topCounts = new int[] {
		0, 0, 0, 6,
	};

	public static final int[][][] labelTables = new int[][][] {
		hourOfDayTable, 
		dayOfWeekTable, 
		dayOfMonthTable, 
		null,
	};

	public static final boolean[] flags = new boolean[] {
		false, true, false, false,
	};

	/**
	 * getPeopleFlags returns this array, so only page 3 is flagged.
	 */
	public static final boolean[] appFlags = new boolean[] {
		false, false, false, true, 
	};

	public static final String[] sqlExpressions = new String[] {
		"sum(bytes)", 
		"sum(bytes)",
		"sum(bytes)", 
		"sum(bytes)", 
	};

	private Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
	
	@Override
	public int[] getTitles() {
        // Returns three titles, leaving out top_apps, when TrafficRecord reports no per-uid stats.
        return !TrafficRecord.hasPerUidStats() ? titleIds : titleIdsWithApps;
	}

	@Override
	public int[] getGroupLevels() {
        return levels;
	}

	@Override
	public String[] getFieldNames() {
        return fieldNames;
	}

	@Override
	public int[] getTopCounts() {
        return topCounts;
	}

	@Override
	public boolean[] getPeopleFlags() {
        return appFlags;
	}

	@Override
	public String[] getSqlExpressions() {
        return sqlExpressions;
	}
	
	@Override
	public ColumnChart createChart(int page, int color) {
	    String graphTypeString = null;
	    if (context != null) {
	        // With no context the preference stays null, and the non-area charts below are chosen.
	        graphTypeString = Preferences.getString(context, "graphType", "area");
	    }
		ColumnChart chartDefinition;
    	switch (page) {
    		case 3:
    			if (graphTypeString != null && graphTypeString.equals("area")) {
    				chartDefinition = DoughnutChart.create(titleIdsWithApps[page],
    								labelIds[page], color);
    			} else {
    				chartDefinition = PieChart.create(titleIdsWithApps[page],
							labelIds[page], color);
    			}
    			break;
    		default:
				// Pages 0 to 2 take their label table by page; page 1, for example, gets
				// dayOfWeekTable, which runs from Sunday at 1 to Saturday at 7.
				if (graphTypeString != null && graphTypeString.equals("area")) {
					chartDefinition = SplineAreaChart.create(
							titleIdsWithApps[page], labelTables[page],
    						labelIds[page], color);
				} else {
					chartDefinition = VolumeChart.create(titleIdsWithApps[page],
    						labelTables[page], labelIds[page], color);
				}
    	}
    	return chartDefinition;
	}
	
	@Override
	public UsageQuery createRenderer(DatabaseManager databaseManager, int page) {
		// Only page 3 queries per-app usage; any other page number, valid or not, gets
		// DataUsageDao.
		return (page == 3) ? new AppDataUsageDao(databaseManager) 
			: new DataUsageDao(databaseManager);
	}
}
