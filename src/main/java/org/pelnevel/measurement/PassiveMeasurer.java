package org.pelnevel.measurement;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * This class initiates and manages the passive measurement tasks running in its own handler
 * thread. The class can be started and stopped; each time it can be used only once.
 */
public class PassiveMeasurer {
    private static final String TAG = PassiveMeasurer.class.getSimpleName();

    private Handler handler;
	/**
	 * Quit by the stop task, so a single start/stop pair ends it.
	 */
	HandlerThread handlerThread;

	// passive measurement tasks.
    private BatteryTask batteryTask;
    private LocationScannerTask locationTask;
    private TelephonyTask telephonyTask;
    private WLANTask wlanTask;

	public PassiveMeasurer(Context context, MeasurementConfiguration config, EventDispatcher events) {
		batteryTask = new BatteryTask(context, config, events);
		locationTask = new LocationScannerTask(context, config, events);
		telephonyTask = new TelephonyTask(context, config, events);
		wlanTask = new WLANTask(context, config, events);
	}

	/**
	 * Start measurements
	 */
	public void start() {
		// start must run before stop, because stop posts to the handler created here.
		handlerThread = new HandlerThread("pelnevel-measurer");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				startPassiveMeasurements();
			}
		});
	}

	/**
	 * Stop measurements
	 */
	public void stop() {
		// Posted to the same looper, so it runs after the start task has finished.
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopPassiveMeasurements();
				handlerThread.quit();
			}
		});
		Log.d(TAG, "Waiting for handler thread.");
		try {
			// Waits at most 5 s and returns even if the thread is still alive; an interrupt only
			// shortens the wait.
			handlerThread.join(5*1000);
		} catch (InterruptedException ex) {
			//NOP
		}
		Log.d(TAG, "Handler thread finished: " + !handlerThread.isAlive());
	}

	final void startPassiveMeasurements() {
		batteryTask.start();
		telephonyTask.start();
		wlanTask.start();
		locationTask.start();
	}

	final void stopPassiveMeasurements() {
		wlanTask.stop();
		telephonyTask.stop();
		locationTask.stop();
		batteryTask.stop();
	}
}
