package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class PaymentRequest extends i_2 {

    final String accessToken;

    PaymentRequest(TokenRequestCallback tokenRequestCallback, int method, String url, n_2.b listener, n_2.a errorListener, String accessToken) {
        super(method, url, listener, errorListener);
        this.callback = tokenRequestCallback;
        this.accessToken = accessToken;
    }

    final TokenRequestCallback callback;

    @Override
    public Map<String, String> w() throws a {
        HashMap hashMap = new HashMap();
        hashMap.put("Application", AppConstants.applicationInfo);
        hashMap.put("Token", this.accessToken);
        hashMap.put("Language", AppConstants.LANGUAGE);

        hashMap.put(CryptoUtils.TOKEN_HEADER, this.callback.token);
        hashMap.put("Authorization", CryptoUtils.AUTH_PREFIX + this.callback.payment.sharedPrefs.getString("Authorization", ""));
        hashMap.put("deviceID", AppHelper.readAndroidId(this.callback.payment));
        return hashMap;
    }

    @Override
    protected Map<String, String> y() {
        return this.callback.params;

    }
}
