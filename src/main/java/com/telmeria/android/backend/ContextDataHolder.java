/*
 * Lazily creates one process-wide holder bound to the application context and fills its inherited
 * store from SharedTelephonyInfo. getInstance builds it only on the first call and returns the
 * same object afterwards, ignoring the context passed to later calls.
 */
package com.telmeria.android.backend;

import android.content.Context;

import com.telmeria.android.network.SharedTelephonyInfo;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContextDataHolder extends DataHolder {

    private static ContextDataHolder instance;
    private Context context;

    private ContextDataHolder(Context context) {
        this.context = context;
    }

    public static ContextDataHolder getInstance(Context context) {
        if (instance == null) {
            // The AndroidAnnotations view notifier is set to null while the holder is built and
            // initialized, then the earlier notifier is put back. Any generated code that runs
            // during construction therefore does not register with a caller's notifier.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the static instance does not pin the
            // Activity or Service that first asked for it.
            instance = new ContextDataHolder(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previous);
        }

        return instance;
    }

    private void initialize() {
        this.store = SharedTelephonyInfo.getInstance(context);
    }
}
