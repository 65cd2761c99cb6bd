/*
 * Delivers a successful booking-screen response. It closes the dialog that matches the request
 * code, then passes the raw body and code to screen.callbackListener, which
 * BookingLoginHandler.onToken set to the screen.
 */
package com.valsario;

import com.android.volley.Response;

class LoginResponseListener implements Response.Listener<String> {
    final BookingLoginHandler handler;

    LoginResponseListener(BookingLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        if (handler.showLoading) {
            // Code 1002 closes the pending dialog and every other code closes the loading dialog,
            // the same split as BookingLoginHandler.onError.
            if (handler.requestCode == 1002) {
                handler.screen.dismissPendingDialog();
            } else {
                handler.screen.dismissLoadingDialog();
            }
        }
        handler.screen.callbackListener.onResponse(response, handler.requestCode);
        try {
            // loadingDialog is dismissed again whatever showLoading was, and any exception, such
            // as from a null dialog, is ignored.
            handler.screen.loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
