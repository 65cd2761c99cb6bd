package com.valsario;

import h.b.a.n_2;

class ResponseHandler implements n_2.b<String> {

    ResponseHandler(TokenRequestCallback tokenRequestCallback) {
        this.callback = tokenRequestCallback;
    }

    final TokenRequestCallback callback;

    @Override
    public void a(String str) {
        if (this.callback.showProgress && this.callback.requestCode != 1002) {
            this.callback.payment.dismissProgress();
        }
        TokenRequestCallback tokenRequestCallback = this.callback;
        tokenRequestCallback.payment.responseListener.onServerResponse(str, tokenRequestCallback.requestCode);
    }
}
