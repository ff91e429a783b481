/*
 * Process-wide singleton subclass. On the first call, getInstance_ builds a CompareDataController
 * bound to the application context and points its dbHelper at the shared DataBaseHelper_ instance.
 * Later calls return the same object and ignore the context they are given.
 */
package com.telmeria.android.model.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompareDataController_ extends CompareDataController {

    private Context context_;

    private CompareDataController_(Context context) {
        context_ = context;
    }

    private static CompareDataController_ instance_;

    public static CompareDataController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null during construction and restored afterwards,
            // so init_ runs with no notifier installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CompareDataController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        dbHelper = DataBaseHelper_.getInstance_(context_);
    }
}
