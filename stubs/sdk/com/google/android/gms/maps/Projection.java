// Stand-in for Google Maps' com.google.android.gms.maps.Projection (not served).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels and map coordinates for one camera and map size, in Web Mercator with 256 dp
 * tiles (north up, without tilt). The camera target sits at the centre of the area inside the
 * map padding.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int[] padding;
    private final float density;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = worldSize(density, camera.zoom);
        double dx = x(location.longitude, worldSize) - x(camera.target.longitude, worldSize);
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = y(location.latitude, worldSize) - y(camera.target.latitude, worldSize);
        return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = worldSize(density, camera.zoom);
        double worldX = x(camera.target.longitude, worldSize) + (point.x - centerX());
        double worldY = y(camera.target.latitude, worldSize) + (point.y - centerY());
        return toLatLng(worldX, worldY, worldSize);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        // Only the bounds are handed on; the real VisibleRegion also holds the four corner points
        // (nearLeft, nearRight, farLeft, farRight), which this stub's VisibleRegion cannot take.
        return new VisibleRegion(new LatLngBounds.Builder().include(nearLeft).include(nearRight)
                .include(farLeft).include(farRight).build());
    }

    private double centerX() {
        return padding[0] + (width - padding[0] - padding[2]) / 2.0;
    }

    private double centerY() {
        return padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    static double worldSize(float density, float zoom) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    static double y(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    static LatLng toLatLng(double worldX, double worldY, double worldSize) {
        double longitude = worldX / worldSize * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * worldY / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
