/*
 * Pairs a fragment class with the argument bundle used to instantiate that tab's page.
 */
package com.veltavo.phoneusage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class TabInfo {
    public final Class<? extends Fragment> clazz;
    public final Bundle        args;

    public TabInfo(final Class<? extends Fragment> clazz, final Bundle args) {
        this.clazz = clazz;
        this.args = args;
    }
}
