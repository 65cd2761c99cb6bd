// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, worked out against the map it is applied to (its size and current camera). */
public final class CameraUpdate {

    interface Target {
        CameraPosition resolve(GoogleMap map);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}
