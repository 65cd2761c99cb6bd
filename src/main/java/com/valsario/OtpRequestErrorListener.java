/*
 * Handles a failed OTP request for an OtpRequestCallback, whose owner activity receives any
 * redirect or toast. A 401 sends the user to the splash screen and finishes the owner. Any other
 * server reply has its JSON "data" field decrypted and its Error, Message or Errors text shown.
 * With no network response the body read throws, and the catch shows the no-internet string.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class OtpRequestErrorListener implements Response.ErrorListener {
    final OtpRequestCallback callback;

    OtpRequestErrorListener(OtpRequestCallback tokenCallback) {
        this.callback = tokenCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Read before the 401 check, so a null networkResponse throws here and control moves
            // to the catch.
            String responseData = new String(error.networkResponse.data, "utf-8");
            String errorMessage = "";
            // Unauthorized: restart from the splash screen
            if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(this.callback.owner.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.callback.owner.startActivity(intent);
                this.callback.owner.finish();
                // Returning here skips the progress hide at the end of the method.
                return;
            }
            JSONObject errorObj = new JSONObject(responseData);
            String jsonValue = errorObj.getString("data");
            JSONObject loginObj = new JSONObject(CryptoUtils.decrypt(jsonValue));

            // Keys are checked in this order, so a body with both Error and Message shows Error.
            // If none is present the toast reads just "Error ".
            if (loginObj.has("Error")) {
                errorMessage = loginObj.getString("Error");
            } else if (loginObj.has("Message")) {
                errorMessage = loginObj.getString("Message");
            } else if (loginObj.has("Errors")) {
                errorMessage = loginObj.getString("Errors");
            }
            Toast.makeText(this.callback.owner.getApplicationContext(), "Error "+errorMessage, Toast.LENGTH_LONG).show();

        } catch (Exception err) {
            // A failure while reading the body is logged. The dialog is still hidden below.
            err.printStackTrace();
            if (error.networkResponse == null) {
                Toast.makeText(this.callback.owner.getApplicationContext(), this.callback.owner.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            }
        }
        // Runs on every path except 401, including after the catch.
        if (this.callback.showDialog) {
            this.callback.owner.hideProgress();
        }
    }
}
