/*
 * Carries a profile request's URL, method code, params and dialog flag through token generation.
 * On a token it builds and queues a ProfileRequest, and on failure it hides any dialog and shows
 * the message as a toast.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

/**
 * Sends the profile request once an auth token has been obtained.
 */
class ProfileTokenListener implements TokenCallback
{
    final DriverProfile profile;
    final String url;
    final boolean showProgress;
    final int method;
    final HashMap params;

    ProfileTokenListener(DriverProfile Profile,String Url,boolean isReq,int Method,HashMap Params)
    {
        profile=Profile;
        url=Url;
        showProgress=isReq;
        method = Method;
        params=Params;
    }


    @Override
    public void onToken(String token)
    {
        profile.profileListener=profile;
        ProfileRequest profileRequest=new ProfileRequest(this,Request.Method.POST,url,new ProfileResponseListener(this),new ProfileErrorListener(this),token);
        profileRequest.setShouldCache(false);
        // 50000 ms timeout and one retry; Volley adds timeout times the multiplier for the retry,
        // so with 1.0 the retry waits 100000 ms.
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(profileRequest, "req_login");

    }

    @Override
    public void onError(String message)
    {
        if (showProgress) {
            profile.hideProgressDialog();
        }
        Toast.makeText(profile,message,Toast.LENGTH_LONG).show();
    }
}
