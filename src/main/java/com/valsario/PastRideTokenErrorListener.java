/*
 * Handles a failed past-ride request. A 401 hides any loader and opens the splash screen from the
 * fragment with CLEAR_TOP, without finishing the activity. Any other server reply is decoded as
 * UTF-8 JSON, its "data" field is decrypted and parsed, and its Message text, or else its Error
 * text, is toasted. With no network response the status read throws, and the catch hides the
 * loader and shows the no-internet string.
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

class PastRideTokenErrorListener implements Response.ErrorListener {
    private final PastRideTokenCallback tokenCallback;

    PastRideTokenErrorListener(PastRideTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // Unauthorized: go back to the splash screen
            if (volleyError.networkResponse.statusCode == 401) {
                if (tokenCallback.showLoader) {
                    tokenCallback.fragment.hideProgress();
                }
                Intent intent_login = new Intent(ValsaRioApplication.getInstance(), SplashScreenActivity.class);
                intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tokenCallback.fragment.startActivity(intent_login);
            } else {
                if (tokenCallback.showLoader) {
                    tokenCallback.fragment.hideProgress();
                }
                String res = new String(volleyError.networkResponse.data, "utf-8");
                String data = CryptoUtils.decrypt(new JSONObject(res).getString("data"));
                JSONObject errObj = new JSONObject(data);
                String errorMsg;
                if (errObj.has("Message")) {
                    errorMsg = errObj.getString("Message");
                } else {
                    // getString throws if Error is also missing. The catch then hides the loader
                    // but shows no toast, because a network response exists.
                    errorMsg = errObj.getString("Error");
                }

                tokenCallback.fragment.hideProgress();
                Toast.makeText(ValsaRioApplication.getInstance(), errorMsg, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            if (tokenCallback.showLoader) {
                tokenCallback.fragment.hideProgress();
            }
            // Only a missing response produces a toast here. A read, parse or decrypt failure
            // shows nothing.
            if (volleyError.networkResponse == null) {
                Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
