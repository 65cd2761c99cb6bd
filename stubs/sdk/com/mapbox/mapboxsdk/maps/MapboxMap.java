// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapboxMap (not served).
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its style and location component. setStyle loads the style on the next turn of the main
 * looper (there are no tiles to fetch) and then calls the callbacks waiting for it; getStyle(callback) calls back
 * at once when a style is loaded. Nothing is drawn, so polylines and camera moves leave nothing to keep.
 */
public final class MapboxMap {

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent(this);
    private final List<Style.OnStyleLoaded> styleCallbacks = new ArrayList<>();
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loading = new Style();
        style = loading;
        if (callback != null) {
            styleCallbacks.add(callback);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (style != loading || mapView.isDestroyed()) {
                    return;
                }
                loading.setLoaded(true);
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleCallbacks);
                styleCallbacks.clear();
                for (Style.OnStyleLoaded waiter : waiting) {
                    waiter.onStyleLoaded(loading);
                }
            }
        });
    }

    /** The loaded style, or null while none is. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void getStyle(Style.OnStyleLoaded callback) {
        if (style != null && style.isFullyLoaded()) {
            callback.onStyleLoaded(style);
        } else {
            styleCallbacks.add(callback);
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void removePolyline(Polyline polyline) {
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    void onStart() {
        locationComponent.onStart();
    }

    void onStop() {
        locationComponent.onStop();
    }

    void onDestroy() {
        locationComponent.onStop();
        styleCallbacks.clear();
    }
}
