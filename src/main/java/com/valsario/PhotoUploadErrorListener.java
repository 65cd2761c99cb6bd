/*
 * Handles a failed photo upload. It closes the upload progress dialog if it is still shown, parses
 * and decrypts the error body without using the result, and always toasts the try-again string.
 */
package com.valsario;

import android.widget.Toast;

import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class PhotoUploadErrorListener implements Response.ErrorListener {
    final PhotoUploadTokenCallback callback;

    PhotoUploadErrorListener(PhotoUploadTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
                
                    if (callback.driver.uploadProgressDialog.isShowing())
                            callback.driver.uploadProgressDialog.dismiss();
            }catch (Exception e){
                // dialog may already be gone
                }

        try {
            // A null networkResponse, as on a timeout or with no connection, throws here and is
            // caught, so the toast below still appears.
            String responseBody = new String(error.networkResponse.data, "utf-8");
            JSONObject errorContact = new JSONObject(responseBody);
            final String clearMessage = CryptoUtils.decrypt(errorContact.getString("data"));
            new JSONObject(clearMessage);
        } catch (Exception e) {
            // the error body is only parsed, its content is not shown
        }
        Toast.makeText(callback.driver, ""+callback.driver.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
    }
}
