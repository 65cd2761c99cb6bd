/*
 * Sends a ride-status request once a token is available. onError shows the message as a toast.
 * onToken shows a loading dialog for every code except 1005, builds a RideStatusRequest with
 * listeners bound to this callback, and queues it.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Driverlive.R;

import java.util.HashMap;

class RideTokenCallback implements TokenCallback {
    final RideStatusActivity activity;
    final int requestCode;
    final String url;
    /**
     * The activity's map holding the encrypted "data" entry; RideStatusRequest.getParams returns
     * it as the POST body.
     */
    final HashMap params;

    RideTokenCallback(RideStatusActivity activity, int requestCode, String url,HashMap params) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Routes the reply through the activity's onResponse.
        this.activity.responseHandler = this.activity;
        // Polls (1005) arrive every 5 seconds, so they skip the non-cancelable loading dialog and
        // run in the background.
        if (requestCode != 1005) {
            // A new dialog replaces the activity's reference each time.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getApplicationContext().getResources().getString(R.string.loading));
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
        }
        Request<String> dr = new RideStatusRequest(this, Request.Method.POST, url, new RideTokenSuccessListener(this), new RideTokenErrorListener(this),token);
        // 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        dr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All requests share the application's queue.
        ValsaRioApplication.getInstance().addToRequestQueue(dr);
    }
}
