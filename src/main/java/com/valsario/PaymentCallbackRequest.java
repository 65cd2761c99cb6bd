/*
 * Volley string request used with a PaymentCallback. The callback's params form the body. The
 * headers carry the app constants, the given token and the driver auth token from the callback
 * activity's prefs. Raw Map and Listener types are used here, so the header map is unchecked.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PaymentCallbackRequest extends StringRequest {
    final PaymentCallback callback;
    final String token;

    PaymentCallbackRequest(PaymentCallback callback, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map headers = new HashMap();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Language", AppConstants.language);
        headers.put("Token", token);
        // Read on every getHeaders call. A missing key makes the Authorization header the prefix
        // alone.
        String tokenValue = callback.activity.prefs.getString("authTokenDriver", "");
        headers.put("Authorization", CryptoUtils.authorizationPrefix + tokenValue);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return callback.params;
    }
}
