/*
 * Receives the outcome of a foreground measurement: phase changes (1 download, 2 upload, 3 done),
 * the final measurement with its area comparison, label-submission results, errors and
 * cancellation.
 */
package com.telmeria.android.backend;

import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendSpeedComparison;

public interface MeasurementCallback {
    void onMeasurementComplete(Measurement m, BackendSpeedComparison comparison);

    void onPhaseChanged(int phase);
    void onBackendResult(int code, BackendSpeedComparison comparison);

    void onError(Exception e);
    void onCancelled();
}
