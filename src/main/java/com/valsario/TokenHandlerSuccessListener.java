package com.valsario;

import com.android.volley.Response;

/**
 * Hands the raw response to onResponse together with the stored request code.
 */
class TokenHandlerSuccessListener implements Response.Listener<String> {
    final TokenHandler tokenHandler;

    TokenHandlerSuccessListener(TokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    @Override
    public void onResponse(String response) {
        tokenHandler.loginActivity.responseHandler.onResponse(response, tokenHandler.requestCode);
    }
}
