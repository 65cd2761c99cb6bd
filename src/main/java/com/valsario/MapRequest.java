/*
 * POST StringRequest for DriverMapActivity. It attaches headers built from app constants, the
 * token, and values read from the screen and its preferences. It sends the callback's params as
 * the form body.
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

class MapRequest extends StringRequest {

    final MapTokenCallback callback;
    final String token;

    MapRequest(MapTokenCallback callback, int method, String url,
               Response.Listener<String> responseListener, Response.ErrorListener errorListener, String token) {
        super(method, url, responseListener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Token", token);
        params.put("Language", AppConstants.language);
        // The unique-id header carries the screen's placeholderText. Authorization joins
        // authorizationPrefix with the stored "Authorization" preference, or is just the prefix
        // when that preference is unset.
        params.put(CryptoUtils.uniqueIdHeader, callback.screen.placeholderText);
        params.put("Authorization", CryptoUtils.authorizationPrefix + callback.screen.prefs.getString("Authorization",""));
        params.put("deviceID", AppHelper.readAndroidId(callback.screen));
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes the returned map as the POST body; here it is the same map that was
        // handed to MapTokenCallback.
        return callback.params;
    }
}
