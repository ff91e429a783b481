/*
 * Builds SQL selection strings from a record type, an hour-of-day window, a weekend flag, an
 * optional telNo filter and a reporting period, and runs grouped, count and sum queries with them
 * against the subclass's table through the inherited database. buildSelection and weekStartMillis
 * are static, so the widgets and other callers can build the same clauses without a table.
 * filterClause turns the stored excluded numbers into a string that callers pass back in as the
 * filter argument. queryRecords uses the week start read from preferences in the constructor,
 * while countRecords and sumColumn take it as a parameter.
 */
package com.veltavo.phoneusage.database;

import android.database.Cursor;
import android.util.Log;

import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.ExcludedNumber;
import com.veltavo.phoneusage.UsagePoint;
import com.veltavo.phoneusage.UsageSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class UsageQuery extends BaseTable {
    /** The user's first day of the week, for the "this week" period of queryRecords. */
    private int weekStart = Calendar.SUNDAY;

    public UsageQuery(DatabaseManager dbadapter) {
        super(dbadapter);
        // A null adapter leaves the Sunday default, because the preference is read through the
        // adapter's context.
        if (dbadapter != null) weekStart = Preferences.getWeekStartDay(dbadapter.getContext());
    }

    /**
     * Fills series with one point per distinct value of field, largest valueColumn first. A limit
     * of zero or less returns every group. Only type and period filter the rows here.
     */
    public void queryRecords(UsageSeries series, String field, String valueColumn,
                             int type, int period, boolean isText, int billingDay, int limit) {
        // The comma inside this single entry still yields two result columns, so valueColumn is
        // read as index 0 and field as index 1 below.
        String[] cols = new String[] {valueColumn + ", " + field};
        // Passing timeFilter and weekendNights as false and a null filter means only the type and
        // period clauses are built, so excluded numbers are not applied here.
        String selection = buildSelection(type, period, billingDay, weekStart, 0, 0,
                false, false, null);

        String limitString = null;
        // A null limit string leaves the query without a LIMIT clause.
        if (limit > 0) limitString = "" + limit;
        Cursor cursor = database.query(false, getTableName(), cols,
                selection, null, field, null,
                valueColumn + " desc", limitString);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                UsagePoint point = new UsagePoint();
                point.value = cursor.getLong(0);
                // Both branches read the grouped field: as an int count for numeric fields, or as
                // the point's name for text fields.
                if (!isText) {
                    point.count = cursor.getInt(1);
                } else {
                    point.name = cursor.getString(1);
                }
                series.addItem(point);
            }
            cursor.close();
        }
    }

    /**
     * Counts the rows matching the same selection as sumColumn; returns 0 when the cursor is null
     * or has no row.
     */
    public int countRecords(int type, int period, int billingDay, int weekStart,
                            int start, int end, boolean timeFilter,
                            boolean weekendNights, String filter) {
        String selection = buildSelection(
            type, period, billingDay, weekStart, start, end, timeFilter, weekendNights, filter);

        String[] cols = new String[] {"count(*)"};
        Cursor cursor = database.query(true, getTableName(), cols,
                selection, null, null, null, null, null);
        int size = 0;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                size = cursor.getInt(0);
            }
            cursor.close();
        }
        return size;
    }

    public int countFiltered(ExcludedNumber filter) {
        // Passing false builds a positive "like" clause, so this counts the rows matching the
        // filter's pattern across all types and periods.
        String selection = telNoClause(false, filter);

        String[] cols = new String[] {"count(*)"};
        Cursor cursor = database.query(true, getTableName(), cols,
                selection, null, null, null, null, null);
        int size = 0;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                size = cursor.getInt(0);
            }
            cursor.close();
        }
        return size;
    }
    
    /**
     * Clauses are joined with " and " in this order: type, filter, hour window, weekend, period. A
     * type of -1 adds no type clause.
     */
    public static String buildSelection(int type, int period, int billingDay, int weekStart,
                                        int start, int end, boolean timeFilter,
                                        boolean weekendNights, String filter) {
        String selection = "";
        if (type != -1) {
            selection = "type=" + type;
        }
        if (null != filter) {
            if (selection.length() > 0) selection += " and ";
            selection += filter;
        }
        
        if (timeFilter) {
            if (selection.length() > 0) selection += " and ";
            // The hour clauses keep the hours outside [start, end) and wrap past midnight. With
            // start 22 and end 6, hours 6 to 21 remain. With start 9 and end 17, the or-branch
            // keeps hours below 9 or from 17 on; its parentheses stop the or from binding to the
            // surrounding ands. When start equals end, every hour passes.
            if (start > end) {
                selection += "hourOfDay < " + start +
                        " and " + "hourOfDay" + " >= " + end;
            }
            else {
                selection += "(" + "hourOfDay" + " < " + start +
                        " or " + "hourOfDay" + " >= " + end + ")";
            }
        }
        if (weekendNights) {
            if (selection.length() > 0) selection += " and ";
            // 7 and 1 are the Calendar.SATURDAY and Calendar.SUNDAY values.
            selection += "dayOfWeek != 7 and dayOfWeek != 1";
        }

        Date now = new Date();
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(now);
        // Period 0 compares only the day of year, without the year.
        int todayInt = g.get(GregorianCalendar.DAY_OF_YEAR);
        long weekStartTime = weekStartMillis(now, weekStart);

        g = new GregorianCalendar();
        g.setTime(now);
        // The lenient calendar rolls an out-of-range day forward, so billingDay 31 in a 30-day
        // month becomes the 1st of the next month. The date still carries the current time of day,
        // so when the billing day is today it equals now and stays in this month.
        g.set(GregorianCalendar.DAY_OF_MONTH, billingDay);
        Date billingDate = g.getTime();
        if (billingDate.after(now)) {
            // if this month's billing date is still ahead, go to the month before
            g.add(GregorianCalendar.MONTH, -1);
        }
        // The midnight time is set only after choosing the month, so every billing boundary falls
        // at the start of its day.
        g.set(GregorianCalendar.HOUR_OF_DAY, 0);
        g.set(GregorianCalendar.MINUTE, 0);
        g.set(GregorianCalendar.SECOND, 0);
        g.set(GregorianCalendar.MILLISECOND, 0);
        // E.g. today 10 March with billingDay 15 gives billingStart 15 February, previousBillingStart
        // 15 January and earlierBillingStart 15 December.
        long billingStart = g.getTimeInMillis();

        // Each add moves one more month back; add clamps the day of month, so 31 March becomes the
        // last day of February.
        g.add(GregorianCalendar.MONTH, -1);
        long previousBillingStart = g.getTimeInMillis();

        g.add(GregorianCalendar.MONTH, -1);
        long earlierBillingStart = g.getTimeInMillis();

        if (selection.length() > 0) selection += " and ";
        // Periods 3 and 4 are bounded on both sides by the next boundary, while periods 1 and 2
        // run open-ended up to now.
        if (period == 0) {
            // today
            selection += " dayOfYear = " + todayInt;
        } else if (period == 1) {
            // this week
            selection += " started > " + weekStartTime;
        } else if (period == 2) {
            // current billing period
            selection += " started > " + billingStart;
        } else if (period == 3) {
            // previous billing period
            selection += " started > "
                    + previousBillingStart + " and " + "started"
                    + " < " + billingStart;
        } else if (period == 4) {
            // billing period before the previous one
            selection += " started > "
                    + earlierBillingStart + " and " + "started"
                    + " < " + previousBillingStart;
        } else {
            // An unknown period adds no date clause and is only logged.
            Log.e("UsageQuery", "unhandled period " + period);
        }
        return selection;
    }

    /**
     * Moves to day weekStart, a Calendar DAY_OF_WEEK value, in the calendar's week containing now,
     * with the time of day zeroed. If that lands after now it steps back seven days, so the result
     * is never later than now.
     */
    public static long weekStartMillis(Date now, int weekStart) {
        // Setting DAY_OF_WEEK resolves within the calendar's locale week. E.g. on a Tuesday with
        // weekStart Monday, the result is Monday at midnight. With weekStart Wednesday the result
        // lands after now, so it steps back to the previous Wednesday.
        GregorianCalendar g = new GregorianCalendar();
        g.setTime(now);
        g.set(GregorianCalendar.HOUR_OF_DAY, 0);
        g.set(GregorianCalendar.MINUTE, 0);
        g.set(GregorianCalendar.SECOND, 0);
        g.set(GregorianCalendar.MILLISECOND, 0);
        g.set(GregorianCalendar.DAY_OF_WEEK, weekStart);
        if (g.getTime().after(now)) {
            g.add(GregorianCalendar.DAY_OF_YEAR, -7);
        }
        return g.getTimeInMillis();
    }

    public static String filterClause(DatabaseManager dbadapter, int type) {
        // No entries gives null, which buildSelection treats as no filter. Otherwise each entry
        // adds a "not like" clause joined with "and", so a row matching any excluded pattern is
        // dropped.
        ArrayList<ExcludedNumber> filters = ExcludedNumber.loadEntries(dbadapter, type);
        if (filters.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (ExcludedNumber filter : filters) {
                if (sb.length() > 0) {
                    sb.append(" and ");
                }
                sb.append(telNoClause(true, filter));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * E.g. telNo 0800* with exclude gives: telNo not like "0800%".
     */
    private static String telNoClause(boolean exclude, ExcludedNumber filter) {
        StringBuffer sb = new StringBuffer();
        // '*' wildcards become SQL '%'; embedded quotes are doubled to stay inside the literal
        String phoneNo = filter.getTelNo().replace('*', '%').replace("\"", "\"\"");
        // exclude chooses between "not like" (filterClause) and "like" (countFiltered).
        String notString = "";
        if (exclude) notString = " not";
        if (sb.length() > 0) {
            sb.append(" and ");
        }
        sb.append("telNo" + notString + " like \"" + phoneNo + "\"");
        return sb.toString();
    }
        
    /**
     * Sums column over the rows selected as in countRecords; gives 0 when the cursor is null or
     * has no row.
     */
    public long sumColumn(String column, int type,
            int period, int billingDay, int weekStart, int start, int end,
            boolean timeFilter, boolean weekendNights, String filter) {
        String[] cols = new String[] {"sum(" + column + ")"};
        String selection = buildSelection(type, period, billingDay, weekStart, start, end,
                timeFilter, weekendNights, filter);
        Cursor cursor = database.query(false, getTableName(), cols,
                selection, null, null, null, null, null);
        long sum = 0;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                sum = cursor.getLong(0);
            }
            cursor.close();
        }
        return sum;
    }
}
