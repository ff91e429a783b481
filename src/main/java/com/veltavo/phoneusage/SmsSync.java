package com.veltavo.phoneusage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.TextMessageDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A TextMessage row, and the sync that copies the phone's received (type 1) or sent (type 0) text
 * messages into that table.
 */
public class SmsSync extends UsageRecord {
    /** Characters of one text message: with "spitTextMessages" a longer one counts once per part. */
    private static final int PART_LENGTH = 160;

    private String name, telNo;
    private int length;

    /**
     * Adds the messages of the given type dated from since on that are not stored yet, then
     * deletes the messages that started before pruneBefore.
     */
    public static void sync(long since, Context context, int type, DatabaseManager db, SyncListener listener, long pruneBefore) {
        listener.onSyncStarted(2);
        boolean split = context.getSharedPreferences(Preferences.FILE, Context.MODE_PRIVATE)
                .getBoolean("spitTextMessages", true);
        TextMessageDao dao = new TextMessageDao(db);
        HashMap<String, String> names = new HashMap<String, String>();
        ArrayList<SmsSync> messages = new ArrayList<SmsSync>();
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(type == 1 ? "content://sms/inbox" : "content://sms/sent"),
                new String[] {"date", "address", "body"}, "date >= ?", new String[] {"" + since}, "date");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (dao.findByStarted(cursor.getLong(0)) != null) continue;
                String telNo = cursor.getString(1) != null ? cursor.getString(1) : "";
                if (!names.containsKey(telNo)) names.put(telNo, lookupName(context, telNo));
                int remaining = cursor.getString(2) != null ? cursor.getString(2).length() : 0;
                do {
                    SmsSync message = new SmsSync();
                    message.setTime(cursor.getLong(0));
                    message.setType(type);
                    message.setTelNo(telNo);
                    message.setName(names.get(telNo));
                    message.setLength(split ? Math.min(remaining, PART_LENGTH) : remaining);
                    messages.add(message);
                    remaining -= PART_LENGTH;
                } while (split && remaining > 0);
            }
            cursor.close();
        }
        dao.insertAll(messages);
        dao.deleteOlderThan(pruneBefore);
        listener.onSyncFinished(2);
    }

    /** The contact's name for a number, or the number itself when no contact has it. */
    private static String lookupName(Context context, String telNo) {
        String name = telNo;
        if (telNo.length() == 0) return name;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(telNo)),
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
            cursor.close();
        }
        return name;
    }

    /** Number of stored messages whose number the excluded number matches. */
    public static int countMatches(DatabaseManager db, ExcludedNumber entry) {
        return new TextMessageDao(db).countFiltered(entry);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTelNo() { return telNo; }
    public void setTelNo(String telNo) { this.telNo = telNo; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
}
