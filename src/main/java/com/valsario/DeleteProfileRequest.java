/*
 * Builds the deletion POST. It takes its headers from the handler's activity and from shared
 * constants, and its form body from the handler.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class DeleteProfileRequest extends StringRequest {
    private final String token;
    private final DeleteTokenHandler handler;
    DeleteProfileRequest(DeleteTokenHandler handler,int method, String url, Response.Listener listener, Response.ErrorListener errorListener,String token){
        super(method,url,listener,errorListener);
        this.handler = handler;
        this.token = token;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<>();
        header.put("Application", AppConstants.applicationHeader);
        header.put("Token", this.token);
        header.put("Language", AppConstants.language);
        header.put(CryptoUtils.uniqueIdHeader, handler.uniqueId);
        // The stored Authorization value, empty if it was never saved, is appended to a fixed
        // prefix. The per-call token travels separately in the Token header.
        header.put("Authorization", CryptoUtils.authorizationPrefix + this.handler.activity.prefs.getString("Authorization", ""));
        header.put("deviceID", AppHelper.readAndroidId(handler.activity));
        return header;
    }
    @Override
    protected Map<String,String> getParams(){
        // Volley form-encodes this map as the POST body. When it comes from deleteProfile, it
        // holds a single "data" entry containing the encrypted JSON.
        return handler.params;
    }
}
