/*
 * Volley string request that POSTs the form parameters held by its EmailVerifyRequest and adds the
 * headers the server expects: application, token, language and an Authorization value. Volley
 * calls getHeaders and getParams when it sends the request.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class EmailVerifyJsonRequest extends StringRequest{

    final String token;
    final EmailVerifyRequest owner;

    EmailVerifyJsonRequest(EmailVerifyRequest owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String token){
        super(method,url,listener,errorListener);
        this.owner=owner;
        this.token=token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Application",AppConstants.applicationHeader);
        params.put("Token",token);
        params.put("Language",AppConstants.language);
        RiderVerifyEmail.sharedPrefs.getString("authTokenDriver","");

        // The value is CryptoUtils.authorizationPrefix followed by the saved "Authorization"
        // preference, read through the activity's static prefs, which init must have assigned.
        params.put("Authorization",CryptoUtils.authorizationPrefix+RiderVerifyEmail.sharedPrefs.getString("Authorization",""));
        return params;
    }

    @Override
    protected Map<String,String> getParams(){
        // For this screen the owner's map holds one "data" entry with the encrypted payload, and
        // Volley form-encodes it as the POST body.
        return owner.params;
    }
}
