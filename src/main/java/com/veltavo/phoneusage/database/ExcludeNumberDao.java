package com.veltavo.phoneusage.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.veltavo.phoneusage.UsageEntry;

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

  private ContentValues toValues(UsageEntry entry) {
    ContentValues values = new ContentValues();
    // type is filled from getDirection, matchType from getKind, and telNo from getLabel.
    values.put("type", Integer.valueOf(entry.getDirection()));
    values.put("matchType", Integer.valueOf(entry.getKind()));
    values.put("telNo", entry.getLabel());
    return values;
  }

  public void insert(UsageEntry entry) {
    // The new row id is kept in the entry's bytes field, which delete relies on.
    entry.setBytes(database.insert(this.getTableName(), null, toValues(entry)));
  }

  public boolean delete(UsageEntry entry) {
    // Matches on the _id taken from getBytes, so the entry must come from insert or findByType.
    return database.delete(this.getTableName(), "_id=" + entry.getBytes(), null) > 0;
  }

  public ArrayList<UsageEntry> findByType(int type) {
    ArrayList<UsageEntry> results = new ArrayList<>();
    // No ordering. Returns an empty list when nothing matches.
    Cursor cursor = database.query(true, this.getTableName(), ExcludeNumberDao.columns, "type=" + type, null, null, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        UsageEntry result = new UsageEntry();
        populate(result, cursor);
        results.add(result);
      }
      cursor.close();
    }
    return results;
  }

  protected void populate(UsageEntry entry, Cursor cursor) {
    // _id goes back into bytes so that a later delete can find the row.
    entry.setBytes(cursor.getLong(0));
    entry.setDirection(cursor.getInt(1));
    entry.setKind(cursor.getInt(2));
    entry.setLabel(cursor.getString(3));
  }
}
