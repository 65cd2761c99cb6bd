/*
 * Sends one driver-location update per instance. The constructor gathers the driver id, unique id,
 * secondary token and device id, then, if the stored login flag is set, builds the location JSON,
 * signs it with HMAC-SHA256, encrypts it and posts it through the shared Volley queue. The
 * signature covers the plaintext JSON wrapped by the secondary token and unique id, while the body
 * carries only the encrypted form. A 401 reply clears the login flag and opens the login screen,
 * so later instances skip sending until the flag is set again.
 */
package com.valsario.Service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.AesCipher;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.LoginRegisterActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DriverLocationSender {
    Context context;
    SharedPreferences prefs;
    String driverId, uniqueId, deviceId;
    /**
     * Starts as "" so sign always has a prefix string, even when no static token is set.
     */
    String secondaryToken = "";

    public DriverLocationSender(Context context, String latitude, String longitude) {

        String driver_id = "";
        this.context = context;
        prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

        // Each non-empty static value is taken. uniqueId stays null unless its branch
        // runs, and secondaryToken stays "" unless its branch runs.
        if (!CryptoUtils.driverIdValue.equalsIgnoreCase("")) {
            driverId = CryptoUtils.driverIdValue;
        }
        if (!CryptoUtils.uniqueIdValue.equalsIgnoreCase("")) {
            uniqueId = CryptoUtils.uniqueIdValue;
        }
        if (!CryptoUtils.otherIdValue.equalsIgnoreCase("")) {
            String otherId = CryptoUtils.otherIdValue;
        }
        if (!CryptoUtils.secondaryTokenValue.equalsIgnoreCase("")) {
            secondaryToken = CryptoUtils.secondaryTokenValue;
        } else {
            driver_id = prefs.getString("DRIVER_ID", "");
            driverId = decryptDriverId(driver_id);
        }

        // Whatever the branches above chose, driverId ends as the decrypted DRIVER_ID preference,
        // or "" if decryption throws a GeneralSecurityException.
        driver_id = prefs.getString("DRIVER_ID", "");
        driverId = decryptDriverId(driver_id);

        deviceId = AppHelper.readAndroidId(context);

        SharedPreferences sharedPreference = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        // The send happens inside the constructor, so building the object is the whole call; when
        // the login flag is false or missing, nothing is sent.
        if (sharedPreference.getBoolean(context.getResources().getString(R.string.check_login), false))
            sendLocation(latitude, longitude);

        Handler autoCancel = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message input) {

            }
        };
    }

    private void sendRequest(final HashMap<String, String> requestParams, String url, String signature) {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            try {
                                // The reply is JSON with an encrypted "data" string, which is
                                // decrypted and parsed; any failure is dropped silently.
                                String disErrorMsg = new JSONObject(response.trim()).getString("data");
                                disErrorMsg = CryptoUtils.decrypt(disErrorMsg);
                                JSONObject jobj = new JSONObject(disErrorMsg);

                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // networkResponse is null when no HTTP reply arrived, so this throws
                            // and the catch only prints the trace.
                            String errorBody = new String(error.networkResponse.data, "utf-8");
                            int statusCode = error.networkResponse.statusCode;
                            // On HTTP 401 the login flag is cleared with commit, which writes
                            // synchronously, so the flag is already false when the login screen
                            // opens and when the next fix builds a sender.
                            if (statusCode == 401) {
                                SharedPreferences sharedPreference = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreference.edit();
                                editor.putBoolean(context.getResources().getString(R.string.check_login), false);
                                editor.commit();

                                Intent intent = new Intent(context, LoginRegisterActivity.class);
                                // context may be the application context, as
                                // LocationUpdatesService passes it, and starting an activity from
                                // a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                String disErrorMsg = new JSONObject(errorBody).getString("data");
                                disErrorMsg = CryptoUtils.decrypt(disErrorMsg);
                                JSONObject result = new JSONObject(disErrorMsg);
                                String errorMsg = result.getString("Error");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("signature", signature);
                // The token comes from the "authTokenDriver" preference, while the header name
                // "signature" is written literally.
                headers.put("Authorization", CryptoUtils.authorizationPrefix + prefs.getString("authTokenDriver", ""));
                headers.put("deviceID", deviceId);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        // 50-second timeout and one retry; with multiplier 1.0, Volley raises the retry's timeout
        // to 100 seconds.
        int socketTimeout = 50000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        ValsaRioApplication.getInstance().addToRequestQueue(stringRequest, "req_login");
    }


    public String decrypt(String secret) {
        String cr = "";
        try {
            cr = AesCipher.decrypt(CryptoUtils.aesKey, secret).trim();
        } catch (GeneralSecurityException e) {
        }
        return cr;
    }

    public void sendLocation(String myLatitude, String myLongitude) {
        HashMap<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("DriverId", driverId);
        jsonParams.put("deviceID", deviceId);
        jsonParams.put("user_type", "driver");
        jsonParams.put("u_unique_id", uniqueId);
        jsonParams.put("push_token", AppConstants.pushToken);
        // Concatenating with "" turns each value into text; a null argument becomes the text
        // "null".
        jsonParams.put("Latitude", "" + myLatitude);
        jsonParams.put("Longitude", "" + myLongitude);
        jsonParams.put("Rotation", "" + AppConstants.bearing);

        JSONObject jsonbody = new JSONObject(jsonParams);
        // The signed string and the encrypted string are both jsonbody.toString() of the same
        // object, so the server can check the signature against the decrypted body.
        String signature = sign(secondaryToken, jsonbody.toString(), uniqueId);


        String encrptedString = jsonbody.toString();
        encrptedString = CryptoUtils.encrypt(encrptedString);
        HashMap<String, String> requestBody = new HashMap<String, String>();
        requestBody.put("data", encrptedString);

        sendRequest(requestBody, AppConstants.driverUpdateUrl, signature);
    }

    public String decryptDriverId(String secret) {
        return decrypt(secret);
    }

    public String sign(String secondaryToken, String postData, String uniqueId) {
        // Plain concatenation with no delimiter: token "", body {"a":1} and unique id "u1" give
        // the text {"a":1}u1. A null uniqueId appends the four letters "null".
        String dataPayload = secondaryToken + postData + uniqueId;
        dataPayload = hmacSha256(CryptoUtils.hmacKey, dataPayload);
        // Base64.DEFAULT ends its output with a newline, so the 32-byte HMAC encodes to 44
        // characters plus "\n"; trim leaves the 44 for the header.
        dataPayload = dataPayload.trim();
        return dataPayload;
    }

    public String hmacSha256(String secretKey, String value) {
        try {
            Mac sha256_HMAC;
            sha256_HMAC = Mac.getInstance("HmacSHA256");

            // getBytes() here and in doFinal uses the platform default charset, which is UTF-8 on
            // Android.
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");

            sha256_HMAC.init(secret_key);

            return Base64.encodeToString(sha256_HMAC.doFinal(value.getBytes()), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
        // Reached only if HmacSHA256 is missing or the key is rejected; the request then goes out
        // with an empty signature.
        return "";
    }
}
