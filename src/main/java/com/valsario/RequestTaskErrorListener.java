package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class RequestTaskErrorListener
    implements Response.ErrorListener
{
  RequestTaskErrorListener(RequestTask requestTask) {
    this.requestTask = requestTask;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    try {
      String responseBody;
      Intent intent;
      // A 401 sends the user to SplashScreenActivity and leaves the progress dialog as it is.
      if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
        intent = new Intent(ValsaRioApplication.getInstance(), SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.requestTask.fragment.startActivity(intent);
      } else {
        if (this.requestTask.showProgress) {
          this.requestTask.fragment.hideProgress();
        }
        // With no response (timeout or lost connection) the no-internet message is shown.
        if (error.networkResponse == null) {
          Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
          return;
        }
        // The error errorJson is decoded as UTF-8 and unwrapped like a success response. Its "Message"
        // is shown if present, otherwise its "Error". Any failure here is dropped without notice.
        responseBody = new String(error.networkResponse.data, "utf-8");
        JSONObject errorJson;
        String data = new JSONObject(responseBody).getString("data");
        String resultStr = CryptoUtils.decrypt(data);
        errorJson = new JSONObject(resultStr);
        if (errorJson.has("Message")) {
          Toast.makeText(ValsaRioApplication.getInstance(), errorJson.getString("Message"), Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(ValsaRioApplication.getInstance(), errorJson.getString("Error"), Toast.LENGTH_LONG).show();
        }
        this.requestTask.fragment.hideProgress();
      }
    } catch (Exception e1) {
    }
  }
  
  final RequestTask requestTask;
}
