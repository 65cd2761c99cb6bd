/*
 * Passes a successful OTP response and the callback's request code to the owner's listener. If the
 * callback showed a progress dialog, it is hidden first.
 */
package com.valsario;

import com.android.volley.Response;

class OtpRequestSuccessListener implements Response.Listener<String> {

    final OtpRequestCallback callback;

    OtpRequestSuccessListener(OtpRequestCallback tokenCallback) {
        this.callback = tokenCallback;
    }

    @Override
    public void onResponse(String response) {
        if (this.callback.showDialog) {
            this.callback.owner.hideProgress();
        }
        this.callback.owner.listener.onResponse(response, this.callback.requestCode);
    }
}
