package com.veltavo.phoneusage;

import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.ExcludeNumberDao;

import java.util.ArrayList;

/**
 * An excluded number: direction is the record type it applies to (0 calls, 1 texts), kind how the
 * '*' wildcards match, label the number as typed, and bytes holds the ExcludeNumber row id.
 */
public class UsageEntry {
    private int direction;
    private int kind;
    private String label;
    private long bytes;

    public static ArrayList<UsageEntry> loadEntries(DatabaseManager db, int type) {
        return new ExcludeNumberDao(db).findByType(type);
    }

    public void store(DatabaseManager db) {
        new ExcludeNumberDao(db).insert(this);
    }

    public void remove(DatabaseManager db) {
        new ExcludeNumberDao(db).delete(this);
    }

    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public long getBytes() { return bytes; }
    public void setBytes(long bytes) { this.bytes = bytes; }
}
