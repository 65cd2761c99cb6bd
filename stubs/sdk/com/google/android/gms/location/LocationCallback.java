// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback (not served).
package com.google.android.gms.location;

/** Receives the updates requested with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
