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
 * Attaches the token and session headers and sends the owner's params as form fields.
 */
class AuthenticatedRequest extends i_2 {

    final String token;
    final TokenRequestCallback owner;

    AuthenticatedRequest(TokenRequestCallback callback, int method, String url, n_2.b<String> listener, n_2.a errorListener, String authorization) {
        super( method, url, listener, errorListener);
        owner = callback;
        token = authorization;
    }

    /**
     * Rebuilds the headers on every call, so the stored authorization is read at send time. The
     * unique-id header value is the one fixed when the callback was created.
     */
    @Override
    public Map<String, String> w() throws a
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Application", AppConstants.deviceInfo);
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader, owner.uniqueIdValue);
        headers.put("Authorization", CryptoUtils.authPrefix + owner.activity.prefs.getString("Authorization",""));
        headers.put("deviceID", AppHelper.readAndroidId(owner.activity));
        return headers;
    }

    /**
     * Returns the map given to TokenRequestCallback. Callers here put only the encrypted "data"
     * entry in it.
     */
    @Override
    protected Map<String, String> y() {
        return owner.params;
    }
}
