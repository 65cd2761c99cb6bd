/*
 * Closes the progress dialog only if this handler opened one, then hands the raw body and the
 * handler's requestId to the activity's responseHandler, which picks the handling by that id.
 */
package com.valsario;

import com.android.volley.Response;

/**
 * Passes a successful response back to the activity with this request's id.
 */
class RequestHandlerSuccessListener implements Response.Listener<String> {
    RequestHandler handler;

    public RequestHandlerSuccessListener(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        if (this.handler.showDialog) {
            this.handler.activity.hideProgress();
        }
        RequestHandler requestHandler = this.handler;
        requestHandler.activity.responseHandler.onResponse(response, requestHandler.requestId);
    }
}
