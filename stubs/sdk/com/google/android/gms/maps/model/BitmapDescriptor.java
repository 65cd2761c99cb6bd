// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (not served).
package com.google.android.gms.maps.model;

/** An image for a marker icon; nothing is drawn, so the image is not kept. */
public final class BitmapDescriptor {
}
