// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (not served).
package com.google.android.gms.maps.model;

/** What GoogleMap.addMarker makes: the position and title are kept; nothing is drawn, so the look is not. */
public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        return this;
    }
}
