/*
 * Opens the "readings" SQLite database at schema version 7 and builds or migrates its tables.
 * onCreate runs every create statement listed in DatabaseManager. onUpgrade runs, in ascending
 * order, each step whose version is above the old one, so a version 1 database runs all six. DAOs
 * here are built with a null manager only to obtain SQL text.
 */
package com.veltavo.phoneusage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

  DatabaseHelper(Context context) {
    // Raising this version number makes onUpgrade run on existing databases, so each increase
    // needs a matching step below.
    super(context, "readings", null, 7);
  }

  /**
   * Called when no database exists in disk and the helper class needs to create
   * a new one.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    for (int ix=0; ix<DatabaseManager.createStatements.length; ix++) {
      db.execSQL(DatabaseManager.createStatements[ix]);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("DBManager", "Upgrading database from version " + oldVersion + " to " + newVersion);
    boolean handled = false;
    // Each check is a separate if rather than else-if, so steps accumulate: from old version 3,
    // the steps for versions 4, 5, 6 and 7 all run, in that order.
    if (oldVersion > 0) {
      if (oldVersion < 2) {
        String[] migrations = new PhoneCallDao(null).getRoundedSecondsMigration();
        for (int ix=0; ix<migrations.length; ix++) {
          db.execSQL(migrations[ix]);
        }
        handled = true;
      }
      if (oldVersion < 3) {
        db.execSQL(new ErrorLogDao(null).getCreateSql());
        handled = true;
      }
      if (oldVersion < 4) {
        db.execSQL(new AppDataUsageDao(null).getCreateSql());
        handled = true;
      }
      if (oldVersion < 5) {
        db.execSQL(new ExcludeNumberDao(null).getCreateSql());
        handled = true;
      }
      if (oldVersion < 6) {
        String[] migrations = new PhoneCallDao(null).getRounded30SecondsMigration();
        for (int ix=0; ix<migrations.length; ix++) {
          db.execSQL(migrations[ix]);
        }
        handled = true;
      }
      if (oldVersion < 7) {
        String[] migrations = new PhoneCallDao(null).getRoundedAll30SecondsMigration();
        for (int ix=0; ix<migrations.length; ix++) {
          db.execSQL(migrations[ix]);
        }
        handled = true;
      }
    }
    // Reached when no step applied, for example when oldVersion is 0. Every listed table is
    // dropped and onCreate recreates all six, losing the stored rows.
    if (!handled) {
      // no migration applied: drop and recreate all tables
      for (int ix=0; ix<DatabaseManager.dropStatements.length; ix++) {
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseManager.dropStatements[ix]);
      }
      onCreate(db);
    }
  }

}
