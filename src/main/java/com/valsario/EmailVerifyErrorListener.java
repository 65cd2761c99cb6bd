package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;

import h.b.a.n_2;
import h.b.a.s;

import org.json.JSONObject;

class EmailVerifyErrorListener implements n_2.a {
    final EmailVerifyRequest owner;
    EmailVerifyErrorListener(EmailVerifyRequest owner){
        this.owner=owner;
    }
    @Override
    public void a(s error) {

        try {
            String response = new String(error.c.b, "utf-8");
            // A 401 status sends the user back to SplashScreenActivity and closes this screen;
            // nothing else is parsed.
            if (error.c.a == 401) {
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

            // Priority is Error, then Message, then Errors. If none is present the toast reads
            // just "Error ".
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
        if (owner.showDialog) {
            owner.verifyEmail.dismissProgress();
        }
    }
}
