/*
 * Handles a failed request for RideRequest. A 401 status sends the user to the splash screen and
 * closes the activity. Any other server reply has its encrypted "data" decoded, the first of
 * Error, Message or Errors is toasted, and the details are reloaded with fetchRideDetails. When no
 * reply body can be read, a toast says the network is down or asks the user to retry; each path
 * dismisses the progress dialog if this request showed one.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class RideErrorListener implements Response.ErrorListener{
    final RideRequest request;

    RideErrorListener(RideRequest request)
    {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        try {
            String Message = "";

            // A failure with no network reply has a null networkResponse. Reading its status
            // throws here, and the catch below shows the internet alert.
            if (error.networkResponse.statusCode == 401)
            {
                Intent intent = new Intent(request.activity.getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                request.activity.startActivity(intent);
                request.activity.finish();
                if (request.showProgress)
                {
                    request.activity.dismissProgress();
                }
                return;
            }

            String json = new String(error.networkResponse.data, "utf-8");

            JSONObject job = new JSONObject(json);
            String decrypted_data = CryptoUtils.decrypt(job.getString("data"));
            JSONObject object = new JSONObject(decrypted_data);

            // Error takes priority over Message, and Message over Errors; with none of them the
            // toast is empty.
            if (object.has("Error"))
            {
                Message = object.getString("Error");
            }
            else if (object.has("Message"))
            {
                Message = object.getString("Message");
            }
            else if (object.has("Errors"))
            {
                Message = object.getString("Errors");
            }

            Toast.makeText(request.activity.getApplicationContext(), Message, Toast.LENGTH_LONG).show();
            request.activity.fetchRideDetails();
        }
        catch (Exception e)
        {
            if (error.networkResponse == null)
            {
                Toast.makeText(request.activity.getApplicationContext(), request.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
            }
            else
            {
                // A reply that isn't the server's envelope: the user is asked to try again.
                Toast.makeText(request.activity.getApplicationContext(), request.activity.getResources().getString(R.string.plasetry), Toast.LENGTH_LONG).show();
            }
        }

        if (request.showProgress)
        {
            request.activity.dismissProgress();
        }
    }
}
