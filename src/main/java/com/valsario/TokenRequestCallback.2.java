package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import h.b.a.d;
import h.b.a.l_2;

import java.util.HashMap;

/**
 * Carries one request through the token step. Once a token arrives, it sends the request and
 * routes the reply to the activity's onResponse with requestCode.
 */
class TokenRequestCallback implements TokenCallback {

    final int requestCode;
    final HashMap params;
    final String uniqueIdValue;
    final String url;
    final String loadingMessage;
    final boolean showDialog;
    final NewRatingRideActivity activity;

    TokenRequestCallback(NewRatingRideActivity owner, boolean show, String message, String requestUrl, int code, HashMap param, String unique) {
        activity = owner;
        showDialog = show;
        loadingMessage = message;
        url = requestUrl;
        requestCode = code;
        params = param;
        uniqueIdValue = unique;

    }

    @Override
    public void onTokenError(String error) {
        Toast.makeText(activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTokenReceived(final String authorization) {

        // Must be set before sending, because SuccessListener dispatches through responseListener.
        activity.responseListener = activity;
        // When showDialog is false, no dialog is created here, yet SuccessListener still calls
        // dismissProgress. An earlier progressDialog must therefore exist.
        if (showDialog) {
            // Showing a progress dialog
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(loadingMessage);
            activity.progressDialog.setCancelable(false);
            activity.showProgress();
        }

        l_2 request = new AuthenticatedRequest(this, 1, url, new SuccessListener(this), new ErrorListener(this), authorization);
        request.b0(false);
        request.X(new d(50000, 1, 1.0F));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
