// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services-base, not served).
package com.google.android.gms.common;

/** The codes of connecting to Google Play services. */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;
}
