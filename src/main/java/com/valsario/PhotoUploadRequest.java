/*
 * Multipart POST that uploads the driver's profile photo. getFileParams sends the PNG bytes of the
 * callback's bitmap as "ProfilePic". getHeaders adds application, language, token and
 * authorization headers. getParams sends the driver id as both UserId and UpdatedBy.
 */
package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

class PhotoUploadRequest extends MultipartRequest {
    final PhotoUploadTokenCallback callback;
    final String token;

    PhotoUploadRequest(PhotoUploadTokenCallback callback, int method, String url,
                       Response.Listener<NetworkResponse> onResponse, Response.ErrorListener eventListener, String token) {
        super(method, url, onResponse, eventListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    protected Map<String, DataPart> getFileParams() {
        Map<String, DataPart> params = new HashMap<>();
        // The current time in milliseconds names the file, so a value of 12345 gives "12345.png";
        // the bitmap is compressed each time this method runs.
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();
        byte[] imageBytes = callback.compressBitmap(callback.photo);
        params.put("ProfilePic", new DataPart(ts + ".png", imageBytes));

        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.applicationHeader);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        // A missing authTokenDriver leaves only authorizationPrefix as the value.
        params.put("Authorization", CryptoUtils.authorizationPrefix + DriverLoggedin.prefs.getString("authTokenDriver", ""));
        return params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Both fields take the same driverId, so the updater recorded is the driver being updated.
        params.put("UserId", callback.driver.driverId);
        params.put("UpdatedBy", callback.driver.driverId);
        return params;
    }
}
