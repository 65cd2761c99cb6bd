/*
 * Closes the progress dialog if one was shown, then forwards the raw reply and its request code to
 * the activity's callback.
 */
package com.valsario;

import com.android.volley.Response;

class EmailVerifySuccessListener implements Response.Listener<String>{

    final EmailVerifyRequest owner;

    EmailVerifySuccessListener(EmailVerifyRequest owner){
        this.owner=owner;
    }
    @Override
    public  void  onResponse(String response) {
        if (owner.showDialog) {
            owner.verifyEmail.dismissProgress();
        }
        owner.verifyEmail.callback.onResponse(response, owner.requestCode);
    }
}
