/*
 * Fills five text views from the ride extras in onCreate and routes both buttons into answer with
 * a status string. answer stops the ringtone, checks the connection, encrypts DriverId, BookingId
 * and Status into one data field, then asks TokenGenerationActivity for a token. Only in onToken
 * is the POST built, with that token and the stored driver auth token in its headers. The success
 * listener decides by the status captured from the button, while the error listener only shows a
 * toast and leaves the screen open for another tap.
 */
package com.valsario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.MyGcmListenerService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A new ride offered to the driver by push (new_ride_notification): pickup and drop places, pickup
 * date, distance, time and car type from the extras. Accept or reject goes to the booking status
 * service with the ride id (Status "2" accept, "3" reject, the values DriverPreBookingActivity
 * sends); an accepted ride leads to DriverLoggedin, which opens it, a rejected one closes the screen.
 * Either answer stops the ringing.
 */
public class NewOrderDetailActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and read again in answer for the driver auth token, which is used both
     * for token generation and for the Authorization header.
     */
    SharedPreferences prefs;
    /**
     * Stored encrypted under DRIVER_ID and decrypted once in onCreate; it goes into the request
     * body and, after an accept, into the DriverLoggedin intent.
     */
    String driverId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_detail);
        setTitle(getResources().getString(R.string.ride_details));
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        Intent order = getIntent();
        ((TextView) findViewById(R.id.tv_order_pickup)).setText(getResources().getString(R.string.head_from) + ": "
                + order.getStringExtra("PICKUPLOCATION"));
        ((TextView) findViewById(R.id.tv_order_drop)).setText(getResources().getString(R.string.head_to) + ": "
                + order.getStringExtra("DROPUPLOCATION"));
        ((TextView) findViewById(R.id.tv_order_date)).setText(getResources().getString(R.string.pickup_date) + ": "
                + order.getStringExtra("PICKUPDATE"));
        ((TextView) findViewById(R.id.tv_order_trip)).setText(order.getStringExtra("TOTALKM") + " km, "
                + order.getStringExtra("TOTALTIME"));
        ((TextView) findViewById(R.id.tv_order_car)).setText(order.getStringExtra("CARTYPE"));
        findViewById(R.id.btn_accept_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("2");
            }
        });
        findViewById(R.id.btn_reject_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("3");
            }
        });
    }

    /** Sends the answer once a token has been fetched with the driver's auth token. */
    void answer(final String status) {
        // The ringing stops on every tap, before the network check, so it stops even when the
        // answer cannot be sent.
        if (MyGcmListenerService.mediaPlayer != null)
            MyGcmListenerService.mediaPlayer.stop();
        // Without a connection nothing is sent and the screen stays open.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        values.put("DriverId", driverId);
        values.put("BookingId", getIntent().getStringExtra("RIDEID"));
        values.put("Status", status);
        final HashMap<String, String> params = new HashMap<>();
        // The three values travel as one encrypted JSON object under the single form field data.
        params.put("data", CryptoUtils.encrypt(new JSONObject(values).toString()));
        // The request is built only after the token arrives; on a token failure its error is shown
        // and nothing is posted.
        new TokenGenerationActivity(new TokenCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(NewOrderDetailActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onToken(final String token) {
                StringRequest request = new StringRequest(Request.Method.POST, AppConstants.bookingStatusUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // status is the value captured from the tapped button; any successful
                        // reply counts, whatever its body holds.
                        if (status.equals("2")) {
                            Intent home = new Intent(NewOrderDetailActivity.this, DriverLoggedin.class);
                            home.putExtra("DRIVER_ID", driverId);
                            home.putExtra("FROM", "acceptedorder");
                            // CLEAR_TOP brings back an existing DriverLoggedin in the task,
                            // removing the activities above it.
                            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(home);
                        }
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The default text stays whenever the body cannot be read, including when
                        // there is no network response at all.
                        String message = getResources().getString(R.string.try_again);
                        try {
                            JSONObject body = new JSONObject(CryptoUtils.decrypt(new JSONObject(
                                    new String(error.networkResponse.data, "utf-8")).getString("data")));
                            // Error wins over Message: a body with both shows Error, and with
                            // neither the try-again text stays.
                            message = body.optString("Error", body.optString("Message", message));
                        } catch (Exception ignored) {
                        }
                        Toast.makeText(NewOrderDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Returns the encrypted data map that was built before the token was
                        // requested.
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Application", AppConstants.applicationHeader);
                        headers.put("Language", AppConstants.language);
                        headers.put("Token", token);
                        // With no stored driver token only the prefix is sent.
                        headers.put("Authorization", CryptoUtils.authorizationPrefix + prefs.getString("authTokenDriver", ""));
                        return headers;
                    }
                };
                // Responses to this POST are kept out of Volley's cache.
                request.setShouldCache(false);
                // 50000 ms timeout with one retry; Volley grows the timeout by the timeout times
                // the multiplier, so the retry may wait up to 100000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
            }
        }).executeTokenTask(prefs.getString("authTokenDriver", ""));
    }
}
