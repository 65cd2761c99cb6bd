package com.valsario;

import com.android.volley.Response;

/**
 * Dismisses the loading dialog, then passes the raw response and the owner's request code to the
 * activity.
 */
class RatingTokenSuccessListener implements Response.Listener<String> {

    final RatingTokenCallback owner;

    RatingTokenSuccessListener(RatingTokenCallback callback) {
        owner = callback;
    }

    @Override
    public void onResponse(String response) {

        // Dismissing progress dialog if it is being shown
        owner.activity.dismissProgress();

        // Sending response and request type back for handling
        owner.activity.responseListener.onResponse(response, owner.requestCode);


    }
}
