package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that adds the auth headers and posts the encrypted parameters held by its
 * PaymentCallback.
 */
class PaymentRequest extends i_2 {
    final PaymentCallback callback;
    final String token;

    PaymentRequest(PaymentCallback callback, int method, String url, n_2.b responseListener, n_2.a errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {
        Map headers = new HashMap();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Language", AppConstants.language);
        headers.put("Token", token);
        // The stored token is read again for each header build, so a token saved after the request
        // was created is still used.
        String tokenValue = callback.activity.prefs.getString("authTokenDriver", "");
        headers.put("Authorization", CryptoUtils.authorizationPrefix + tokenValue);
        return headers;
    }

    @Override
    protected Map<String, String> y() {
        // This map holds only the encrypted "data" entry built in fetchPaymentDetails.
        return callback.params;
    }
}
