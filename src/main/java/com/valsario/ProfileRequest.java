/*
 * A Volley string POST for the profile screen. Its form parameters and its Authorization value
 * come from the owning ProfileTokenListener and its DriverProfile, and its Token header is the
 * token obtained before sending.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class ProfileRequest extends StringRequest
{
    final ProfileTokenListener owner;
    final String token;

    ProfileRequest( ProfileTokenListener Owner,int method, String Url, Response.Listener<String> listener, Response.ErrorListener errorListener,String Token)
    {
        super(method, Url, listener, errorListener);
        owner=Owner;
        token=Token;
    }


    @Override
    protected Map<String, String> getParams()
    {
        // Volley form-encodes this map as the body; for both profile calls it holds one data entry
        // with the encrypted JSON.
        return owner.params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Application",AppConstants.applicationHeader);
        headers.put("Language",AppConstants.language);
        headers.put("Token",token);
        // The stored auth token is read when the headers are built and prefixed with the shared
        // authorization prefix.
        headers.put("Authorization", CryptoUtils.authorizationPrefix+owner.profile.prefs.getString("authTokenDriver",""));
        return headers;
    }
}
