/*
 * Handles a failed profile-deletion request. A 401 status sends the user to the mobile login
 * screen and finishes the activity. Any other status has its body parsed as JSON and its "data"
 * field decrypted, and the decrypted "Message" is shown as a toast, or "Error" when "Message" is
 * absent. The progress dialog is then hidden, unless the 401 path has already returned.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import org.json.JSONObject;

class DeleteErrorListener implements Response.ErrorListener {
    private final DeleteTokenHandler handler;
    DeleteErrorListener(DeleteTokenHandler handler){
        this.handler = handler;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        String json;
        try {
            if (error.networkResponse.statusCode == 401) {
                Intent intent = new Intent(handler.activity.getApplicationContext(), LoginMobileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                handler.activity.startActivity(intent);
                handler.activity.finish();
                return;
            } else {
                String errorData = new String(error.networkResponse.data, "utf-8");
                JSONObject encryptedData = new JSONObject(errorData);
                json = encryptedData.getString("data");
                String decryptedJson;
                decryptedJson = CryptoUtils.decrypt(json);
                JSONObject response = new JSONObject(decryptedJson);
                String message = response.has("Message") == true ? response.getString("Message") : response.getString("Error");
                Toast.makeText(handler.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Reached only when something above throws. With no network response at all, reading
            // the status code throws, so this shows the connectivity message. A parse or
            // decryption failure on a real response shows nothing.
            if (error.networkResponse == null)
                Toast.makeText(handler.activity.getApplicationContext(), handler.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }
        if(handler.showProgress)
            handler.activity.hideProgress();
    }
}
