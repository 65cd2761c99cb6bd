package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A 401 opens the splash screen. Other errors decrypt the body's "data" and show its Message, or
 * its Error when Message is absent, as a toast.
 */
class RatingTokenErrorListener implements Response.ErrorListener {

    final RatingTokenCallback owner;

    RatingTokenErrorListener(RatingTokenCallback callback) {
        owner = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {


        // A read, parse or decrypt failure shows nothing, and a missing response (timeout or no
        // connection) shows the no-internet message; the dialog is dismissed either way.
        try
        {
            int status = error.networkResponse.statusCode;

            // Unauthorized, so redirecting to splash
            if(status == 401){
                Intent intent = new Intent(owner.activity.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                owner.activity.startActivity(intent);
            }
            else{

                // Dismissing progress dialog if it is being shown
                if(owner.showDialog){ owner.activity.dismissProgress(); }

                String responseBody = new String( error.networkResponse.data, "utf-8" );
                JSONObject jsonError = new JSONObject(responseBody);
                String resp = jsonError.getString("data");

                // Decrypt response for error string
                resp = CryptoUtils.decrypt(resp);

                jsonError = new JSONObject(resp);
                // "Message" takes precedence over "Error". A body with neither key throws inside
                // the try and shows nothing.
                String message = jsonError.has("Message") ? jsonError.getString("Message") : jsonError.getString("Error");

                // Displaying response error message to the user
                Toast.makeText(owner.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                // Dismissing progress dialog if it is being shown
                owner.activity.dismissProgress();

            }
        }
        catch (Exception e) {
            // Dismissing progress dialog if it is being shown
            if(owner.showDialog){ owner.activity.dismissProgress(); }
            if (error.networkResponse == null) {
                Toast.makeText(owner.activity.getApplicationContext(), owner.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            }
        }

    }

}
