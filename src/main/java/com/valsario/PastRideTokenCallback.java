/*
 * Once a token arrives, sends a POST for PastRideFragment2 and sets the fragment as its own
 * responseHandler. onToken may first show a non-cancelable progress dialog. It then builds a
 * PastRideTokenRequest, which reads this callback's params, uniqueId and fragment for its body and
 * headers, and queues it under the "req_login" tag. Success goes to RequestSuccessListener and
 * failure to PastRideTokenErrorListener, and both receive this callback.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class PastRideTokenCallback implements TokenCallback {

    final String uniqueId, loadingMessage, url;
    /**
     * Raw HashMap sent as the form body through PastRideTokenRequest.getParams.
     */
    final HashMap params;
    final boolean showLoader;
    final int requestCode;
    final PastRideFragment2 fragment;


    PastRideTokenCallback(PastRideFragment2 fragment, boolean showLoader, String loadingMessage,
                         String url, int requestCode, HashMap params, String uniqueId) {
        this.fragment = fragment;
        this.showLoader = showLoader;
        this.loadingMessage = loadingMessage;
        this.url = url;
        this.requestCode = requestCode;
        this.params = params;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onError(String error) {
        // A token failure only shows a toast: no request is sent and onResponse is never called.
        Toast.makeText(ValsaRioApplication.getInstance(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // Set before the request is queued, so it is in place before any response can arrive.
        fragment.responseHandler = fragment;
        if (showLoader) {
            // A new dialog replaces any earlier one held in fragment.progressDialog.
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage(loadingMessage);
            fragment.progressDialog.setCancelable(false);
            fragment.showProgress();
        }

        final Request request = new
                PastRideTokenRequest(this,
                Request.Method.POST,
                url,
                new RequestSuccessListener(this),
                new PastRideTokenErrorListener(this),
                token);

        request.setShouldCache(false);
        // 50000 ms timeout, 1 retry and a backoff multiplier of 1.0, so the request can be tried
        // twice with up to 50 s each.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        // Adding request to volley request queue
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");

    }
}
