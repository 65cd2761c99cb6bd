/*
 * Handles a failed MapRequest for DriverMapActivity. With no network response, it toasts the
 * no-internet string. A 401 sends the user to SplashScreenActivity and finishes the screen. For
 * any other status, the body is parsed as JSON and its "data" field is decrypted into a second
 * JSON object, from which an error text is picked and toasted. Parsing failures are swallowed. The
 * progress dialog is dismissed afterwards except for request type 1004, for which MapTokenCallback
 * never creates one.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class MapErrorListener implements Response.ErrorListener {
    final MapTokenCallback callback;

    MapErrorListener(MapTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            String responseBody = null;
            // Without a network response (timeout or no connection) the no-internet message is
            // shown. On 401, go back to the splash screen. The return skips the progress dismissal
            // at the end.
            if (error.networkResponse == null) {
                Toast.makeText(callback.screen.getApplicationContext(), callback.screen.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            } else if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(callback.screen.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.screen.startActivity(intent);
                callback.screen.finish();
                return;
            } else {
                responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject errorContact = new JSONObject(responseBody);
                final String clearMessage = CryptoUtils.decrypt(errorContact.getString("data"));
                JSONObject errorData1 = new JSONObject(clearMessage);
                String errorMessage = "";
                // "Error" wins over "Message", which wins over "Errors"; with none of them, the
                // message stays empty.
                if (errorData1.has("Error")) {
                    errorMessage = errorData1.getString("Error");
                } else if (errorData1.has("Message")) {
                    errorMessage = errorData1.getString("Message");
                } else if (errorData1.has("Errors")) {
                    errorMessage = errorData1.getString("Errors");
                }
                // For type 1002, "Errors" is itself parsed as JSON and its "Tip" replaces the text
                // picked above; if either is missing, the exception is caught and no toast
                // appears.
                if(callback.requestType == 1002){
                    JSONObject errorData = new JSONObject(errorData1.getString("Errors"));
                    errorMessage = errorData.getString("Tip");
                    // Strips | ? * < " : > + [ ] / and ', so ["Bad: input"] becomes Bad input.
                    errorMessage = errorMessage.replaceAll("[|?*<\":>+\\[\\]/']", "");
                    Toast.makeText(callback.screen.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }else {
                    errorMessage = errorMessage.replaceAll("[|?*<\":>+\\[\\]/']", "");
                    Toast.makeText(callback.screen.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a toast or a caught exception, but not after the 401 branch returns.
        if(callback.requestType!=1004)
            callback.screen.dismissProgress();
    }
}
