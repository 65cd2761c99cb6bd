/*
 * Passes a successful deduction response back to Deduction_Fragment. It hides the progress dialog
 * if one was shown, then hands the body and request code to fragment.listener.
 */
package com.valsario;

import com.valsario.Common.CryptoUtils;

import com.android.volley.Response;

import org.json.JSONObject;

class DeductionResponseListener implements Response.Listener<String> {
    final DeductionRequestHandler handler;

    DeductionResponseListener(DeductionRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        try {
            String decryptedResponse = CryptoUtils.decrypt(response);
            JSONObject json = new JSONObject(decryptedResponse);
        } catch (Exception e) {
        }
        if (handler.showProgress) {
            handler.fragment.hideProgress();
        }
        // The raw body is passed on, and Deduction_Fragment.onResponse extracts and decrypts its
        // "data" field itself.
        handler.fragment.listener.onResponse(response, handler.requestCode);
    }
}
