/*
 * Turns a failed Volley request from the active-car screen into feedback for the driver. A 401
 * status sends the driver to the mobile login screen and closes the activity. Any other status has
 * its body's "data" field decrypted and parsed as JSON, and one of its message fields is toasted.
 * The activity and the progress flag come from the shared ActiveCarTokenCallback.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class ActiveCarErrorListener implements Response.ErrorListener {
    final ActiveCarTokenCallback callback;

    ActiveCarErrorListener(ActiveCarTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // When no response arrived at all, networkResponse is null, so this dereference throws
            // and control goes to the catch block.
            String responseBody = new String(error.networkResponse.data, "utf-8");
            // unauthorized: send the driver back to the login screen
            if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(callback.activity.getApplicationContext(), LoginMobileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(intent);
                callback.activity.finish();
                // Returning here skips the progress hide at the end, since the activity is
                // finishing anyway.
                return;
            } else {
                String decryptKey = CryptoUtils.decrypt(new JSONObject(responseBody).getString("data"));
                JSONObject error1 = new JSONObject(decryptKey);
                // Stays empty if none of the three keys is present, in which case an empty toast
                // is shown.
                String message = "";
                // The keys are tried in this order and only the first one found is used, so
                // "Error" wins over "Message".
                if (error1.has("Error")) {
                    message = error1.getString("Error");
                } else if (error1.has("Message")) {
                    message = error1.getString("Message");
                } else if (error1.has("Errors")) {
                    message = error1.getString("Errors");
                }
                Toast.makeText(callback.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A missing or undecodable body is printed, and the progress is still hidden below.
            e.printStackTrace();
            // Only a missing response gets the no-internet toast; a body that fails to decrypt or
            // parse shows nothing to the driver.
            if (error.networkResponse == null)
                Toast.makeText(callback.activity.getApplicationContext(), callback.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }
        // Reached after the message toast and after the catch block, but not after the 401
        // redirect.
        if (callback.showProgress) callback.activity.hideProgress();
    }
}
