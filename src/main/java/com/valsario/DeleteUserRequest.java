package com.valsario;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class DeleteUserRequest extends i_2 {
    final TokenFetchCallback callback;
    String token = "";
    DeleteUserRequest(final TokenFetchCallback callback, final int method, final String url, final n_2.b listener,
                     final n_2.a errorListener, final String token) {
        super(method, url, listener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        params.put("Authorization", CryptoUtils.AUTH_PREFIX+ Driver_Setting_Activity.sharedPrefs.getString("authTokenDriver",""));
        return params;
    }
    @Override
    protected Map<String, String> y() {
        return callback.params;
    }


}
