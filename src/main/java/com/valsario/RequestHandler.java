/*
 * Carries one pending request from PreBookingListActivity.sendRequest until a token arrives, then
 * builds and queues it. onToken points the activity's responseHandler at the activity and, when
 * asked, shows a new non-cancelable progress dialog. It then queues an ApiRequest that reads this
 * object's postParams and uniqueId. onError only shows the message.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

class RequestHandler implements TokenCallback {
    String uniqueId;
    PreBookingListActivity activity;
    boolean showDialog = false;
    String loadingMessage;
    String Api_url;
    int requestId = 0;
    HashMap<String, String> postParams;

    public RequestHandler(PreBookingListActivity payment_Activity, boolean showDialog, String loadingMessage, String url, int requestId, HashMap<String, String> params, String uniqueId) {
        this.activity = payment_Activity;
        this.showDialog = showDialog;
        this.loadingMessage = loadingMessage;
        this.Api_url = url;
        this.requestId = requestId;
        this.postParams = params;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onToken(String token) {
        this.activity.responseHandler = this.activity;
        if (this.showDialog) {
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setMessage(this.loadingMessage);
            this.activity.progressDialog.setCancelable(false);
            this.activity.showProgress();
        }
        // The token from this callback goes into the "Token" header. The activity's headerUniqueId kept in
        // this.uniqueId goes into the CryptoUtils.uniqueIdHeader header.
        ApiRequest stringRequest = new ApiRequest(this, Request.Method.POST, this.Api_url, new RequestHandlerSuccessListener(this), new RequestHandlerErrorListener(this), token);
        stringRequest.setShouldCache(false);
        // 50000 ms timeout, one retry and a backoff multiplier of 1.0. Volley adds the timeout
        // times the multiplier on retry, so the second attempt waits up to 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }
}
