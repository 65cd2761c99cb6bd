// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (not served).
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap: it keeps the id, position, title and visibility the app reads back. Nothing is drawn,
 * so its look (anchor, rotation, info window) is not kept and remove() has nothing to take off.
 */
public final class Marker {

    private final String id;
    private LatLng position;
    private final String title;
    private boolean visible = true;

    /** Stand-in: made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        this.id = id;
        this.position = options.position;
        this.title = options.title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAnchor(float u, float v) {
    }

    public void setRotation(float rotation) {
    }

    public void showInfoWindow() {
    }

    public void remove() {
    }
}
