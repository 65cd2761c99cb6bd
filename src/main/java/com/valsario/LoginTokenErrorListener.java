/*
 * Handles failed requests for a LoginTokenCallback on the DriverLoggedin screen. A 401 clears the
 * prefs, stops LocationUpdatesService and opens LoginRegisterActivity. Any other failure has its
 * body decrypted from the "data" field to find an error text, falling back to the no-internet text
 * when there was no response. The callback's requestType then chooses the reaction: a toast and an
 * online switch reset for 1004, a dialog for 1002, closing the active dialog for 1012, and a toast
 * for any other type. Exceptions are printed and end handling.
 */
package com.valsario;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationUpdatesService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class LoginTokenErrorListener implements Response.ErrorListener {
    final LoginTokenCallback callback;

    LoginTokenErrorListener(LoginTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("error_driverLoggedin", error.toString());
        // Dismissed first when asked; the non-401 branch below dismisses again anyway.
        if (callback.dismissOnFinish)
            callback.driver.dismissProgress();
        try {
            String responseBody;
            // Without a network response (timeout or no connection) there is no body, and the
            // no-internet message goes through the request-type handling below.
            responseBody = error.networkResponse != null ? new String(error.networkResponse.data, "utf-8") : null;
            // The 401 check needs a response; a missing one goes to the else branch.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                // Prefs are cleared before the service stops and the login screen replaces this
                // one.
                DriverLoggedin.clearPrefsAndRestart();
                try {
                    callback.driver.stopService(new Intent(callback.driver, LocationUpdatesService.class));
                } catch (Exception e) {
                    // service may not be running
                }
                Intent intent = new Intent(callback.driver.getApplicationContext(), LoginRegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.driver.startActivity(intent);
                callback.driver.finish();

            } else {
                callback.driver.dismissProgress();
                // With no body, "{}" is parsed twice, so errorData has no keys and error1 stays
                // the no-internet text; with a body, a missing "data" key throws to the catch.
                JSONObject errorContact = new JSONObject(responseBody != null ? responseBody : "{}");
                final String clearMessage = responseBody != null ? CryptoUtils.decrypt(errorContact.getString("data")) : "{}";
                JSONObject errorData = new JSONObject(clearMessage);
                String error1 = responseBody != null ? "" : callback.driver.getResources().getString(R.string.alert_interner);
                // Key order is "Error", then "Message", then "Errors"; with a body but none of
                // them, error1 stays empty.
                if(errorData.has("Error")) {
                    error1 = errorData.getString("Error");
                }else if(errorData.has("Message")) {
                    error1 = errorData.getString("Message");
                }else if(errorData.has("Errors")){
                    error1 = errorData.getString("Errors");
                }
                // For 1004 the text is toasted; the "" + makes a null-free string.
                if (callback.requestType == 1004) {
                    Toast.makeText(callback.driver, "" + error1, Toast.LENGTH_LONG).show();
                    // When availabilityState differs from availability, the switch is flipped
                    // back: if checked it becomes unchecked with the offline drawable, red tint
                    // and head_offline text, otherwise checked with the online drawable, green
                    // tint and head_online text.
                    if (!callback.driver.availabilityState.equals(callback.driver.availability)) {
                        if (DriverLoggedin.onlineSwitch.isChecked()) {
                            DriverLoggedin.onlineSwitch.setChecked(false);
                            DriverLoggedin.onlineSwitch.setBackground(callback.driver.getResources().getDrawable(R.drawable.ic_offline));
                            callback.driver.statusImage1.setColorFilter(callback.driver.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                            callback.driver.statusImage.setColorFilter(callback.driver.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                            callback.driver.statusText.setTextColor(callback.driver.getResources().getColor(R.color.red));
                            callback.driver.statusText.setText(callback.driver.getResources().getString(R.string.head_offline));
                        } else {
                            DriverLoggedin.onlineSwitch.setChecked(true);
                            DriverLoggedin.onlineSwitch.setBackground(callback.driver.getResources().getDrawable(R.drawable.ic_online));
                            callback.driver.statusImage1.setColorFilter(callback.driver.getResources().getColor(R.color.green1), PorterDuff.Mode.SRC_IN);
                            callback.driver.statusImage.setColorFilter(callback.driver.getResources().getColor(R.color.green1), PorterDuff.Mode.SRC_IN);
                            callback.driver.statusText.setTextColor(callback.driver.getResources().getColor(R.color.green1));
                            callback.driver.statusText.setText(callback.driver.getResources().getString(R.string.head_online));
                        }
                    }
                }
                else if (callback.requestType == 1002){
                    // The error text is the dialog message, with an empty second argument and "No
                    // Booking" as the third.
                    callback.driver.showCommonDialog(error1.toString(),"","No Booking");
                     callback.driver.dismissProgress();
                 }
                 else if(callback.requestType== 1012){
                    // For 1012 no message is shown; the open dialog is cancelled and the reference
                    // cleared so it isn't reused.
                    if(callback.driver.activeDialog!=null) {
                        callback.driver.activeDialog.cancel();
                        callback.driver.activeDialog = null;
                    }
                }
                 else
                    Toast.makeText(callback.driver.getApplicationContext(), error1, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Decrypt, JSON and view errors are only printed here.
            e.printStackTrace();
        }
    }
}
