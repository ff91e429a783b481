/*
 * Stores traffic readings in the DataUsage table, one row per reading keyed by type. insert writes
 * one row through ContentValues and stores the new row id on the entry, findLatestByType returns
 * the newest reading of a type, and deleteOlderThan prunes by start time. The columns array, the
 * create SQL, toValues and populate must agree on column names and order.
 */
package com.veltavo.phoneusage.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.veltavo.phoneusage.TrafficRecord;

public class DataUsageDao extends UsageQuery {
  /**
   * Positions here are the indexes populate reads, from _id at 0 to type at 9.
   */
  public static final String[] columns = {
    "_id",
    "started",
    "bytes",
    "totalBytes",
    "dayOfYear",
    "weekOfYear",
    "hourOfDay",
    "dayOfWeek",
    "dayOfMonth",
    "type"
  };

  @Override
  public String getTableName() {
    return "DataUsage";
  }

  public DataUsageDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append(getTableName());
    sb.append(" (_id integer primary key autoincrement, ");
    sb.append("started integer not null,");
    sb.append("bytes integer not null,");
    sb.append("totalBytes integer not null,");
    sb.append("dayOfYear integer not null,");
    sb.append("weekOfYear integer not null,");
    sb.append("hourOfDay integer not null,");
    sb.append("dayOfWeek integer not null,");
    sb.append("dayOfMonth integer not null,");
    sb.append("type integer not null");
    sb.append(");");
    return sb.toString();
  }

  /**
   * Keys must match the column names in getCreateSql; _id is left out so SQLite assigns it.
   */
  private ContentValues toValues(TrafficRecord entry) {
    ContentValues values = new ContentValues();
    values.put("started", Long.valueOf(entry.getStarted()));
    // As in AppDataUsage, bytes holds the delta and totalBytes the running total.
    values.put("bytes", Long.valueOf(entry.getDelta()));
    values.put("totalBytes", Long.valueOf(entry.getTotal()));
    values.put("dayOfYear", Integer.valueOf(entry.getDayOfYear()));
    values.put("weekOfYear", Integer.valueOf(entry.getWeekOfYear()));
    values.put("hourOfDay", Integer.valueOf(entry.getHourOfDay()));
    values.put("dayOfWeek", Integer.valueOf(entry.getDayOfWeek()));
    values.put("dayOfMonth", Integer.valueOf(entry.getDayOfMonth()));
    values.put("type", Integer.valueOf(entry.getType()));
    return values;
  }

  public void insert(TrafficRecord entry) {
    // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes the
    // entry's id either way.
    entry.setId(database.insert(this.getTableName(), null, toValues(entry)));
  }

  /**
   * Delete all entries started before the given value
   */
  public boolean deleteOlderThan(long before) {
    // Exclusive bound: with before = 1000, a row started at 1000 stays. Returns true only when at
    // least one row was removed.
    return database.delete(this.getTableName(), "started < " + before, null) > 0;
  }

  public TrafficRecord findLatestByType(int type) {
    TrafficRecord result = null;
    // Descending order on started with a limit of "1" gives the newest reading of this type;
    // result stays null when none exists.
    Cursor cursor = database.query(true, this.getTableName(), DataUsageDao.columns, "type=" + type, null, null, null, "started desc", "1");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        result = new TrafficRecord();
        populate(result, cursor);
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Reads by position, so the cursor must use the columns projection.
   */
  protected void populate(TrafficRecord entry, Cursor cursor) {
    entry.setId(cursor.getInt(0));
    entry.setStarted(cursor.getLong(1));
    entry.setDelta(cursor.getLong(2));
    entry.setTotal(cursor.getLong(3));
    entry.setDayOfYear(cursor.getInt(4));
    entry.setWeekOfYear(cursor.getInt(5));
    entry.setHourOfDay(cursor.getInt(6));
    entry.setDayOfWeek(cursor.getInt(7));
    entry.setDayOfMonth(cursor.getInt(8));
    entry.setType(cursor.getInt(9));
  }
}
