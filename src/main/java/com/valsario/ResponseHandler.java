/*
 * Forwards a successful reply to the activity's onResponse with its request code, first closing
 * the progress dialog except for code 1002, whose reply starts the 1004 fetch that closes it.
 */
package com.valsario;

import com.android.volley.Response;

class ResponseHandler implements Response.Listener<String> {

    ResponseHandler(TokenRequestCallback tokenRequestCallback) {
        this.callback = tokenRequestCallback;
    }

    final TokenRequestCallback callback;

    @Override
    public void onResponse(String str) {
        if (this.callback.showProgress && this.callback.requestCode != 1002) {
            this.callback.payment.dismissProgress();
        }
        this.callback.payment.responseListener.onResponse(str, this.callback.requestCode);
    }
}
