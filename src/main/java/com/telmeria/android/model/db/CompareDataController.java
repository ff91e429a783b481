/*
 * Stores operator comparison records in the SQLite comparedata table and reads them back as
 * OperatorCompareData. Each public method opens a database from the shared helper, and in a
 * finally block closes both the database and the helper. store holds the table at 1000 rows: when
 * it is full, store deletes the row with the oldest time before inserting, then reads the new row
 * back by id. dbHelper must be set before any call, which CompareDataController_ does.
 */
package com.telmeria.android.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telmeria.android.Logger;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.OperatorCompareData;

import java.util.ArrayList;
import java.util.List;

public class CompareDataController {

	/**
	 * This name must match the comparedata table that DataBaseHelper creates.
	 */
	private String DB_TABLE_NAME = "comparedata";
	/**
	 * Cap used by store. With exactly 1000 rows, store deletes one (leaving 999) and inserts one,
	 * so the count is back at 1000.
	 */
	private static final int MAX_NUMBER_OF_MEASUREMENTS_IN_DB = 1000;

	/**
	 * Set by CompareDataController_.init_. In an instance built without that subclass the field is
	 * null, and any call throws NullPointerException.
	 */
	DataBaseHelper dbHelper;

	public int getCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) AS count " +
					             "FROM " + DB_TABLE_NAME + " " , null);
			// COUNT(*) returns one row, so the else branch only covers a cursor that comes back
			// empty.
			if (cursor.moveToNext()) {
				return cursor.getInt(cursor.getColumnIndexOrThrow("count"));
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Returns every row, newest time first. An empty table gives an empty list, never null.
	 */
	public List<OperatorCompareData> getAllFromUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<OperatorCompareData> compareData = new ArrayList<OperatorCompareData>();
		try {
			cursor = db.rawQuery("SELECT * " +
					             "FROM " + DB_TABLE_NAME + " " +
					                       "ORDER BY time DESC", null);
			while (cursor.moveToNext()) {
				compareData.add(createCompareData(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return compareData;
	}

	/**
	 * Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if a
	 * named column is missing, so the queries that call this select every column.
	 */
	private OperatorCompareData createCompareData(Cursor cursor) {
		return new OperatorCompareData(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
		// Without a location the columns are NULL, which reads back as no location.
		cursor.isNull(cursor.getColumnIndexOrThrow("latitude")) ? null :
		new LatLng(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
				cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
				cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")),
				cursor.getString(cursor.getColumnIndexOrThrow("source"))),
		cursor.getLong(cursor.getColumnIndexOrThrow("time")),
		cursor.getLong(cursor.getColumnIndexOrThrow("related_id")),
		cursor.getString(cursor.getColumnIndexOrThrow("operator_name")),
		cursor.getString(cursor.getColumnIndexOrThrow("operatorMccMnc")),
		cursor.getLong(cursor.getColumnIndexOrThrow("monitoringEventId")),
		cursor.getFloat(cursor.getColumnIndexOrThrow("downloadSpeedAvg")),
		cursor.getFloat(cursor.getColumnIndexOrThrow("downloadSpeedMax")),
		cursor.getInt(cursor.getColumnIndexOrThrow("downloadSpeedCount")),
		cursor.getFloat(cursor.getColumnIndexOrThrow("uploadSpeedAvg")),
		cursor.getFloat(cursor.getColumnIndexOrThrow("uploadSpeedMax")),
		cursor.getInt(cursor.getColumnIndexOrThrow("uploadSpeedCount")),
		cursor.getInt(cursor.getColumnIndexOrThrow("operatorRank")),
		cursor.getInt(cursor.getColumnIndexOrThrow("latencyAvg")),
		cursor.getInt(cursor.getColumnIndexOrThrow("latencyMin")),
		cursor.getInt(cursor.getColumnIndexOrThrow("compareAreaType")));
	}

	/**
	 * Looks up a row by primary key and returns null when no row matches, for example after the
	 * row was deleted.
	 */
	public OperatorCompareData get(long id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * " +
					             "FROM " + DB_TABLE_NAME + " " +
					             			   "WHERE _id == ? LIMIT 1", new String[]{Long.toString(id)});
			if (cursor.moveToNext()) {
				return createCompareData(cursor);
			}
			Logger.debug("get null");
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Returns the row as read back by get, not the argument. Throws SQLiteException when insert
	 * reports -1.
	 */
	public OperatorCompareData store(OperatorCompareData data) {
		long id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// getCount, getOldest and delete each close the database and the helper, which is why
			// db is closed and opened again below before the insert.
			int numberOfMeasurements = this.getCount();
			// Only one row is removed per call, so a table holding 1005 rows still holds 1005
			// after this insert.
			if (numberOfMeasurements >= MAX_NUMBER_OF_MEASUREMENTS_IN_DB) {
				OperatorCompareData oldestMeasurement = this.getOldest();
				if (oldestMeasurement != null) {
					Logger.error("Max number of OperatorCompareData reached. Deleting oldest.");
					delete(oldestMeasurement.getId());
				}
			}
			db.close();
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Leaving latitude and longitude out of values stores them as NULL. Neither branch
			// writes accuracy or source.
			if (data.getLocation() != null) {
				values.put("latitude", data.getLocation().getLatitude());
			    values.put("longitude", data.getLocation().getLongitude());
			}
			values.put("time", data.getTime());
			values.put("related_id", data.getRelatedId());
			values.put("operator_name", data.getOperatorName());
			values.put("operatorMccMnc", data.getOperatorMccMnc());
			values.put("monitoringEventId", data.monitoringEventId());
			values.put("downloadSpeedAvg", data.getDownloadSpeedAvg());
			values.put("downloadSpeedMax", data.getDownloadSpeedMax());
			values.put("downloadSpeedCount", data.getDownloadSpeedCount());
			values.put("uploadSpeedAvg", data.getUploadSpeedAvg());
			values.put("uploadSpeedMax", data.getUploadSpeedMax());
			values.put("uploadSpeedCount", data.getUploadSpeedCount());
			values.put("operatorRank", data.getOperatorRank());
			values.put("latencyAvg", data.getLatencyAvg());
			values.put("latencyMin", data.getLatencyMin());
			values.put("compareAreaType", data.getCompareAreaType());

			 // insert returns the new row id, or -1 on failure. The check comes after the finally
			 // block, so the database is closed even when store then throws.
			 id = db.insert(DB_TABLE_NAME, null, values);
		} finally {
			db.close();
			dbHelper.close();
		}
		if (id == -1) {
			throw new SQLiteException("Unable to store OperatorCompareData");
		}
		// get opens its own database, because the finally block above closed this one.
		OperatorCompareData dbMeasurement = get(id);
		Logger.debug("OperatorCompareData stored correctly: %s", dbMeasurement);
		return dbMeasurement;
	}

	/**
	 * Returns the number of rows removed. Since _id is the primary key, that is 1 for an existing
	 * id and 0 otherwise.
	 */
	public int delete(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			return db.delete(DB_TABLE_NAME, "_id = ?", new String[] { Long.toString(id) });
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	public int deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A null where clause removes every row, and the return value is how many rows there
			// were.
			return db.delete(DB_TABLE_NAME, null, null);
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Returns the row with the smallest time, or null on an empty table. store uses it to choose
	 * which row to evict.
	 */
	public OperatorCompareData getOldest() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * " +
					             "FROM " + DB_TABLE_NAME + " " +
					                       "ORDER BY time ASC LIMIT 1", null);

			if (cursor.moveToNext()) {
				return createCompareData(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return null;
	}
}
