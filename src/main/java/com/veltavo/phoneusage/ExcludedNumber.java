package com.veltavo.phoneusage;

import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.ExcludeNumberDao;

import java.util.ArrayList;

/**
 * An excluded number: type is the record type it applies to (0 calls, 1 texts), matchType how the
 * '*' wildcards match, telNo the number as typed, and id the ExcludeNumber row id.
 */
public class ExcludedNumber {
    private int type;
    private int matchType;
    private String telNo;
    private long id;

    public static ArrayList<ExcludedNumber> loadEntries(DatabaseManager db, int type) {
        return new ExcludeNumberDao(db).findByType(type);
    }

    public void store(DatabaseManager db) {
        new ExcludeNumberDao(db).insert(this);
    }

    public void remove(DatabaseManager db) {
        new ExcludeNumberDao(db).delete(this);
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getMatchType() { return matchType; }
    public void setMatchType(int matchType) { this.matchType = matchType; }
    public String getTelNo() { return telNo; }
    public void setTelNo(String telNo) { this.telNo = telNo; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
