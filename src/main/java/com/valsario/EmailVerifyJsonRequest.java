package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class EmailVerifyJsonRequest extends i_2{

    final String token;
    final EmailVerifyRequest owner;

    EmailVerifyJsonRequest(EmailVerifyRequest owner, int method, String url, n_2.b<String> listener, n_2.a errorListener, String token){
        super(method,url,listener,errorListener);
        this.owner=owner;
        this.token=token;
    }

    @Override
    public Map<String, String> w() throws a {
        Map<String, String> params = new HashMap<>();
        // Values are rebuilt on every call, so each one reads the current language and stored
        // Authorization.
        params.put("Application",AppConstants.applicationId);
        params.put("Token",token);
        params.put("Language",AppConstants.language);
        RiderVerifyEmail.sharedPrefs.getString("authTokenDriver","");

        // The stored Authorization value, prefixed with CryptoUtils.authorizationPrefix.
        params.put("Authorization",CryptoUtils.authorizationPrefix+RiderVerifyEmail.sharedPrefs.getString("Authorization",""));
        return params;
    }

    @Override
    protected Map<String,String> y(){
        // The map built by the activity, which holds only the encrypted "data" entry.
        return owner.params;
    }
}
