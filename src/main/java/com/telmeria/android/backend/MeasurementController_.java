/*
 * Builds a MeasurementController through create, which runs the base constructor and then init_ to
 * assign the base class's collaborators, so code in the base constructor still sees those fields
 * unset. Three steps are rerouted: handleResults, checkAndStart and submitResult each wrap the
 * base method in a KeyedTask with an empty key and 0 and hand it to TaskScheduler. handleException
 * runs the base handler on the main thread.
 */
package com.telmeria.android.backend;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.db.CompareDataController_;
import com.telmeria.android.model.db.MeasurementsController_;
import com.telmeria.android.network.SharedTelephonyInfo;

import org.a.scheduler.KeyedTask;
import org.a.scheduler.TaskScheduler;
import org.pelnevel.measurement.results.Results;

/**
 * Generated-style subclass of MeasurementController: create wires every field the base class
 * leaves unassigned. The blocking steps run in the background and errors reach the callback on
 * the UI thread.
 */
public final class MeasurementController_ extends MeasurementController {

    private Context context_;
    /**
     * Bound to the main looper when the object is built, so create may be called from any thread
     * and posts still reach the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static MeasurementController_ create(Context context) {
        MeasurementController_ instance = new MeasurementController_(context);
        instance.init_();
        return instance;
    }

    private MeasurementController_(Context context) {
        super(context);
        context_ = context;
    }

    private void init_() {
        context = context_;
        locationManager = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
        connectivity = new NetworkConnectivity(context_);
        settings = SharedTelephonyInfo.getInstance(context_);
        backend = new BackendController(context_);
        measurementStore = MeasurementsController_.getInstance_(context_);
        compareStore = CompareDataController_.getInstance_(context_);
        dataHolder = ContextDataHolder.getInstance(context_);
    }

    @Override
    protected void handleResults(final Results results) {
        // The call returns at once and the base code runs when the scheduler calls doWork, so a
        // caller must not rely on its effects being done on return.
        TaskScheduler.enqueue(new KeyedTask("", 0, "") {
            @Override
            public void doWork() {
                MeasurementController_.super.handleResults(results);
            }
        });
    }

    @Override
    protected void checkAndStart() {
        TaskScheduler.enqueue(new KeyedTask("", 0, "") {
            @Override
            public void doWork() {
                MeasurementController_.super.checkAndStart();
            }
        });
    }

    @Override
    protected void submitResult(final LatLng latLng, final String customTag, final String customCondTag) {
        TaskScheduler.enqueue(new KeyedTask("", 0, "") {
            @Override
            public void doWork() {
                MeasurementController_.super.submitResult(latLng, customTag, customCondTag);
            }
        });
    }

    @Override
    protected void handleException(final Exception e) {
        // On the main thread the base handler runs right away, before this call returns; from any
        // other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.handleException(e);
            return;
        }
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MeasurementController_.super.handleException(e);
            }
        });
    }
}
