/*
 * Starts a profile photo upload once a token arrives. It stores the token, sets the driver as
 * response listener, and adds a PhotoUploadRequest to the driver's own upload queue rather than
 * the application queue. compressBitmap supplies the request's file bytes, and onError only
 * toasts.
 */
package com.valsario;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;

class PhotoUploadTokenCallback implements TokenCallback {
    final DriverLoggedin driver;
    final String url;
    final Bitmap photo;

    PhotoUploadTokenCallback(DriverLoggedin driver, String url, Bitmap photo) {
        this.driver = driver;
        this.url = url;
        this.photo = photo;
    }

    @Override
    public void onError(String message) {
        Toast.makeText(driver, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onToken(String token) {
        driver.token = token;
        driver.responseListener = driver;
        MultipartRequest uploadRequest = new PhotoUploadRequest(this, Request.Method.POST, url,
                new PhotoUploadSuccessListener(this), new PhotoUploadErrorListener(this), token);
        // Unlike the 50000 ms used for map and login requests, the initial timeout here is 0, with
        // one retry and a multiplier of 1.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                1f));
        // An existing photoUploadQueue is reused; a new one is created only when none exists.
        // PhotoUploadSuccessListener later works on this same instance.
        if (driver.photoUploadQueue == null) {
            driver.photoUploadQueue = Volley.newRequestQueue(driver);
        }
        driver.photoUploadQueue.add(uploadRequest);
        
        
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value 30; the whole image is written
     * into memory and returned as one byte array.
     */
    public byte[] compressBitmap(Bitmap bitmap){

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);

        return stream.toByteArray();
    }

}
