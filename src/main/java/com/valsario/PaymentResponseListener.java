/*
 * Forwards a successful reply: it closes the loader if one was opened, then passes the body and
 * request code to the activity's callback, set earlier in onToken.
 */
package com.valsario;

import com.android.volley.Response;

class PaymentResponseListener implements Response.Listener<String> {
    final PaymentCallback callback;

    PaymentResponseListener(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (callback.showLoader) {
            callback.activity.hideProgress();
        }

        callback.activity.callback.onResponse(response, callback.requestCode);
    }
}
