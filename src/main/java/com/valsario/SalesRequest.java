/*
 * Builds the Volley POST that carries the sales query. Its body is the already-encrypted form map
 * held in TokenRequester.params, and its headers are drawn from the fragment that issued the
 * request. The fragment's prefs, deviceId and activity must be set before Volley calls getHeaders.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class SalesRequest extends StringRequest {

    final String token;
    final TokenRequester tokenRequester;

    SalesRequest(TokenRequester tokenRequester,
                 int method,
                 String url,
                 Response.Listener<String> responseListener,
                 Response.ErrorListener errorListener,
                 String token) {

        super(method, url, responseListener, errorListener);

        this.tokenRequester = tokenRequester;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Application", AppConstants.applicationHeader);

        tokenRequester.fragment.prefs.getString("authTokenDriver","");
        // Token carries the value handed to TokenRequester.onToken, while Authorization below uses
        // the token stored in preferences, so both are sent.
        headers.put("Token", token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader,tokenRequester.fragment.deviceId);

        headers.put("Authorization", CryptoUtils.authorizationPrefix +tokenRequester.fragment.prefs.getString("authTokenDriver",""));
        headers.put("deviceID", AppHelper.readAndroidId(tokenRequester.fragment.getActivity()));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {

        // The form body is the map holding the single encrypted data field built by fetchSales.
        return tokenRequester.params;
    }
}
