/*
 * Forwards location fixes from the GPS and network providers to the event dispatcher, as provider,
 * longitude, latitude, speed and accuracy. start() first reports each provider's cached fix, then
 * registers this object for updates. stop() unregisters it, and it does nothing if start() never
 * set the manager.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Passive task: reports the last known fix and every new one from the GPS and network providers.
 */
class LocationScannerTask extends Task implements LocationListener {
    private static final String TAG = "LOCATIONTASK";
    /**
     * Stays null until start(), which is why stop() checks it.
     */
    private LocationManager locationManager;

    public LocationScannerTask(Context context, MeasurementConfiguration config, EventDispatcher eventDispatcher) {
        super(context, config, eventDispatcher);
    }

    @Override
    public void start() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is tried on its own, so a failure on one still leaves the other
        // registered.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                // A cached fix is sent at once, so listeners get a position before the first live
                // update, and it may be old.
                if (last != null) {
                    onLocationChanged(last);
                }
                // Asks for updates at most once per 1000 ms, with a minimum distance of 0. This
                // overload delivers callbacks on the calling thread's Looper, so start() must run
                // on a thread that has one.
                locationManager.requestLocationUpdates(provider, 1000, 0f, this);
            } catch (SecurityException e) {
                Log.d(TAG, "No location from " + provider, e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "No location from " + provider, e);
            }
        }
    }

    @Override
    public void stop() {
        if (locationManager != null) {
            // One call removes both providers' registrations, because both use this same listener.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // The dispatcher takes longitude before latitude.
        eventDispatcher.notifyLocationChange(loc.getProvider(), loc.getLongitude(), loc.getLatitude(), loc.getSpeed(), loc.getAccuracy());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
