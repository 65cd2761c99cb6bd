// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (not served).
package com.google.android.gms.maps.model;

/** A line on a GoogleMap. Nothing is drawn, so it keeps nothing, and remove() has nothing to take off. */
public final class Polyline {

    public void setEndCap(Cap endCap) {
    }

    public void remove() {
    }
}
