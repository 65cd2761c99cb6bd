/*
 * Turns a failed Volley call for the pre-booking screen into user feedback. A 401 opens the mobile
 * login screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the activity; other replies are decrypted
 * and their message is toasted. Progress is hidden afterwards, except on the 401 path, which
 * returns first.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class ErrorListener implements Response.ErrorListener {

    final BookingTokenRequest tokenRequest;

    ErrorListener(BookingTokenRequest tokenRequest) {
        this.tokenRequest=tokenRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Any exception here or below, including a body that is not encrypted JSON, is
            // printed, and the progress is still hidden.
            String body = new String(error.networkResponse.data, "utf-8");
            String status = "";
            if (error.networkResponse.statusCode == 401) {
                Intent i = new Intent(tokenRequest.activity.getApplicationContext(), LoginMobileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tokenRequest.activity.startActivity(i);
                tokenRequest.activity.finish();
                return;
            } else {
                // The error body is wrapped like a success reply: outer JSON whose encrypted data
                // string holds JSON.
                String decryptedData = CryptoUtils.decrypt(new JSONObject(body).getString("data"));
                JSONObject errorMessage = new JSONObject(decryptedData);
                // Keys are tried in this order; if none is present, the toast shows an empty
                // string.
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
            // A failure with no networkResponse, as Volley gives when no reply arrived, throws on
            // the body read and lands here; only then is the no-internet alert shown.
            if (error.networkResponse == null) {
                Toast.makeText(tokenRequest.activity.getApplicationContext(), tokenRequest.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            }
        }
        // hiding progress
        if (tokenRequest.showProgress) {
            tokenRequest.activity.hideProgress();
        }
    }
}
