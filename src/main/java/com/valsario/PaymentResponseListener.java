package com.valsario;

import com.valsario.Common.ResponseListener;

import com.android.volley.Response;

/**
 * Closes the loader if this request opened one, then hands the raw body and request code to the
 * activity's callback.
 */
class PaymentResponseListener implements Response.Listener<String> {
    final PaymentCallback callback;

    PaymentResponseListener(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        PaymentCallback ctx = this.callback;
        if (ctx.showLoader) {
            ctx.activity.hideProgress();
        }

        ResponseListener dest = ctx.activity.callback;
        int requestCode = ctx.requestCode;
        dest.onResponse(response, requestCode);
    }
}
