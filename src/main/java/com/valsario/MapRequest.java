package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class MapRequest extends i_2 {

    final MapTokenCallback callback;
    final String token;

    MapRequest(MapTokenCallback callback, int method, String url,
               n_2.b<String> responseListener, n_2.a errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    /**
     * Unlike LoginRequest, the token comes from screen.prefs under "Authorization", and
     * placeholderText and the Android ID are also sent.
     */
    @Override
    public Map<String, String> w() throws a {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.application);
        params.put("Token", token);
        params.put("Language", AppConstants.language);
        params.put(CryptoUtils.paramKey, callback.screen.placeholderText);
        params.put("Authorization", CryptoUtils.authPrefix + callback.screen.prefs.getString("Authorization",""));
        params.put("deviceID", AppHelper.readAndroidId(callback.screen));
        return params;
    }

    /**
     * Returns the caller's map itself, not a copy.
     */
    @Override
    protected Map<String, String> y() {
        return callback.params;
    }
}
