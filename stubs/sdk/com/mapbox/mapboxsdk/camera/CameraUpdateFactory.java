// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.camera.CameraUpdateFactory (not served).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map's view less the padding
     * (Web Mercator with 512 dp tiles, as the map draws).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                double world = 512.0 * mapboxMap.getDensity();
                double west = (bounds.getLonWest() + 180.0) / 360.0 * world;
                double east = (bounds.getLonEast() + 180.0) / 360.0 * world;
                double north = mercatorY(bounds.getLatNorth()) * world;
                double south = mercatorY(bounds.getLatSouth()) * world;
                double availableX = Math.max(mapboxMap.getWidth() - paddingLeft - paddingRight, 1);
                double availableY = Math.max(mapboxMap.getHeight() - paddingTop - paddingBottom, 1);
                double zoom = Math.log(Math.min(availableX / Math.max(east - west, 1e-9),
                        availableY / Math.max(south - north, 1e-9))) / Math.log(2);
                zoom = Math.max(0, Math.min(25.5, zoom));
                // the bounds' centre goes to the centre of the padded area, so the camera target (the view's
                // centre) is moved by half the difference of the paddings
                double scale = Math.pow(2, zoom);
                double targetX = (west + east) / 2 * scale - (paddingLeft - paddingRight) / 2.0;
                double targetY = (north + south) / 2 * scale - (paddingTop - paddingBottom) / 2.0;
                double worldAtZoom = world * scale;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * targetY / worldAtZoom)));
                double longitude = targetX / worldAtZoom * 360.0 - 180.0;
                return new CameraPosition(new LatLng(latitude, longitude), zoom, 0, 0);
            }
        };
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
