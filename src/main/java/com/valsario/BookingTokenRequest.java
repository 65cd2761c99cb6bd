/*
 * Holds one pending call from the pre-booking screen until a request token arrives, then sends it.
 * Failure comes back through onError, which hides progress when it was shown and toasts the
 * message. Success comes back through onToken, which builds an AuthenticatedRequest whose
 * listeners keep this object to reach the activity, the request code and the progress flag.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class BookingTokenRequest implements TokenCallback {

    final DriverPreBookingActivity activity;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    BookingTokenRequest(DriverPreBookingActivity activity, String url,
                        boolean showProgress,int requestCode, HashMap params) {
        this.activity = activity;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode=requestCode;
        this.params = params;
    }

    @Override
    public void onError(String errorMsg) {
        // hiding progress
        if (showProgress) {
            activity.hideProgress();
        }
        // Displaying error response
        Toast.makeText(activity, errorMsg,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Routes SuccessListener's callback back into this activity; it has to be set before the
        // request is queued.
        activity.responseHandler = activity;
        // making a fresh request with the token
        AuthenticatedRequest strReq = new AuthenticatedRequest(this, Request.Method.POST,
                url, new com.valsario.SuccessListener(this), new com.valsario.ErrorListener(this), token);
        strReq.setShouldCache(false);
        // Volley waits 50 s and allows one retry; with multiplier 1 the timeout grows by itself,
        // so the retry waits about 100 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1f));

        // Adding request to request queue
        ValsaRioApplication.getInstance().addToRequestQueue(strReq,
                "req_login");
    }
}
