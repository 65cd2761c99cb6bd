package com.valsario;

import h.b.a.n_2;

/**
 * Passes a successful response back to the activity with this request's id.
 */
class SuccessListener implements n_2.b<String> {
    RequestHandler handler;

    public SuccessListener(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a(String response) {
        if (this.handler.showDialog) {
            this.handler.activity.hideProgress();
        }
        RequestHandler requestHandler = this.handler;
        requestHandler.activity.responseHandler.onResponse(response, requestHandler.requestId);
    }
}
