// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapboxMap (not served).
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: camera, style, polyline annotations and the location component. setStyle loads the
 * style on the next turn of the main looper (there are no tiles to fetch) and then calls the callbacks waiting
 * for it; getStyle(callback) calls back at once when a style is loaded.
 */
public final class MapboxMap {

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    private final LocationComponent locationComponent;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Style.OnStyleLoaded> styleCallbacks = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private long nextAnnotationId;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
        this.locationComponent = new LocationComponent(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loading = new Style(uri, mapView);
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
                mapView.invalidate();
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

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        mapView.invalidate();
    }

    /** The stand-in does not animate: the camera is at its end position at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polyline.setId(nextAnnotationId++);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
        mapView.invalidate();
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // ---- for the stand-in's camera updates, location component and view ----

    /** Stand-in: the screen density, for the camera math. */
    public float getDensity() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    /** Stand-in: the map view's width in pixels. */
    public int getWidth() {
        return mapView.getWidth();
    }

    /** Stand-in: the map view's height in pixels. */
    public int getHeight() {
        return mapView.getHeight();
    }

    /** Stand-in: redraws the map view. */
    public void invalidate() {
        mapView.invalidate();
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
