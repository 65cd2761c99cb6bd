package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Turns a failed sales request into a toast, or into a return to login.
 */
class SalesErrorHandler implements Response.ErrorListener {

    final TokenRequester tokenRequester;

    SalesErrorHandler(TokenRequester tokenRequester) {
        this.tokenRequester = tokenRequester;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Any exception in this block is only logged, including a body that is not the
            // expected encrypted JSON; a missing response (timeout or no connection) also shows the
            // no-internet message. The dialog is still closed below when showProgress is set.
            String responseBody = new String(error.networkResponse.data, "utf-8");
            String errorMsg = "";
            JSONObject jsonObject;
            // An unauthorized response sends the driver back to the login screen
            if (error.networkResponse.statusCode == 401) {
                tokenRequester.fragment.dismissProgress();
                Intent i = new Intent(com.valsario.Classes.ValsaRioApplication.getInstance(), LoginMobileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tokenRequester.fragment.startActivity(i);
                tokenRequester.fragment.getActivity().finish();
                return;
            }

            jsonObject = new JSONObject(responseBody);
            String data = jsonObject.getString("data");
            String decryptedData = CryptoUtils.decrypt(data);
            jsonObject = new JSONObject(decryptedData);

            // Checked in the order Error, Message, Errors. If none is present the toast reads
            // "Error " with nothing after it.
            if(jsonObject.has("Error"))
                errorMsg = jsonObject.getString("Error");
            else if(jsonObject.has("Message"))
                errorMsg = jsonObject.getString("Message");
            else if(jsonObject.has("Errors"))
                errorMsg = jsonObject.getString("Errors");

            // Closed whatever showProgress says. A second dismissal is harmless because
            // dismissProgress checks isShowing.
            tokenRequester.fragment.dismissProgress();
            Toast.makeText(com.valsario.Classes.ValsaRioApplication.getInstance(), "Error "+errorMsg , Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            if (error.networkResponse == null)
                Toast.makeText(com.valsario.Classes.ValsaRioApplication.getInstance(), com.valsario.Classes.ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
        }

        if(tokenRequester.showProgress) {
            tokenRequester.fragment.dismissProgress();
        }
    }
}
