/*
 * Checks that the data chart's weekly series starts on the week start day the user picked. Nine
 * one-byte traffic records are stored at noon on today and the eight days before, so a week
 * boundary falls among them. The first point of a "week" series must then equal the DAO's own sum
 * for a Monday-start week. The helper computing the week start must also return a whole-minute
 * value. setUp installs PhoneProvider and opens the database before each test.
 */
package com.veltavo.phoneusage.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.TrafficRecord;
import com.veltavo.phoneusage.UsagePoint;
import com.veltavo.phoneusage.UsageSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UsageQueryTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        PhoneProvider.install();
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getInstance(context);
    }

    @Test
    public void chartWeekStartsOnTheUsersWeekStartDay() {
        // With "monday" stored, both the series query and the sum below must count weeks from
        // Monday.
        Preferences.putString(context, "weekStartDay", "monday");
        DataUsageDao dao = new DataUsageDao(db);
        for (int day = 0; day < 9; day++) {
            TrafficRecord record = new TrafficRecord();
            // Midnight minus whole days plus 12 h places each record at noon, so none sits on a
            // day boundary.
            record.setTime(PhoneProvider.midnight() - day * 86400000L + 43200000L);
            record.setDelta(1);
            dao.insert(record);
        }
        UsageSeries series = new UsageSeries("week");
        new DataUsageDao(db).queryRecords(series, "type", "sum(bytes)", -1, 1, false, 1, 0);
        UsagePoint point = series.getItems().iterator().next();
        // The first series point must match the Monday-based sum computed the other way.
        assertEquals(dao.sumColumn("bytes", -1, 1, 1, Calendar.MONDAY, 0, 0, false, false, null), point.value);
        // A remainder of zero modulo 60000 ms means the week start carries no leftover seconds or
        // milliseconds.
        assertEquals(0, UsageQuery.weekStartMillis(new java.util.Date(), Calendar.MONDAY) % 60000);
    }
}
