package com.veltavo.phoneusage.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.veltavo.phoneusage.ExcludedNumber;

import java.util.ArrayList;

public class ExcludeNumberDao extends BaseTable {
  public static final String[] columns = {
    "_id",
    "type",
    "matchType",
    "telNo"
  };

  @Override
  public String getTableName() {
    return "ExcludeNumber";
  }

  public ExcludeNumberDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append(getTableName());
    sb.append(" (_id integer primary key autoincrement, ");
    sb.append("type integer not null,");
    sb.append("matchType integer not null,");
    sb.append("telNo text not null");
    sb.append(");");
    return sb.toString();
  }

  private ContentValues toValues(ExcludedNumber entry) {
    ContentValues values = new ContentValues();
    values.put("type", Integer.valueOf(entry.getType()));
    values.put("matchType", Integer.valueOf(entry.getMatchType()));
    values.put("telNo", entry.getTelNo());
    return values;
  }

  public void insert(ExcludedNumber entry) {
    // The new row id is kept in the entry's id field, which delete relies on.
    entry.setId(database.insert(this.getTableName(), null, toValues(entry)));
  }

  public boolean delete(ExcludedNumber entry) {
    // Matches on the _id taken from getId, so the entry must come from insert or findByType.
    return database.delete(this.getTableName(), "_id=" + entry.getId(), null) > 0;
  }

  public ArrayList<ExcludedNumber> findByType(int type) {
    ArrayList<ExcludedNumber> results = new ArrayList<>();
    // No ordering. Returns an empty list when nothing matches.
    Cursor cursor = database.query(true, this.getTableName(), ExcludeNumberDao.columns, "type=" + type, null, null, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        ExcludedNumber result = new ExcludedNumber();
        populate(result, cursor);
        results.add(result);
      }
      cursor.close();
    }
    return results;
  }

  protected void populate(ExcludedNumber entry, Cursor cursor) {
    // _id goes back into id so that a later delete can find the row.
    entry.setId(cursor.getLong(0));
    entry.setType(cursor.getInt(1));
    entry.setMatchType(cursor.getInt(2));
    entry.setTelNo(cursor.getString(3));
  }
}
