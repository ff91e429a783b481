/*
 * Base for the table classes: keeps the writable database taken from a DatabaseManager and
 * requires each subclass to name its table.
 */
package com.veltavo.phoneusage.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {

  protected SQLiteDatabase database;

  public BaseTable(DatabaseManager databaseManager) {
    if (databaseManager != null) {
      database = databaseManager.getDatabase();
    }
  }

  abstract public String getTableName();

}
