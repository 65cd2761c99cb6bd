/*
 * Volley string request used for both code requests: it posts the callback's single encrypted
 * "data" parameter as its form body and adds the application, token, language and Authorization
 * headers. The Authorization header needs EmailAuthVerification.preferences to be set already.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class OtpRequest extends StringRequest {
    final OtpRequestCallback callback;
    final String token;

    OtpRequest(OtpRequestCallback tokenCallback, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token2) {
        super(method, url, listener, errorListener);
        this.callback = tokenCallback;
        this.token = token2;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        EmailAuthVerification.preferences.getString("authTokenDriver","");
        // Authorization is CryptoUtils.authorizationPrefix followed by the stored Authorization
        // value, or by "" if none is saved.
        headers.put("Authorization",CryptoUtils.authorizationPrefix+EmailAuthVerification.preferences.getString("Authorization",""));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the map built by submitOtp or resendOtp, which holds one "data" entry with the
        // encrypted JSON.
        return callback.params;
    }
}
