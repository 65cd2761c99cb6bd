/*
 * Hides the progress dialog when one was shown, then passes the raw success body to the activity's
 * response listener, tagged with the handler's request code.
 */
package com.valsario;

import com.android.volley.Response;

class DeleteResponseListener implements Response.Listener<String> {
    private final DeleteTokenHandler handler;
    DeleteResponseListener(DeleteTokenHandler handler){
        this.handler = handler;
    }
    @Override
    public void onResponse(String response) {
        if(handler.showProgress)
            handler.activity.hideProgress();
        handler.activity.responseListener.onResponse(response, handler.requestCode);
    }
}
