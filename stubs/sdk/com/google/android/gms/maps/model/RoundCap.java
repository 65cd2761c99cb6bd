// Stand-in for Google Maps' com.google.android.gms.maps.model.RoundCap (not served).
package com.google.android.gms.maps.model;

/** A semicircle on the polyline's end. */
public final class RoundCap extends Cap {
}
