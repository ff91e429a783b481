/*
 * Appends free-text rows to the ErrorLog table, which has a single not-null info column and no
 * _id. insert wraps the text in ContentValues. DatabaseHelper creates this table when upgrading
 * databases older than version 3.
 */
package com.veltavo.phoneusage.database;

import android.content.ContentValues;

public class ErrorLogDao extends BaseTable {
  public static final String[] columns = {
    "info",
  };

  @Override
  public String getTableName() {
    return "ErrorLog";
  }

  public ErrorLogDao(DatabaseManager dbMgr) {
    super(dbMgr);
  }

  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("create table ").append(getTableName()).append(" (");
    sb.append("info text not null");
    sb.append(");");
    return sb.toString();
  }

  private ContentValues toValues(String info) {
    ContentValues values = new ContentValues();
    values.put("info", info);
    return values;
  }

  public void insert(String info) {
    database.insert(this.getTableName(), null, toValues(info));
  }

}
