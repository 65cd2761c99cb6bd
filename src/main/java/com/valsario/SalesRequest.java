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
 * Headers are built when the request is sent. The body is the params map from sendRequest.
 */
class SalesRequest extends i_2 {

    final String token;
    final TokenRequester tokenRequester;

    SalesRequest(TokenRequester tokenRequester,
                 int method,
                 String url,
                 n_2.b<String> responseListener,
                 n_2.a errorListener,
                 String token) {

        super(method, url, responseListener, errorListener);

        this.tokenRequester = tokenRequester;
        this.token = token;
    }

    @Override
    public Map<String, String> w() throws a {

        Map<String, String> headers = new HashMap<String, String>();

        // APP_INFO must already be set, which the fragment does in onCreate.
        headers.put("Application", AppConstants.APP_INFO);

        tokenRequester.fragment.prefs.getString("authTokenDriver","");
        headers.put("Token", token);
        headers.put("Language", AppConstants.LANGUAGE);
        headers.put(CryptoUtils.DEVICE_ID_KEY,tokenRequester.fragment.deviceId);

        // Authorization joins AUTH_PREFIX to the stored driver token. The Token header carries the
        // freshly generated one instead.
        headers.put("Authorization", CryptoUtils.AUTH_PREFIX +tokenRequester.fragment.prefs.getString("authTokenDriver",""));
        headers.put("deviceID", AppHelper.readAndroidId(tokenRequester.fragment.getActivity()));
        return headers;
    }

    @Override
    protected Map<String, String> y() {

        // The same map given to sendRequest: a single "data" entry holding the encrypted JSON.
        return tokenRequester.params;
    }
}
