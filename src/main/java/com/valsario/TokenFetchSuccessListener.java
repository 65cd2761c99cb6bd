/*
 * Closes the settings activity's loader as the request code and showProgress require, then hands
 * the reply and its code to responseListener.
 */
package com.valsario;

import com.android.volley.Response;

class TokenFetchSuccessListener implements Response.Listener<String> {

    final TokenFetchCallback callback;
    TokenFetchSuccessListener(final TokenFetchCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(final String response) {
        if (callback.showProgress && callback.requestCode != 1005) {
            callback.settingActivity.dismissProgress();
        }
        // Request codes 1009 and 1011 close the loader even when showProgress is false.
        if (callback.requestCode == 1009 || callback.requestCode == 1011) {
            callback.settingActivity.dismissProgress();
        }
        callback.settingActivity.responseListener.onResponse(response, callback.requestCode);
    }
}
