/*
 * Passes a successful MapRequest body and its request type to the screen's callback. It first
 * closes the progress dialog, unless the type is 1004, for which no dialog was created.
 */
package com.valsario;

import com.android.volley.Response;

class MapSuccessListener implements Response.Listener<String> {
    final MapTokenCallback callback;

    MapSuccessListener(MapTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if(callback.requestType!=1004)
            callback.screen.progressDialog.dismiss();
        callback.screen.callback.onResponse(response, callback.requestType);
    }
}
