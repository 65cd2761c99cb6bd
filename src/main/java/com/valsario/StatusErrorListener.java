package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * A 401 value logs the driver out. Other failures show the server's decrypted message, or close
 * the prompt for 1004.
 */
class StatusErrorListener implements Response.ErrorListener {
    final StatusRequester requester;

    StatusErrorListener(StatusRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (requester.showLoader) {
            requester.activity.dismissProgress();
        }

        try {
            if (error.networkResponse == null) {
                requester.activity.dismissProgress();
                if (requester.requestCode == 1004) {
                    requester.activity.finish();
                } else {
                    Toast.makeText(requester.activity.activity, requester.activity.getResources().getString(R.string.plasetry), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // The body is decoded as UTF-8 before it is parsed as JSON.
            String string = new String(error.networkResponse.data, "utf-8");
            String message = "";
            if (error.networkResponse.statusCode == 401) {
                // logout clears every preference, then the login screen is opened on top.
                requester.activity.logout();
                Intent i = new Intent(requester.activity.activity, LoginRegisterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requester.activity.activity.startActivity(i);
                requester.activity.activity.finish();
                return;
            }

            requester.activity.dismissProgress();

            JSONObject j = new JSONObject(string);
            String jObjData = j.getString("data");
            jObjData = CryptoUtils.decrypt(jObjData);
            JSONObject jObjError = new JSONObject(jObjData);

            // Keys are tried in this order: Error, Message, Errors. If none is present, the
            // message stays empty.
            if (jObjError.has("Error")) {
                message = jObjError.getString("Error");
            } else if (jObjError.has("Message")) {
                message = jObjError.getString("Message");
            } else if (jObjError.has("Errors")) {
                message = jObjError.getString("Errors");
            }

            // For 1004 the prompt closes without changing stored availability.
            if (requester.requestCode == 1004) {
                requester.activity.finish();
            } else if (requester.requestCode == 1012) {
                Toast.makeText(requester.activity.activity, requester.activity.getResources().getString(R.string.plasetry), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(requester.activity.activity, message, Toast.LENGTH_LONG).show();
            }

        } catch (Exception exception) {
            // Any failure to read or parse the error leaves the prompt open with no message.
            exception.printStackTrace();
        }
    }
}
