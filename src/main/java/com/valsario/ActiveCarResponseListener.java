/*
 * On success, hides the progress dialog if one was shown and passes the raw body with its request
 * code to the activity's responseHandler, where 1001 and 1002 are told apart.
 */
package com.valsario;

import com.android.volley.Response;

class ActiveCarResponseListener implements Response.Listener<String> {
    final ActiveCarTokenCallback callback;

    ActiveCarResponseListener(ActiveCarTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (callback.showProgress) callback.activity.hideProgress();
        callback.activity.responseHandler.onResponse(response, callback.requestCode);
    }
}
