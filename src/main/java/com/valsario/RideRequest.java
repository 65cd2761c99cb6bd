/*
 * Receives the token for one request started by CurrentRideActivity.sendRequest and then sends
 * that request. onToken points the activity's responseListener at the activity, shows a new
 * progress dialog when asked, and queues a RideJsonRequest whose listeners report back to the
 * activity. onError only shows the message, so in that case nothing is sent and no reply arrives.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Driverlive.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

/**
 * Holds one request until a token is available. The activity, URL, request code, body and uniqueId
 * header value are fixed at creation.
 */
class RideRequest implements TokenCallback
{
    final CurrentRideActivity activity;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;
    final String uniqueId;
    final String url;

    RideRequest(CurrentRideActivity activity, boolean showProgress, String url, int requestCode, HashMap params, String uniqueId)
    {
        this.activity = activity;
        this.showProgress = showProgress;
        this.url = url;
        this.requestCode = requestCode;
        this.params = params;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onError(String message)
    {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token)
    {
        activity.responseListener = activity;

        if (showProgress)
        {
            // A new dialog is created for each request, replacing the one that the activity's
            // showProgress and dismissProgress act on.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(activity.getResources().getString(R.string.loading));
            activity.showProgress();
        }

        RideJsonRequest jsonRequest = new RideJsonRequest(this, Request.Method.POST, url, new RideResponseListener(this), new RideErrorListener(this), token);
        jsonRequest.setShouldCache(false);

        // Each attempt waits up to 40 seconds, one retry is allowed, and the backoff multiplier is
        // 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                1,
                1.0f));

        ValsaRioApplication.getInstance().addToRequestQueue(jsonRequest, "req_login");
    }
}
