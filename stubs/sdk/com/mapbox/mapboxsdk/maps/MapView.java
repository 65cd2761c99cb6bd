// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapView (a native OpenGL renderer, not served).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a MapboxMap and follows the host's lifecycle (onCreate ... onDestroy must be forwarded, as with the real
 * view). The map is made in onCreate and handed to getMapAsync callbacks on the next turn of the main looper;
 * later callbacks get it at once. The view draws, north up in Web Mercator: the polyline annotations, each
 * symbol layer's icon at the point features of its GeoJSON source, the location puck, the logo and the
 * attribution mark. onSaveInstanceState keeps the camera, and onCreate restores it.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "mapbox_cameraPosition";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapboxMap mapboxMap;
    private boolean ready;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!Mapbox.hasInstance()) {
            throw new IllegalStateException("Using MapView requires calling Mapbox.getInstance(Context context, "
                    + "String accessToken) before inflating or creating the view.");
        }
        setWillNotDraw(false);
        setBackgroundColor(0xfff2efe9);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap(this);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA + ".lat")) {
            final CameraPosition saved = new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(STATE_CAMERA + ".lat"), savedInstanceState.getDouble(STATE_CAMERA + ".lng")),
                    savedInstanceState.getDouble(STATE_CAMERA + ".zoom"), 0, 0);
            mapboxMap.moveCamera(new CameraUpdate() {
                @Override
                public CameraPosition getCameraPosition(MapboxMap map) {
                    return saved;
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                List<OnMapReadyCallback> waiting = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : waiting) {
                    callback.onMapReady(mapboxMap);
                }
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready && !destroyed) {
            callback.onMapReady(mapboxMap);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public void onStart() {
        if (mapboxMap != null) {
            mapboxMap.onStart();
        }
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onStop() {
        if (mapboxMap != null) {
            mapboxMap.onStop();
        }
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        pendingCallbacks.clear();
        if (mapboxMap != null) {
            mapboxMap.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapboxMap != null) {
            CameraPosition camera = mapboxMap.getCameraPosition();
            outState.putDouble(STATE_CAMERA + ".lat", camera.target.getLatitude());
            outState.putDouble(STATE_CAMERA + ".lng", camera.target.getLongitude());
            outState.putDouble(STATE_CAMERA + ".zoom", camera.zoom);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mapboxMap == null || destroyed) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : mapboxMap.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i).getLatitude(), points.get(i).getLongitude());
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth() * density);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        Style style = mapboxMap.getStyle();
        if (style != null) {
            for (Layer layer : style.getLayers()) {
                if (!(layer instanceof SymbolLayer)) {
                    continue;
                }
                PropertyValue<?> iconImage = layer.getProperty("icon-image");
                Source source = style.getSource(((SymbolLayer) layer).getSourceId());
                Bitmap icon = iconImage != null ? style.getImage(String.valueOf(iconImage.value)) : null;
                if (icon == null || !(source instanceof GeoJsonSource)) {
                    continue;
                }
                for (Feature feature : ((GeoJsonSource) source).querySourceFeatures()) {
                    if (feature.geometry() instanceof Point) {
                        Point point = (Point) feature.geometry();
                        PointF p = toScreen(point.latitude(), point.longitude());
                        canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
                    }
                }
            }
        }
        Location location = mapboxMap.getLocationComponent().isLocationComponentEnabled()
                ? mapboxMap.getLocationComponent().getLastKnownLocation() : null;
        if (location != null) {
            PointF p = toScreen(location.getLatitude(), location.getLongitude());
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(0xff1da1f2);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
        paint.setTextSize(12 * density);
        if (mapboxMap.getUiSettings().isLogoEnabled()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText("mapbox", 8 * density, getHeight() - 8 * density, paint);
        }
        if (mapboxMap.getUiSettings().isAttributionEnabled()) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText("\u24d8", getWidth() - 20 * density, getHeight() - 8 * density, paint);
        }
    }

    /** Web Mercator with 512 dp tiles; the camera target is the view's centre. */
    private PointF toScreen(double latitude, double longitude) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double world = 512.0 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double dx = (longitude - camera.target.getLongitude()) / 360.0 * world;
        double dy = (mercatorY(latitude) - mercatorY(camera.target.getLatitude())) * world;
        return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
