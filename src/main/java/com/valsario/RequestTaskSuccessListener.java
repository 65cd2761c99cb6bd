package com.valsario;

import com.android.volley.Response;

class RequestTaskSuccessListener
    implements Response.Listener<String>
{
  RequestTaskSuccessListener(RequestTask paramRequestTask) {
    this.requestTask = paramRequestTask;
  }

  /**
   * hideProgress runs even when no progress was shown; it ignores a missing dialog.
   */
  @Override
  public void onResponse(String paramString){
    this.requestTask.fragment.hideProgress();
    this.requestTask.fragment.responseHandler.onResponse(paramString, this.requestTask.requestCode);
  }
  
  final RequestTask requestTask;
}
