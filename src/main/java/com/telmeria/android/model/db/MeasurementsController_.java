/*
 * Lazily creates one shared controller bound to the application context and gives it its database
 * helper in init_, so every method of MeasurementsController has a dbHelper to use. The
 * AndroidAnnotations notifier is swapped out while the instance is built and restored afterwards.
 */
package com.telmeria.android.model.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeasurementsController_ extends MeasurementsController {

    private Context context_;
    private static MeasurementsController_ instance_;

    public static MeasurementsController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier storedScope = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, because the instance is
            // static and outlives any single screen.
            instance_ = new MeasurementsController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(storedScope);
        }
        return instance_;
    }

    private MeasurementsController_(Context context) {
        context_ = context;
    }

    private void init_() {
        dbHelper = DataBaseHelper_.getInstance_(context_);
    }

}
