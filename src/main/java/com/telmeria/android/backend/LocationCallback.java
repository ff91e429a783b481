/*
 * Receives each location fix that MeasurementController accepts as better than its previous one.
 */
package com.telmeria.android.backend;

import android.location.Location;

public interface LocationCallback {
    void onLocation(Location location);
}
