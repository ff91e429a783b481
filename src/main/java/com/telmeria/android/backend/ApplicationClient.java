package com.telmeria.android.backend;

import android.content.Context;

/**
 * The application-wide client, built once like the other generated singletons.
 */
public final class ApplicationClient extends ClientBase {
    private static ApplicationClient instance_;

    public static synchronized ClientBase create(Context context) {
        if (instance_ == null) {
            instance_ = new ApplicationClient();
        }
        return instance_;
    }
}
