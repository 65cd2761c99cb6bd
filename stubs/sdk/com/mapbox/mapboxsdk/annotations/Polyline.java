// Stand-in for the Mapbox Maps SDK's com.mapbox.mapboxsdk.annotations.Polyline (not served).
package com.mapbox.mapboxsdk.annotations;

/** A line annotation on a MapboxMap; nothing is drawn, so it keeps nothing. */
public final class Polyline {
}
