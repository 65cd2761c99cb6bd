/*
 * Carries one pending request's activity, URL, progress flag, request code and params from
 * sendRequest through token generation. onToken builds and queues the POST with the matching
 * success and error listeners. onError ends the wait by hiding progress and toasting the message.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class ActiveCarTokenCallback implements TokenCallback {
    final ActiveCarList activity;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    ActiveCarTokenCallback(ActiveCarList activity, String url, boolean showProgress, int requestCode, HashMap params) {
        this.activity = activity;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onToken(String token) {
        // Must be set before the request is queued, because the success listener dereferences
        // responseHandler.
        activity.responseHandler = activity;
        Request request = new ActiveCarRequest(this, Request.Method.POST, url,
                new ActiveCarResponseListener(this),
                new ActiveCarErrorListener(this), token);
        request.setShouldCache(false);
        // Allows 50000 ms per attempt and one retry, with a backoff multiplier of 1.0 so the
        // timeout does not grow.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    public void onError(String message) {
        if (showProgress) activity.hideProgress();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
