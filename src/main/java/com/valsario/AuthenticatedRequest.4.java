package com.valsario;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

/**
 * Holds the per-request token plus the callback, from which the params and the fragment's stored
 * values are read.
 */
class AuthenticatedRequest extends i_2 {
    final String token;
    final TokenRequestCallback tokenCallback;

    AuthenticatedRequest(TokenRequestCallback tokenRequestCallback, int method, String url, n_2.b<String> listener, n_2.a errorListener, String token) {
        super(method, url, listener, errorListener);
        this.tokenCallback = tokenRequestCallback;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        // Values are read when this map is built. Authorization is BEARER_PREFIX plus the stored
        // value, or the prefix alone when nothing is saved.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Application", AppConstants.APPLICATION);
        // token is the one generated for this request; tokenCallback.authToken is a separate value
        // passed in from the fragment.
        headers.put("Token", token);
        headers.put("Language", AppConstants.LANGUAGE);
        headers.put(CryptoUtils.TOKEN_KEY, tokenCallback.authToken);
        headers.put("Authorization", CryptoUtils.BEARER_PREFIX + tokenCallback.fragment.preferences.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(tokenCallback.fragment.getActivity()));
        return headers;
    }

    @Override
    protected Map<String, String> y() {
        // Returns the same map the fragment built, including its encrypted "data" entry.
        return tokenCallback.params;
    }
}
