// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.PropertyValue (not served).
package com.mapbox.mapboxsdk.style.layers;

/** One style property of a layer; nothing is drawn, so its value is not kept. */
public class PropertyValue<T> {
}
