package com.veltavo.phoneusage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.veltavo.phoneusage.database.DatabaseManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The phone's call log ("call_log", table calls) and SMS ("sms", tables inbox and sent) providers
 * as the tests feed them: one in-memory table per last path segment, queried with the caller's
 * selection and order.
 */
public class PhoneProvider extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    /** Registers the providers on a fresh usage database and returns them (call log first). */
    public static PhoneProvider[] install() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PhoneProvider calls = Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
        calls.db.execSQL("create table calls (date integer, duration integer, type integer, number text, name text)");
        PhoneProvider sms = Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        sms.db.execSQL("create table inbox (date integer, address text, body text)");
        sms.db.execSQL("create table sent (date integer, address text, body text)");
        return new PhoneProvider[] {calls, sms};
    }

    /** Today's start: rows dated shortly after it fall into "today" and "this week". */
    public static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void addCall(long date, int seconds, int type, String number, String name) {
        db.execSQL("insert into calls values (?,?,?,?,?)", new Object[] {date, seconds, type, number, name});
    }

    public void addText(String box, long date, String address, String body) {
        db.execSQL("insert into " + box + " values (?,?,?)", new Object[] {date, address, body});
    }

    /** Makes the queries of that table fail, as a provider that refuses to answer, until restore. */
    public void drop(String table) {
        db.execSQL("alter table " + table + " rename to " + table + "_off");
    }

    public void restore(String table) {
        db.execSQL("alter table " + table + "_off rename to " + table);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
