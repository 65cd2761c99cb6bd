// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.Style (not served).
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded map style: its images, sources and layers (in drawing order). Adding a source or layer whose id is
 * taken throws, and a source still used by a layer is not removed, as in the real SDK.
 */
public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";

    private final String uri;
    private final MapView mapView;
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private boolean fullyLoaded;

    Style(String uri, MapView mapView) {
        this.uri = uri;
        this.mapView = mapView;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setLoaded(boolean loaded) {
        fullyLoaded = loaded;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
        mapView.invalidate();
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
        mapView.invalidate();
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
        boolean removed = sources.remove(id) != null;
        mapView.invalidate();
        return removed;
    }

    public void addLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
        mapView.invalidate();
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public boolean removeLayer(String id) {
        Layer layer = getLayer(id);
        if (layer == null) {
            return false;
        }
        layers.remove(layer);
        mapView.invalidate();
        return true;
    }

    List<Layer> getLayers() {
        return layers;
    }
}
