package com.valsario;

import h.b.a.n_2;

class MapSuccessListener implements n_2.b<String> {
    final MapTokenCallback callback;

    MapSuccessListener(MapTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(String response) {
        // Type 1004 creates no progress dialog in MapTokenCallback, so there is nothing to
        // dismiss.
        if(callback.requestType!=1004)
            callback.screen.progressDialog.dismiss();
        callback.screen.callback.onResponse(response, callback.requestType);
    }
}
