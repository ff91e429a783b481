/*
 * Base for each usage category: subclasses return per-page parallel arrays and build the chart and
 * the query for a given page. When the class loads, the static registry maps "CALL", "DATA" and
 * "TEXT" to one shared instance each. Because the instance is shared, setContext on a registry
 * entry affects every caller that uses that key.
 */
package com.veltavo.phoneusage.chart;

import android.content.Context;

import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.UsageQuery;

import java.util.Hashtable;

public abstract class UsageType {
    /**
     * Rows are {label string id, x value}; midnight appears at both 0 and 24, so both ends of the
     * hour axis are labelled.
     */
    public static final int[][] hourOfDayTable = new int[][] {
		{ R.string._12am, 0 }, 
		{ R.string._6am, 6 }, 
		{ R.string._12pm, 12 },
		{ R.string._6pm, 18 }, 
		{ R.string._12am, 24 }
	};

    public static final int[][] dayOfWeekTable = new int[][] {
		{ R.string.sunday, 1 }, 
		{ R.string.monday, 2 }, 
		{ R.string.tuesday, 3 },
		{ R.string.wednesday, 4 }, 
		{ R.string.thursday, 5 }, 
		{ R.string.friday, 6 },
		{ R.string.saturday, 7 }
	};

	public static final int[][] dayOfMonthTable = new int[][] {
		{ R.string._1st, 1 }, 
		{ R.string._5th, 5 }, 
		{ R.string._10th, 10 },
		{ R.string._15th, 15 }, 
		{ R.string._20th, 20 }, 
		{ R.string._25th, 25 },
		{ R.string._30th, 30 }
	};	

	public static final Hashtable<String, UsageType> registry = 
		new Hashtable<String, UsageType>();
	
	static {
		// Each key holds a single instance created once here and reused by all callers.
		registry.put("CALL", new CallUsageChart());
		registry.put("DATA", new DataUsageType());
		registry.put("TEXT", new VolumeChartDefinition());	
	}

	abstract public int[] getTitles();
	abstract public String[] getFieldNames();
	abstract public boolean[] getPeopleFlags();
	abstract public int[] getTopCounts();
	abstract public int[] getGroupLevels();
	abstract public String[] getSqlExpressions();
	abstract public ColumnChart createChart(int page, int color);
	abstract public UsageQuery createRenderer(DatabaseManager databaseManager,
			int page);
    abstract public void setContext(Context context);
}
