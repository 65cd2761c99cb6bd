// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.camera.CameraUpdate (not served).
package com.mapbox.mapboxsdk.camera;

/** A camera move; nothing is drawn, so the stand-in's map does not keep a camera to move. */
public interface CameraUpdate {
}
