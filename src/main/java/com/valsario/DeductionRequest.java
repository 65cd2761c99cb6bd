/*
 * Volley string request for Deduction_Fragment. Its headers carry the shared application header,
 * the token fetched for this call, the language, the fragment's userId, the driver auth token from
 * preferences and the device ID. The form parameters come straight from the handler, and
 * getHeaders builds the headers anew on each call.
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

class DeductionRequest extends StringRequest {
    final DeductionRequestHandler handler;
    final String token;

    DeductionRequest(DeductionRequestHandler handler, int method, String url,
                     Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String authToken = handler.fragment.prefs.getString("authTokenDriver", "");
        Map headers = new HashMap();
        Map<String, String> headers1 = headers;
        headers1.put("Application", AppConstants.applicationHeader);
        headers1.put("Token", this.token);
        headers1.put("Language", AppConstants.language);
        headers1.put(CryptoUtils.uniqueIdHeader, handler.fragment.userId);
        headers1.put("Authorization", CryptoUtils.authorizationPrefix + handler.fragment.prefs.getString("authTokenDriver", ""));
        // The fragment must still be attached, because getActivity() supplies the context for the
        // device ID.
        headers1.put("deviceID", AppHelper.readAndroidId(handler.fragment.getActivity()));
        return headers1;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body. Here it holds only the encrypted "data"
        // entry built by loadDeductions.
        return handler.params;
    }
}
