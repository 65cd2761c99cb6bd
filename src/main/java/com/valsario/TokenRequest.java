package com.valsario;

import com.valsario.Common.CryptoUtils;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;

import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * For request 1004 the headers carry the generated token as "Token" and the login token as
 * "Authorization", along with Application and Language. Every other code gets only deviceID. The
 * form body is TokenHandler's params.
 */
class TokenRequest extends i_2 {
    final TokenHandler tokenHandler;
    final String token;

    TokenRequest(TokenHandler tokenHandler, int method, String url, n_2.b listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.tokenHandler = tokenHandler;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws h.b.a.a {
        Map<String, String> headers = new HashMap<>();
        if (tokenHandler.requestCode == 1004) {
            headers.put("Application", AppConstants.application);
            headers.put("Language", AppConstants.language);
            headers.put("Token", token);
            headers.put("Authorization", CryptoUtils.AUTH_PREFIX + this.tokenHandler.loginActivity.authToken);
        }

        headers.put("deviceID", AppHelper.readAndroidId(this.tokenHandler.loginActivity));
        return headers;
    }

    @Override
    protected Map<String, String> y() {
        return this.tokenHandler.params;
    }
}
