package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class LoginRequest extends i_2 {

    final LoginTokenCallback callback;
    final String token;

    LoginRequest(LoginTokenCallback callback, int method, String url,
                 n_2.b<String> responseListener, n_2.a errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    /**
     * Each call builds a new map. A missing authTokenDriver leaves only authPrefix as the
     * Authorization value.
     */
    @Override
    public Map<String, String> w() throws a {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.application);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        params.put("Authorization", CryptoUtils.authPrefix + DriverLoggedin.prefs.getString("authTokenDriver", ""));
        return params;
    }

    /**
     * Returns the caller's map itself, so changes made to it after construction reach this
     * request.
     */
    @Override
    protected Map<String, String> y() {
        return callback.params;
    }
}
