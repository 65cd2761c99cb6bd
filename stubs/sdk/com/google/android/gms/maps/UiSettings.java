// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (not served).
package com.google.android.gms.maps;

/**
 * The map's controls and gestures. The stand-in draws no controls, and its view only pans with a drag, so there
 * is nothing for these settings to change.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
