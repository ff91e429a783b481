package com.veltavo.phoneusage;

/**
 * Told about the record syncs. The service follows a sync by its type (the "usage" flags: 1 data,
 * 2 texts, 4 calls), the launch sync by steps; each implementer leaves the other pair empty.
 */
public interface SyncListener {
    void onSyncStarted(int syncType);

    void onSyncFinished(int syncType);

    void setStep(int numSteps);

    void notifyStep(int step);
}
