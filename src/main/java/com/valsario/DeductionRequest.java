package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class DeductionRequest extends i_2 {
    final DeductionRequestHandler handler;
    final String token;

    DeductionRequest(DeductionRequestHandler handler, int method, String url,
                     n_2.b listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        String authToken = handler.fragment.prefs.getString("authTokenDriver", "");
        Map headers = new HashMap();
        Map<String, String> headers1 = headers;
        headers1.put("Application", AppConstants.applicationHeader);
        headers1.put("Token", this.token);
        headers1.put("Language", AppConstants.language);
        headers1.put(CryptoUtils.userIdHeader, handler.fragment.userId);
        headers1.put("Authorization", CryptoUtils.authPrefix + handler.fragment.prefs.getString("authTokenDriver", ""));
        headers1.put("deviceID", AppHelper.readAndroidId(handler.fragment.getActivity()));
        return headers1;
    }

    @Override
    protected Map<String, String> y() {
        return handler.params;
    }
}
