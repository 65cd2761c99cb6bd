// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps, not served).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * The map of a SupportMapFragment. Nothing is drawn: it hands out the markers and polylines the app adds, keeps
 * the camera and the padding its projection reads, and calls the camera listeners the app set: a camera change
 * (animateCamera, moveCamera, or the end of a drag on the view) sets the camera at once and then posts
 * onCameraChange and onCameraIdle on the main looper. With nothing drawn there is nothing to tap, so the marker
 * and info-window listeners are never called.
 */
public class GoogleMap {

    /** Deprecated in the real SDK, still called once the camera has moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final MapSurface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private float maxZoomPreference = MAX_ZOOM;
    private int nextMarkerId;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker("m" + nextMarkerId++, options);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    /** Removes every marker and polyline; nothing is drawn, so there is nothing to take off. */
    public final void clear() {
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.target.resolve(this));
    }

    /** Like moveCamera: the stand-in does not animate, the camera is at its end position at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final Projection getProjection() {
        return new Projection(camera, surface.getWidth(), surface.getHeight(), padding, getDensity());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** The stand-in draws no 3D buildings, so there is nothing to turn on or off. */
    public final void setBuildingsEnabled(boolean enabled) {
    }

    /** Later camera changes keep the zoom at or below this level. */
    public final void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
    }

    /** Turning it on needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as with the real map; no dot is drawn. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(surface.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(surface.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    // ---- used by the fragment's view and the camera updates ----

    float getDensity() {
        return surface.getResources().getDisplayMetrics().density;
    }

    /** Sets the camera (zoom kept within the limits) and then tells the listeners. */
    void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(maxZoomPreference, position.zoom)));
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(moved);
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** Sets the camera during a drag; the listeners hear of it when the drag ends. */
    void dragCamera(LatLng target) {
        camera = new CameraPosition(target, camera.zoom);
    }
}
