/*
 * Posts the driver's current position to the location endpoint on a loop for as long as the
 * service lives. onCreate caches the preferences, the decrypted rider id and the device id, then
 * starts a main-thread Handler loop. After 2 seconds and every 6 seconds after that, the loop
 * spawns a worker thread that encrypts a payload built from shared static state and hands a POST
 * to the app-wide Volley queue. A reply whose decrypted Status is "true" is rebroadcast as an
 * intent; an error reply's decrypted message is shown as a toast. onDestroy stops the loop.
 */
package com.valsario.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.AesCipher;
import com.valsario.Common.CryptoUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverCarLocation extends Service {

    public DriverCarLocation() {
    }

    /**
     * Set once when the instance is constructed, so a later change to AppConstants.locationUrl
     * isn't seen by this instance.
     */
    final String serverUrl = AppConstants.locationUrl;

    Handler handler;
    Runnable locationRunnable;
    Thread locationThread;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before startLocationUpdates, because the headers read prefs and deviceId and
        // the payload reads riderId.
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        riderId = decryptField(prefs.getString("RIDER_ID", ""));
        deviceId = AppHelper.readAndroidId(this);
        startLocationUpdates();

    }

    public void startLocationUpdates() {
        // Made during onCreate on the main thread, so the runnable runs on the main looper; only
        // the network work moves to another thread.
        handler = new Handler();
        locationRunnable = new Runnable() {
            @Override
            public void run() {
                // Start a new thread for location update
                locationThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        buildAndSendLocation();
                    }
                });
                locationThread.start();

                // Schedule the next run after 6 seconds
                handler.postDelayed(this, 6000);
            }
        };

        // Start the first run with a delay of 2 seconds
        handler.postDelayed(locationRunnable, 2000);
    }



    public String decrypt(String secret) {
        String cr = "";
        try {
            cr = AesCipher.decrypt(CryptoUtils.aesKey, secret).trim();
        } catch (GeneralSecurityException e) {
        }
        return cr;
    }

    public void sendLocationRequest(HashMap<String, String> requestParams, String signature) {
        try {
            Request<String> stringRequest = new StringRequest(Request.Method.POST, serverUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                try {
                                    // The body is JSON whose "data" string is encrypted; it is
                                    // decrypted and parsed again, and the broadcast on action
                                    // "com.latlong" carries the whole decrypted object as text
                                    // under "lat_long".
                                    String VerifyKey = new JSONObject(response.trim()).getString("data");
                                    VerifyKey = CryptoUtils.decrypt(VerifyKey);
                                    JSONObject jsonObject_Info = new JSONObject(VerifyKey);

                                    if(jsonObject_Info.getString("Status").equalsIgnoreCase("true")){
                                        Intent tripcost_intent = new Intent("com.latlong");
                                        tripcost_intent.putExtra("lat_long", jsonObject_Info.toString());
                                        sendBroadcast(tripcost_intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // networkResponse is null when no HTTP reply arrived, as on a
                                // timeout; the exception that follows is caught below, so no toast
                                // appears.
                                String errorBody = new String(error.networkResponse.data, "utf-8");
                                String disErrorMsg = new JSONObject(errorBody).getString("data");
                                disErrorMsg = CryptoUtils.decrypt(disErrorMsg);
                                JSONObject result = new JSONObject(disErrorMsg);
                                String errorMsg = result.getString("Message");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    }) {
                // Volley form-encodes this map as the POST body, so the server gets one field,
                // data, holding the encrypted JSON.
                @Override
                protected Map<String, String> getParams() {
                    return requestParams;
                }

                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Application", AppConstants.applicationHeader);
                    headers.put(CryptoUtils.signatureKey, signature);
                    // The token is read from the "Authorization" preference on every request and
                    // placed after the shared prefix.
                    headers.put("Authorization", CryptoUtils.authorizationPrefix + prefs.getString("Authorization", ""));
                    headers.put("deviceID", deviceId);
                    return headers;
                }
            };

            stringRequest.setShouldCache(false);
            int socketTimeout = 40000;
            // 40-second timeout, one retry, multiplier 1.0: Volley adds the timeout times the
            // multiplier to itself, so the retry waits 80 seconds.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);

            ValsaRioApplication.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Latitude and longitude come from AppConstants, which LocationUpdatesService.onNewLocation
     * writes when it sends a fix. The whole JSON is encrypted and sent as the single "data"
     * parameter.
     */
    public void buildAndSendLocation() {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("DriverId", CryptoUtils.driverId);
        payload.put("BookingId", CryptoUtils.bookingId);
        payload.put("RiderId", riderId);
        payload.put("latitude", String.valueOf(AppConstants.currentLatitude));
        payload.put("longitude", String.valueOf(AppConstants.currentLongitude));
        payload.put("reach_time", AppConstants.reachTime);
        payload.put("Language", AppConstants.language);

        JSONObject jsonBody = new JSONObject(payload);

        String dataPayload = jsonBody.toString();
        dataPayload = CryptoUtils.encrypt(dataPayload);

        HashMap<String, String> apiRequestParams = new HashMap<String, String>();
        apiRequestParams.put("data", dataPayload);

        sendLocationRequest(apiRequestParams, signature);
    }

    String riderId, deviceId, signature;
    SharedPreferences prefs;

    public String decryptField(String secret) {
        return decrypt(secret);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending callback halts later ticks; a worker thread that has already
        // started still finishes its send.
        stopLocationUpdates();
    }

    public void stopLocationUpdates() {
        if (handler != null) {
            handler.removeCallbacks(locationRunnable);
        }
    }


}
