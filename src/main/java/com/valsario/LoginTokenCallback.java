/*
 * Once a token arrives, stores it on DriverLoggedin, makes that activity its own response listener
 * and queues a POST LoginTokenRequest carrying the token. LoginSuccessListener or
 * LoginTokenErrorListener handles the result. On a token error, it dismisses the progress
 * indicator only when dismissOnFinish is set, then shows the message as a toast.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class LoginTokenCallback implements TokenCallback {
    final DriverLoggedin driver;
    final String url;
    final boolean dismissOnFinish;
    final int requestType;
    final HashMap params;

    LoginTokenCallback(DriverLoggedin driver, String url, boolean dismiss_on_finish,
                       int requestType, HashMap params) {
        this.driver = driver;
        this.url = url;
        this.dismissOnFinish = dismiss_on_finish;
        this.requestType = requestType;
        this.params = params;
    }

    @Override
    public void onError(String message) {
        if (dismissOnFinish)
            driver.dismissProgress();
        Toast.makeText(driver, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        driver.token = token;
        // LoginSuccessListener forwards responses to responseListener, so it must be set before the
        // request is queued.
        driver.responseListener = driver;
        Request<String> loginReq = new LoginTokenRequest(this, Request.Method.POST, url,
                new LoginSuccessListener(this), new LoginTokenErrorListener(this), token);
        loginReq.setShouldCache(false);
        // 50000 ms timeout, one retry and a backoff multiplier of 1; with caching off, each call
        // goes to the network.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1f));
        ValsaRioApplication.getInstance().addToRequestQueue(loginReq, "req_login");
    }
}
