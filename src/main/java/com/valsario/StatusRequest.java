package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class StatusRequest extends i_2 {
    final StatusRequester requester;
    final String token;

    StatusRequest(StatusRequester requester, int method, String url, n_2.b<String> listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.requester = requester;
        this.token = token;
    }

    /**
     * Each request carries the application, the language, the token obtained for this request, and
     * the stored driver auth token. The auth token is empty when none is stored.
     */
    @Override
    public Map<String, String> w() throws a {
        Map<String, String> params = new HashMap<>();
        params.put("Application", AppConstants.APPLICATION);
        params.put("Language", AppConstants.LANGUAGE);
        params.put("Token", token);
        params.put("Authorization", CryptoUtils.AUTH_HEADER_PREFIX+DriverStayOnlineActivity.preferences.getString("authTokenDriver", ""));
        return params;
    }

    @Override
    protected Map<String, String> y() {
        return requester.params;
    }


}
