package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class ProfileErrorListener implements Response.ErrorListener {

    final ProfileTokenListener owner;
    ProfileErrorListener(ProfileTokenListener owner){this.owner=owner;}

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String errormsg = "";
        try {
            // Any failure reading or decoding the body lands in the catch, which still hides the
            // dialog. A missing response (timeout or no connection) shows the no-internet message.
            String responseBody = new String(volleyError.networkResponse.data, "utf-8");
            if (volleyError.networkResponse.statusCode == 401) {
                    // Session expired: restart from the splash screen
                    Intent intent = new Intent(owner.profile.getApplicationContext(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    owner.profile.startActivity(intent);
                    if (owner.showProgress){
                        owner.profile.hideProgressDialog();
                    }
                    owner.profile.finish();
                    // The dialog is already hidden above, so returning here skips the hide below
                    // while the activity is finishing.
                    return;
            } else {
                String d = CryptoUtils.decrypt(new JSONObject(responseBody).getString("data"));
                JSONObject data = new JSONObject(d);
                // The first key present wins: Error, then Message, then Errors. With none of them,
                // the toast shows only "Error ".
                if (data.has("Error")) {
                    errormsg = data.getString("Error");
                } else if (data.has("Message")) {
                    errormsg = data.getString("Message");
                } else if (data.has("Errors")) {
                    errormsg = data.getString("Errors");
                }
                Toast.makeText(owner.profile.getApplicationContext(), "Error " + errormsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (volleyError.networkResponse == null)
                Toast.makeText(owner.profile.getApplicationContext(), owner.profile.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }
        // This runs after the toast and after a caught exception alike, so the dialog is closed on
        // both paths.
        if (owner.showProgress){
            owner.profile.hideProgressDialog();
        }
    }
}
