// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (not served).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a GoogleMap. remove() takes it off its map. The constructor and the members marked "stand-in"
 * serve the stand-in map itself.
 */
public final class Polyline {

    /** Stand-in: how a polyline reaches the map that owns it. */
    public interface Owner {
        void onPolylineChanged(Polyline polyline);

        void onPolylineRemoved(Polyline polyline);
    }

    private final String id;
    private final Owner owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private final boolean visible;
    private Cap endCap;

    /** Stand-in: made by GoogleMap.addPolyline. */
    public Polyline(String id, PolylineOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.geodesic = options.isGeodesic();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
        owner.onPolylineChanged(this);
    }

    public Cap getEndCap() {
        return endCap;
    }

    public void remove() {
        owner.onPolylineRemoved(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && ((Polyline) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
