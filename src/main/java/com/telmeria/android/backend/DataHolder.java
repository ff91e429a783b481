/*
 * Base holder with a package-visible TelephonyInfo store that subclasses assign.
 */
package com.telmeria.android.backend;

import com.telmeria.android.network.TelephonyInfo;

public class DataHolder {
    TelephonyInfo store;

    public DataHolder() {

    }
}
