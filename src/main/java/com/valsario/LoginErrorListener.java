/*
 * Handles failed booking-screen requests by request code. For code 1002 it first closes the
 * pending dialog and re-enables the book button. A 401 sets AppConstants.paymentType to "card" and
 * restarts at SplashScreenActivity. For other statuses, it decrypts the body's "data" field and
 * takes the first of "Error", "Message" or "Errors" as the message. Code 1003 then calls
 * submitBooking and 1004 closes the loading dialog. Code 1002 either moves to RideStatusActivity
 * when "AllowPreBooking" is "true" or shows the message. Other codes toast any non-empty message,
 * and parse failures show the try-again string.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class LoginErrorListener implements Response.ErrorListener {
    final BookingLoginHandler handler;

    LoginErrorListener(BookingLoginHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (handler.requestCode == 1002) {
            handler.screen.dismissPendingDialog();
            handler.screen.bookButton.setEnabled(true);
        }
        try {
            new String(error.networkResponse.data, "utf-8");
            int statusCode = error.networkResponse.statusCode;
        } catch (Exception e) {
        }
        try {
            // A null networkResponse throws here and lands in the catch, which shows the try-again
            // toast.
            String decodedError = new String(error.networkResponse.data, "utf-8");
            // Unauthorized: restart from the splash screen
            if (error.networkResponse.statusCode == 401) {
                AppConstants.paymentType = "card";
                Intent logoutIntent = new Intent(handler.screen.getApplicationContext(), SplashScreenActivity.class);
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                handler.screen.startActivity(logoutIntent);
                handler.screen.finish();
                return;
            }
            JSONObject jsonResponse = new JSONObject(decodedError);
            String encryptedData = jsonResponse.getString("data");
            String decryptedResponse = CryptoUtils.decrypt(encryptedData);
            JSONObject dataJson = new JSONObject(decryptedResponse);
            String errorMessage;
            // The keys are tried in order. If none is present, the message stays "" and the plain
            // toasts below are skipped.
            if (dataJson.has("Error")) {
                errorMessage = dataJson.getString("Error");
            } else if (dataJson.has("Message")) {
                errorMessage = dataJson.getString("Message");
            } else if (dataJson.has("Errors")) {
                errorMessage = dataJson.getString("Errors");
            } else {
                errorMessage = "";
            }
            // For code 1003 the error still leads to submitBooking, and a non-empty message is
            // then toasted by the last branch.
            if (handler.requestCode == 1003) {
                handler.screen.submitBooking();
            }
            if (handler.requestCode == 1004) {
                handler.screen.dismissLoadingDialog();
                // The return skips the trailing showLoading check, because the loading dialog was
                // just closed.
                return;
            } else if (handler.requestCode == 1002) {
                if (dataJson.has("AllowPreBooking")) {
                    String allowPreBooking = dataJson.getString("AllowPreBooking");
                    // Only the exact string "true" moves on, and any other value is treated as a
                    // refusal.
                    if (allowPreBooking.equals("true")) {
                        // The pending booking is cleared before RideStatusActivity opens with FROM
                        // set to "finalorder".
                        AppConstants.pendingBooking = "";
                        Intent bookIntent = new Intent(handler.screen, RideStatusActivity.class);
                        bookIntent.putExtra("FROM", "finalorder");
                        handler.screen.startActivity(bookIntent);
                        handler.screen.finish();
                        return;
                    } else {
                        Toast.makeText(handler.screen.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        handler.screen.dismissLoadingDialog();
                        // When the server message equals the alert_dateselect string, the date and
                        // time picker reopens with the head_date title.
                        if (errorMessage.equals(handler.screen.getResources().getString(R.string.alert_dateselect))) {
                            handler.screen.showDateTimeDialog(handler.screen.getResources().getString(R.string.head_date));
                        }
                    }
                } else if (!errorMessage.equals("")) {
                    Toast.makeText(handler.screen.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            } else if (!errorMessage.equals("")) {
                Toast.makeText(handler.screen.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(handler.screen.getApplicationContext(),
                    handler.screen.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
        // This runs on every path that didn't return, including after the catch.
        if (handler.showLoading) {
            handler.screen.dismissLoadingDialog();
        }
    }
}
