/*
 * A Volley string request that adds this app's fixed headers and takes its form body from a
 * RequestHandler. getHeaders assembles the headers from the token given at construction, the
 * handler's unique id, the activity's stored Authorization value and the device id. getParams
 * hands back the handler's postParams map.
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

class ApiRequest extends StringRequest {
    RequestHandler handler;
    String token;

    ApiRequest(RequestHandler handler, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on each call, so the next request picks up a changed Authorization
        // preference; a missing preference leaves the prefix alone.
        HashMap headers = new HashMap();
        headers.put("Application", AppConstants.applicationHeader);
        headers.put("Token", this.token);
        headers.put("Language", AppConstants.language);
        headers.put(CryptoUtils.uniqueIdHeader, this.handler.uniqueId);
        headers.put("Authorization", CryptoUtils.authorizationPrefix + this.handler.activity.prefs.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(this.handler.activity));
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // For a POST, Volley form-encodes this map as the body; here it holds the single "data"
        // entry of encrypted JSON.
        return this.handler.postParams;
    }
}
