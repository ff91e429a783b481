package com.veltavo.phoneusage;

import android.content.Context;

/**
 * The edition the app runs as. 3 is the pro edition, which unlocks the menu without "Get Pro".
 * This build has no licence service to ask, so it is the free edition.
 */
public class LicenseChecker {

    /** The free edition. */
    public static final int FREE = 1;

    public static int getEdition(Context context) {
        return FREE;
    }
}
