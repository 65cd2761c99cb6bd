/*
 * Handles a failed request for the settings activity held in a TokenFetchCallback. With no network
 * response it shows the generic connection message, and a 401 opens LoginRegisterActivity. Any
 * other status has its encrypted "data" field decrypted and an error text chosen from Error,
 * Message or Errors. How that text reaches the user depends on the request code.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class TokenFetchErrorListener implements Response.ErrorListener {

    final TokenFetchCallback callback;
    TokenFetchErrorListener(final TokenFetchCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(final VolleyError error) {
        try {
            // If the error carries no response, a generic message is shown and the loader is
            // closed.
            if (error.networkResponse == null) {
                // Request code 1004 gets no toast here, though the loader still closes when
                // showProgress is set.
                if (callback.requestCode != 1004) {
                    Toast.makeText(callback.settingActivity.getApplicationContext(), callback.settingActivity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
                }
                if (callback.showProgress) {
                    callback.settingActivity.dismissProgress();
                }
                return;
            }
            final String error1 = new String(error.networkResponse.data, "utf-8");
            String errorMessage = "";
            if (error.networkResponse.statusCode == 401) {
                // On 401, Driver_Setting_Activity.clearPreferences runs, then
                // LoginRegisterActivity replaces this screen and the method returns without the
                // final loader check.
                Driver_Setting_Activity.clearPreferences();
                final Intent i = new Intent(callback.settingActivity.getApplicationContext(), LoginRegisterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.settingActivity.startActivity(i);
                callback.settingActivity.finish();
                return;
            } else {
                callback.settingActivity.dismissProgress();
                final String decryptedData = CryptoUtils.decrypt(new JSONObject(error1).getString("data"));
                final JSONObject errorObj = new JSONObject(decryptedData);
                if (errorObj.has("Error")) {
                      errorMessage = errorObj.getString("Error");
                } else if (errorObj.has("Message")) {
                    errorMessage = errorObj.getString("Message");
                } else if (errorObj.has("Errors")) {
                    errorMessage = errorObj.getString("Errors");
                }
                // Code 1002 shows the text in an HTML dialog and 1004 stays silent, both returning
                // early; other codes get a toast and fall through to the loader check at the end.
                if (callback.requestCode == 1002) {
                    AppHelper.showHtmlMessageDialog(callback.settingActivity, errorMessage.toString());
                    callback.settingActivity.dismissProgress();
                    return;
                } else if (callback.requestCode == 1004) {
                    return;
                } else {
                    Toast.makeText(callback.settingActivity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the toast path and after any caught exception, such as a JSON or
        // decryption failure.
        if (callback.showProgress) {
            callback.settingActivity.dismissProgress();
        }
    }
}
