package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the app headers to each request and sends the task's params, which hold only "data", as the
 * form body.
 */
class RequestTaskRequest
    extends StringRequest
{
  RequestTaskRequest(RequestTask paramRequestTask, int paramInt, String paramString, Response.Listener<String> successListener, Response.ErrorListener errorListener, String paramString2)
  {
    super(paramInt, paramString, successListener, errorListener);

    this.requestTask = paramRequestTask;
    this.token = paramString2;
  }

  /**
   * The header map is rebuilt every time this method runs, so a changed Authorization preference
   * is picked up. A driver has none stored and sends authTokenDriver.
   */
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map localMap = new HashMap();
    localMap.put("Application", AppConstants.applicationHeader);
    localMap.put("Token", this.token);
    localMap.put("Language", AppConstants.language);
    localMap.put(CryptoUtils.uniqueIdHeader, this.requestTask.paramKey);
    localMap.put("Authorization", CryptoUtils.authorizationPrefix +this.requestTask.fragment.preferences.getString("Authorization",
        this.requestTask.fragment.preferences.getString("authTokenDriver", "")));
    localMap.put("deviceID", AppHelper.readAndroidId(this.requestTask.fragment.getActivity()));

    return localMap;
  }
  
  @Override
  protected Map<String, String> getParams() {
    return this.requestTask.params;
  }

  final RequestTask requestTask;
  final String token;
}
