/*
 * A Volley string request that posts RideRequest's params as a form body and adds the app,
 * language, token and authorization headers.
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

class RideJsonRequest extends StringRequest
{
    final RideRequest request;
    final String token;

    RideJsonRequest(RideRequest request, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String token)
    {
        super(method, url, responseListener, errorListener);

        this.request = request;
        this.token = token;
    }

    /**
     * Headers are built at send time, so a stored Authorization value changed after queuing is
     * still picked up. The uniqueId header name comes from CryptoUtils.uniqueIdHeader.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Application", AppConstants.applicationHeader);
        headers.put(CryptoUtils.uniqueIdHeader, request.uniqueId);
        headers.put("Language", AppConstants.language);
        // Token is the value handed to RideRequest.onToken for this request.
        headers.put("Token", token);
        // The stored Authorization value is read from the activity's preferences and prefixed with
        // CryptoUtils.authorizationPrefix.
        headers.put("Authorization", CryptoUtils.authorizationPrefix + request.activity.prefs.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(request.activity));

        return headers;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // The form body is the params map, whose one "data" field holds the encrypted JSON.
        return request.params;
    }
}
