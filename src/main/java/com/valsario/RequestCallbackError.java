/*
 * Handles a failed RequestCallback request, branching first on HTTP status and then on
 * requestCode. A 401 sends the user to LoginMobileActivity and finishes the activity. Any other
 * status has its encrypted "data" field decrypted to find a message, and code 1002 then navigates
 * or shows a dialog and returns early. Codes 1003, 1005 and 1008 restore button or payment state
 * before a common tail dismisses progress and toasts the message for every code except 1008.
 */
package com.valsario;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Driverlive.R;

import org.json.JSONObject;

class RequestCallbackError implements Response.ErrorListener {
    final RequestCallback requestCallback;

    RequestCallbackError(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A missing networkResponse, a non-JSON body or a missing "data" field ends in the catch.
        // That skips the message toast (1003 and 1005 get a retry toast and the slide button
        // back), but progress is still dismissed below.
        try {
            String json = new String(error.networkResponse.data, "utf-8");

            int statusCode = error.networkResponse.statusCode;

            // The 401 branch returns before the trailing dismissProgress; the activity is finished
            // instead.
            if (statusCode == 401) {
                Intent intent = new Intent(requestCallback.activity.getApplicationContext(), LoginMobileActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                // LoginMobileActivity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requestCallback.activity.startActivity(intent);
                requestCallback.activity.finish();
                return;
            } else {
                JSONObject parentObject = new JSONObject(json);
                String decryptData = parentObject.getString("data");
                String formattedString = CryptoUtils.decrypt(decryptData);

                JSONObject childObject = new JSONObject(formattedString);
                // Key priority is Error, then Message, then Errors; e.g. {"Message":"x"} gives
                // "x". With none of the three keys the toast reads just "Error ".
                String message = "";
                if (childObject.has("Error")) {
                    message = childObject.getString("Error");
                } else if (childObject.has("Message")) {
                    message = childObject.getString("Message");
                } else if (childObject.has("Errors")) {
                    message = childObject.getString("Errors");
                }

                // For 1002, a 400 while cancelDialog is showing leads to DriverLoggedin with FROM
                // set to "ordercompleted". A 400 without that dialog shows a try-again ride
                // dialog, and any other status opens the order detail. All three paths return,
                // skipping the tail and the final progress dismissal.
                if (requestCallback.requestCode == 1002) {
                    if (statusCode == 400) {
                        if (requestCallback.activity.cancelDialog != null && requestCallback.activity.cancelDialog.isShowing()) {

                            Intent intent = new Intent(requestCallback.activity, DriverLoggedin.class);
                            intent.putExtra("ID", requestCallback.activity.driverId);
                            intent.putExtra("DRIVER_ID", requestCallback.activity.driverId);
                            intent.putExtra("FROM", "ordercompleted");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            requestCallback.activity.startActivity(intent);
                            // The dialog is dismissed before finish() so its window is not leaked
                            // by the finishing activity.
                            requestCallback.activity.cancelDialog.dismiss();
                            requestCallback.activity.finish();
                        } else {
                            requestCallback.activity.showRideDialog(requestCallback.activity.getResources().getString(R.string.try_again), "400");
                        }
                    } else {
                        requestCallback.activity.openOrderDetail();
                    }
                    return;
                } else if (requestCallback.requestCode == 1005) {
                    requestCallback.activity.slideButton.setEnabled(true);
                } else if (requestCallback.requestCode == 1013) {
                    // nothing to restore for this request
                } else if (requestCallback.requestCode == 1003) {
                    requestCallback.activity.slideButton.setEnabled(true);
                } else if (requestCallback.requestCode == 1008) {
                    requestCallback.activity.isCardPayment = true;
                    String flag = "cash";

                    // customerEmail doubles as a failure marker: the first 1008 failure sets it to
                    // "failed" and opens showCancelDialog2. A later 1008 failure finds "failed"
                    // and calls sendRatingUpdate("cash", true) instead.
                    if (!requestCallback.activity.customerEmail.equals("") && requestCallback.activity.customerEmail.equals("failed")) {
                        requestCallback.activity.sendRatingUpdate(flag, true);
                    } else {
                        requestCallback.activity.customerEmail = "failed";
                        requestCallback.activity.rideDetails = flag;
                        EventLogger.log("TestTag", flag + "");
                        // The card timer dialog is closed only when it exists and is showing,
                        // before the cancel dialog opens.
                        if (requestCallback.activity.cardTimerDialog != null && requestCallback.activity.cardTimerDialog.isShowing()) {
                            requestCallback.activity.cardTimerDialog.dismiss();
                        }
                        requestCallback.activity.showCancelDialog2();
                    }

                }

                requestCallback.activity.isCardPayment = true;
                requestCallback.activity.dismissProgress();
                // Only code 1008 skips this toast; e.g. code 1005 with message "Busy" shows "Error
                // Busy".
                if (requestCallback.requestCode != 1008) {
                    Toast.makeText(requestCallback.activity.getApplicationContext(), "Error " + message, Toast.LENGTH_LONG).show();
                } else if (requestCallback.requestCode == 1012) {
                    Toast.makeText(requestCallback.activity.getApplicationContext(), "Error " + message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestCallback.requestCode == 1003 || requestCallback.requestCode == 1005) {
                requestCallback.activity.slideButton.setEnabled(true);
                Toast.makeText(requestCallback.activity.getApplicationContext(), requestCallback.activity.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }

        // Runs after both the tail and the catch; the 401 and 1002 paths have already returned by
        // this point.
        if (requestCallback.showProgress)
            requestCallback.activity.dismissProgress();
    }
}
