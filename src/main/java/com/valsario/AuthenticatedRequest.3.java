package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the app headers to each request and sends the task's params, which hold only "data", as the
 * form body.
 */
class AuthenticatedRequest
    extends i_2
{
  AuthenticatedRequest(RequestTask paramRequestTask, int paramInt, String paramString, n_2.b<String> successListener, n_2.a errorListener, String paramString2)
  {
    super(paramInt, paramString, successListener, errorListener);

    this.requestTask = paramRequestTask;
    this.token = paramString2;
  }

  /**
   * The header map is rebuilt every time this method runs, so a changed Authorization preference
   * is picked up. If none is stored, only the prefix is sent.
   */
  @Override
  public Map<String, String> w()throws a {
    Map localMap = new HashMap();
    localMap.put("Application", AppConstants.applicationHeader);
    localMap.put("Token", this.token);
    localMap.put("Language", AppConstants.language);
    localMap.put(CryptoUtils.paramKeyHeader, this.requestTask.paramKey);
    localMap.put("Authorization", CryptoUtils.authorizationPrefix +this.requestTask.fragment.preferences.getString("Authorization", ""));
    localMap.put("deviceID", AppHelper.readAndroidId(this.requestTask.fragment.getActivity()));

    return localMap;
  }
  
  @Override
  protected Map<String, String> y() {
    return this.requestTask.params;
  }

  final RequestTask requestTask;
  final String token;
}
