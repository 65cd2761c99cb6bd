// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.LocationComponent (not served).
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the device location on the map, from the platform LocationManager (gps and network providers). Once
 * activated and enabled it listens for updates while the map is started; in TRACKING camera mode the camera
 * follows each new location. Without a location permission the LocationManager throws SecurityException.
 */
public final class LocationComponent {

    private final MapboxMap mapboxMap;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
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
    private int cameraMode = CameraMode.NONE;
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

    public boolean isLocationComponentActivated() {
        return locationManager != null;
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
        mapboxMap.invalidate();
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        checkActivated();
        this.cameraMode = cameraMode;
        if (cameraMode == CameraMode.TRACKING && lastLocation != null) {
            follow(lastLocation);
        }
    }

    public int getCameraMode() {
        return cameraMode;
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

    private void updateLocation(Location location) {
        lastLocation = location;
        if (cameraMode == CameraMode.TRACKING) {
            follow(location);
        } else {
            mapboxMap.invalidate();
        }
    }

    private void follow(Location location) {
        final CameraPosition current = mapboxMap.getCameraPosition();
        final LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        mapboxMap.moveCamera(new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        });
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
