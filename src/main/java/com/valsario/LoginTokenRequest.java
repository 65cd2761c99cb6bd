/*
 * Volley string request that pairs a token from a LoginTokenCallback with that callback's params
 * as its form body. Headers combine fixed app constants, the token for this request and the driver
 * auth token read from DriverLoggedin.prefs when the request is sent. The caller supplies the
 * response and error listeners.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class LoginTokenRequest extends StringRequest {

    /**
     * Source of the form body: getParams returns its params map as is.
     */
    final LoginTokenCallback callback;
    /**
     * Sent unchanged in the Token header.
     */
    final String token;

    LoginTokenRequest(LoginTokenCallback callback, int method, String url,
                 Response.Listener<String> responseListener, Response.ErrorListener errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    /**
     * Each call builds a new map. A missing authTokenDriver leaves only authorizationPrefix as the
     * Authorization value.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        params.put("Authorization", CryptoUtils.authorizationPrefix + DriverLoggedin.prefs.getString("authTokenDriver", ""));
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        return callback.params;
    }
}
