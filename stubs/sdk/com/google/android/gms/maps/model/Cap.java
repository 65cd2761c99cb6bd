// Stand-in for Google Maps' com.google.android.gms.maps.model.Cap (not served).
package com.google.android.gms.maps.model;

/** How a polyline's end is drawn. */
public class Cap {
}
