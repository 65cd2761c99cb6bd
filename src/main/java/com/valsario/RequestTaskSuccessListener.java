/*
 * On success, hides the fragment's progress without checking showProgress. It then passes the raw
 * response and the task's request code to fragment.responseHandler.
 */
package com.valsario;

import com.android.volley.Response;

class RequestTaskSuccessListener
    implements Response.Listener<String>
{
  RequestTaskSuccessListener(RequestTask requestTask) {
    this.requestTask = requestTask;
  }

  @Override
  public void onResponse(String response){
    this.requestTask.fragment.hideProgress();
    this.requestTask.fragment.responseHandler.onResponse(response, this.requestTask.requestCode);
  }
  
  final RequestTask requestTask;
}
