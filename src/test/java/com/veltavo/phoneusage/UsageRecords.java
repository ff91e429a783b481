/*
 * Writes a fixed week of calls, texts and traffic into a freshly created app database and keeps a
 * copy of each row in memory. Tests call insertWeek before opening a screen, then compare its
 * chart series with what byHour derives from the same rows. add builds each Row from the calendar
 * and values turns it into the columns that all three tables share. points turns a drawn series
 * into the same key/value shape as byHour, so the two maps can be compared with equals.
 */
package com.veltavo.phoneusage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldario.aiCharts.b.am;
import com.soldario.aiCharts.core.Series;
import com.veltavo.phoneusage.database.DatabaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A week of calls, texts and traffic written into a fresh database, and what charts should show. */
public class UsageRecords {
    /**
     * One written record: when it started, its calendar parts, its type, its amount (call seconds,
     * text length or traffic bytes) and a name.
     */
    public static class Row {
        public long started;
        public int hourOfDay, dayOfWeek, dayOfMonth, dayOfYear, type;
        public long amount;
        public String name;
    }

    public final List<Row> calls = new ArrayList<Row>();
    public final List<Row> texts = new ArrayList<Row>();
    public final List<Row> traffic = new ArrayList<Row>();

    /** Drops the previous test's database instance and writes 7 days of records ending today. */
    public static UsageRecords insertWeek(Context context) throws Exception {
        // Clears the manager's static instance through reflection, so getInstance builds a new one
        // for the current application context.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
        UsageRecords records = new UsageRecords();
        for (int d = 0; d < 7; d++) {
            // k runs from 0 to d % 3 + 1, which gives 2, 3, 4, 2, 3, 4 and 2 rows for days 0 to 6,
            // or 20 rows of each kind.
            for (int k = 0; k <= d % 3 + 1; k++) {
                // Day 0 with k 1 gives a call at hour 8 of type 1 lasting 100 seconds; the type
                // alternates with d + k.
                Row call = records.add(records.calls, d, (3 + 5 * k + d) % 24, (d + k) % 2, 30 + 70 * k + 11 * d, "Person " + (d + k) % 4);
                ContentValues v = values(call);
                v.put("name", call.name);
                v.put("telNo", "555" + call.name.length());
                v.put("signal", 0);
                v.put("duration", call.amount);
                // Minutes round up: 100 seconds gives (100 + 59) / 60 = 2.
                v.put("minutes", (call.amount + 59) / 60);
                v.put("roundedSeconds", call.amount);
                v.put("rounded30Seconds", call.amount);
                v.put("roundedAll30Seconds", call.amount);
                db.insertOrThrow("PhoneCall", null, v);
                Row text = records.add(records.texts, d, (8 + 3 * k + d) % 24, k % 2, 20 + 40 * k + d, "Person " + (d * k) % 3);
                v = values(text);
                v.put("name", text.name);
                v.put("telNo", "556");
                v.put("length", text.amount);
                db.insertOrThrow("TextMessage", null, v);
                // Traffic grows with k and d: d = 2 and k = 1 gives 2 × 700,000 + 2 × 90,000 =
                // 1,580,000 bytes.
                Row data = records.add(records.traffic, d, (1 + 7 * k + 2 * d) % 24, k % 2, (k + 1) * 700000L + d * 90000L, "App " + (d + k) % 5);
                v = values(data);
                v.put("bytes", data.amount);
                v.put("totalBytes", data.amount);
                db.insertOrThrow("DataUsage", null, v);
                // The same values already inserted as DataUsage gain uid, app and package here, so
                // each AppDataUsage row repeats its DataUsage row's columns.
                v.put("uid", 10000 + (d + k) % 5);
                v.put("appName", data.name);
                v.put("packageName", "com.example.app" + (d + k) % 5);
                db.insertOrThrow("AppDataUsage", null, v);
            }
        }
        return records;
    }

    private Row add(List<Row> rows, int daysAgo, int hour, int type, long amount, String name) {
        // Only the hour and minute are set, so seconds and milliseconds keep the current time's
        // values. For today, an hour later than the current one gives a time after now.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        Row row = new Row();
        row.started = c.getTimeInMillis();
        row.hourOfDay = hour;
        row.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        row.dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        row.dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        row.type = type;
        row.amount = amount;
        row.name = name;
        rows.add(row);
        return row;
    }

    private static ContentValues values(Row row) {
        ContentValues v = new ContentValues();
        v.put("started", row.started);
        v.put("dayOfYear", row.dayOfYear);
        // weekOfYear is 1 on every row, whatever the date.
        v.put("weekOfYear", 1);
        v.put("hourOfDay", row.hourOfDay);
        v.put("dayOfWeek", row.dayOfWeek);
        v.put("dayOfMonth", row.dayOfMonth);
        v.put("type", row.type);
        return v;
    }

    /** Rows of type (-1 = all) from since on, summed (or counted) per hour of day. */
    public static Map<Double, Double> byHour(List<Row> rows, int type, long since, boolean count) {
        Map<Double, Double> result = new TreeMap<Double, Double>();
        for (Row row : rows) {
            // Only rows strictly after since count. For today's calls of type 0 the only match is
            // day 0, k 0, which gives {3.0=1.0}; an empty list gives an empty map.
            if ((type == -1 || row.type == type) && row.started > since) {
                Double old = result.get((double) row.hourOfDay);
                result.put((double) row.hourOfDay, (old == null ? 0 : old) + (count ? 1 : row.amount));
            }
        }
        return result;
    }


    /** A drawn series' points, y by x. */
    public static Map<Double, Double> points(Series series) {
        Map<Double, Double> result = new TreeMap<Double, Double>();
        for (am point : series.getPoints()) {
            // When two points share an x, the later one wins.
            result.put(point.x, point.y);
        }
        return result;
    }
}
