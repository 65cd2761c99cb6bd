/*
 * Sends a rating POST for NewRatingRideActivity once a token is issued. The activity becomes its
 * own responseListener, and a non-cancelable progress dialog is shown when showDialog is set. A
 * RatingTokenRequest is then queued under "req_login" with one retry and a 50 s timeout.
 * RatingTokenSuccessListener and RatingTokenErrorListener both receive this callback, which gives
 * them the activity, the dialog flag and the request code.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class RatingTokenCallback implements TokenCallback {

    final int requestCode;
    final HashMap params;
    final String uniqueIdValue;
    final String url;
    final String loadingMessage;
    final boolean showDialog;
    final NewRatingRideActivity activity;

    RatingTokenCallback(NewRatingRideActivity owner, boolean show, String message, String requestUrl, int code, HashMap param, String unique) {
        activity = owner;
        showDialog = show;
        loadingMessage = message;
        url = requestUrl;
        requestCode = code;
        params = param;
        uniqueIdValue = unique;

    }

    @Override
    public void onError(String error) {
        // A token failure only shows this toast; no request is sent.
        Toast.makeText(activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(final String authorization) {

        activity.responseListener = activity;
        if (showDialog) {
            // Showing a progress dialog
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(loadingMessage);
            activity.progressDialog.setCancelable(false);
            activity.showProgress();
        }

        Request request = new RatingTokenRequest(this, Request.Method.POST, url, new RatingTokenSuccessListener(this), new RatingTokenErrorListener(this), authorization);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
