package com.valsario;

import com.valsario.Common.CryptoUtils;

import h.b.a.n_2;

import org.json.JSONObject;

class DeductionResponseListener implements n_2.b<String> {
    final DeductionRequestHandler handler;

    DeductionResponseListener(DeductionRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a(String response) {
        try {
            String decryptedResponse = CryptoUtils.decrypt(response);
            JSONObject json = new JSONObject(decryptedResponse);
        } catch (Exception e) {
        }
        if (handler.showProgress) {
            handler.fragment.hideProgress();
        }
        handler.fragment.listener.onResponse(response, handler.requestCode);
    }
}
