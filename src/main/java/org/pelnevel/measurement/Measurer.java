package org.pelnevel.measurement;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.pelnevel.measurement.results.Results;

/**
 * Runs one measurement on its own handler thread: ticket, active tasks, report, then listener
 * notification. Each start creates a new thread.
 */
public class Measurer {
    static final String TAG = Measurer.class.getSimpleName();

    HandlerThread handlerThread;
    private Handler handler;

    /**
     * Static, so measurements from different Measurer instances never overlap.
     */
    static volatile Object measurementLock = new Object();
    static volatile boolean measurementRunning = false;
    // set to true when stop is called.
    volatile boolean stopCalled = false;
    // time of last measurement. Initially null.
    private static volatile Long lastMeasurement = null;

    private Context context;
    private List<Task> tests;
    MeasurementConfiguration config;
    Results results;
    EventDispatcher eventDispatcher;

    public Measurer(Context context, MeasurementConfiguration config, Results results, EventDispatcher events, List<MeasurementType> tests) {
        this.context = context;
        this.config = config;
        this.results = results;
        this.eventDispatcher = events;

        this.tests = new ArrayList<Task>();
        // The ticket task always runs first, ahead of every requested test.
        this.tests.add(new TicketTask(context, config, events));

        // Counted down below so that only the last DOWNLOAD or UPLOAD in list order gets true. For
        // [DOWNLOAD, RTT, UPLOAD] the count is 2, so DOWNLOAD gets false and UPLOAD gets true.
        int numberOfTcpTests = numberOfTcpTests(tests);

        for (MeasurementType test: tests) {
            if (test == MeasurementType.RTT) {
                this.tests.add(new RttTask(context, config, events));
            } else
            if (test == MeasurementType.DOWNLOAD) {
                this.tests.add(new DownloadTask(context, config, events, --numberOfTcpTests == 0));
            } else
            if (test == MeasurementType.UPLOAD) {
                this.tests.add(new UploadTask(context, config, events, --numberOfTcpTests == 0));
            }
        }
    }

    public void start() {
        // Set when starting, not when finishing, so the minute is counted from the start.
        lastMeasurement = Time.getMonotonicTimeMillis();
        handlerThread = new HandlerThread("pelnevel-measurer");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Log.d(TAG, "measurement client handler received.");
        handler.post(doMeasurement);
    }

    public boolean isStopped() {
        return stopCalled;
    }

    public void stop() {
        // Set before stopping tasks so activeMeasurements returns before starting another task.
        stopCalled = true;
        for (Task task: tests) {
            task.stop();
        }
    }

    /**
     * Returns the time in milliseconds until the next measurement is allowed. A new measurement
     * is allowed one minute after the previous one was started, or at once after one that ended
     * in success or, in the foreground, in an error.
     * @return Milliseconds until the next measurement; zero or less if measuring is allowed now.
     */
    public static long allowedToMeasureIn() {
        // Null means no measurement yet, so measuring is allowed at once. Example: start at 1000
        // ms, now 21000 ms gives 40000 ms to wait.
        return lastMeasurement == null? 0L : lastMeasurement + MeasurementClient.MINIMUM_FAILED_MEASUREMENT_INTERVAL - Time.getMonotonicTimeMillis();
    }

    private Runnable doMeasurement = new Runnable() {
        @Override
        public void run() {
            // only one measurement running at the time.
            synchronized (measurementLock) {
                measurementRunning = true;

                Log.d(TAG, "doMeasurement");

                eventDispatcher.notifyStart();

                measure();
                // A stopped measurement is neither uploaded nor stored for later.
                if (!stopCalled) {
                    reportResults();
                }

                measurementRunning = false;

                // enable new measurement immediately if measurement had some error.
                boolean error = results.errorReported();
                // A failed background measurement keeps the one-minute wait; a foreground one may
                // be retried at once.
                if (error && !config.isBackgroundMeasurement && !stopCalled) {
                    enableMeasuringNow();
                }

                // notify listeners about success / fail
                if ( error || stopCalled ) {
                    // A stop is reported as an error even when results holds no error.
                    eventDispatcher.notifyError(results.getError(), results);
                } else {
                    enableMeasuringNow();
                    eventDispatcher.notifySuccess(results);
                }

                Log.d(TAG, "finished");
                // Ends this run's thread; the lock is released as the block exits.
                handlerThread.quit();
            }
        }
    };

    final void measure() {
        // passive measurements
        PassiveMeasurer passive = new PassiveMeasurer(context, config, eventDispatcher);
        // Passive measuring starts after results start and stops before results stop, so it stays
        // inside that span.
        results.start();
        passive.start();
        // active measurements
        activeMeasurements();
        // proper cleanup
        passive.stop();
        results.stop();
    }

    final void enableMeasuringNow() {
        // move the last measurement one minute back so that a new one is allowed immediately
        lastMeasurement = Time.getMonotonicTimeMillis() - MeasurementClient.MINIMUM_FAILED_MEASUREMENT_INTERVAL;
    }

    final void reportResults() {
        eventDispatcher.notifyResultUploadingStart();
        Reporter reporter = new Reporter(context, config, results);
        // May be null when sending fails; the result is then queued for a later send.
        JSONObject http_response = reporter.sendResults();
        results.setResultResponse(http_response);
        eventDispatcher.notifyResultUploadingStop();
    }

    private int numberOfTcpTests(List<MeasurementType> tests) {
        int count = 0;
        for (MeasurementType test: tests) {
            if (test == MeasurementType.DOWNLOAD || test == MeasurementType.UPLOAD) {
                ++count;
            }
        }
        return count;
    }

    private void activeMeasurements() {
        try {
            for (Task task: tests) {
                if (stopCalled) {
                    return;
                }
                // A MeasurementException from any task skips the rest but is not rethrown, so
                // reporting still runs.
                task.start();
            }
        } catch (MeasurementException e) {
            Log.d(TAG, "got measurement exception. active measurements done.", e);
        }
    }
}
