/*
 * A Volley string request used for every active-car call. It builds its headers from AppConstants,
 * the token it was given and the activity's stored auth token, and it takes its body from the
 * callback's params map. That map holds the single encrypted "data" entry built by the activity.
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

class ActiveCarRequest extends StringRequest {
    final String token;
    final ActiveCarTokenCallback callback;

    ActiveCarRequest(ActiveCarTokenCallback callback, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    // request headers
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Language", AppConstants.language);
        // Token carries the value produced by the token task, while Authorization carries the
        // prefix plus the stored driver auth token.
        headers.put("Token", token);
        headers.put("Authorization", CryptoUtils.authorizationPrefix + callback.activity.prefs.getString("authTokenDriver", ""));
        headers.put("deviceID", AppHelper.readAndroidId(callback.activity));
        return headers;
    }

    // request body parameters
    @Override
    protected Map<String, String> getParams() {
        // Returns the callback's own map as it is, so the posted form has just the "data" field.
        return callback.params;
    }
}
