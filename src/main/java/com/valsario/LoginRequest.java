/*
 * Volley string request for the booking screen. Its headers carry the application header, the
 * language, the per-call token and the device ID. The Authorization header is added only when the
 * screen has a non-empty riderId, and the body is the handler's params map.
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

class LoginRequest extends StringRequest {
    final BookingLoginHandler handler;
    final String token;

    LoginRequest(BookingLoginHandler handler, int method, String url,
                 Response.Listener listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map headers = new HashMap();
        Map<String, String> headers1 = headers;
        headers1.put("Application", AppConstants.applicationHeader);
        headers1.put("Language", AppConstants.language);
        headers1.put("Token", this.token);
        // Without a rider ID, no Authorization header is sent. With one, the saved "Authorization"
        // preference follows the shared prefix.
        if (handler.screen.riderId != null && handler.screen.riderId.length() != 0) {
            headers1.put("Authorization", CryptoUtils.authorizationPrefix + handler.screen.preferences.getString("Authorization", ""));
        }
        // The screen itself is the context for the device ID lookup.
        headers1.put("deviceID", AppHelper.readAndroidId(handler.screen));
        return headers1;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map, and a null or empty map sends no body.
        return handler.params;
    }
}
