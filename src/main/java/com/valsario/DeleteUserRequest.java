/*
 * Volley string request for the delete-user call. Its headers combine static AppConstants values,
 * the token handed in by TokenFetchCallback, and the driver auth token from the settings screen's
 * static preferences. Its form body is the callback's params map.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class DeleteUserRequest extends StringRequest {
    final TokenFetchCallback callback;
    String token = "";
    DeleteUserRequest(final TokenFetchCallback callback, final int method, final String url, final Response.Listener listener,
                     final Response.ErrorListener errorListener, final String token) {
        super(method, url, listener, errorListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        // Reads the static sharedPrefs that Driver_Setting_Activity.onCreate sets; with no stored
        // token, the header holds only the prefix.
        params.put("Authorization", CryptoUtils.authorizationPrefix+ Driver_Setting_Activity.sharedPrefs.getString("authTokenDriver",""));
        return params;
    }
    @Override
    protected Map<String, String> getParams() {
        return callback.params;
    }


}
