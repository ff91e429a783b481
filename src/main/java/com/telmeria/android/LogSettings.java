/*
 * Holds the shared minimum log priority; the constructor replaces VERBOSE with INFO.
 */
package com.telmeria.android;

import android.util.Log;

public class LogSettings {

    protected int level = Log.VERBOSE;

    public LogSettings() {
        level = Log.INFO;
    }

}
