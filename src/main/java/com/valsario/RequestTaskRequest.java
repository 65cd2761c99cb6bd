/*
 * Volley string request for a RequestTask. Its body is the task's params. Its headers are rebuilt
 * on each call from app constants, the token, the task's unique ID, a stored auth value and the
 * Android ID of the fragment's activity.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RequestTaskRequest
    extends StringRequest
{
  RequestTaskRequest(RequestTask requestTask, int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener, String token)
  {
    super(method, url, successListener, errorListener);

    this.requestTask = requestTask;
    this.token = token;
  }

  /**
   * The header map is rebuilt every time this method runs, so a changed Authorization preference
   * is picked up. A driver has none stored and sends authTokenDriver.
   */
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map headers = new HashMap();
    headers.put("Application", AppConstants.applicationHeader);
    headers.put("Token", this.token);
    headers.put("Language", AppConstants.language);
    headers.put(CryptoUtils.uniqueIdHeader, this.requestTask.uniqueId);
    // Uses "Authorization" when it is stored, else "authTokenDriver", else an empty string. For
    // example, with only authTokenDriver set, the header is the prefix followed by that value.
    headers.put("Authorization", CryptoUtils.authorizationPrefix +this.requestTask.fragment.preferences.getString("Authorization",
        this.requestTask.fragment.preferences.getString("authTokenDriver", "")));
    headers.put("deviceID", AppHelper.readAndroidId(this.requestTask.fragment.getActivity()));

    return headers;
  }
  
  @Override
  protected Map<String, String> getParams() {
    return this.requestTask.params;
  }

  /**
   * Source of uniqueId, params and the fragment's preferences, all read when the request is sent.
   */
  final RequestTask requestTask;
  final String token;
}
