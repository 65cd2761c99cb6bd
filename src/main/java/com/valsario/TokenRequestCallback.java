/*
 * Holds everything one payment request needs while an access token is obtained, then builds and
 * queues the Volley POST when onToken delivers it. The same instance is handed to PaymentRequest,
 * ResponseHandler and ErrorHandler, which read its activity, request code, progress flag, params
 * and token fields.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class TokenRequestCallback implements TokenCallback {
    TokenRequestCallback(EditPayment editPayment, String url, boolean showProgress, int requestCode, HashMap params, String token) {
        this.payment = editPayment;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
        this.token = token;
    }

    final int requestCode;
    final boolean showProgress;
    final String url;

    final EditPayment payment;
    final HashMap params;
    final String token;

    @Override
    public void onError(String message) {
        if (showProgress) {
            payment.dismissProgress();
        }
        Toast.makeText(this.payment, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String accessToken) {
        payment.responseListener = payment;

        PaymentRequest request = new PaymentRequest(this, Request.Method.POST, url
                , new ResponseHandler(this)
                , new ErrorHandler(this)
                , accessToken);
        request.setShouldCache(false);
        // Timeout of 50000 ms with one retry and multiplier 1.0, so the retry waits up to 100000
        // ms; the cache is off so every POST reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
