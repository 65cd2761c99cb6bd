/*
 * Uploads an image once a token fetch succeeds: onToken stores the token on the RideActivity,
 * builds an ImageUploadRequest wired to ImageUploadSuccess and ImageUploadError, and queues it,
 * while onError only toasts the message. The bitmap is held here and turned into PNG bytes by
 * toPngBytes only when the request asks for its file parts. The activity is the shared state:
 * uploadToken, rideListener and imageUploadQueue are written here, and the listeners read the
 * activity's views and queue.
 */
package com.valsario;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;

/**
 * Once a token arrives, uploads the bitmap as a multipart POST on the activity's request queue.
 */
class ImageUploadCallback implements TokenCallback {
    final RideActivity activity;
    final String url;
    final Bitmap bitmap;

    ImageUploadCallback(RideActivity activity, String url, Bitmap bitmap) {
        this.activity = activity;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void onToken(String token) {
        activity.uploadToken = token;
        activity.rideListener = activity;
        Request<?> multipartRequest = new ImageUploadRequest(this, Request.Method.POST, url,
                new ImageUploadSuccess(this), new ImageUploadError(this), token);
        // Zero initial timeout with backoff multiplier 1.0; Volley grows the timeout by timeout ×
        // multiplier on each retry, so it stays at 0 (0 + 0 × 1.0 = 0).
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Reuses activity.imageUploadQueue, creating it if needed; the success listener clears this queue's cache.
        if (activity.imageUploadQueue == null) {
            activity.imageUploadQueue = Volley.newRequestQueue(activity);
        }
        activity.imageUploadQueue.add(multipartRequest);
    }

    @Override
    public void onError(String errorMessage) {
        Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    public byte[] toPngBytes(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Android ignores the quality argument for lossless PNG, so 30 does not change the bytes
        // produced.
        b.compress(Bitmap.CompressFormat.PNG, 30, stream);
        return stream.toByteArray();
    }
}
