/*
 * Handles a successful image upload. It dismisses the loading dialog and clears the upload queue's
 * cache, then parses the body as plain JSON. When Status is the string "true", it shows the
 * captured image in profileImage2 and loads profilePicUrl over it with Picasso if that URL is
 * non-empty. It then refreshes the user details and toasts the server's Message. Any other Status
 * toasts Message alone.
 */
package com.valsario;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;
import com.valsario.Driverlive.R;

import org.json.JSONObject;

class ImageUploadSuccess implements Response.Listener<NetworkResponse> {
    final ImageUploadCallback imageUploadCallback;

    ImageUploadSuccess(ImageUploadCallback imageUploadCallback) {
        this.imageUploadCallback = imageUploadCallback;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        try {
            if (imageUploadCallback.activity.loadingDialog.isShowing()) {
                imageUploadCallback.activity.loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }

        imageUploadCallback.activity.imageUploadQueue.getCache().clear();
        try {
            // The body is decoded with the platform default charset and parsed as is, unlike the
            // error listener, which decrypts a "data" field.
            JSONObject jObj = new JSONObject(new String(response.data));
            if (jObj.getString("Status").equals("true")) {
                // The local bitmap appears at once; when the Picasso load runs, it replaces that
                // bitmap once the remote image arrives.
                imageUploadCallback.activity.profileImage2.setImageBitmap(imageUploadCallback.activity.capturedImage);
                if (!imageUploadCallback.activity.profilePicUrl.equals("")) {
                    Picasso.with(imageUploadCallback.activity).load(imageUploadCallback.activity.profilePicUrl).into(imageUploadCallback.activity.profileImage2);
                }
                imageUploadCallback.activity.requestUserDetails();
                Toast.makeText(imageUploadCallback.activity, jObj.getString("Message"), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(imageUploadCallback.activity, jObj.getString("Message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Reached on a non-JSON body, a missing Status or Message key, or any exception from
            // the view updates above.
            Toast.makeText(imageUploadCallback.activity, imageUploadCallback.activity.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }
}
