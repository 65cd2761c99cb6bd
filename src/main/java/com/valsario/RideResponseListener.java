/*
 * Passes a successful reply to the activity's responseListener with the request's code, after
 * dismissing the progress dialog that RideRequest showed.
 */
package com.valsario;

import com.android.volley.Response;

class RideResponseListener implements Response.Listener<String>{
    final RideRequest request;

    RideResponseListener(RideRequest request)
    {
        this.request = request;
    }

    @Override
    public void onResponse(String response)
    {
        if (request.showProgress)
        {
            request.activity.dismissProgress();
        }

        request.activity.responseListener.onResponse(response, request.requestCode);
    }
}
