/*
 * Stores phone call records in the PhoneCall table: batch insert in one transaction, lookup by
 * start time, update by _id and pruning by start time. It also supplies three migration lists that
 * DatabaseHelper runs when upgrading from before versions 2, 6 and 7; each adds a rounded column
 * and fills it from duration. The columns array, the create SQL, the insert statement, toValues
 * and populate share one column order, indexes 0 to 15.
 */
package com.veltavo.phoneusage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.veltavo.phoneusage.PhoneCall;

import java.util.Collection;

public class PhoneCallDao extends UsageQuery {
  /**
   * Positions here are the indexes populate reads, from _id at 0 to roundedAll30Seconds at 15.
   */
  public static final String[] columns = {
    "_id",
    "started",
    "name",
    "telNo",
    "signal",
    "duration",
    "dayOfYear",
    "weekOfYear",
    "hourOfDay",
    "dayOfWeek",
    "dayOfMonth",
    "minutes",
    "type",
    "roundedSeconds",
    "rounded30Seconds",
    "roundedAll30Seconds"
  };

  @Override
  public String getTableName() {
    return "PhoneCall";
  }

  /**
   * The order matters: the column is added with default 0 so existing rows satisfy not null, and
   * only then filled from duration. The third statement also overwrites minutes with duration on
   * every existing row.
   */
  public String[] getRoundedSecondsMigration() {
    return new String[] {
      "alter table " + getTableName() + " add roundedSeconds integer not null default 0",
      "update " + getTableName() + " set roundedSeconds = duration",
      "update " + getTableName() + " set minutes = duration",
    };
  }

  /**
   * Run for databases older than version 6; same pattern of adding with default 0 and then copying
   * duration.
   */
  public String[] getRounded30SecondsMigration() {
    return new String[] {
      "alter table " + getTableName() + " add rounded30Seconds integer not null default 0",
      "update " + getTableName() + " set rounded30Seconds = duration",
    };
  }

  /**
   * Run for databases older than version 7, after the version 6 step when both apply.
   */
  public String[] getRoundedAll30SecondsMigration() {
    return new String[] {
      "alter table " + getTableName() + " add roundedAll30Seconds integer not null default 0",
      "update " + getTableName() + " set roundedAll30Seconds = duration",
    };
  }

