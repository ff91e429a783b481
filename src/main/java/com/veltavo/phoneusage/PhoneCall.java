/*
 * Reads the phone's call log into PhoneCallDao and is also the row object it stores. syncCalls
 * tells the listener it started with sync type 4, queries the log ordered by date, turns each new
 * outgoing or incoming entry into a PhoneCall with its rounded durations, inserts the whole batch
 * at once, prunes old rows and reports finishing with type 4.
 */
package com.veltavo.phoneusage;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.PhoneCallDao;

import java.util.ArrayList;

/**
 * A PhoneCall row, and the sync that copies the phone's call log into that table. Durations are in
 * seconds; the rounded columns hold the duration as the billing types of the "durationType"
 * setting count it.
 */
public class PhoneCall extends UsageRecord {
    private String name, telNo;
    private int signal, duration, minutes, roundedSeconds, rounded30Seconds, roundedAll30Seconds;

    /**
     * Adds the outgoing (type 0) and incoming (type 1) calls that ended after since and are not
     * stored yet, then deletes the calls that started before pruneBefore.
     */
    public static void syncCalls(long since, Context context, DatabaseManager db, SyncListener listener, long pruneBefore) {
        listener.onSyncStarted(4);
        PhoneCallDao dao = new PhoneCallDao(db);
        ArrayList<PhoneCall> calls = new ArrayList<PhoneCall>();
        // The filter is the call's start written as at least since minus its duration in
        // milliseconds, so a call that began before since but ran past it is still read: with
        // since 100000, a 30 s call started at 80000 passes because 80000 >= 70000.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                        CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME},
                CallLog.Calls.DATE + " >= ? - " + CallLog.Calls.DURATION + " * 1000",
                new String[] {"" + since}, CallLog.Calls.DATE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int logType = cursor.getInt(2);
                // Missed and other log types are dropped, and an entry whose start time is already
                // stored is skipped, so an overlapping since never inserts a call twice.
                if ((logType != CallLog.Calls.OUTGOING_TYPE && logType != CallLog.Calls.INCOMING_TYPE)
                        || dao.findByStarted(cursor.getLong(0)) != null) continue;
                PhoneCall call = new PhoneCall();
                call.setTime(cursor.getLong(0));
                call.setType(logType == CallLog.Calls.OUTGOING_TYPE ? 0 : 1);
                // A missing number becomes an empty string, and a missing cached name falls back
                // to that number.
                call.setTelNo(cursor.getString(3) != null ? cursor.getString(3) : "");
                call.setName(cursor.getString(4) != null ? cursor.getString(4) : call.getTelNo());
                int seconds = cursor.getInt(1);
                call.setDuration(seconds);
                // Whole minutes, rounded up: 61 s gives 120, 0 s gives 0.
                call.setMinutes(roundUp(seconds, 60));
                // Any connected call counts at least a full minute: 10 s gives 60, 90 s stays 90.
                call.setRoundedSeconds(seconds > 0 ? Math.max(seconds, 60) : 0);
                // The first minute is whole and the rest goes in 30 s blocks: 75 s gives 60 + 30 =
                // 90, 40 s gives 60.
                call.setRounded30Seconds(seconds > 0 ? 60 + roundUp(Math.max(seconds - 60, 0), 30) : 0);
                call.setRoundedAll30Seconds(roundUp(seconds, 30));
                calls.add(call);
            }
            cursor.close();
        }
        dao.insertAll(calls);
        dao.deleteOlderThan(pruneBefore);
        listener.onSyncFinished(4);
    }

    /**
     * Integer ceiling to a multiple of block, which must be positive: 61 with block 60 gives (61 +
     * 59) / 60 * 60 = 120.
     */
    private static int roundUp(int seconds, int block) {
        return (seconds + block - 1) / block * block;
    }

    /** Number of stored calls whose number the excluded number matches. */
    public static int countMatches(DatabaseManager db, ExcludedNumber entry) {
        return new PhoneCallDao(db).countFiltered(entry);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTelNo() { return telNo; }
    public void setTelNo(String telNo) { this.telNo = telNo; }
    public int getSignal() { return signal; }
    public void setSignal(int signal) { this.signal = signal; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public int getRoundedSeconds() { return roundedSeconds; }
    public void setRoundedSeconds(int roundedSeconds) { this.roundedSeconds = roundedSeconds; }
    public int getRounded30Seconds() { return rounded30Seconds; }
    public void setRounded30Seconds(int rounded30Seconds) { this.rounded30Seconds = rounded30Seconds; }
    public int getRoundedAll30Seconds() { return roundedAll30Seconds; }
    public void setRoundedAll30Seconds(int roundedAll30Seconds) { this.roundedAll30Seconds = roundedAll30Seconds; }
}
