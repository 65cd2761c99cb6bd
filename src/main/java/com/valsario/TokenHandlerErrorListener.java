/*
 * Handles a failed request for the login activity held in a TokenHandler. A 401 opens
 * LoginMobileActivity and returns. Other replies have their encrypted "data" field decrypted, and
 * an error text taken from Error, Message or Errors is shown as a toast. The progress is hidden at
 * the end when showProgress is set.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class TokenHandlerErrorListener implements Response.ErrorListener {
    final TokenHandler tokenHandler;

    TokenHandlerErrorListener(TokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            String body = new String(volleyError.networkResponse.data, "utf-8");

            String errmsg;
            if (volleyError.networkResponse.statusCode == 401) {
                Intent intent = new Intent(tokenHandler.loginActivity.getApplicationContext(), LoginMobileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tokenHandler.loginActivity.startActivity(intent);
                tokenHandler.loginActivity.finish();
                return;
            }

            // The body must be a JSON object whose "data" string CryptoUtils.decrypt turns into
            // another JSON object.
            JSONObject data = new JSONObject(body);
            body = data.getString("data");

            String response1 = CryptoUtils.decrypt(body);
            JSONObject jobj = new JSONObject(response1);
            if (jobj.has("Error")) {
                errmsg = jobj.getString("Error");
            } else if (jobj.has("Message")) {
                errmsg = jobj.getString("Message");
            } else if (jobj.has("Errors")) {
                errmsg = jobj.getString("Errors");
            } else {
                errmsg = "";
            }

            // Messages that contain "Email" are reduced to the Email entry before the toast.
            if (errmsg.contains("Email")) {

                JSONObject object = new JSONObject(errmsg);
                errmsg = object.getString("Email");
                // The Email entry is read as a string, so an array comes back as its JSON text;
                // stripping brackets, quotes and similar signs turns ["Email is taken"] into Email
                // is taken.
                errmsg = errmsg.replaceAll("[|?*<\":>+\\[\\]/']", "");
                Toast.makeText(tokenHandler.loginActivity.getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(tokenHandler.loginActivity.getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception error) {
            error.printStackTrace();
            // Without a network response the first read fails and lands here, the only case that
            // shows the generic connection message; other failures show nothing.
            if (volleyError.networkResponse == null)
                Toast.makeText(tokenHandler.loginActivity.getApplicationContext(), tokenHandler.loginActivity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }

        if (tokenHandler.showProgress) {
            tokenHandler.loginActivity.hideProgress();
        }
    }
}
