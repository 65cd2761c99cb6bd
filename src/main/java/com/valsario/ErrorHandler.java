/*
 * Turns a failed Volley request from the payment screen into user feedback: a 401 restarts the app
 * at the splash screen, other replies are decrypted and their error text shown as toasts, and a
 * failure with no network response shows the no-internet message. Afterwards the progress dialog
 * is closed if the request showed one, except on the 401 path, which returns first.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class ErrorHandler implements Response.ErrorListener {
    ErrorHandler(TokenRequestCallback tokenRequestCallback) {
        this.callback = tokenRequestCallback;
    }

    final TokenRequestCallback callback;

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            String str = new String(error.networkResponse.data, "utf-8");
            int code = error.networkResponse.statusCode;
        } catch (Exception ignored) {

        }
        String str;
        // networkResponse is null when no reply arrived; the dereference then throws, and the
        // catch below shows the no-internet toast.
        try {
            str = new String(error.networkResponse.data, "utf-8");
            int statusCode = error.networkResponse.statusCode;
            // A 401 sends the user to the splash screen with CLEAR_TOP and closes the payment
            // screen; returning here skips the progress dismissal at the end.
            if (statusCode == 401){

                Intent in=new Intent(this.callback.payment.getApplicationContext(), SplashScreenActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.callback.payment.startActivity(in);
                this.callback.payment.finish();
                return;
            }
            else{

                JSONObject jsonObject = new JSONObject(str);
                String result = jsonObject.getString("data");
                String responce = CryptoUtils.decrypt(result);
                JSONObject jsonObject1 = new JSONObject(responce);

                // The message comes from Error first, then Message, then Errors; a body with
                // Message "X" and Errors "Y" picks "X" here and shows "Y" as a second toast below.
                String msg = "";
                if (jsonObject1.has("Error")) {
                    msg = jsonObject1.getString("Error");
                } else if (jsonObject1.has("Message")) {
                    msg = jsonObject1.getString("Message");
                } else if (jsonObject1.has("Errors")) {
                    msg = jsonObject1.getString("Errors");
                }
                // A 1002 reply saying no card is added yet is an expected state for a new rider,
                // so no toast is shown; messages mentioning Cvc are shown separately below.
                if (!(this.callback.requestCode == 1002 && (msg.equals("Credit card not yet added") || msg.equals("Kreditkarte noch nicht hinzugefügt"))) && !msg.contains("Cvc")) {
                    Toast.makeText(this.callback.payment.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
                // A Cvc message is itself JSON; its Cvc value is shown with brackets, quotes,
                // slashes and similar characters stripped out.
                if (msg.contains("Cvc")) {
                    String errString = new JSONObject(msg).getString("Cvc").replaceAll("[|?*<\":>+\\[\\]/']", "");
                    Toast.makeText(this.callback.payment.getApplicationContext(), errString, Toast.LENGTH_LONG).show();
                } else if (jsonObject1.has("Errors") && !msg.equals(jsonObject1.getString("Errors"))) {
                    String errString= jsonObject1.getString("Errors");
                    Toast.makeText(this.callback.payment.getApplicationContext(), errString, Toast.LENGTH_LONG).show();

                }
            }

        } catch (Exception ignored) {
            if (error.networkResponse == null)
                Toast.makeText(this.callback.payment.getApplicationContext(), this.callback.payment.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }
        // Reached both after a shown message and after the no-network case.
        if (this.callback.showProgress) {
            this.callback.payment.dismissProgress();
        }
    }
}
