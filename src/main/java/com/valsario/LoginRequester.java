/*
 * Runs a login request once a token arrives. It may first show a loading dialog on the given
 * MainActivity, then sends a POST through the app's shared request queue, handing the token and
 * this requester to the request and its listeners.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Driverlive.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class LoginRequester implements TokenCallback {

    final MainActivity activity;
    final int requestCode;
    final boolean showLoading;
    final String url;
    final HashMap params;

    LoginRequester(MainActivity activity, int requestCode, boolean showLoading, String url, HashMap params) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.showLoading = showLoading;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onError(String error) {
        // Messages containing either declined-transaction text are not shown; any other error
        // appears as a long toast.
        if (!error.contains("Transaction declined.") && !error.contains(
                "Transaktion abgelehnt.")) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onToken(String token) {

        activity.responseListener = activity;

        // Request code 1005 never shows the dialog, even when showLoading is true.
        if (requestCode != 1005 && showLoading) {

            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(activity.getResources().getString(R.string.loading));
            activity.showProgress();
        }
        Request strRequest;

        strRequest = new LoginRequesterRequest(this,Request.Method.POST, url,
                new LoginRequesterResponseListener(this), new LoginRequesterErrorListener(this), token);

        strRequest.setShouldCache(false);
        // Sets a 50000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry's
        // timeout doubles to 100000 ms.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0F));

        // Queued under the tag req_login.
        ValsaRioApplication.getInstance().addToRequestQueue(strRequest,
                "req_login");
    }
}
