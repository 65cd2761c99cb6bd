// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.maps.MapView (a native OpenGL renderer, not served).
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.mapbox.mapboxsdk.Mapbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a MapboxMap and follows the host's lifecycle (onCreate ... onDestroy must be forwarded, as with the real
 * view). The map is made in onCreate and handed to getMapAsync callbacks on the next turn of the main looper;
 * later callbacks get it at once. Nothing is drawn.
 */
public class MapView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private MapboxMap mapboxMap;
    private boolean ready;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!Mapbox.hasInstance()) {
            throw new IllegalStateException("Using MapView requires calling Mapbox.getInstance(Context context, "
                    + "String accessToken) before inflating or creating the view.");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap(this);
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
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
