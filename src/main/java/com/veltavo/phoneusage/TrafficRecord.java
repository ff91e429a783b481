package com.veltavo.phoneusage;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;

/**
 * A DataUsage row: the mobile data counter (total, in bytes) read at one time and the bytes it
 * grew since the reading before (delta). Type 0 counts sent bytes, type 1 received bytes.
 */
public class TrafficRecord extends UsageRecord {
    private long delta, total;

    /**
     * Stores one reading of the sent and the received mobile bytes, then deletes the readings
     * taken before pruneBefore.
     */
    public static void loadUsage(Context context, DatabaseManager db, long pruneBefore) {
        DataUsageDao dao = new DataUsageDao(db);
        long now = System.currentTimeMillis();
        long[] totals = {TrafficStats.getMobileTxBytes(), TrafficStats.getMobileRxBytes()};
        for (int type = 0; type < 2; type++) {
            if (totals[type] == TrafficStats.UNSUPPORTED) continue;
            TrafficRecord record = new TrafficRecord();
            record.setTime(now);
            record.setType(type);
            record.setTotal(totals[type]);
            record.setDelta(deltaSince(dao.findLatestByType(type), totals[type]));
            dao.insert(record);
        }
        dao.deleteOlderThan(pruneBefore);
    }

    /**
     * The bytes a counter grew since the last reading: none for the first reading, and all of it
     * when the counter restarted (it counts from the phone's boot).
     */
    static long deltaSince(TrafficRecord last, long total) {
        if (last == null) return 0;
        return total >= last.getTotal() ? total - last.getTotal() : total;
    }

    /** Whether the phone counts traffic per app (uid), which AppUsage reads. */
    public static boolean hasPerUidStats() {
        return TrafficStats.getUidRxBytes(Process.myUid()) != TrafficStats.UNSUPPORTED;
    }

    public long getDelta() { return delta; }
    public void setDelta(long delta) { this.delta = delta; }
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }
}
