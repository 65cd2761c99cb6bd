/*
 * Handles a finished photo upload. It closes the upload dialog if it is showing, clears the cache
 * of the driver's upload queue, then reads the JSON reply. A "Status" of "true" refreshes the
 * driver through fetchDriverStatus(false) before toasting "Message"; any other status only toasts
 * "Message". If the body is not JSON or lacks these keys, the try-again string is shown instead.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Driverlive.R;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONObject;

class PhotoUploadSuccessListener implements Response.Listener<NetworkResponse> {

    final PhotoUploadTokenCallback callback;

    PhotoUploadSuccessListener(PhotoUploadTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(NetworkResponse response) {
            try {
                    if (callback.driver.uploadProgressDialog.isShowing())
                            callback.driver.uploadProgressDialog.dismiss();
            }catch (Exception e){
                // dialog may already be gone
                }
            callback.driver.photoUploadQueue.getCache().clear();
            try {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String resultResponse = new String(response.data);
                JSONObject result = new JSONObject(resultResponse);
                String status = result.getString("Status");
                // getString also turns a JSON boolean true into "true", so both a string and a
                // boolean match here.
                if (status.equals("true")) {
                    callback.driver.fetchDriverStatus(false);

                    String message = result.getString("Message");
                    Toast.makeText(callback.driver, message, Toast.LENGTH_LONG).show();
                } else {
                    String message = result.getString("Message");
                    Toast.makeText(callback.driver, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(callback.driver, ""+callback.driver.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }

}
