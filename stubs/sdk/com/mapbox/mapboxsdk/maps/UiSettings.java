// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.UiSettings (not served).
package com.mapbox.mapboxsdk.maps;

/** The map's on-screen ornaments: the MapView draws the logo and the attribution mark while they are on. */
public final class UiSettings {

    private final MapView mapView;
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }
}
