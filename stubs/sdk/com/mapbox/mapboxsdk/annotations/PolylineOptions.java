// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.PolylineOptions (not served).
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/** What MapboxMap.addPolyline makes. Nothing is drawn, so its points and look are not kept. */
public final class PolylineOptions {

    public PolylineOptions addAll(List<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
