/*
 * Holds the details of one pending code request until TokenGenerationActivity delivers a token,
 * then shows the optional progress dialog and queues the POST. Success and failure go to separate
 * listeners that are given this callback.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class OtpRequestCallback implements TokenCallback {
    final EmailAuthVerification owner;
    final boolean showDialog;
    final String dialogMessage;
    final String url;
    final int requestCode;
    final HashMap params;

    OtpRequestCallback(EmailAuthVerification emailAuthVerification, boolean show, String message, String url2, int reqCode, HashMap map) {
        this.owner = emailAuthVerification;
        this.showDialog = show;
        this.dialogMessage = message;
        this.url = url2;
        this.requestCode = reqCode;
        this.params = map;
    }

    @Override
    public void onToken(String token) {
        // Points the activity's listener at itself before the request is sent.
        this.owner.listener = this.owner;
        if (this.showDialog) {
            // A new non-cancelable dialog is built for each request and replaces any earlier
            // reference held by the activity.
            this.owner.progressDialog = new ProgressDialog(this.owner);
            this.owner.progressDialog.setMessage(this.dialogMessage);
            this.owner.progressDialog.setCancelable(false);
            this.owner.showProgress();
        }
        OtpRequest request = new OtpRequest(this, Request.Method.POST, this.url, new OtpRequestSuccessListener(this), new OtpRequestErrorListener(this), token);
        request.setShouldCache(false);
        // 50000 ms timeout and one retry; with multiplier 1.0 the retry's timeout grows by 50000 ×
        // 1.0 to 100000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    public void onError(String message) {
        // If the token cannot be obtained, the message appears as a long toast, and no dialog is
        // shown and no request is queued.
        Toast.makeText(this.owner, message, Toast.LENGTH_LONG).show();
    }
}
