package com.valsario;

import android.util.Log;

import com.android.volley.Response;

class LoginSuccessListener implements Response.Listener<String> {
    final LoginTokenCallback callback;

    LoginSuccessListener(LoginTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Log.e("response_driverLoggedin", response);
        if (callback.dismissOnFinish)
            callback.driver.dismissProgress();

        // Request types 1009 and 1011 always close the progress, even when dismissOnFinish is
        // false.
        if (callback.requestType == 1009 || callback.requestType == 1011) {
            callback.driver.dismissProgress();
        }

        // The raw response and its request type go to whatever handler onToken stored in
        // responseListener.
        callback.driver.responseListener.onResponse(response, callback.requestType);
    }
}
