package com.valsario;

import h.b.a.n_2;

/**
 * Dismisses the loading dialog, then passes the raw response and the owner's request code to the
 * activity.
 */
class SuccessListener implements n_2.b<String> {

    final TokenRequestCallback owner;

    SuccessListener(TokenRequestCallback callback) {
        owner = callback;
    }

    @Override
    public void a(String response) {

        // Dismissing progress dialog if it is being shown
        owner.activity.dismissProgress();

        // Sending response and request type back for handling
        owner.activity.responseListener.onResponse(response, owner.requestCode);


    }
}
