package com.valsario;

import com.android.volley.Response;

class RequestSuccessListener implements Response.Listener<String> {
    final PastRideTokenCallback tokenCallback;

    RequestSuccessListener(PastRideTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onResponse(String s) {
        // The loader is hidden before the reply is handed on, so onResponse can open its own
        // dialogs.
        tokenCallback.fragment.hideProgress();
        tokenCallback.fragment.responseHandler.onResponse(s, tokenCallback.requestCode);
    }
}