  public PhoneCallDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  /**
   * A freshly created table already has all three rounded columns, so it matches the result of the
   * migrations and needs none of them.
   */
  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append(getTableName());
    sb.append(" (_id integer primary key autoincrement, ");
    sb.append("started integer not null,");
    sb.append("name text not null,");
    sb.append("telNo text not null,");
    sb.append("signal integer not null,");
    sb.append("duration integer not null,");
    sb.append("dayOfYear integer not null,");
    sb.append("weekOfYear integer not null,");
    sb.append("hourOfDay integer not null,");
    sb.append("dayOfWeek integer not null,");
    sb.append("dayOfMonth integer not null,");
    sb.append("minutes integer not null,");
    sb.append("type integer not null,");
    sb.append("roundedSeconds integer not null,");
    sb.append("rounded30Seconds integer not null,");
    sb.append("roundedAll30Seconds integer not null");
    sb.append(");");
    return sb.toString();
  }

  /**
   * Used by update; it covers every column except _id, so update rewrites all of a row's fields.
   */
  private ContentValues toValues(PhoneCall entry) {
    ContentValues values = new ContentValues();
    values.put("started", Long.valueOf(entry.getStarted()));
    values.put("name", entry.getName());
    values.put("telNo", entry.getTelNo());
    values.put("signal", Integer.valueOf(entry.getSignal()));
    values.put("duration", Integer.valueOf(entry.getDuration()));
    values.put("dayOfYear", Integer.valueOf(entry.getDayOfYear()));
    values.put("weekOfYear", Integer.valueOf(entry.getWeekOfYear()));
    values.put("hourOfDay", Integer.valueOf(entry.getHourOfDay()));
    values.put("dayOfWeek", Integer.valueOf(entry.getDayOfWeek()));
    values.put("dayOfMonth", Integer.valueOf(entry.getDayOfMonth()));
    values.put("minutes", Integer.valueOf(entry.getMinutes()));
    values.put("type", Integer.valueOf(entry.getType()));
    values.put("roundedSeconds", Integer.valueOf(entry.getRoundedSeconds()));
    values.put("rounded30Seconds", Integer.valueOf(entry.getRounded30Seconds()));
    values.put("roundedAll30Seconds", Integer.valueOf(entry.getRoundedAll30Seconds()));
    return values;
  }

  /**
   * Inserts all entries in one transaction.
   */
  public void insertAll(Collection<PhoneCall> entries) {
    // Compiled once, with fifteen placeholders rebound for each entry in the same order as the
    // column list; _id is left to SQLite.
    SQLiteStatement statement = database.compileStatement("insert into PhoneCall (started, name, telNo, signal, duration, dayOfYear, weekOfYear, hourOfDay, dayOfWeek, dayOfMonth, minutes, type, roundedSeconds, rounded30Seconds, roundedAll30Seconds) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
    database.beginTransaction();
    try {
      for (PhoneCall entry : entries) {
        statement.bindLong(1, entry.getStarted());
        // name and telNo are not-null columns, and bindString does not accept null, so both
        // getters must return a value.
        statement.bindString(2, entry.getName());
        statement.bindString(3, entry.getTelNo());
        statement.bindLong(4, entry.getSignal());
        statement.bindLong(5, entry.getDuration());
        statement.bindLong(6, entry.getDayOfYear());
        statement.bindLong(7, entry.getWeekOfYear());
        statement.bindLong(8, entry.getHourOfDay());
        statement.bindLong(9, entry.getDayOfWeek());
        statement.bindLong(10, entry.getDayOfMonth());
        statement.bindLong(11, entry.getMinutes());
        statement.bindLong(12, entry.getType());
        statement.bindLong(13, entry.getRoundedSeconds());
        statement.bindLong(14, entry.getRounded30Seconds());
        statement.bindLong(15, entry.getRoundedAll30Seconds());
        statement.executeInsert();
      }
      // Reached only after every insert has run; a throw skips it, and endTransaction then rolls
      // back the whole batch. insertAll does not write row ids back to the entries.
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
    // Exclusive bound: with before = 1000, a call started at 1000 is kept. Returns true when any
    // row was removed.
    return database.delete(this.getTableName(), "started < " + before, null) > 0;
  }

  public PhoneCall findByStarted(long started) {
    PhoneCall result = null;
    // Exact match on started; if several rows share it, only the first row the cursor returns is
    // read. result stays null when none match.
    Cursor cursor = database.query(true, this.getTableName(), PhoneCallDao.columns, "started=" + started, null, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        result = new PhoneCall();
        populate(result, cursor);
      }
      cursor.close();
    }
    return result;
  }

  /**
   * Reads by position, so the cursor must use the columns projection; _id is read with getInt.
   */
  protected void populate(PhoneCall entry, Cursor cursor) {
    entry.setId(cursor.getInt(0));
    entry.setStarted(cursor.getLong(1));
    entry.setName(cursor.getString(2));
    entry.setTelNo(cursor.getString(3));
    entry.setSignal(cursor.getInt(4));
    entry.setDuration(cursor.getInt(5));
    entry.setDayOfYear(cursor.getInt(6));
    entry.setWeekOfYear(cursor.getInt(7));
    entry.setHourOfDay(cursor.getInt(8));
    entry.setDayOfWeek(cursor.getInt(9));
    entry.setDayOfMonth(cursor.getInt(10));
    entry.setMinutes(cursor.getInt(11));
    entry.setType(cursor.getInt(12));
    entry.setRoundedSeconds(cursor.getInt(13));
    entry.setRounded30Seconds(cursor.getInt(14));
    entry.setRoundedAll30Seconds(cursor.getInt(15));
  }

  public boolean update(PhoneCall row) {
    ContentValues values = toValues(row);
    // Matches on row.getId, so the row needs its real _id, for example from findByStarted, since
    // insertAll does not set ids. Returns true when at least one row was updated.
    return database.update(this.getTableName(), values, "_id=" + row.getId(), null) > 0;
  }

}
