// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.sources.Source (not served).
package com.mapbox.mapboxsdk.style.sources;

/** A style data source, known by its id. */
public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
