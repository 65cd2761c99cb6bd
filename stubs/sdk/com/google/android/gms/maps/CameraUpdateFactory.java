// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {

    /**
     * Unlike the real factory, which throws until the Maps SDK is initialised (a map is ready or
     * MapsInitializer has run), this stub makes updates at any time.
     */
    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition resolve(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in a width x height area less padding on
     * each side (Web Mercator, as the projection reads it).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Target() {
            @Override
            public CameraPosition resolve(GoogleMap map) {
                double worldSize = Projection.worldSize(map.getDensity(), 0f);
                double west = Projection.x(bounds.southwest.longitude, worldSize);
                double east = Projection.x(bounds.northeast.longitude, worldSize);
                if (east < west) {
                    east += worldSize;
                }
                double north = Projection.y(bounds.northeast.latitude, worldSize);
                double south = Projection.y(bounds.southwest.latitude, worldSize);
                double spanX = Math.max(east - west, 1e-9);
                double spanY = Math.max(south - north, 1e-9);
                double availableX = Math.max(width - 2 * padding, 1);
                double availableY = Math.max(height - 2 * padding, 1);
                float zoom = (float) (Math.log(Math.min(availableX / spanX, availableY / spanY)) / Math.log(2));
                return new CameraPosition(Projection.toLatLng((west + east) / 2, (north + south) / 2, worldSize), zoom);
            }
        });
    }
}
