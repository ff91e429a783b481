package com.telmeria.android.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.telmeria.android.Logger;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendSpeedComparison;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens a database from dbHelper and closes both the database and dbHelper before
 * returning, so no handle is held between calls.
 */
public class MeasurementsController {

    /**
     * Maximum number of user-generated measurements kept in the database. When
     * this number is reached, the oldest one is removed before a new one is
     * stored.
     */
    private static final int MAX_NUMBER_OF_MEASUREMENTS_IN_DB = 100;

    /**
     * Set by the generated subclass's init_; it must be assigned before any query runs.
     */
    DataBaseHelper dbHelper;

    /**
     * Returns the number of user-generated measurements in the database.
     */
    public int getCountFromUser() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // user_generated is stored as the text "true" or "false" (see store), so the filter
            // compares strings, not numbers.
            c = db.rawQuery("SELECT COUNT(*) AS count "
                            + "FROM measurement"
                            + " WHERE user_generated == \"true\" ",
                            null);
            // COUNT(*) always yields one row, so the fallback below is reached only if the cursor
            // is empty.
            while (c.moveToNext()) {
                return c.getInt(c.getColumnIndexOrThrow("count"));
            }

            // Found nothing.
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Returns all user-generated measurements, ordered by time (newest first).
     */
    public List<Measurement> getAllFromUser() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * "
                            + "FROM measurement"
                            + " WHERE user_generated == \"true\" "
                            + "ORDER BY time DESC",
                            null);

            List<Measurement> list = new ArrayList<Measurement>();
            while (c.moveToNext()) {
                list.add(createMeasurement(c));
            }

            return list;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Returns the measurement from the current cursor.
     */
    private Measurement createMeasurement(Cursor c) {
        // Columns are looked up by name; getColumnIndexOrThrow throws if a column is missing.
        // user_generated is parsed from text, so any value other than "true" (case-insensitive),
        // including NULL, reads as false. store never writes accuracy or source, and it leaves out
        // latitude and longitude when there is no location, which reads back as no location.
        return new Measurement(c.getLong(c.getColumnIndexOrThrow("_id")),
                               c.isNull(c.getColumnIndexOrThrow("latitude")) ? null :
                               new LatLng(c.getDouble(c.getColumnIndexOrThrow("latitude")),
                                          c.getDouble(c.getColumnIndexOrThrow("longitude")),
                                          c.getDouble(c.getColumnIndexOrThrow("accuracy")),
                                          c.getString(c.getColumnIndexOrThrow("source"))),
                               c.getFloat(c.getColumnIndexOrThrow("download_speed")),
                               c.getFloat(c.getColumnIndexOrThrow("upload_speed")),
                               c.getLong(c.getColumnIndexOrThrow("time")),
                               c.getString(c.getColumnIndexOrThrow("operator_name")),
                               Boolean.valueOf(c.getString(c.getColumnIndexOrThrow("user_generated"))).booleanValue(),
                               c.getLong(c.getColumnIndexOrThrow("related_id")),
                               c.getInt(c.getColumnIndexOrThrow("rank")),
                               c.getInt(c.getColumnIndexOrThrow("latency")),
                               c.getString(c.getColumnIndexOrThrow("geoname")),
                               c.getInt(c.getColumnIndexOrThrow("bearer")),
                               c.getInt(c.getColumnIndexOrThrow("measurement_type")),
                               c.getInt(c.getColumnIndexOrThrow("extranumberdata")),
                               c.getInt(c.getColumnIndexOrThrow("latencyJitter")));
    }

    /**
     * Returns the measurement with the given ID or null if no such measurement
     * exists.
     */
    public Measurement get(long id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * "
                            + "FROM measurement"
                            + " WHERE _id == ? "
                            + "LIMIT 1",
                            new String[] {
                                Long.toString(id),
                            });

            while (c.moveToNext()) {
                return createMeasurement(c);
            }

            return null;
        } finally {
            if (c != null) {
                c.close();
            }

            db.close();
            dbHelper.close();
        }
    }

    /**
     * Stores the given measurement in the database and returns the stored
     * measurement (with ID).
     */
    public Measurement store(Measurement measurement) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        try {
            // Check the count of measurements and remove the oldest if the
            // database is full.
            if (getCountFromUser() >= MAX_NUMBER_OF_MEASUREMENTS_IN_DB) {
                Measurement oldMeasurement = getOldestFromUser();
                if (oldMeasurement != null) {
                    Logger.error("Max number of measurements reached. Deleting oldest.");
                    delete(oldMeasurement.getId());
                }
            }
            // getCountFromUser, getOldestFromUser and delete each close the database and dbHelper
            // when they return, so the handle from the start of store is closed by now. A fresh
            // writable handle is taken here before the insert.
            db.close();
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Store location if present.
            if (measurement.getLocation() != null) {
                values.put("latitude", measurement.getLocation().getLatitude());
                values.put("longitude", measurement.getLocation().getLongitude());
            }
            values.put("download_speed", measurement.getDownloadSpeed());
            values.put("upload_speed", measurement.getUploadSpeed());
            values.put("time", measurement.getTime());
            values.put("operator_name", measurement.getOperatorName());
            values.put("user_generated", Boolean.toString(measurement.isUserGenerated()));
            values.put("related_id", measurement.getRelatedId());
            values.put("rank", measurement.getRank());
            values.put("latency", measurement.getLatency());
            values.put("geoname", measurement.getGeoName());
            values.put("bearer", measurement.getBearerInfo());
            values.put("measurement_type", measurement.getMeasurementType());
            values.put("extranumberdata", measurement.getSignalValue());
            values.put("latencyJitter", measurement.getLatencyJitter());

            Logger.debug("Storing measurement %s", measurement);
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
            id = db.insert("measurement", null, values);
        } finally {
            db.close();
            dbHelper.close();
        }
        // Checked after the finally block, so the handles are already closed when the exception is
        // thrown.
        if (id == -1) {
            // Insert failed.
            throw new SQLiteException("Unable to store measurement");
        }

        // The row is read back by its new _id so the returned object carries the generated ID. get
        // opens and closes its own handle.
        measurement = get(id);
        Logger.debug("Measurement stored correctly: %s", measurement);
        return measurement;
    }

    /**
     * Removes the measurement from the database.
     *
     * @return Number of measurements removed. 1 or 0.
     */
    public int delete(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return db.delete("measurement",
                             "_id = ?",
                             new String[] { Long.toString(id) });
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Removes all the measurements from the database.
     *
     * @return Number of deleted rows.
     */
    public int deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A null where clause matches every row, user-generated and related alike.
            return db.delete("measurement", null, null);
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Returns the oldest user-generated measurement or null if there are no
     * user-generated measurements.
     */
    public Measurement getOldestFromUser() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // Rows with equal time come back in no defined order, so which of them is "oldest" is
            // not fixed.
            c = db.rawQuery("SELECT * "
                            + "FROM measurement"
                            + " WHERE user_generated == \"true\" "
                            + "ORDER BY time ASC "
                            + "LIMIT 1",
                            null);

            while (c.moveToNext()) {
                return createMeasurement(c);
            }

            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Returns the latest measurement from user or null if there are no
     * user-generated measurements.
     */
    public Measurement getLatestUserMeasurement() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * "
                    + "FROM measurement"
                    + " WHERE user_generated == \"true\" "
                    + "ORDER BY time DESC "
                    + "LIMIT 1",
                null);

            while (c.moveToNext()) {
                return createMeasurement(c);
            }

            return null;

        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Relative to the app's files directory; each file is named by measurement ID.
     */
    public static final String AREADATAFOLDER = "AREADATA/";

    /**
     * Finds all non-user-generated measurements that are related to the
     * user-generated measurement with a given ID.
     */
    public List<Measurement> getRelated(long id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Measurement> list = new ArrayList<Measurement>();
        Cursor c = null;
        try {
            // Related rows are non-user rows whose related_id holds a user measurement's _id.
            // delete(long) removes only the row with that _id, so related rows stay, and the size
            // cap in store never prunes them.
            c = db.rawQuery("SELECT * "
                            + "FROM measurement"
                            + " WHERE user_generated == \"false\" "
                            + "AND related_id == ? "
                            + "ORDER BY time DESC",
                            new String[] {
                                Long.toString(id),
                            });

            while (c.moveToNext()) {
                list.add(createMeasurement(c));
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Reads the stored backend reply for the given measurement from the area
     * data folder, or returns null if there is none.
     */
    public static BackendSpeedComparison getBackendReply(Context context, long measurementId) {
        // For example, measurementId 42 maps to <filesDir>/AREADATA/42.
        File file = new File(context.getFilesDir(), AREADATAFOLDER + Long.toString(measurementId));

        if (file.exists()) {
            JsonParser jp = null;
            BackendSpeedComparison reply = null;
            // If creating the parser or reading fails, reply stays null. Only a failure in close,
            // after a successful read, still returns a parsed reply.
            try {
                MappingJsonFactory jfactory = new MappingJsonFactory();

                jp = jfactory.createJsonParser(file);

                reply = jp.readValueAs(BackendSpeedComparison.class);
                jp.close();
            } catch (Exception e) {
                // Ignored; the reply keeps whatever was read before the failure.
                try {
                    if (jp != null) {
                        jp.close();
                    }
                } catch (Exception ignored) {
                }
            }

            return reply;
        }

        return null;
    }
}
