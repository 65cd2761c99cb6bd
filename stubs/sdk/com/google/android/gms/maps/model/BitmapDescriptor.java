// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (not served).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker icon. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only (the real class keeps its image out of reach): the image the map draws. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
