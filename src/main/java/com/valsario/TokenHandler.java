/*
 * Holds one profile request's URL, code, progress flag and encrypted form map until a token
 * arrives. onToken posts a TokenRequest on the shared Volley queue with the same timeout and retry
 * policy that sendRequest uses. onError hides the progress dialog when one was shown and toasts
 * the message.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class TokenHandler implements TokenCallback {
    final LoginActivity loginActivity;
    final String url;
    final int requestCode;
    final boolean showProgress;
    final HashMap params;

    TokenHandler(LoginActivity activity, String url, int requestCode, boolean showProgress, HashMap params) {
        this.loginActivity = activity;
        this.url = url;
        this.requestCode = requestCode;
        this.showProgress = showProgress;
        this.params = params;
    }

    @Override
    public void onError(String message) {
        if (this.showProgress) {
            loginActivity.hideProgress();
        }

        Toast.makeText(loginActivity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Routes the reply to LoginActivity's onResponse through the same field that sendRequest
        // uses.
        loginActivity.responseHandler = loginActivity;
        Request<String> stringRequest = new TokenRequest(this, Request.Method.POST, url, new TokenHandlerSuccessListener(this), new TokenHandlerErrorListener(this), token);
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(stringRequest, "req_login");
    }
}
