/*
 * Builds the form-encoded string POST for RequestCallback. The body comes straight from the
 * callback's params map. The headers combine the fetched token with values from AppConstants, the
 * activity and its stored preferences. getHeaders builds a new map on each call, so preference
 * values are read at that moment rather than at construction.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class RequestCallbackRequest extends StringRequest {
    final RequestCallback requestCallback;
    final String token;

    RequestCallbackRequest(RequestCallback requestCallback, int method, String url,
                           com.android.volley.Response.Listener<String> listener,
                           com.android.volley.Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.requestCallback = requestCallback;
        this.token = token;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the caller's map as is; under Volley a null or empty map yields no request body.
        return requestCallback.params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap headers = new HashMap();
        headers.put("Application", AppConstants.applicationHeader);
        String auth = requestCallback.activity.appPrefs.getString("authTokenDriver", "");
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader, requestCallback.activity.headerUniqueId);
        headers.put("Authorization", CryptoUtils.authorizationPrefix + requestCallback.activity.appPrefs.getString("authTokenDriver", ""));
        headers.put("deviceID", AppHelper.readAndroidId(requestCallback.activity));
        return headers;
    }
}
