package com.valsario;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import h.b.a.a;
import h.b.a.i_2;
import h.b.a.n_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Multipart upload of the driver photo, with UserId and UpdatedBy both set to driverId.
 */
class PhotoUploadRequest extends MultipartRequest {
    final PhotoUploadTokenCallback callback;
    final String token;

    PhotoUploadRequest(PhotoUploadTokenCallback callback, int method, String url,
                       n_2.b<i_2> onResponse, n_2.a eventListener, String token) {
        super(method, url, onResponse, eventListener);
        this.callback = callback;
        this.token = token;
    }

    @Override
    protected Map<String, FilePart> getFileParts() {
        Map<String, FilePart> params = new HashMap<>();
        // The file name is the current time in milliseconds, e.g. "1234567890123.png", so repeated
        // uploads get distinct names.
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();
        // The bitmap is compressed again on every call to this method.
        byte[] imageBytes = callback.compressBitmap(callback.photo);
        params.put("ProfilePic", new FilePart(ts + ".png", imageBytes));

        return params;
    }

    @Override
    public Map<String, String> w() throws a {

        Map<String, String> params = new HashMap<String, String>();
        params.put("Application", AppConstants.application);
        params.put("Language", AppConstants.language);
        params.put("Token", token);
        // A missing authTokenDriver leaves only authPrefix as the value.
        params.put("Authorization", CryptoUtils.authPrefix + DriverLoggedin.prefs.getString("authTokenDriver", ""));
        return params;
    }

    @Override
    protected Map<String, String> y() throws a {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", callback.driver.driverId);
        params.put("UpdatedBy", callback.driver.driverId);
        return params;
    }
}
