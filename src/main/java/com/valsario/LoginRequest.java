package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class LoginRequest extends i_2 {
    final BookingLoginHandler handler;
    final String token;

    LoginRequest(BookingLoginHandler handler, int method, String url,
                 n_2.b listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        Map headers = new HashMap();
        Map<String, String> headers1 = headers;
        headers1.put("Application", AppConstants.applicationHeader);
        headers1.put("Language", AppConstants.language);
        headers1.put("Token", this.token);
        if (handler.screen.riderId != null && handler.screen.riderId.length() != 0) {
            headers1.put("Authorization", CryptoUtils.authPrefix + handler.screen.preferences.getString("Authorization", ""));
        }
        headers1.put("deviceID", AppHelper.readAndroidId(handler.screen));
        return headers1;
    }

    @Override
    protected Map<String, String> y() {
        return handler.params;
    }
}
