/*
 * Stores text message records in the TextMessage table. insert writes one row through
 * ContentValues and keeps the new row id on the entry, while insertAll writes a batch through one
 * compiled statement in one transaction without setting ids. findByStarted reads a message back by
 * its exact start time, and deleteOlderThan prunes by start time. The columns array, the create
 * SQL, toValues, the insert statement and populate share one column order, indexes 0 to 10.
 */
package com.veltavo.phoneusage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltavo.phoneusage.SmsSync;

import java.util.Collection;

public class TextMessageDao extends UsageQuery {
  /**
   * Positions here are the indexes populate reads, from _id at 0 to type at 10.
   */
  public static final String[] columns = {
    "_id",
    "started",
    "name",
    "telNo",
    "length",
    "dayOfYear",
    "weekOfYear",
    "hourOfDay",
    "dayOfWeek",
    "dayOfMonth",
    "type"
  };

  @Override
  public String getTableName() {
    return "TextMessage";
  }

  public TextMessageDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  /**
   * Keep in step with columns, toValues, the insertAll statement and populate when adding a
   * column.
   */
  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append(getTableName());
    sb.append(" (_id integer primary key autoincrement, ");
    sb.append("started integer not null,");
    sb.append("name text not null,");
    sb.append("telNo text not null,");
    sb.append("length integer not null,");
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
  private ContentValues toValues(SmsSync entry) {
    ContentValues values = new ContentValues();
    values.put("started", Long.valueOf(entry.getStarted()));
    values.put("name", entry.getName());
    values.put("telNo", entry.getTelNo());
    values.put("length", Integer.valueOf(entry.getLength()));
    values.put("dayOfYear", Integer.valueOf(entry.getDayOfYear()));
    values.put("weekOfYear", Integer.valueOf(entry.getWeekOfYear()));
    values.put("hourOfDay", Integer.valueOf(entry.getHourOfDay()));
    values.put("dayOfWeek", Integer.valueOf(entry.getDayOfWeek()));
    values.put("dayOfMonth", Integer.valueOf(entry.getDayOfMonth()));
    values.put("type", Integer.valueOf(entry.getType()));
    return values;
  }

  public void insert(SmsSync entry) {
    // SQLiteDatabase.insert returns the new row id, or -1 on error, and the entry keeps whichever
    // value comes back.
    long id = database.insert(this.getTableName(), null, toValues(entry));
    entry.setId(id);
  }

  /**
   * Inserts all entries in one transaction.
   */
  public void insertAll(Collection<SmsSync> entries) {
    // Compiled once, with ten placeholders rebound for each entry in the same order as the column
    // list.
    SQLiteStatement statement = database.compileStatement("insert into TextMessage (started, name, telNo, length, dayOfYear, weekOfYear, hourOfDay, dayOfWeek, dayOfMonth, type) values (?,?,?,?,?,?,?,?,?,?);");
    database.beginTransaction();
    try {
      for (SmsSync entry : entries) {
        statement.bindLong(1, entry.getStarted());
        // name and telNo are not-null columns, and bindString does not accept null, so both
        // getters must return a value.
        statement.bindString(2, entry.getName());
        statement.bindString(3, entry.getTelNo());
        statement.bindLong(4, entry.getLength());
        statement.bindLong(5, entry.getDayOfYear());
        statement.bindLong(6, entry.getWeekOfYear());
        statement.bindLong(7, entry.getHourOfDay());
        statement.bindLong(8, entry.getDayOfWeek());
        statement.bindLong(9, entry.getDayOfMonth());
        statement.bindLong(10, entry.getType());
        statement.executeInsert();
      }
      // Reached only after every insert; if one throws, endTransaction rolls back all rows in the
      // batch. An empty collection commits nothing.
      database.setTransactionSuccessful();
    }
    finally {
      // Runs on success and on failure, closing the statement before the transaction ends.
      statement.close();
      database.endTransaction();
    }
  }

  /**
   * Delete all entries started before the given value
   */
  public boolean deleteOlderThan(long before) {
    // Exclusive bound: with before = 1000, a message started at 1000 is kept. Returns true when
    // any row was removed.
    return database.delete(this.getTableName(), "started < " + before, null) > 0;
  }

  public SmsSync findByStarted(long started) {
    SmsSync result = null;
    // Exact match on started; if several messages share a start time, only the first row returned
    // is read, and result stays null when none match.
    Cursor cursor = database.query(true, this.getTableName(), TextMessageDao.columns, "started=" + started, null, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        result = new SmsSync();
        populate(result, cursor);
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Reads by position, so the cursor must use the columns projection; _id is read with getInt.
   */
  protected void populate(SmsSync entry, Cursor cursor) {
    entry.setId(cursor.getInt(0));
    entry.setStarted(cursor.getLong(1));
    entry.setName(cursor.getString(2));
    entry.setTelNo(cursor.getString(3));
    entry.setLength(cursor.getInt(4));
    entry.setDayOfYear(cursor.getInt(5));
    entry.setWeekOfYear(cursor.getInt(6));
    entry.setHourOfDay(cursor.getInt(7));
    entry.setDayOfWeek(cursor.getInt(8));
    entry.setDayOfMonth(cursor.getInt(9));
    entry.setType(cursor.getInt(10));
  }
}
