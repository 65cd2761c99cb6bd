/*
 * Handles a failed image upload. It dismisses the activity's loading dialog if it is showing,
 * tries to read and decrypt the "data" field of the response body, and then shows the generic
 * try-again toast whatever the body held.
 */
package com.valsario;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import org.json.JSONObject;

class ImageUploadError implements Response.ErrorListener {
    final ImageUploadCallback imageUploadCallback;

    ImageUploadError(ImageUploadCallback imageUploadCallback) {
        this.imageUploadCallback = imageUploadCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any exception here, such as a null loadingDialog, is swallowed so that the toast below
        // still appears.
        try {
            if (imageUploadCallback.activity.loadingDialog.isShowing()) {
                imageUploadCallback.activity.loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        // A missing networkResponse, as on a timeout, or a body that is not the expected JSON
        // throws and is swallowed, so the toast is reached in every case.
        try {
            String json = new String(error.networkResponse.data, "utf-8");

            int statusCode = error.networkResponse.statusCode;

            JSONObject parentObject = new JSONObject(json);
            String decryptData = parentObject.getString("data");
            String formattedString = CryptoUtils.decrypt(decryptData);
            JSONObject childObject = new JSONObject(formattedString);
        } catch (Exception ignored) {
        }
        Toast.makeText(imageUploadCallback.activity, "" + imageUploadCallback.activity.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
    }
}
