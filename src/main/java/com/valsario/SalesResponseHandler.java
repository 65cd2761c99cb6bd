/*
 * Handles a successful sales reply by closing the progress dialog if one was opened. It then
 * passes the raw body, still encrypted inside its data field, with the request code to the
 * fragment's responseListener.
 */
package com.valsario;

import com.valsario.Common.CryptoUtils;

import com.android.volley.Response;

import org.json.JSONObject;

class SalesResponseHandler implements Response.Listener<String> {

    final TokenRequester tokenRequester;

    SalesResponseHandler(TokenRequester tokenRequester) {
        this.tokenRequester = tokenRequester;
    }

    @Override
    public void onResponse(String s) {

        try {
            String decryptedData = CryptoUtils.decrypt(s);
            new JSONObject(decryptedData);

        } catch (Exception ignored) {
        }

        if(tokenRequester.showProgress) {
            tokenRequester.fragment.dismissProgress();
        }

        tokenRequester.fragment.responseListener.onResponse(s, tokenRequester.requestCode);

    }
}
