/*
 * Volley string request for the past-ride call, built by PastRideTokenCallback. Its body is the
 * callback's params map. Its headers are rebuilt on each getHeaders call from app constants, the
 * token, the callback's uniqueId, the fragment's Authorization preference and the device's Android
 * ID.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

class PastRideTokenRequest extends StringRequest {
    final String token;
    final PastRideTokenCallback tokenCallback;

    /**
     * token is the value issued for this request, and it is sent as the Token header.
     */
    PastRideTokenRequest(PastRideTokenCallback tokenRequestCallback, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.tokenCallback = tokenRequestCallback;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Application", AppConstants.applicationHeader);
        // token is the one generated for this request; tokenCallback.uniqueId is a separate value
        // passed in from the fragment.
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader, tokenCallback.uniqueId);
        // Reads the "Authorization" key, unlike the requests that read authTokenDriver. An absent
        // key leaves only the prefix.
        headers.put("Authorization", CryptoUtils.authorizationPrefix + tokenCallback.fragment.preferences.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(tokenCallback.fragment.getActivity()));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return tokenCallback.params;
    }
}
