/*
 * Handles a failed payment request. A 401 status sends the user to the mobile login screen and
 * closes the activity. A decrypted "token_expired" error goes to the login screen. Any other
 * server error is shown in a toast. The loader is closed afterwards on every path except the 401
 * return.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class PaymentErrorListener implements Response.ErrorListener {
    final PaymentCallback callback;

    PaymentErrorListener(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Any failure here, such as a missing body, is caught below, and the loader is still
            // closed; a missing response (timeout or no connection) also shows the no-internet
            // message.
            String jsonString = new String(error.networkResponse.data, "utf-8");
            // Checked before the body is parsed, so a 401 with an unreadable body still redirects.
            // The return skips hideProgress while the activity finishes.
            if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(callback.activity.getApplicationContext(), LoginMobileActivity.class);
                // CLEAR_TOP removes any screens above an existing login instance from the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(intent);
                callback.activity.finish();
                return;
            }
            // Error bodies use the same envelope as successful replies: a "data" string that
            // decrypts to JSON.
            JSONObject parent = new JSONObject(jsonString);
            String dataString = parent.getString("data");
            String decoded = CryptoUtils.decrypt(dataString);
            JSONObject root = new JSONObject(decoded);
            String errorValue = root.getString("Error");
            if (errorValue.equalsIgnoreCase("token_expired")) {
                Toast.makeText(callback.activity.getApplicationContext(), "Session expired", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(callback.activity.getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callback.activity.startActivity(intent);
                callback.activity.finish();
            } else {
                // For example, an Error value of "invalid_driver" shows the text "Error
                // invalid_driver".
                Toast.makeText(callback.activity.getApplicationContext(), "Error " + errorValue, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (error.networkResponse == null)
                Toast.makeText(callback.activity.getApplicationContext(), callback.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }
        // Runs after both the handled and the caught paths, so only the 401 branch leaves the
        // loader untouched here.
        if (callback.showLoader) {
            callback.activity.hideProgress();
        }
    }
}
