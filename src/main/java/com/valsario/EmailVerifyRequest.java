/*
 * Holds one pending request from RiderVerifyEmail until a token arrives, then sends it.
 * TokenGenerationActivity calls onToken with the token or onError with a message. onToken shows
 * the optional progress dialog, builds an EmailVerifyJsonRequest whose success and error listeners
 * both point back to this object, and queues it. Those listeners read the fields, which are final
 * and set once in the constructor.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class EmailVerifyRequest implements TokenCallback{
    final RiderVerifyEmail verifyEmail;
    final boolean showDialog;
    final String loadingMessage;
    final String url;
    final int requestCode;
    final HashMap params;

    EmailVerifyRequest(RiderVerifyEmail verifyEmail, boolean showDialog, String loadingMessage, String url, int requestCode, HashMap<String,String>  params){
        this.verifyEmail=verifyEmail;
        this.showDialog=showDialog;
        this.loadingMessage=loadingMessage;
        this.url=url;
        this.requestCode=requestCode;
        this.params=params;
    }

    @Override
    public void onError(String errorMsg) {
        Toast.makeText(verifyEmail, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // The success listener routes replies through verifyEmail.callback, so it must point at
        // the activity before the request is queued.
        verifyEmail.callback=verifyEmail;
        if (showDialog) {
            verifyEmail.progressDialog = new ProgressDialog(verifyEmail);
            verifyEmail.progressDialog.setMessage(loadingMessage);
            verifyEmail.progressDialog.setCancelable(false);
            verifyEmail.showProgress();
        }

        EmailVerifyJsonRequest request = new EmailVerifyJsonRequest(this, Request.Method.POST, url, new EmailVerifySuccessListener(this), new EmailVerifyErrorListener(this) , token);

        request.setShouldCache(false);
        int socketTimeout = 50000;
        // 50000 ms timeout, one retry, backoff multiplier 1; Volley grows the timeout by itself
        // times the multiplier, so the retry waits 100000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        request.setRetryPolicy(policy);
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
