/*
 * Receives live progress of a speed test: phase starts, timed speed samples, final averages,
 * average round-trip time and completion.
 */
package com.telmeria.android.backend;

public interface ProgressListener {

    void onDownloadStart();
    void onDownloadSample(long time, int speed);
    void onDownloadAverage(double bitsPerSecond);

    void onUploadStart();
    void onUploadSample(long time, int speed);
    void onUploadAverage(double bitsPerSecond);

    void onRttAverage(double rttAverage);
    void onFinish();

}
