// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served).
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * The entry point to the services host for the APIs it was built with. The host here is the set of stand-ins in
 * stubs/sdk, in the app's own process, so there is no connection to make or fail.
 */
public class GoogleApiClient {

    /** Told when a connection attempt fails; none fails here. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
