/*
 * A Volley string request for the token path whose headers and body come from its TokenHandler.
 * For code 1004 it adds the application, language, Token and Authorization headers, the last built
 * from the activity's current authToken, and every request gets deviceID.
 */
package com.valsario;

import com.valsario.Common.CryptoUtils;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class TokenRequest extends StringRequest {
    final TokenHandler tokenHandler;
    final String token;

    TokenRequest(TokenHandler tokenHandler, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.tokenHandler = tokenHandler;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (tokenHandler.requestCode == 1004) {
            headers.put("Application", AppConstants.applicationHeader);
            headers.put("Language", AppConstants.language);
            headers.put("Token", token);
            headers.put("Authorization", CryptoUtils.authorizationPrefix + this.tokenHandler.loginActivity.authToken);
        }

        headers.put("deviceID", AppHelper.readAndroidId(this.tokenHandler.loginActivity));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the encrypted map that sendRequest received, so the body is data=ciphertext, as
        // on the direct path.
        return this.tokenHandler.params;
    }
}
