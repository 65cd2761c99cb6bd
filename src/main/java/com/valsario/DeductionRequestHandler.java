/*
 * Connects the token step to the deduction request. sendRequest passes this handler to
 * TokenGenerationActivity, which calls onToken with a token or onError with a message. onToken
 * queues a DeductionRequest, and its listeners read this handler's fragment, progress flag,
 * request code and params.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class DeductionRequestHandler implements TokenCallback {
    final Deduction_Fragment fragment;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    DeductionRequestHandler(Deduction_Fragment fragment, String url, boolean showProgress,
                            int requestCode, HashMap params) {
        this.fragment = fragment;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onError(String errorMessage) {
        // The dialog is hidden only if one was shown for this request.
        if (showProgress) {
            fragment.hideProgress();
        }
        Toast.makeText(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // This must be set before queuing, because DeductionResponseListener dispatches through
        // fragment.listener.
        fragment.listener = fragment;
        DeductionRequest request = new DeductionRequest(this, Request.Method.POST, url,
                new DeductionResponseListener(this),
                new DeductionErrorListener(this),
                token);
        request.setShouldCache(false);
        // It uses the same 50000 ms timeout, one-retry policy and "req_login" tag as the booking
        // requests.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
