/*
 * Handles a successful RequestCallback request. It tries to decrypt and parse the body, swallowing
 * any failure. It then dismisses progress when the callback asked for it, and finally passes the
 * undecrypted response string and the requestCode to the activity's rideListener.
 */
package com.valsario;

import com.android.volley.Response;
import com.valsario.Common.CryptoUtils;

import org.json.JSONObject;

class RequestCallbackSuccess implements Response.Listener<String> {
    final RequestCallback requestCallback;

    RequestCallbackSuccess(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResponse(String response) {
        try {
            String formattedString = CryptoUtils.decrypt(response);
            JSONObject respObj = new JSONObject(formattedString);

        } catch (Exception ignored) {
        }
        if (requestCallback.showProgress) {
            requestCallback.activity.dismissProgress();
        }

        requestCallback.activity.rideListener.onResponse(response, requestCallback.requestCode);
    }
}
