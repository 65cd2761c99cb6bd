// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

/** Entry point to the location clients. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
