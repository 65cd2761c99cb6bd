// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse (not served).
package com.google.android.gms.location;

/** The answer of a successful settings check. */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
