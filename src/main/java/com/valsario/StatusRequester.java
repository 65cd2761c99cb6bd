package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

/**
 * Carries one request's settings from the token task to the listeners. It holds the activity so
 * they can close the prompt or dismiss its dialog.
 */
class StatusRequester implements TokenCallback {

    final DriverStayOnlineActivity activity;

    final String url;
    final boolean showLoader;
    final int requestCode;
    final HashMap params;

    StatusRequester(DriverStayOnlineActivity activity, String url, boolean showLoader, int requestCode, HashMap params) {
        this.activity = activity;
        this.url = url;
        this.showLoader = showLoader;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onToken(String token)
    {
        Request strReq = new StatusRequest(this, Request.Method.POST, url,
                new StatusResponseListener(this),
                new StatusErrorListener(this), token);

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        ValsaRioApplication.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public void onError(String message)
    {
        // The dialog is dismissed only when this request opened it.
        if(showLoader) {
            activity.dismissProgress();
        }

        // If the token cannot be obtained, the message is shown and the prompt stays open.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
