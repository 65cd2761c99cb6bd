/*
 * Holds one fragment request until a token is available, then sends it. The fragment's sendRequest
 * builds the task and passes it to TokenGenerationActivity, which calls onToken with a token or
 * onError with a message. onToken sets up the fragment's progress dialog when asked and queues a
 * Volley POST. The request and both of its listeners receive this task and read its final fields.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class RequestTask
    implements TokenCallback
{
  /**
   * params is the body map holding the encrypted data entry. requestCode is the action id that
   * comes back to onResponse.
   */
  RequestTask(CurrentRideFragment fragment, boolean showProgress, String loadingMessage, String url, int requestCode, HashMap params, String uniqueId)
  {
    this.fragment = fragment;
    this.showProgress = showProgress;
    this.loadingMessage = loadingMessage;
    this.url = url;
    this.requestCode = requestCode;
    this.params = params;
    this.uniqueId = uniqueId;
  }
  
  @Override
  public void onError(String message)
  {
    Toast.makeText(ValsaRioApplication.getInstance(), message, Toast.LENGTH_LONG).show();
  }
  
  @Override
  public void onToken(String token)
  {
    // Sends the response back to this same fragment's onResponse.
    this.fragment.responseHandler = this.fragment;
    if (this.showProgress) {
      // Each request that shows progress gets a new dialog, replacing the fragment's previous one.
      this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
      this.fragment.progressDialog.setMessage(this.loadingMessage);
      this.fragment.progressDialog.setCancelable(false);
      this.fragment.showProgress();
    }
    RequestTaskRequest request = new RequestTaskRequest(this, Request.Method.POST, this.url, new RequestTaskSuccessListener(this), new RequestTaskErrorListener(this), token);
    request.setShouldCache(false);
    // The first timeout is 50000 ms with one retry. With a multiplier of 1.0, Volley adds the
    // timeout to itself, so the retry waits 100000 ms.
    request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0F));
    ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
  }
  
  final CurrentRideFragment fragment;
  final String loadingMessage;
  final HashMap params;
  final String uniqueId;
  final int requestCode;
  final boolean showProgress;
  final String url;
}
