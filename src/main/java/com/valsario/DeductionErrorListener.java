/*
 * Handles failed deduction requests for Deduction_Fragment. If there is no HTTP response, it shows
 * the connectivity toast. A 401 opens LoginMobileActivity and finishes the host activity. For any
 * other status, it parses the body, decrypts its "data" field and toasts the first of "Error",
 * "Message" or "Errors". Parse failures are only logged, and the progress dialog is hidden at the
 * end if the handler showed one.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class DeductionErrorListener implements Response.ErrorListener {
    final DeductionRequestHandler handler;

    DeductionErrorListener(DeductionRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley leaves networkResponse null when no HTTP answer arrived, for example on a timeout
        // or a lost connection.
        if (error.networkResponse == null) {
            Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            if (handler.showProgress) {
                handler.fragment.hideProgress();
            }
            // Returning here keeps the body handling below from reading a null response.
            return;
        }
        try {
            String responseString = new String(error.networkResponse.data, "utf-8");
            String decodedError = "";
            // Unauthorized: send the driver back to the login screen
            if (error.networkResponse.statusCode == 401) {
                Intent loginIntent = new Intent(ValsaRioApplication.getInstance(), LoginMobileActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                handler.fragment.startActivity(loginIntent);
                handler.fragment.getActivity().finish();
                // This return skips the trailing hideProgress, but the host activity is finished
                // anyway.
                return;
            } else {
                String encryptedData = new JSONObject(responseString).getString("data");
                String decryptedResponse = CryptoUtils.decrypt(encryptedData);
                JSONObject json = new JSONObject(decryptedResponse);
                // The keys are tried in order. If none is present, the toast reads just "Error ".
                if (json.has("Error")) {
                    decodedError = json.getString("Error");
                } else if (json.has("Message")) {
                    decodedError = json.getString("Message");
                } else if (json.has("Errors")) {
                    decodedError = json.getString("Errors");
                }
                handler.fragment.hideProgress();
                Toast.makeText(ValsaRioApplication.getInstance(), "Error " + decodedError, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also runs after a parse exception, so the dialog doesn't stay up when decoding
        // fails. A second hideProgress call does nothing, because it only dismisses a dialog that
        // is showing.
        if (handler.showProgress) {
            handler.fragment.hideProgress();
        }
    }
}
