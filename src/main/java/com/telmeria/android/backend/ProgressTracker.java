/*
 * Accumulates live progress of one measurement in public fields for the UI to read: phase flags,
 * smoothed current speeds, final averages and the RTT average. Incoming samples are paired and
 * averaged, and the last ten pairs form a sliding window. The window's mean divided by 1000 is the
 * current speed until the final average replaces it. reset must run before each measurement
 * because the tracker is reused.
 */
package com.telmeria.android.backend;

import java.util.LinkedList;
import java.util.ListIterator;

public class ProgressTracker implements ProgressListener {

    public boolean downloadStarted = false;
    public boolean uploadStarted = false;
    public boolean finished = false;

    /**
     * -1 means no speed is known yet for that direction.
     */
    public float uploadSpeed = -1;
    public float downloadSpeed = -1;

    public float uploadAverage = 0;
    public float downloadAverage = 0;
    /**
     * -1 means no unpaired sample is waiting; a real sample equal to -1 would be taken as empty.
     */
    public int uploadPending = -1;
    public int downloadPending = -1;
    public boolean downloadDone = false;
    public boolean uploadDone = false;

    public double rttAverage = 0;

    /**
     * Sliding windows of at most ten pair averages, with the oldest at the head.
     */
    LinkedList<Integer> uploadSamples = new LinkedList<Integer>();
    LinkedList<Integer> downloadSamples = new LinkedList<Integer>();

    public void reset() {
        downloadStarted = false;
        downloadDone = false;
        uploadStarted = false;
        uploadDone = false;

        finished = false;

        uploadSpeed = -1;
        downloadSpeed = -1;

        uploadAverage = 0;
        downloadAverage = 0;

        uploadPending = -1;
        downloadPending = -1;

        rttAverage = 0;

        uploadSamples.clear();
        downloadSamples.clear();
    }

    @Override
    public void onDownloadStart() {
        downloadStarted = true;
    }

    @Override
    public void onDownloadSample(long time, int speed) {
        // Odd samples are held and even samples complete a pair. 800 then 1200 add 1000, and
        // integer division truncates, so 1001 and 1000 add 1000. A window holding 1000 and 2000
        // gives a speed of 1.5.
        if (downloadPending == -1) {
            downloadPending = speed;
        } else {
            downloadSamples.add((downloadPending + speed) / 2);
            downloadPending = -1;
            if (downloadSamples.size() > 10) {
                // Removes the head, which is the oldest pair, keeping the window at ten.
                downloadSamples.remove();
            }
            downloadSpeed = average(downloadSamples) / 1000f;
        }
    }

    @Override
    public void onDownloadAverage(double bitsPerSecond) {
        // The cast applies to bitsPerSecond before dividing by 1000f, so 25000000 becomes 25000.0.
        // The final average then replaces the windowed speed.
        downloadAverage = (float) bitsPerSecond/1000f;
        downloadSpeed = downloadAverage;
        downloadDone = true;
    }

    @Override
    public void onUploadStart() {
        uploadStarted = true;
    }

    @Override
    public void onUploadSample(long time, int speed) {
        // Same pairing and ten-entry window as the download path.
        if (uploadPending == -1) {
            uploadPending = speed;
        } else {
            uploadSamples.add((uploadPending + speed)/2);
            uploadPending = -1;
            if (uploadSamples.size() > 10) {
                uploadSamples.remove();
            }
            uploadSpeed = average(uploadSamples) / 1000f;
        }
    }

    @Override
    public void onUploadAverage(double bitsPerSecond) {
        // Same scaling as the download average; 5000000 becomes 5000.0.
        uploadAverage = (float) bitsPerSecond/1000f;
        uploadSpeed = uploadAverage;
        uploadDone = true;
    }

    @Override
    public void onRttAverage(double rttAverage) {
        this.rttAverage = rttAverage;
    }

    @Override
    public void onFinish() {
        finished = true;
    }

    /**
     * Sums the list from the tail backwards and divides by its size. It is only called right after
     * an add, so the list is never empty; an empty list would give NaN.
     */
    private static float average(LinkedList list)
    {
        float avg = 0;

        ListIterator iter = list.listIterator(list.size());
        while (iter.hasPrevious())
            avg += (Integer) iter.previous();

        avg /= list.size();

        return avg;
    }
}
