/*
 * Receives the outcome of a token fetch that Driver_Setting_Activity.sendRequest starts, and
 * carries that call's URL, loader flag, request code and form params. On a token, it posts a
 * non-cached POST DeleteUserRequest to the application's Volley queue, with success and error
 * listeners that receive this callback. On an error, it closes the loader if one was shown and
 * toasts the message.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class TokenFetchCallback implements TokenCallback {
    final Driver_Setting_Activity settingActivity;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    TokenFetchCallback(final Driver_Setting_Activity activity, final String reqUrl, final boolean showProgress, final int requestCode, final HashMap params) {
        this.settingActivity = activity;
        this.url = reqUrl;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onToken(final String newToken) {
        settingActivity.responseListener = settingActivity;
        final Request req = new DeleteUserRequest(this, Request.Method.POST, url, new TokenFetchSuccessListener(this), new TokenFetchErrorListener(this), newToken);
        req.setShouldCache(false);
        // A 50-second timeout, one retry and multiplier 1.0, so the retry waits up to 100 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0F));
        //Adding request to request queue
        ValsaRioApplication.getInstance().addToRequestQueue(req, "req_login");

    }

    @Override
    public void onError(final String errorMesaage) {
        if (showProgress) {
            settingActivity.dismissProgress();
        }
        Toast.makeText(settingActivity, errorMesaage, Toast.LENGTH_LONG).show();
    }
}
