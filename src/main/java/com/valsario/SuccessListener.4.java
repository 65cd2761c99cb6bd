package com.valsario;

import h.b.a.n_2;

/**
 * Hands the raw response to onResult together with the stored request code.
 */
class SuccessListener implements n_2.b<String> {
    final TokenHandler tokenHandler;

    SuccessListener(TokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    @Override
    public void a(String response) {
        tokenHandler.loginActivity.responseHandler.onResult(response, tokenHandler.requestCode);
    }
}
