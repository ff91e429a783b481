package com.veltavo.phoneusage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.veltavo.phoneusage.database.AppDataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An AppDataUsage row: a DataUsage reading of one app's traffic counter (by uid), with the app's
 * label and package name.
 */
public class AppUsage extends TrafficRecord {
    private int uid;
    private String label, packageName;

    /**
     * Stores a reading of the sent and received bytes of every installed app whose counter moved
     * since its last stored reading, then deletes the readings taken before pruneBefore.
     */
    public static void recordAppUsage(DatabaseManager db, Context context, long pruneBefore) {
        AppDataUsageDao dao = new AppDataUsageDao(db);
        PackageManager pm = context.getPackageManager();
        long now = System.currentTimeMillis();
        ArrayList<AppUsage> readings = new ArrayList<AppUsage>();
        HashSet<Integer> uids = new HashSet<Integer>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (!uids.add(app.uid)) continue;
            long[] totals = {TrafficStats.getUidTxBytes(app.uid), TrafficStats.getUidRxBytes(app.uid)};
            for (int type = 0; type < 2; type++) {
                if (totals[type] == TrafficStats.UNSUPPORTED) continue;
                AppUsage last = dao.findLatest(type, app.uid);
                if (last != null && last.getTotal() == totals[type]) continue;
                AppUsage reading = new AppUsage();
                reading.setTime(now);
                reading.setType(type);
                reading.setUid(app.uid);
                reading.setLabel(pm.getApplicationLabel(app).toString());
                reading.setPackageName(app.packageName);
                reading.setTotal(totals[type]);
                reading.setDelta(deltaSince(last, totals[type]));
                readings.add(reading);
            }
        }
        dao.insertAll(readings);
        dao.deleteOlderThan(pruneBefore);
    }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
