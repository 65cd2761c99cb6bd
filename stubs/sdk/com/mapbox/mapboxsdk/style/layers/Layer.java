// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.Layer (not served).
package com.mapbox.mapboxsdk.style.layers;

/** A style layer, known by its id. */
public abstract class Layer {

    private final String id;

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
