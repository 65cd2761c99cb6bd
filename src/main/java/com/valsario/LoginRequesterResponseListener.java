/*
 * On success, closes the progress dialog if showLoading is set, then passes the raw response and
 * request code to the activity's responseListener.
 */
package com.valsario;

import com.android.volley.Response;

class LoginRequesterResponseListener implements Response.Listener<String> {

    final LoginRequester requester;

    LoginRequesterResponseListener(LoginRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onResponse(String response) {
        if(requester.showLoading) {
            requester.activity.dismissProgress();
        }
        requester.activity.responseListener.onResponse(response,requester.requestCode);
    }
}
