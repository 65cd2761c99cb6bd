// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.Style (not served).
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded map style: its sources and layers. Adding a source or layer whose id is taken throws, and a source
 * still used by a layer is not removed, as in the real SDK. Nothing is drawn, so images are not kept.
 */
public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";

    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private boolean fullyLoaded;

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setLoaded(boolean loaded) {
        fullyLoaded = loaded;
    }

    public void addImage(String name, Bitmap image) {
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        for (Layer layer : layers) {
            if (layer instanceof SymbolLayer && id.equals(((SymbolLayer) layer).getSourceId())) {
                return false;
            }
        }
        return sources.remove(id) != null;
    }

    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    private Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public boolean removeLayer(String id) {
        return layers.remove(getLayer(id));
    }
}
