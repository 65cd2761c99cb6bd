/*
 * Builds the multipart POST for the image upload: form fields identify the driver, one file part
 * carries the image, and headers carry the fetched token and the stored driver auth token. Each
 * override reads its values from the ImageUploadCallback and its activity when it is called, not
 * when the request is constructed. So driverId, the bitmap or the stored auth token as they stand
 * at that moment are the values that get sent.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

class ImageUploadRequest extends MultipartRequest {
    final ImageUploadCallback imageUploadCallback;
    final String token;

    ImageUploadRequest(ImageUploadCallback imageUploadCallback, int method, String url,
                       Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener, String token) {
        super(method, url, listener, errorListener);
        this.imageUploadCallback = imageUploadCallback;
        this.token = token;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("UserId", imageUploadCallback.activity.driverId);
        map.put("UpdatedBy", imageUploadCallback.activity.driverId);
        return map;
    }

    @Override
    protected Map<String, MultipartRequest.DataPart> getFileParams() {
        Map<String, MultipartRequest.DataPart> params = new HashMap<>();
        // The part's file name is the digits of currentTimeMillis followed by ".png", so each call
        // gives a fresh name.
        final long imagename = System.currentTimeMillis();
        // The bitmap is re-encoded on every call through toPngBytes, not cached on the request.
        byte[] image = imageUploadCallback.toPngBytes(imageUploadCallback.bitmap);
        params.put("ProfilePic", new MultipartRequest.DataPart(imagename + ".png", image));
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map map = new HashMap();
        map.put("Application", AppConstants.applicationHeader);
        map.put("Language", AppConstants.language);
        map.put("Token", token);
        // authTokenDriver is read from appPrefs on each call; when it is absent, the header holds
        // only the prefix.
        map.put("Authorization", CryptoUtils.authorizationPrefix + imageUploadCallback.activity.appPrefs.getString("authTokenDriver", ""));
        return map;
    }
}
