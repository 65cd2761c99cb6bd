// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.PropertyFactory (not served).
package com.mapbox.mapboxsdk.style.layers;

/** Makes layer properties. */
public class PropertyFactory {

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>();
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new PropertyValue<>();
    }
}
