/*
 * Stores per-app data usage readings in the AppDataUsage table and reads them back. getCreateSql
 * builds the schema, insertAll writes a batch through one compiled statement inside one
 * transaction, findLatest returns the newest row for a type and uid, and deleteOlderThan prunes
 * rows by start time. The columns array, the create SQL, the insert statement and populate all use
 * the same column order, so a column added to one must go at the same position in the others.
 */
package com.veltavo.phoneusage.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltavo.phoneusage.AppUsage;

import java.util.Collection;

public class AppDataUsageDao extends UsageQuery {
  /**
   * Positions here are the indexes populate reads, from _id at 0 to packageName at 12; findLatest
   * passes this array as its projection.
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
    "type",
    "uid",
    "appName",
    "packageName"
  };

  @Override
  public String getTableName() {
    return "AppDataUsage";
  }

  public AppDataUsageDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  /**
   * DatabaseHelper also runs this SQL to add the table when upgrading a database older than
   * version 4, so both fresh and upgraded databases get the same schema.
   */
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
    sb.append("type integer not null,");
    sb.append("uid integer not null,");
    sb.append("appName text not null,");
    sb.append("packageName text not null");
    sb.append(");");
    return sb.toString();
  }

  /**
   * Inserts all entries in one transaction.
   */
  public void insertAll(Collection<AppUsage> entries) {
    // The statement is compiled once and its twelve placeholders are rebound for each entry; _id
    // is left out so SQLite assigns it.
    SQLiteStatement statement = database.compileStatement("insert into AppDataUsage (started, bytes, totalBytes, dayOfYear, weekOfYear, hourOfDay, dayOfWeek, dayOfMonth, type, uid, appName, packageName) values (?,?,?,?,?,?,?,?,?,?,?,?);");
    database.beginTransaction();
    try {
      for (AppUsage entry : entries) {
        statement.bindLong(1, entry.getStarted());
        // The bytes column holds the entry's delta and totalBytes its total; populate maps them
        // back the same way.
        statement.bindLong(2, entry.getDelta());
        statement.bindLong(3, entry.getTotal());
        statement.bindLong(4, entry.getDayOfYear());
        statement.bindLong(5, entry.getWeekOfYear());
        statement.bindLong(6, entry.getHourOfDay());
        statement.bindLong(7, entry.getDayOfWeek());
        statement.bindLong(8, entry.getDayOfMonth());
        statement.bindLong(9, entry.getType());
        statement.bindLong(10, entry.getUid());
        // appName and packageName are not-null columns, and bindString does not accept null, so
        // getLabel and getPackageName must return a value.
        statement.bindString(11, entry.getLabel());
        statement.bindString(12, entry.getPackageName());
        statement.executeInsert();
      }
      // The batch is marked successful only after every insert has run; if any executeInsert
      // throws, endTransaction rolls back the whole batch. An empty collection commits an empty
      // transaction.
      database.setTransactionSuccessful();
    }
    finally {
      // Both run on success and on failure, and the statement is closed before the transaction
      // ends.
      statement.close();
      database.endTransaction();
    }
  }

  /**
   * Delete all entries started before the given value
   */
  public boolean deleteOlderThan(long before) {
    // The bound is exclusive: with before = 1000, a row started at 999 is deleted and one started
    // at 1000 is kept. Returns true only when at least one row was removed.
    return database.delete(this.getTableName(), "started < " + before, null) > 0;
  }

  public AppUsage findLatest(int type, int uid) {
    AppUsage result = null;
    // Ordering by started descending with a limit of "1" yields at most one row, the newest for
    // this type and uid; result stays null when nothing matches.
    Cursor cursor = database.query(true, this.getTableName(), AppDataUsageDao.columns, "type=" + type + " and uid = " + uid, null, null, null, "started desc", "1");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        result = new AppUsage();
        populate(result, cursor);
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Reads by column position, so the cursor must have been queried with the columns array; _id is
   * read with getInt.
   */
  protected void populate(AppUsage entry, Cursor cursor) {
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
    entry.setUid(cursor.getInt(10));
    entry.setLabel(cursor.getString(11));
    entry.setPackageName(cursor.getString(12));
  }
}
