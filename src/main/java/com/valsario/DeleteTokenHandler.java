/*
 * Receives the result of token generation. On error it toasts the message. On a token it
 * optionally shows a blocking progress dialog, then queues the deletion request. Its final fields
 * are read by the request and by both listeners, so one instance ties together a single call.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.valsario.Classes.ValsaRioApplication;

import java.util.HashMap;

class DeleteTokenHandler implements TokenCallback {
    final ProfileDeleteActivity activity;
    final boolean showProgress;
    final String message;
    final String url;
    final int requestCode;
    final HashMap params;
    final String uniqueId;
    DeleteTokenHandler(ProfileDeleteActivity activity, boolean showProgress, String message, String url, int requestCode, HashMap params,String uniqueId){
        this.activity = activity;
        this.showProgress = showProgress;
        this.message = message;
        this.url = url;
        this.requestCode = requestCode;
        this.params = params;
        this.uniqueId = uniqueId;
    }
    @Override
    public void onError(String errorMessage) {
        Toast.makeText(activity,errorMessage,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        // This is set before queuing because DeleteResponseListener forwards the result through
        // this field.
        activity.responseListener = activity;
        if (showProgress) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(message);
            activity.progressDialog.setCancelable(false);
            activity.showProgress();
        }
        Request m= new DeleteProfileRequest(this,Request.Method.POST,url,new DeleteResponseListener(this),new DeleteErrorListener(this),token);
        m.setShouldCache(false);
        // The timeout is 50000 ms with one retry. With a backoff multiplier of 1.0, the retry
        // waits 50000 + 50000 × 1.0 = 100000 ms.
        m.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(m, "req_login");
    }
}
