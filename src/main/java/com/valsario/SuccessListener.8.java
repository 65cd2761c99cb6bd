package com.valsario;

import h.b.a.n_2;

class SuccessListener
    implements n_2.b<String>
{
  SuccessListener(RequestTask paramRequestTask) {
    this.requestTask = paramRequestTask;
  }

  /**
   * hideProgress runs even when no progress was shown; it ignores a missing dialog.
   */
  @Override
  public void a(String paramString){
    this.requestTask.fragment.hideProgress();
    this.requestTask.fragment.responseHandler.onMessage(paramString, this.requestTask.requestCode);
  }
  
  final RequestTask requestTask;
}
