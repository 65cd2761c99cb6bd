package com.valsario;

import h.b.a.n_2;

class ProfileResponseListener implements n_2.b<String>
{
    final ProfileTokenListener owner;
    ProfileResponseListener(ProfileTokenListener Owner){owner=Owner;}

    @Override
    public void a(String response)
    {
        // Hand the response to the activity's listener
        if (owner.showProgress){
            // The dialog is hidden before the response is handled, using the same isReq gate under
            // which it was shown.
            owner.profile.hideProgressDialog();
        }
        owner.profile.profileListener.onResponse(response,owner.method);
    }
}
