// Stand-in for Google Play services' com.google.android.gms.location.places.Places (play-services-places, not served).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/** The two Places APIs a GoogleApiClient can be built with. */
public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>();
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = new Api<>();
}
