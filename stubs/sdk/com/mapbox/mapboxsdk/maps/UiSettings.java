// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.UiSettings (not served).
package com.mapbox.mapboxsdk.maps;

/** The map's on-screen ornaments; the stand-in draws none, so there is nothing for these settings to change. */
public final class UiSettings {

    public void setAttributionEnabled(boolean enabled) {
    }

    public void setLogoEnabled(boolean enabled) {
    }
}
