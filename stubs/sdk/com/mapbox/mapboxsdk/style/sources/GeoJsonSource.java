// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.sources.GeoJsonSource (not served).
// The GeoJSON types are the served mapbox-sdk-geojson library's.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;

/** A source of GeoJSON features; nothing is drawn, so the features are not kept. */
public class GeoJsonSource extends Source {

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(Feature feature) {
    }
}
