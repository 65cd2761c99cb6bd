/*
 * Sends a booking-screen POST once a token arrives, or reports a token failure on the screen.
 * onToken builds a LoginRequest wired to LoginResponseListener and LoginErrorListener, which all
 * read this handler's fields, and queues it on the shared Volley queue. onError closes the same
 * dialog that the response listener would close for the given code.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;

/**
 * TokenCallback implementation for booking login
 */
class BookingLoginHandler implements TokenCallback {
    final BookingScreen screen;
    final String url;
    final boolean showLoading;
    final int requestCode;
    final HashMap params;

    BookingLoginHandler(BookingScreen screen, String url, boolean showLoading, int requestCode, HashMap params) {
        this.screen = screen;
        this.url = url;
        this.showLoading = showLoading;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(screen, errorMessage, Toast.LENGTH_LONG).show();
        // Codes 1002 and 1003 re-enable the book button so the user can try again.
        if (requestCode == 1002 || requestCode == 1003) {
            screen.bookButton.setEnabled(true);
        }
        if (showLoading) {
            // Code 1002 uses the pending dialog and every other code uses the loading dialog, the
            // same split that LoginResponseListener makes.
            if (requestCode == 1002) {
                screen.dismissPendingDialog();
            } else {
                screen.dismissLoadingDialog();
            }
        }
        AppHelper.showHtmlMessageDialog(screen.getApplicationContext(), errorMessage);
    }

    @Override
    public void onToken(String token) {
        // This must happen before the request is queued, because LoginResponseListener hands the
        // body to screen.callbackListener.
        screen.callbackListener = screen;
        LoginRequest request = new LoginRequest(this, Request.Method.POST, url,
                new LoginResponseListener(this),
                new LoginErrorListener(this),
                token);
        request.setShouldCache(false);
        // The timeout is 50000 ms with one retry. Volley adds the timeout times the 1.0
        // multiplier, so the retry waits 100000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }
}
