/*
 * Process-wide singleton subclass of DataBaseHelper, built from the application context on the
 * first call to getInstance_. Every caller that goes through getInstance_, CompareDataController_
 * included, gets the same helper object.
 */
package com.telmeria.android.model.db;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataBaseHelper_ extends DataBaseHelper {

    private Context context_;

    private DataBaseHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private static DataBaseHelper_ instance_;

    public static DataBaseHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the singleton from holding a reference to a
            // shorter-lived context such as an activity.
            instance_ = new DataBaseHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Does nothing. getInstance_ calls it once, right after construction.
     */
    private void init_() {
    }
}
