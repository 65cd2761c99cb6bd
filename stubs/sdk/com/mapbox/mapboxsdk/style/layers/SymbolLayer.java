// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.style.layers.SymbolLayer (not served).
package com.mapbox.mapboxsdk.style.layers;

/** Would draw an icon at each point feature of its source; nothing is drawn, so its properties are not kept. */
public class SymbolLayer extends Layer {

    private final String sourceId;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        return this;
    }
}
