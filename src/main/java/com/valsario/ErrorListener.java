package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;

import h.b.a.n_2;
import h.b.a.s;

import org.json.JSONObject;

/**
 * The progress is hidden at the end of every error, except in the 401 branch. That branch returns
 * early after opening the login screen and finishing the activity.
 */
class ErrorListener implements n_2.a {

    final BookingTokenRequest tokenRequest;

    ErrorListener(BookingTokenRequest tokenRequest) {
        this.tokenRequest=tokenRequest;
    }

    @Override
    public void a(s error) {
        try {
            // Any exception here or below, including a body that is not encrypted JSON, is only
            // printed, and the progress is still hidden.
            String body = new String(error.c.b, "utf-8");
            String status = "";
            if (error.c.a == 401) {
                Intent i = new Intent(tokenRequest.activity.getApplicationContext(), LoginMobileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tokenRequest.activity.startActivity(i);
                tokenRequest.activity.finish();
                return;
            } else {
                String decryptedData = CryptoUtils.decrypt(new JSONObject(body).getString("data"));
                JSONObject errorMessage = new JSONObject(decryptedData);
                // Keys are checked in the order Error, Message, Errors. If none is present, an
                // empty toast is shown.
                if (errorMessage.has("Error")) {
                    status = errorMessage.getString("Error");
                } else if (errorMessage.has("Message")) {
                    status = errorMessage.getString("Message");
                } else if (errorMessage.has("Errors")) {
                    status = errorMessage.getString("Errors");
                }
                Toast.makeText(tokenRequest.activity.getApplicationContext(), status, Toast.LENGTH_LONG).show();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        // hiding progress
        if (tokenRequest.showProgress) {
            tokenRequest.activity.hideProgress();
        }
    }
}
