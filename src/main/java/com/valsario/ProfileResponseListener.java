/*
 * Passes a successful Volley reply to the profile activity with the request's method code, hiding
 * the dialog first if one was shown.
 */
package com.valsario;

import com.android.volley.Response;

class ProfileResponseListener implements Response.Listener<String>
{
    final ProfileTokenListener owner;
    ProfileResponseListener(ProfileTokenListener Owner){owner=Owner;}

    @Override
    public void onResponse(String response)
    {
        // Hand the response to the activity's listener
        if (owner.showProgress){
            owner.profile.hideProgressDialog();
        }
        owner.profile.profileListener.onResponse(response,owner.method);
    }
}
