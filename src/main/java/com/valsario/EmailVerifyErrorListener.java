/*
 * Handles a failed email-verification or email-change request by telling the user what went wrong
 * and closing the progress dialog. With no HTTP reply it shows the connectivity alert. A 401 sends
 * the app back to the splash screen and ends this screen. Any other status has its body read as
 * JSON whose "data" field is decrypted into a second JSON object that carries the message. It
 * reaches the activity and the dialog flag through the EmailVerifyRequest that created it.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class EmailVerifyErrorListener implements Response.ErrorListener {
    final EmailVerifyRequest owner;
    EmailVerifyErrorListener(EmailVerifyRequest owner){
        this.owner=owner;
    }
    @Override
    public void onErrorResponse(VolleyError error) {

        // A null networkResponse means no HTTP reply arrived, so there is no body to decode and
        // the method stops after the alert.
        if (error.networkResponse == null) {
            Toast.makeText(owner.verifyEmail.getApplicationContext(), owner.verifyEmail.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            // The dialog is only created when showDialog is set, so the flag must be checked
            // before dismissing.
            if (owner.showDialog) {
                owner.verifyEmail.dismissProgress();
            }
            return;
        }
        try {
            String response = new String(error.networkResponse.data, "utf-8");
            // On 401 the body is not parsed: SplashScreenActivity is started with CLEAR_TOP and
            // this screen is finished.
            if (error.networkResponse.statusCode == 401) {
                Intent i = new Intent(owner.verifyEmail.getApplicationContext(), SplashScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                owner.verifyEmail.startActivity(i);
                owner.verifyEmail.finish();
                return;
            }
            JSONObject mainObj = new JSONObject(response);
            String data = mainObj.getString("data");

            //Decrypting the data
            String jsonString = CryptoUtils.decrypt(data);
            JSONObject object = new JSONObject(jsonString);

            // Takes the first key present in the order Error, Message, Errors; when none is
            // present the toast reads just "Error ".
            String msg = "";
            if (object.has("Error"))
                msg = object.getString("Error");
            else if (object.has("Message"))
                msg = object.getString("Message");
            else if (object.has("Errors"))
                msg = object.getString("Errors");
            Toast.makeText(owner.verifyEmail.getApplicationContext(), "Error " + msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a caught parse or decrypt exception, so the dialog closes even when
        // no message could be shown.
        if (owner.showDialog) {
            owner.verifyEmail.dismissProgress();
        }
    }
}
