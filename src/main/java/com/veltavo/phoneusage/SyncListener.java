package com.veltavo.phoneusage;

/**
 * Told about the record syncs. The service follows a sync by its type (the "usage" flags: 1 data,
 * 2 texts, 4 calls), the launch sync by steps; each implementer overrides the pair it uses.
 */
public interface SyncListener {
    default void onSyncStarted(int syncType) {
    }

    default void onSyncFinished(int syncType) {
    }

    default void setStep(int numSteps) {
    }

    default void notifyStep(int i) {
    }
}
