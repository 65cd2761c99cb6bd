// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.Layer (not served).
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A style layer: an id and its properties. */
public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** The property of that name, or null when it is not set. */
    public PropertyValue<?> getProperty(String name) {
        return properties.get(name);
    }
}
