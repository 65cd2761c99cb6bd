/*
 * A Volley POST that carries the payment screen's encrypted form body together with the headers
 * the server expects. The headers mix the per-request access token with shared state read through
 * the callback: the activity's stored Authorization value and token field, plus the static
 * application header and language.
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

class PaymentRequest extends StringRequest {

    final String accessToken;

    PaymentRequest(TokenRequestCallback tokenRequestCallback, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String accessToken) {
        super(method, url, listener, errorListener);
        this.callback = tokenRequestCallback;
        this.accessToken = accessToken;
    }

    final TokenRequestCallback callback;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap hashMap = new HashMap();
        hashMap.put("Application", AppConstants.applicationHeader);
        hashMap.put("Token", this.accessToken);
        hashMap.put("Language", AppConstants.language);

        // The value under the unique-id header is the callback's token, which sendRequest filled
        // from the activity's token field.
        hashMap.put(CryptoUtils.uniqueIdHeader, this.callback.token);
        // Authorization is the configured prefix plus the stored value that sendRequest also used
        // to obtain this request's access token.
        hashMap.put("Authorization", CryptoUtils.authorizationPrefix + this.callback.payment.sharedPrefs.getString("Authorization", ""));
        hashMap.put("deviceID", AppHelper.readAndroidId(this.callback.payment));
        return hashMap;
    }

    /**
     * StringRequest form-encodes these into the POST body; the map holds only the encrypted "data"
     * entry.
     */
    @Override
    protected Map<String, String> getParams() {
        return this.callback.params;

    }
}
