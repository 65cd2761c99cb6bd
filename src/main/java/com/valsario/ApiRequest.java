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
 * Attaches the headers and the encrypted "data" body to each request.
 */
class ApiRequest extends i_2 {
    RequestHandler handler;
    String token;

    ApiRequest(RequestHandler handler, int method, String url, n_2.b listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    /**
     * Built on each call. Authorization is read from prefs at that moment, so a value stored after
     * the request was created is used.
     */
    @Override
    public Map<String, String> w() throws a {
        HashMap headers = new HashMap();
        headers.put("Application", AppConstants.APPLICATION);
        headers.put("Token", this.token);
        headers.put("Language", AppConstants.LANGUAGE);
        headers.put(CryptoUtils.TOKEN_HEADER, this.handler.Token);
        headers.put("Authorization", CryptoUtils.AUTH_PREFIX + this.handler.activity.prefs.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(this.handler.activity));
        return headers;
    }

    @Override
    protected Map<String, String> y() {
        return this.handler.postParams;
    }
}
