/*
 * Builds the headers and form body for the rating request. Each getHeaders call reads the
 * activity's "Authorization" preference and the Android ID again. It adds the callback's unique ID
 * under CryptoUtils.uniqueIdHeader and sends the issued token as Token.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RatingTokenRequest extends StringRequest {

    /**
     * The issued token, passed in as the constructor's authorization argument.
     */
    final String token;
    final RatingTokenCallback owner;

    RatingTokenRequest(RatingTokenCallback callback, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String authorization) {
        super( method, url, listener, errorListener);
        owner = callback;
        token = authorization;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader, owner.uniqueIdValue);
        // A missing preference makes the Authorization header the prefix alone.
        headers.put("Authorization", CryptoUtils.authorizationPrefix + owner.activity.prefs.getString("Authorization",""));
        headers.put("deviceID", AppHelper.readAndroidId(owner.activity));
        return headers;
    }

    /**
     * Returns the map given to RatingTokenCallback. Callers here put only the encrypted "data"
     * entry in it.
     */
    @Override
    protected Map<String, String> getParams() {
        return owner.params;
    }
}
