package com.valsario;

import h.b.a.n_2;

class LoginResponseListener implements n_2.b<String> {

    final LoginRequester requester;

    LoginResponseListener(LoginRequester requester) {
        this.requester = requester;
    }

    /**
     * Dismisses the progress dialog only if this request showed one, then passes the reply and
     * request code to the activity's listener.
     */
    @Override
    public void a(String response) {
        if(requester.showLoading) {
            requester.activity.dismissProgress();
        }
        requester.activity.mapOwnerListener.onApiResult(response,requester.requestCode);
    }
}
