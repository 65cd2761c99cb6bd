package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.n_2;
import h.b.a.u.i_2;

import java.util.HashMap;
import java.util.Map;

class RideJsonRequest extends i_2
{
    final RideRequest request;
    final String token;

    RideJsonRequest(RideRequest request, int method, String url, n_2.b responseListener, n_2.a errorListener, String token)
    {
        super(method, url, responseListener, errorListener);

        this.request = request;
        this.token = token;
    }

    /**
     * Headers are built at send time, so a stored Authorization value changed after queuing is
     * still picked up. The listener header name comes from CryptoUtils.listenerHeader.
     */
    @Override
    public Map<String, String> w() throws a
    {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Application", AppConstants.applicationHeader);
        headers.put(CryptoUtils.listenerHeader, request.listener);
        headers.put("Language", AppConstants.LANGUAGE);
        headers.put("Token", token);
        headers.put("Authorization", CryptoUtils.authPrefix + request.activity.prefs.getString("Authorization", ""));
        headers.put("deviceID", AppHelper.readAndroidId(request.activity));

        return headers;
    }

    /**
     * Sends the map built by the activity, which holds only the encrypted "data" entry.
     */
    @Override
    protected Map<String, String> y()
    {
        return request.params;
    }
}
