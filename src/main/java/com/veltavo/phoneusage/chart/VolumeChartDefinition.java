/*
 * Describes the five text-message charts as parallel arrays indexed by chart id: ids 0 to 2 show
 * text volume by hour, weekday and day of month, id 3 the text length distribution and id 4 the
 * top people by volume. Each getter returns one array, which callers such as BigChartActivity
 * index by chartId. createChart picks the chart class for an id, and createRenderer returns a
 * TextMessageDao over the given store.
 */
package com.veltavo.phoneusage.chart;

import android.content.Context;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.TextMessageDao;
import com.veltavo.phoneusage.database.UsageQuery;

public class VolumeChartDefinition extends UsageType {

    public static final int[] titles = {
        R.string.text_volume,
        R.string.text_volume,
        R.string.text_volume,
        R.string.text_length_distribution,
        R.string.top_people_by_volume
    };

    public static final int[] axisTitles = {
        R.string.hour_of_day,
        R.string.day_of_week,
        R.string.day_of_month,
        R.string.text_length_characters,
        R.string.people,
    };

    /**
     * The time charts get levels 0, 1 and 2 in the same order as their groupings; the length and
     * people charts get 0.
     */
    public static final int[] levels = {
        0,
        1,
        2,
        0,
        0,
    };

    public static final String[] columnNames = {
        "hourOfDay",
        "dayOfWeek",
        "dayOfMonth",
        "length",
        "name",
    };

    // Only the time based charts have fixed groupings
    public static final int[][][] groupings = {
            hourOfDayTable,
            dayOfWeekTable,
            dayOfMonthTable,
            null,
            null,
    };

    /**
     * Only the people chart (id 4) is flagged.
     */
    public static final boolean[] peopleFlags = {
        false, false, false, false, true
    };

    /**
     * Only the people chart (id 4) asks for a top 10; the others pass 0.
     */
    public static final int[] topCounts = {
        0, 0, 0, 0, 10, 10
    };

    /**
     * Every chart aggregates by counting rows, so the values are numbers of texts.
     */
    public static final String[] aggregates = {
        "count(*)",
        "count(*)",
        "count(*)",
        "count(*)",
        "count(*)",
        "count(*)",
    };

    @Override
    public int[] getTitles() {
        return titles;
    }

    @Override
    public int[] getGroupLevels() {
        return levels;
    }

    @Override
    public String[] getFieldNames() {
        return columnNames;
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
    public String[] getSqlExpressions() {
        return aggregates;
    }

    /**
     * Chart 4 becomes a DoughnutChart when the "graphType" preference is "area", which is also its
     * default. It becomes a PieChart for any other value or when no context was set. Ids 0 to 3
     * get a NumberChart with their grouping, which is null for id 3.
     */
    @Override
    public ColumnChart createChart(int chartId, int color) {
        String chartType = null;

        if (context != null) {
            chartType = Preferences.getString(context, "graphType", "area");
        }

        return chartId == 4 ?
                (chartType != null && chartType.equals("area") ? DoughnutChart.create(titles[chartId], axisTitles[chartId], color) : PieChart.create(titles[chartId], axisTitles[chartId], color))
                :
            NumberChart.create(titles[chartId], groupings[chartId], axisTitles[chartId], color);
    }

    @Override
    public UsageQuery createRenderer(DatabaseManager usageStore, int chartId) {
        return new TextMessageDao(usageStore);
    }

    /**
     * Stays null until setContext is called; createChart then skips the preference and falls back
     * to the pie chart for id 4.
     */
    private Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
