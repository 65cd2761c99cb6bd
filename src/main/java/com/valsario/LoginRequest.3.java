package com.valsario;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request carrying the token and client headers. Its body parameters come from the requester.
 */
class LoginRequest extends i_2 {

    final LoginRequester requester;
    final String token;

    LoginRequest(LoginRequester requester, int method, String url, n_2.b listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.requester = requester;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.deviceInfo);
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        // With no stored Authorization value, only the prefix is sent.
        headers.put("Authorization", CryptoUtils.AUTH_PREFIX+MainActivity.prefs.getString("Authorization",""));
        return headers;
    }

    @Override
    protected Map<String, String> y() {
        // Returns the requester's map itself, unchanged.
        return requester.params;
    }
}
