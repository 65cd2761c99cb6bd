/*
 * A Volley string request for the ride-status screen's calls. It attaches the headers below and
 * posts the params held by its RideTokenCallback, which are the single encrypted "data" entry
 * built by the activity.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class RideStatusRequest extends StringRequest {
    final RideTokenCallback callback;
    final String token;

    RideStatusRequest(RideTokenCallback callback, int method, String url, Response.Listener listener, Response.ErrorListener errorListener,String token) {
        super(method, url, listener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Application is the device-info string built in RideStatusActivity.onCreate; Token is the
        // value handed to onToken.
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Token", this.token);
        headers.put("Language", AppConstants.language);
        // The stored Authorization value is prefixed with CryptoUtils.authorizationPrefix; the
        // value part is empty when nothing is stored.
        headers.put("Authorization", CryptoUtils.authorizationPrefix + this.callback.activity.prefs.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(this.callback.activity));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body.
        return this.callback.params;
    }
}
