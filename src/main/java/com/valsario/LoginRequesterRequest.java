/*
 * Volley string request carrying the LoginRequester's params as its form body. Its headers are
 * rebuilt on each getHeaders call from AppConstants, the token passed in and the stored
 * "Authorization" value.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class LoginRequesterRequest extends StringRequest {

    final LoginRequester requester;
    final String token;

    LoginRequesterRequest(LoginRequester requester, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.requester = requester;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        // The stored value gets the CryptoUtils prefix; a missing key gives only the prefix.
        headers.put("Authorization", CryptoUtils.authorizationPrefix+MainActivity.prefs.getString("Authorization",""));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the requester's map itself, so changes made to it before sending reach the body.
        return requester.params;
    }
}
