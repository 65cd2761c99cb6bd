// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.geometry.LatLngBounds (not served).
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

/** The smallest latitude/longitude rectangle that holds a set of points; only a camera move takes it here. */
public class LatLngBounds {

    public static final class Builder {

        public Builder includes(List<LatLng> latLngs) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
