package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;

/**
 * Holds one request's parameters until the token arrives, then builds and queues the call.
 */
class RequestTask
    implements TokenCallback
{
  RequestTask(CurrentRideFragment paramCurrentRideFragment, boolean paramBoolean, String paramString1, String paramString2, int paramInt, HashMap paramHashMap, String paramString3)
  {
    this.fragment = paramCurrentRideFragment;
    this.showProgress = paramBoolean;
    this.loadingMessage = paramString1;
    this.url = paramString2;
    this.requestCode = paramInt;
    this.params = paramHashMap;
    this.paramKey = paramString3;
  }
  
  @Override
  public void onError(String paramString)
  {
    // When the token fails, only a toast is shown. No request is sent and no progress dialog has
    // been opened.
    Toast.makeText(ValsaRioApplication.getInstance(), paramString, 1).show();
  }
  
  @Override
  public void onToken(String paramString)
  {
    RequestTaskRequest localAuthenticatedRequest;
    DefaultRetryPolicy retryPolicy;
    // Sends the response back to this same fragment's onResponse.
    this.fragment.responseHandler = this.fragment;
    if (this.showProgress) {
      // A new dialog is created for every request that shows progress. It replaces the field, so
      // hideProgress dismisses the most recent one.
      this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity());
      this.fragment.progressDialog.setMessage(this.loadingMessage);
      this.fragment.progressDialog.setCancelable(false);
      this.fragment.showProgress();
    }
    // method 1 is POST
    localAuthenticatedRequest = new RequestTaskRequest(this, 1, this.url, new RequestTaskSuccessListener(this), new RequestTaskErrorListener(this), paramString);
    localAuthenticatedRequest.setShouldCache(false);
    retryPolicy = new DefaultRetryPolicy(50000, 1, 1.0F);
    localAuthenticatedRequest.setRetryPolicy(retryPolicy);
    // Every request from this class is queued with the tag "req_login".
    ValsaRioApplication.getInstance().addToRequestQueue(localAuthenticatedRequest, "req_login");
  }
  
  final CurrentRideFragment fragment;
  final String loadingMessage;
  final HashMap params;
  final String paramKey;
  final int requestCode;
  final boolean showProgress;
  final String url;
}
