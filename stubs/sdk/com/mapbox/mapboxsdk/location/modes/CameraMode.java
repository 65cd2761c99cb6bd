// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.location.modes.CameraMode (not served).
package com.mapbox.mapboxsdk.location.modes;

/** How the camera follows the device location. */
public final class CameraMode {
    public static final int TRACKING = 24;
}
