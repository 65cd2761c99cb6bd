// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponent (not served).
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the device location, from the platform LocationManager (gps and network providers): once activated and
 * enabled it listens for updates while the map is started. Nothing is drawn and the stand-in's map keeps no
 * camera, so the camera mode changes nothing. Without a location permission the LocationManager throws
 * SecurityException.
 */
public final class LocationComponent {

    private final MapboxMap mapboxMap;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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
    private LocationManager locationManager;
    private boolean enabled;
    private boolean listening;
    private boolean started = true;
    private Location lastLocation;

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    /** The style must be the map's loaded one. */
    public void activateLocationComponent(Context context, Style style) {
        if (style == null || style != mapboxMap.getStyle()) {
            throw new IllegalStateException("Style is invalid, provide the most recently loaded one.");
        }
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
        enabled = isEnabled;
        if (enabled) {
            for (String provider : providers()) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
            }
        }
        updateListening();
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
    }

    /** The newest location the component has, or null. */
    public Location getLastKnownLocation() {
        checkActivated();
        return lastLocation;
    }

    /** Called by the map when its view starts. */
    public void onStart() {
        started = true;
        updateListening();
    }

    /** Called by the map when its view stops. */
    public void onStop() {
        started = false;
        updateListening();
    }

    private void updateListening() {
        boolean want = enabled && started && locationManager != null;
        if (want && !listening) {
            for (String provider : providers()) {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
            }
            listening = true;
        } else if (!want && listening) {
            locationManager.removeUpdates(listener);
            listening = false;
        }
    }

    private List<String> providers() {
        List<String> all = new ArrayList<>(locationManager.getAllProviders());
        all.retainAll(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER));
        return all;
    }

    private void checkActivated() {
        if (locationManager == null) {
            throw new IllegalStateException("The LocationComponent has to be activated with one of the "
                    + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
        }
    }
}
