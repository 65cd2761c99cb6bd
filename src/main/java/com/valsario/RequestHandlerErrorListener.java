/*
 * Handles a failed RequestHandler call on its activity. A 401 reopens the splash screen and
 * finishes the activity. Otherwise the dialog is hidden if it was shown, and a missing response
 * gets the no-internet toast. A server reply has its "data" field decrypted, and its Message or
 * Error text is shown. networkResponse is null-checked before it is used, so a lost connection is
 * handled without an exception.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class RequestHandlerErrorListener implements Response.ErrorListener {
    RequestHandler handler;

    public RequestHandlerErrorListener(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Unauthorized: restart from the splash screen
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(this.handler.activity.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.handler.activity.startActivity(intent);
                this.handler.activity.finish();
                return;
            }
            if (this.handler.showDialog) {
                this.handler.activity.hideProgress();
            }
            // No response at all (timeout or lost connection): show the no-internet message.
            if (error.networkResponse == null) {
                Toast.makeText(this.handler.activity.getApplicationContext(), this.handler.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
                return;
            }
            String body = new String(error.networkResponse.data, "utf-8");
            String decryptData = CryptoUtils.decrypt(new JSONObject(body).getString("data"));
            JSONObject errorObject = new JSONObject(decryptData);
            // If neither key exists, getString throws and the catch discards the exception, so no
            // toast appears.
            String message = errorObject.has("Message") ? errorObject.getString("Message") : errorObject.getString("Error");
            Toast.makeText(this.handler.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            // Runs whether or not showDialog is set.
            this.handler.activity.hideProgress();
        } catch (Exception ignored) {
        }
    }
}
