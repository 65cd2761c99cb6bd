// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.Mapbox (mapbox-android-sdk, a native renderer, not served).
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * The SDK's entry point: must be set up before a MapView is made. The stand-in draws no tiles, so the access
 * token is not sent anywhere.
 */
public final class Mapbox {

    private static Mapbox instance;

    private Mapbox() {
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }
}
