package com.valsario;

import h.b.a.n_2;

class LoginResponseListener implements n_2.b<String> {
    final BookingLoginHandler handler;

    LoginResponseListener(BookingLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a(String response) {
        if (handler.showLoading) {
            if (handler.requestCode == 1002) {
                handler.screen.dismissPendingDialog();
            } else {
                handler.screen.dismissLoadingDialog();
            }
        }
        handler.screen.callbackListener.onResponse(response, handler.requestCode);
        try {
            handler.screen.loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
