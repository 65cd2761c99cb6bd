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

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment. It keeps its markers, polylines and camera, draws them in the fragment's
 * view, and calls the listeners the app set: a camera change (animateCamera, moveCamera, or a drag on the view)
 * sets the camera at once and then posts onCameraChange and onCameraIdle on the main looper; a tap on a marker
 * calls onMarkerClick (when it returns false or there is no listener, the marker's info window opens and the
 * camera moves to the marker); a tap on the open info window calls onInfoWindowClick.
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

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private final MapSurface surface;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(new Runnable() {
        @Override
        public void run() {
            updateControls();
        }
    });
    private MapControls controls;
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private float maxZoomPreference = MAX_ZOOM;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private int nextMarkerId;
    private int nextPolylineId;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker) {
            surface.invalidate();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            if (marker.equals(infoWindowMarker)) {
                infoWindowMarker = null;
            }
            surface.invalidate();
        }

        @Override
        public void onInfoWindowShown(Marker marker, boolean shown) {
            if (shown && markers.contains(marker)) {
                infoWindowMarker = marker;
            } else if (!shown && marker.equals(infoWindowMarker)) {
                infoWindowMarker = null;
            }
            surface.invalidate();
        }
    };

    private final Polyline.Owner polylineOwner = new Polyline.Owner() {
        @Override
        public void onPolylineChanged(Polyline polyline) {
            surface.invalidate();
        }

        @Override
        public void onPolylineRemoved(Polyline polyline) {
            polylines.remove(polyline);
            surface.invalidate();
        }
    };

    GoogleMap(MapSurface surface) {
        this.surface = surface;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markerOwner);
        markers.add(marker);
        surface.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextPolylineId++, options, polylineOwner);
        polylines.add(polyline);
        surface.invalidate();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        surface.invalidate();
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
        surface.invalidate();
    }

    /** The stand-in draws no 3D buildings, so there is nothing to turn on or off. */
    public final void setBuildingsEnabled(boolean enabled) {
    }

    /** Later camera changes keep the zoom at or below this level. */
    public final void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
    }

    /** Turning it on needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as with the real map. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(surface.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(surface.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        updateControls();
        surface.invalidate();
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // ---- used by the fragment's view ----

    void setControls(MapControls controls) {
        this.controls = controls;
    }

    private void updateControls() {
        if (controls != null) {
            controls.update();
        }
    }

    float getDensity() {
        return surface.getResources().getDisplayMetrics().density;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Sets the camera (zoom kept within the limits) and, once the change is drawn, tells the listeners. */
    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoomPreference, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        surface.invalidate();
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
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        surface.invalidate();
    }

    void onMarkerTapped(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
    }

    void onInfoWindowTapped(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void onMapTapped() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            surface.invalidate();
        }
    }
}
