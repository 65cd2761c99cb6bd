package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.facebook.accountkit.internal.c;
import com.valsario.Classes.ValsaRioApplication;

import h.b.a.d;
import h.b.a.l_2;

import java.util.HashMap;

/**
 * Carries one request's settings from callLatestApi until a token exists, then sends it. Both
 * listeners reach the fragment through this object.
 */
class TokenRequestCallback implements TokenCallback {

    final String authToken, loadingMessage, url;
    final HashMap params;
    final boolean showLoader;
    final int requestCode;
    final PastRideFragment2 fragment;


    TokenRequestCallback(PastRideFragment2 fragment, boolean showLoader, String loadingMessage,
                         String url, int requestCode, HashMap params, String authToken) {
        this.fragment = fragment;
        this.showLoader = showLoader;
        this.loadingMessage = loadingMessage;
        this.url = url;
        this.requestCode = requestCode;
        this.params = params;
        this.authToken = authToken;
    }

    @Override
    public void onError(String error) {
        // A token failure only shows a toast: no request is sent and onMessage is never called.
        Toast.makeText(c.h(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Replies are delivered through responseHandler, so it must point at the fragment before
        // sending.
        fragment.responseHandler = fragment;
        if (showLoader) {
            // A new dialog replaces the field for each request; hideProgress can only hide the
            // latest one.
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage(loadingMessage);
            fragment.progressDialog.setCancelable(false);
            fragment.showProgress();
        }

        final l_2 jsonObjectRequest = new
                AuthenticatedRequest(this,
                1,
                url,
                new RequestSuccessListener(this),
                new ErrorListener(this),
                token);

        jsonObjectRequest.b0(false);
        jsonObjectRequest.X(new d(50000, 1, 1.0f));

        // Adding request to volley request queue
        ValsaRioApplication.getInstance().addToRequestQueue(jsonObjectRequest, "req_login");

    }
}
