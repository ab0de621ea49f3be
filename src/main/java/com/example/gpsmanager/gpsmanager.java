/*
 * Delivers device latitude and longitude to a caller's callback through Android's LocationManager.
 * The constructor fixes two choices: GPS alone or network plus passive providers, and whether
 * updates keep coming after the first fix. getOnceLocation first calls stopLocation to unregister
 * any earlier listener, then registers a new one kept in currentListener; stopLocation removes
 * that listener and clears the field. Only the listener from the latest call is tracked.
 */
package com.example.gpsmanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

public class gpsmanager {
    private static final String PING_MESSAGE = "ping_ok";
    private LocationManager locationManager;
    private boolean isHighAccuracy;
    private boolean isContinuous;
    /**
     * Listener from the latest getOnceLocation call, or null; stopLocation reads it to unregister.
     */
    private LocationListener currentListener;

    public gpsmanager(Context context, boolean isHighAccuracy, boolean isContinuous) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.isHighAccuracy = isHighAccuracy;
        this.isContinuous = isContinuous;
    }

    public interface LocationCallback {
        void onLocation(double lat, double lon);
    }
    public void getOnceLocation(LocationCallback callback) {
        try {
            // Drops any earlier listener so repeated calls do not leave older listeners tracked.
            stopLocation();
            currentListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null || callback == null) return;
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    callback.onLocation(lat, lon);
                    // In one-shot mode the first non-null fix unregisters this listener, though
                    // currentListener still refers to it until stopLocation runs.
                    if (!isContinuous) {
                        locationManager.removeUpdates(this);
                    }
                }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override public void onProviderEnabled(String provider) {}
                @Override public void onProviderDisabled(String provider) {}
            };
            if (isHighAccuracy) {
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 
                    0, 0, currentListener
                );
            } else {
                // The same listener is registered with both providers, so fixes may arrive from
                // either; zero minimum time and distance request every update.
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 
                    0, 0, currentListener
                );
                locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, 
                    0, 0, currentListener
                );
            }
        } catch (SecurityException e) {
            // A missing location permission makes the request throw; the exception is only
            // printed, not passed to the caller.
            e.printStackTrace();
        }
    }
    public void stopLocation() {
        if (currentListener != null) {
            locationManager.removeUpdates(currentListener);
            currentListener = null;
        }
    }
    /**
     * The manager built here has registered no listener, so its stopLocation call removes nothing.
     */
    public static void ping(Context context) {
        Toast.makeText(context, PING_MESSAGE, Toast.LENGTH_SHORT).show();
        new gpsmanager(context, true, false).stopLocation();
    }
}
