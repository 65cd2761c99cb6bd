// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.Polyline (not served).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A line annotation on a MapboxMap. */
public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private long id = -1;

    Polyline(List<LatLng> points, int color, float width) {
        this.points = new ArrayList<>(points);
        this.color = color;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /** -1 until the polyline is on a map. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
