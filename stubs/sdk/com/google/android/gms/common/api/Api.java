// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served).
package com.google.android.gms.common.api;

/** One API a GoogleApiClient can be built with. */
public final class Api<O extends Api.ApiOptions> {

    /** Options given to an API when it is added. */
    public interface ApiOptions {
        /** For APIs that take no options. */
        final class NoOptions implements ApiOptions {
        }
    }
}
