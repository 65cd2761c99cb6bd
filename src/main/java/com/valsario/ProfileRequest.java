package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class ProfileRequest extends i_2
{
    final ProfileTokenListener owner;
    final String token;

    /**
     * owner supplies the body parameters and the preferences read for the Authorization header.
     */
    ProfileRequest( ProfileTokenListener Owner,int method, String Url, n_2.b<String> listener, n_2.a errorListener,String Token)
    {
        super(method, Url, listener, errorListener);
        owner=Owner;
        token=Token;
    }


    @Override
    protected Map<String, String> y()
    {
        // This returns the same map ProfileTokenListener holds, not a copy.
        return owner.params;
    }

    @Override
    public Map<String, String> w() throws a {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Application",AppConstants.applicationInfo);
        headers.put("Language",AppConstants.language);
        // Token carries the freshly generated token, while Authorization below uses the stored
        // driver token.
        headers.put("Token",token);
        // The stored token is read each time the headers are built, not when the request is
        // created.
        headers.put("Authorization", CryptoUtils.authorizationPrefix+owner.profile.prefs.getString("authTokenDriver",""));
        return headers;
    }
}
