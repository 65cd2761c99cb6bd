/*
 * Holds one sales request's settings from the fragment until a token is ready, then builds and
 * queues the SalesRequest. The request's success and error handlers read the same fragment,
 * progress flag and request code back from this object.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class TokenRequester implements TokenCallback {

    final TotalSales_Fragment fragment;
    final String url;
    final boolean showProgress;
    final int requestCode;
    final HashMap params;

    TokenRequester(TotalSales_Fragment fragment,String url, boolean showProgress, int requestCode, HashMap params) {
        this.fragment = fragment;
        this.url = url;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onError(String error) {

        if(showProgress) {
            fragment.dismissProgress();
        }

        Toast.makeText(fragment.getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {

        // Must be set before the request is queued, because SalesResponseHandler calls
        // fragment.responseListener when the reply arrives.
        fragment.responseListener = fragment;

        Request jsObjRequest = new SalesRequest(this,Request.Method.POST,
                url,
                new SalesResponseHandler(this),
                new SalesErrorHandler(this),
                token);

        jsObjRequest.setShouldCache(false);
        // A 50 s timeout with one retry; with multiplier 1.0, Volley doubles the timeout for that
        // retry to 100 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1,
                1.0f));

        ValsaRioApplication.getInstance().addToRequestQueue(jsObjRequest,
                "req_login");
    }
}
