/*
 * Sends one booking call as a Volley POST with per-request headers. The form parameters come from
 * the owning BookingTokenRequest. The Authorization header joins a prefix with the driver auth
 * token, read from the activity's preferences when Volley asks for headers, so a token saved after
 * construction is still used.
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

class AuthenticatedRequest extends StringRequest {

    final BookingTokenRequest tokenRequest;
    /**
     * The value handed to BookingTokenRequest.onToken; it goes out unchanged in the Token header.
     */
    final String token;

    AuthenticatedRequest(BookingTokenRequest tokenRequest, int method,
                         String url, Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method,url,listener,errorListener);
        this.tokenRequest=tokenRequest;
        this.token=token;
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Language", AppConstants.language);
        headers.put("Token", token);
        headers.put("Authorization", CryptoUtils.authorizationPrefix + tokenRequest.activity.preferences.getString("authTokenDriver",""));
        headers.put("deviceID", AppHelper.readAndroidId(tokenRequest.activity));
        return headers;
    }

    /**
     * Passing some request parameters
     */
    @Override
    protected Map<String, String> getParams() {
        // The map holds the single encrypted data entry built by the activity, and Volley
        // form-encodes it into the POST body.
        return tokenRequest.params;
    }
}
