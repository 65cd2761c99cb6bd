package com.valsario;

import h.b.a.n_2;

/**
 * Passes a successful response to the activity, with the request code of the call that produced
 * it.
 */
class RideResponseListener implements n_2.b<String>{
    final RideRequest request;

    RideResponseListener(RideRequest request)
    {
        this.request = request;
    }

    @Override
    public void a(String response)
    {
        if (request.showProgress)
        {
            // The spinner is dismissed before dispatch, so dialogs opened by onResponse are not
            // covered.
            request.activity.dismissProgress();
        }

        request.activity.responseListener.onResponse(response, request.requestCode);
    }
}
