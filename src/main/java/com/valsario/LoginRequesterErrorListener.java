/*
 * Handles failed requests made through a LoginRequester, reading its request code, url,
 * showLoading flag and activity. With no network response, it clears the progress and button state
 * for a few request codes and shows a no-internet toast. A 401 sends the app back to
 * SplashScreenActivity. Any other error body is read as JSON whose "data" field CryptoUtils
 * decrypts into a JSON object carrying a "Message" or "Error" text, and the request code then
 * picks how the activity's map, buttons and dialogs react. Any exception while doing this is
 * printed and the handling stops there.
 */
package com.valsario;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class LoginRequesterErrorListener implements Response.ErrorListener {

    /**
     * Shared with the request and success listener; read on every error and never replaced.
     */
    final LoginRequester requester;

    LoginRequesterErrorListener(LoginRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // Without a network response (timeout or no connection) the screen is reset and a
            // toast is shown.
            if (volleyError.networkResponse == null) {
                // For 1002 the confirm button is enabled again so the user can retry.
                if (requester.requestCode == 1002) {
                    requester.activity.showProgress(false);
                    requester.activity.confirmButton.setEnabled(true);
                }
                // For 1009 the progress is dismissed only when showLoading is set, the same check
                // the success listener uses.
                if (requester.requestCode == 1004 || requester.requestCode == 1006
                        || (requester.requestCode == 1009 && requester.showLoading)) {
                    requester.activity.dismissProgress();
                }
                Toast.makeText(requester.activity.getApplicationContext(),
                        requester.activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
                return;
            }

            // The failing url is logged, and the current activity finishes after the splash screen
            // starts with FLAG_ACTIVITY_CLEAR_TOP.
            if (volleyError.networkResponse.statusCode == 401) {
                EventLogger.log("ERROR_URL", requester.url);
                Intent intent = new Intent(requester.activity.getApplicationContext(),SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requester.activity.startActivity(intent);
                requester.activity.finish();
                return;
            }

            // The body must look like {"data": "..."}; without "data", getString throws and the
            // outer catch ends handling with no message shown.
            String body = new String(volleyError.networkResponse.data, "utf-8");
            String encrypted = new JSONObject(body).getString("data");
            String decrypted = CryptoUtils.decrypt(encrypted);

            JSONObject userobject = new JSONObject(decrypted);

            String cardInvalidToClear = "";
            int code = requester.requestCode;
            // "Message" is used before "Error"; if neither key is present, getString throws and
            // nothing further runs.
            if(userobject.has("Message")){
                cardInvalidToClear = userobject.getString("Message");
            } else{
                cardInvalidToClear = userobject.getString("Error");
            }

            // For 1002 the markers are hidden and the drawn route is removed, so a rejected
            // booking leaves an empty map.
            if (requester.requestCode == 1002){
                requester.activity.showProgress(false);
                requester.activity.confirmButton.setEnabled(true);
                requester.activity.pickupMarker.setVisible(false);
                requester.activity.dropMarker.setVisible(false);
                requester.activity.routeLine.remove();
                if(requester.activity.pendingRoutePoints!=null) {
                    requester.activity.pendingRoutePoints.clear();
                }
            }

            // Compared ignoring case; the prefs are cleared with commit(), which writes at once,
            // before the task is closed and the splash screen starts.
            if (cardInvalidToClear.equalsIgnoreCase("token_expired")) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.clear();
                editor.commit();

                // The framework finishAffinity is used from Jelly Bean on, the compat helper below
                // it.
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.JELLY_BEAN) {
                    requester.activity.finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(requester.activity);
                }
                Intent i = new Intent(requester.activity,
                        SplashScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requester.activity.startActivity(i);

            } else if (code == 1008) {
                // If the decrypted object has no "Status" key, getString throws outside the inner
                // try and the outer catch ends handling.
                requester.activity.pendingRequest = true;
                String msg = userobject.getString("Status");
                // Errors while resetting views are printed here so they don't reach the outer
                // catch.
                try {
                    if (requester.activity.pickupMarker != null) {
                        requester.activity.pickupMarker.setVisible(false);
                    }
                    if (requester.activity.dropMarker != null) {
                        requester.activity.dropMarker.setVisible(false);
                    }

                    requester.activity.rideActive = false;
                    requester.activity.flPickup.setVisibility(View.VISIBLE);
                    requester.activity.flDrop.setVisibility(View.VISIBLE);
                    requester.activity.driverLayout.setVisibility(View.VISIBLE);
                    requester.activity.statusText2.setVisibility(View.VISIBLE);
                    requester.activity.statusText2
                            .setText(requester.activity.getResources().getText(R.string.servicenotavailable));
                    // Outside "DropUP" mode the drop field, confirm button and pickup marker icon
                    // are also disabled or hidden.
                    if (MainActivity.mode.equals("DropUP")) {
                        requester.activity.carLayout.setBackgroundResource(R.drawable.drop_layout);
                    } else {
                        requester.activity.carLayout.setBackgroundResource(R.drawable.drop_layout);
                        requester.activity.frame_layout_main11.setVisibility(View.GONE);
                        requester.activity.flDrop.setEnabled(false);
                        requester.activity.confirmButton.setEnabled(false);
                        requester.activity.iv_pickup_marker.setVisibility(View.GONE);
                    }

                    DisplayMetrics display = new DisplayMetrics();
                    requester.activity.getWindowManager().getDefaultDisplay().getMetrics(display);

                    // The height is 90 pixels, since LayoutParams takes raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            90);
                    requester.activity.driverLayout.setLayoutParams(params);
                    requester.activity.driverLayout.setGravity(Gravity.CENTER);

                    if (requester.activity.routeLine != null) {
                        requester.activity.routeLine.remove();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (code == 1009) {
                // Reads "Message" directly, so a 1009 error that carries only "Error" throws
                // before the alert shows.
                String errormsg = userobject.getString("Message");
                requester.activity.showRestrictionAlert(errormsg);
                if(requester.showLoading) {
                    requester.activity.dismissProgress();
                }
            } else if (code == 1004) {
                requester.activity.currentTripText.setVisibility(View.GONE);
            } else if(cardInvalidToClear.contains("Transaction declined.") || cardInvalidToClear.contains(
                    "Transaktion abgelehnt.")) {
                // ignore
            }
            else {
                // Reached for any other code unless the text contains the English or German
                // "Transaction declined." wording, which shows no toast.
                Toast.makeText(requester.activity.getApplicationContext(), cardInvalidToClear, Toast.LENGTH_LONG).show();
            }

            // For 1004 and 1006 the progress is dismissed after the code-specific step, on any
            // message text.
            if (requester.requestCode == 1004 || requester.requestCode == 1006) {
                requester.activity.dismissProgress();
            }

        }catch (Exception e) {
            // Parsing and view errors are only printed, so the user may see nothing.
            e.printStackTrace();
        }
    }
}
