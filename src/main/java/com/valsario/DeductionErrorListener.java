package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.accountkit.internal.c;
import com.valsario.Common.CryptoUtils;

import h.b.a.n_2;
import h.b.a.s;

import org.json.JSONObject;

class DeductionErrorListener implements n_2.a {
    final DeductionRequestHandler handler;

    DeductionErrorListener(DeductionRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a(s error) {
        try {
            String responseString = new String(error.c.b, "utf-8");
            String decodedError = "";
            // Unauthorized: send the driver back to the login screen
            if (error.c.a == 401) {
                Intent loginIntent = new Intent(c.h(), LoginMobileActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                handler.fragment.startActivity(loginIntent);
                handler.fragment.getActivity().finish();
                return;
            } else {
                String encryptedData = new JSONObject(responseString).getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedData);
                JSONObject json = new JSONObject(decryptedResponse);
                if (json.has("Error")) {
                    decodedError = json.getString("Error");
                } else if (json.has("Message")) {
                    decodedError = json.getString("Message");
                } else if (json.has("Errors")) {
                    decodedError = json.getString("Errors");
                }
                handler.fragment.hideProgress();
                Toast.makeText(c.h(), "Error " + decodedError, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler.showProgress) {
            handler.fragment.hideProgress();
        }
    }
}
