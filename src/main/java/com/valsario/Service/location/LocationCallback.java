/*
 * Receives each new Location that LocationService2 obtains from the fused provider.
 */
package com.valsario.Service.location;

import android.location.Location;

public interface LocationCallback {
    public void onLocationChanged2(Location location);
}
