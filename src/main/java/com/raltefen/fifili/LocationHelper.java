/*
 * Sends location fixes to a caller's LocationResult. getLocation registers one shared listener, on
 * the main looper, with each enabled provider among GPS and network. stopLocationUpdates removes
 * that listener from all of them at once. The result and the manager are kept in fields, so a
 * second getLocation call redirects later fixes to the new result. Calling stopLocationUpdates
 * before getLocation does nothing.
 */
package com.raltefen.fifili;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the GPS and network providers for fixes and hands each one to a LocationResult until
 * stopLocationUpdates() is called.
 */
public class LocationHelper {

    private LocationManager locationManager;
    private LocationResult locationResult;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Reads the field at delivery time, so each fix goes to the result stored by the
            // latest getLocation.
            locationResult.gotLocation(location);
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
    };

    /**
     * Starts asking for fixes; false when no provider is enabled.
     */
    @SuppressLint("MissingPermission")
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean asked = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Zero minimum time and distance ask for every fix the provider produces; the main
                // looper runs the callbacks on the UI thread.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                asked = true;
            }
        }
        return asked;
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
