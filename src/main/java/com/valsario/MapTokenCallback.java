/*
 * Starts a DriverMapActivity request once a token is available. It points the screen's callback at
 * the screen, shows a non-cancelable loading dialog unless requestType is 1004, and queues a POST
 * MapRequest on the application queue. Responses go through MapSuccessListener and
 * MapErrorListener, which read requestType, params and screen from this object. A token error only
 * toasts the message.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Driverlive.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class MapTokenCallback implements TokenCallback {
    final DriverMapActivity screen;
    final int requestType;
    final String url;
    final HashMap params;

    MapTokenCallback(DriverMapActivity screen, int requestType, String url, HashMap params) {
        this.screen = screen;
        this.requestType = requestType;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onError(String message) {
        Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Set before queuing because MapSuccessListener calls screen.callback.onResponse.
        screen.callback = screen;
        if(requestType!=1004) {
            screen.progressDialog = new ProgressDialog(screen);
            screen.progressDialog.setMessage(screen.getResources().getString(R.string.loading));
            screen.progressDialog.setCancelable(false);
            screen.showProgress();
        }
        Request<String> request = new MapRequest(this, Request.Method.POST, url,
                new MapSuccessListener(this), new MapErrorListener(this), token);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
