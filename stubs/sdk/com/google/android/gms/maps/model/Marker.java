// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (not served).
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. Changes are drawn at once; remove() takes it off its map. The constructor and the
 * members marked "stand-in" serve the stand-in map itself.
 */
public final class Marker {

    /** Stand-in: how a marker reaches the map that owns it. */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void onInfoWindowShown(Marker marker, boolean shown);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private String title;
    private final BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private final boolean flat;
    private float rotation;
    private boolean visible;

    /** Stand-in: made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.flat = options.isFlat();
        this.rotation = options.getRotation();
        this.visible = options.isVisible();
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
        owner.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        owner.onMarkerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            owner.onInfoWindowShown(this, false);
        }
        owner.onMarkerChanged(this);
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        owner.onMarkerChanged(this);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        owner.onMarkerChanged(this);
    }

    public boolean isFlat() {
        return flat;
    }

    /** Opens the marker's info window (the map shows one at a time); a marker without a title has none. */
    public void showInfoWindow() {
        if (visible && title != null) {
            owner.onInfoWindowShown(this, true);
        }
    }

    public void hideInfoWindow() {
        owner.onInfoWindowShown(this, false);
    }

    public void remove() {
        owner.onMarkerRemoved(this);
    }

    /** Stand-in: the icon the map draws, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in: the anchor, as a fraction of the icon's width. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in: the anchor, as a fraction of the icon's height. */
    public float getAnchorV() {
        return anchorV;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
