// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (not served).
package com.google.android.gms.maps.model;

/** The map's visible area, as the bounds that hold its four corners. */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
