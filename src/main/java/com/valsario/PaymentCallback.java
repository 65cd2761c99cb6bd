/*
 * Holds one pending request's settings. Once the token generator delivers a token, it builds and
 * queues a POST whose success and error listeners point back to this object. A token failure
 * closes the loader, if it was opened, and toasts the error.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class PaymentCallback implements TokenCallback {
    final PaymentActivity activity;
    final String url;
    final boolean showLoader;
    final int requestCode;
    final HashMap params;

    PaymentCallback(PaymentActivity activity, String url, boolean showLoader, int requestCode, HashMap params) {
        this.activity = activity;
        this.url = url;
        this.showLoader = showLoader;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onToken(String token) {
        // Makes the activity the receiver that PaymentResponseListener forwards replies to.
        activity.callback = activity;

        PaymentResponseListener responseListener = new PaymentResponseListener(this);
        PaymentErrorListener errorListener = new PaymentErrorListener(this);
        PaymentCallbackRequest request = new PaymentCallbackRequest(this, Request.Method.POST, url, responseListener, errorListener, token);

        // Caching is off, so every call reaches the server.
        request.setShouldCache(false);
        // Volley's DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier:
        // 50000 ms, one retry, multiplier 1.0. The retry's timeout grows to 50000 + 50000 × 1.0 =
        // 100000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        // The "req_login" tag lets queued requests be cancelled by tag.
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    public void onError(String error) {
        if (showLoader) {
            activity.hideProgress();
        }
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
