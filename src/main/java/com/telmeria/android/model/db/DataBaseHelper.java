/*
 * Defines the schema of the telmeria.db SQLite file: a measurement table, and the comparedata
 * table used by CompareDataController. SQLiteOpenHelper creates or upgrades the file through
 * onCreate and onUpgrade. Both tables get the same four location columns from LAT_LNG_COLUMNS.
 * Every CREATE uses IF NOT EXISTS, so onUpgrade can run the creation statements again on an
 * existing file; a table that already exists keeps its rows and its old columns.
 */
package com.telmeria.android.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmeria.android.Logger;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared location columns, spliced into both CREATE statements, so the column names match the
	 * ones CompareDataController reads.
	 */
	private static final String LAT_LNG_COLUMNS = "latitude REAL," +
	                                               "longitude REAL," +
                                                   "accuracy REAL," +
                                                   "source VARCHAR(120)";

	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in the
	 * file, so raising it is how a schema change reaches databases already installed.
	 */
	private static final int DB_VERSION = 8;

    private static final String CREATE_MEASUREMENT_SQL =
                "CREATE TABLE IF NOT EXISTS measurement(_id INTEGER PRIMARY KEY ASC," +
                LAT_LNG_COLUMNS + "," +
                "download_speed REAL," +
                "upload_speed REAL," +
                "time INTEGER,"+
                "operator_name VARCHAR(120)," +
                "user_generated VARCHAR(10)," +
                "related_id INTEGER, " +
                "rank INTEGER," +
                "geoname VARCHAR(120), " +
                "latency INTEGER, " +
                "latencyJitter INTEGER, " +
                "data_jit_down REAL, " +
                "data_jit_up REAL, " +
                "cid INTEGER, " +
                "signal INTEGER, " +
                "bearer INTEGER," +
                "extradata VARCHAR(120)," +
                "extranumberdata REAL, " +
                "measurement_type INTEGER)";

	/**
	 * Column names here must match the keys CompareDataController uses to read and write.
	 */
	private static final String CREATE_COMPARE_DATA_SQL =
	            "CREATE TABLE IF NOT EXISTS comparedata(_id INTEGER PRIMARY KEY ASC," +
                LAT_LNG_COLUMNS + "," +
                "geoname VARCHAR(120), " +
   	            "time INTEGER," +
   	            "related_id INTEGER, " +
                "operator_name VARCHAR(120)," +
                "operatorMccMnc VARHACR(6)," +
	            "monitoringEventId INTEGER, " +
	            "downloadSpeedAvg REAL," +
	            "downloadSpeedMax REAL," +
	            "downloadSpeedCount INTEGER," +
	            "uploadSpeedAvg REAL," +
	            "uploadSpeedMax REAL," +
	            "uploadSpeedCount INTEGER," +
	            "operatorRank INTEGER," +
	            "latencyAvg INTEGER, " +
	            "latencyMin INTEGER, " +
                "extradata VARCHAR(120)," +
	            "extranumberdata REAL, " +
	            "compareAreaType INTEGER)";

    private static final String DB_NAME = "telmeria.db";

    /**
     * Protected, so instances come from subclasses such as DataBaseHelper_.
     */
    protected DataBaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Called for a new file only. IF NOT EXISTS also lets onUpgrade call it again.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.debug("Going to create tables");
        db.execSQL(CREATE_MEASUREMENT_SQL);
        db.execSQL(CREATE_COMPARE_DATA_SQL);
        Logger.debug("Tables created");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

		// Coming from version 3, measurement is dropped and recreated empty. Coming from version
		// 7, it is kept as it is, because the CREATE statements below skip existing tables.
		if(oldVersion < 7) {
			db.execSQL("DROP TABLE IF EXISTS measurement");
		}
        Logger.debug("DataBaseHelper onUpdgrade");
        // onCreate runs this statement again just after, and IF NOT EXISTS makes that second run
        // do nothing.
        db.execSQL(CREATE_COMPARE_DATA_SQL);

        // Create tables again
        onCreate(db);
    }
}
