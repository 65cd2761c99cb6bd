package com.valsario;

import h.b.a.n_2;

class RequestSuccessListener implements n_2.b<String> {
    final TokenRequestCallback tokenCallback;

    RequestSuccessListener(TokenRequestCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void a(String s) {
        // The loader is hidden before the reply is handed on, so onMessage can open its own
        // dialogs.
        tokenCallback.fragment.hideProgress();
        tokenCallback.fragment.responseHandler.onMessage(s, tokenCallback.requestCode);
    }
}
