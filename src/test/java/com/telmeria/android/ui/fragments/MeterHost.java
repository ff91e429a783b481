/*
 * Shows PhoneUsageActivity with navigation item 4 selected, and lets tests fetch its
 * MeterFragment_ once the fragments are in place.
 */
package com.telmeria.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltavo.phoneusage.activity.PhoneUsageActivity;

/** The app's launcher with its 5th tab, the speed test, selected. */
public class MeterHost extends PhoneUsageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setSelectedNavigationItem(4);
    }

    MeterFragment_ meter() {
        // Pending transactions run first, so a fragment added during onCreate is in the list;
        // returns null if none matches.
        getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MeterFragment_) {
                return (MeterFragment_) f;
            }
        }
        return null;
    }
}
