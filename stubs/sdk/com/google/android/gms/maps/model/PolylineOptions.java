// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (not served).
package com.google.android.gms.maps.model;

/** What GoogleMap.addPolyline makes. Nothing is drawn, so its points and look are not kept. */
public final class PolylineOptions {

    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }
}
