package com.valsario;

import h.b.a.n_2;

/**
 * Hides the progress before calling onResponse, so dialogs opened there are not covered by it.
 */
class ActiveCarList$TokenRequestCallback$ResponseListener implements n_2.b<String> {
    final ActiveCarList$TokenRequestCallback callback;

    ActiveCarList$TokenRequestCallback$ResponseListener(ActiveCarList$TokenRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(String response) {
        if (callback.showProgress) callback.activity.hideProgress();
        callback.activity.responseHandler.onResponse(response, callback.requestCode);
    }
}
