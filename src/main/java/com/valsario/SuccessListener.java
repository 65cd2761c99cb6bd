/*
 * Hides the progress dialog if it was shown, then hands the raw reply body and the call's request
 * code to the activity's responseHandler.
 */
package com.valsario;

import com.android.volley.Response;

class SuccessListener implements Response.Listener<String> {

    final BookingTokenRequest tokenRequest;


    SuccessListener(BookingTokenRequest tokenRequest) {
        this.tokenRequest=tokenRequest;
    }

    @Override
    public void onResponse(String response) {
        // hiding progress
        if (tokenRequest.showProgress) {
            tokenRequest.activity.hideProgress();
        }

        tokenRequest.activity.responseHandler.onResponse(response, tokenRequest.requestCode);
    }
}
