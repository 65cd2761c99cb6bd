package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that carries both the fetched token and the stored driver token in its headers. Its body
 * is the callback's parameter map.
 */
class ActiveCarList$TokenRequestCallback$AuthorizedRequest extends i_2 {
    final String token;
    final ActiveCarList$TokenRequestCallback callback;

    ActiveCarList$TokenRequestCallback$AuthorizedRequest(ActiveCarList$TokenRequestCallback callback, int method, String url, n_2.b<String> listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    // request headers
    @Override
    public Map<String, String> w() throws a {
        Map<String, String> headers = new HashMap<String, String>();
        // Reads the APPLICATION_INFO that ActiveCarList.onCreate sets.
        headers.put("Application", AppConstants.APPLICATION_INFO);
        headers.put("Language", AppConstants.LANGUAGE);
        headers.put("Token", token);
        // The stored driver token is read when the headers are built, not when the callback was
        // created.
        headers.put("Authorization", CryptoUtils.AUTHORIZATION_PREFIX + callback.activity.prefs.getString("authTokenDriver", ""));
        headers.put("deviceID", AppHelper.readAndroidId(callback.activity));
        return headers;
    }

    // request body parameters
    @Override
    protected Map<String, String> y() {
        // Returns the caller's map itself, whose only entry is "data".
        return callback.params;
    }
}
