package com.valsario;

import h.b.a.n_2;

/**
 * Hides the progress before dispatching, so onResponse runs with the dialog gone even if it
 * navigates away.
 */
class SuccessListener implements n_2.b<String> {

    final BookingTokenRequest tokenRequest;


    SuccessListener(BookingTokenRequest tokenRequest) {
        this.tokenRequest=tokenRequest;
    }

    @Override
    public void a(String response) {
        // hiding progress
        if (tokenRequest.showProgress) {
            tokenRequest.activity.hideProgress();
        }

        tokenRequest.activity.responseHandler.onResponse(response, tokenRequest.requestCode);
    }
}
