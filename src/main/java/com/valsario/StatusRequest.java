package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class StatusRequest extends StringRequest {
    final StatusRequester requester;
    final String token;

    StatusRequest(StatusRequester requester, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.requester = requester;
        this.token = token;
    }

    /**
     * Each request carries the application, the language, the token obtained for this request, and
     * the stored driver auth token. The auth token is empty when none is stored.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        params.put("Authorization", CryptoUtils.authorizationPrefix+DriverStayOnlineActivity.preferences.getString("authTokenDriver", ""));
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        return requester.params;
    }


}
