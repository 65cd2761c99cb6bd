// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.sources.GeoJsonSource (not served).
// The GeoJSON types are the served mapbox-sdk-geojson library's.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;

import java.util.Collections;
import java.util.List;

/** A source of GeoJSON features; setGeoJson replaces them. */
public class GeoJsonSource extends Source {

    private List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public void setGeoJson(Feature feature) {
        features = Collections.singletonList(feature);
    }

    /** The features last set. */
    public List<Feature> querySourceFeatures() {
        return features;
    }
}
