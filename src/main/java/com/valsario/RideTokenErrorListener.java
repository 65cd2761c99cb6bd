/*
 * Reacts to a failed ride request for the activity held in a RideTokenCallback. It closes the
 * activity's progress unless the request code is 1005, and on a 401 sends the user to
 * SplashScreenActivity. For any other status it decrypts the reply body's "data" field with
 * CryptoUtils and takes an error text from it for a toast. For request code 1001 it also switches
 * the activity's guest views to the driver-not-found state.
 */
package com.valsario;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import org.json.JSONObject;

class RideTokenErrorListener implements Response.ErrorListener {
    final RideTokenCallback callback;

    RideTokenErrorListener(RideTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Request code 1005 gets neither the progress dismissal nor the toast; every other code
        // closes the progress here, before anything that could fail.
        if (callback.requestCode != 1005) {
            callback.activity.dismissProgress();
        }
        try {
            // A missing network response, or any JSON or decryption failure below, jumps to the
            // catch, which only prints the stack trace, so no toast is shown then.
            String responseBody = new String(error.networkResponse.data, "utf-8");
            String message = "";
            int errorCode = error.networkResponse.statusCode;

            if (errorCode == 401) {
                // On 401 the activity is replaced by SplashScreenActivity and finished before the
                // body is read as JSON.
                Intent intent = new Intent(callback.activity.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(intent);
                callback.activity.finish();
                return;
            }
            JSONObject errobj = new JSONObject(responseBody);
            String encryptedResponse = errobj.getString("data");
            String decryptedResponse = CryptoUtils.decrypt(encryptedResponse);
            JSONObject decryptedJsonObject = new JSONObject(decryptedResponse);


            // Keys are tried in the order Error, Message, Errors; if none is present, message
            // stays empty and the toast shows an empty text.
            if (decryptedJsonObject.has("Error")) {
                message = decryptedJsonObject.getString("Error");
            } else if (decryptedJsonObject.has("Message")) {
                message = decryptedJsonObject.getString("Message");
            } else if (decryptedJsonObject.has("Errors")) {
                message = decryptedJsonObject.getString("Errors");
            }
            if (callback.requestCode == 1001) {
                // A non-empty guestId gets the register wording, otherwise the pre-order wording;
                // both branches make the same view changes, including blocking rideStatusLayout
                // clicks and disabling the cancel button.
                if (callback.activity.guestId != null && !callback.activity.guestId.isEmpty()) {
                    callback.activity.progressBar.clearAnimation();
                    callback.activity.guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                    callback.activity.guestDriverSearchLayout.setVisibility(View.VISIBLE);
                    callback.activity.guestPrebookButton.setText(callback.activity.getResources().getString(R.string.register));
                    callback.activity.guestDescText.setText(callback.activity.getResources().getString(R.string.would_u_like_reg));
                    callback.activity.rideStatusLayout.setClickable(false);
                    callback.activity.cancelRequestButton.setEnabled(false);

                }
                else {
                    callback.activity.progressBar.clearAnimation();
                    callback.activity.guestDriverNotFoundLayout.setVisibility(View.VISIBLE);
                    callback.activity.guestDriverSearchLayout.setVisibility(View.VISIBLE);
                    callback.activity.guestPrebookButton.setText(callback.activity.getResources().getString(R.string.pre_order));
                    callback.activity.guestDescText.setText(callback.activity.getResources().getString(R.string.would_u_like));
                    callback.activity.rideStatusLayout.setClickable(false);
                    callback.activity.cancelRequestButton.setEnabled(false);
                }
            }
            if (callback.requestCode!=1005) {
             Toast.makeText(callback.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
