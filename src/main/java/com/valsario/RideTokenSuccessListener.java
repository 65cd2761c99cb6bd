/*
 * Passes a successful ride reply and its request code to the activity's responseHandler, after
 * closing the progress.
 */
package com.valsario;

import com.android.volley.Response;

class RideTokenSuccessListener implements Response.Listener<String> {
    final RideTokenCallback callback;

    RideTokenSuccessListener(RideTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // Request code 1005 leaves the progress open.
        if (callback.requestCode != 1005) {
            callback.activity.dismissProgress();
        }
        this.callback.activity.responseHandler.onResponse(response, callback.requestCode);
    }
}
