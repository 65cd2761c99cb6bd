/*
 * Starts a general POST for RideActivity once a token arrives. onToken builds a
 * RequestCallbackRequest that carries params, with RequestCallbackSuccess and RequestCallbackError
 * as its listeners, and adds it to the application-wide queue. onError undoes UI state and toasts
 * the token error. requestCode travels with the request so both listeners can branch on it.
 * showProgress tells them whether to dismiss the progress dialog.
 */
package com.valsario;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.valsario.Classes.ValsaRioApplication;

import java.util.HashMap;

class RequestCallback implements TokenCallback {
    final RideActivity activity;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    RequestCallback(RideActivity activity, String url, boolean showProgress, int requestCode, HashMap params) {
        this.activity = activity;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onToken(final String token) {
        activity.rideListener = activity;
        Request<String> strReq = new RequestCallbackRequest(this, Request.Method.POST, url,
                new RequestCallbackSuccess(this), new RequestCallbackError(this), token);

        strReq.setShouldCache(false);
        int socketTimeout = 50000;//50 seconds
        // Initial timeout of 50 s, with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        ValsaRioApplication.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public void onError(String error) {
        // Codes 1003 and 1005 get slideButton re-enabled, as the error listener also does for
        // them, so the user can slide again.
        if (requestCode == 1003 || requestCode == 1005) {
            activity.slideButton.setEnabled(true);
        }
        if (showProgress)
            activity.dismissProgress();

        Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
        toast.show();
    }
}
