package com.valsario;

import h.b.a.n_2;

class SuccessListener implements n_2.b<String> {

    final OtpRequestCallback callback;

    SuccessListener(OtpRequestCallback tokenCallback) {
        this.callback = tokenCallback;
    }

    @Override
    public void a(String response) {
        // Hides the dialog before handing the raw response and its request code back to the
        // activity.
        if (this.callback.showDialog) {
            this.callback.owner.hideProgress();
        }
        this.callback.owner.listener.onResponse(response, this.callback.requestCode);
    }
}
