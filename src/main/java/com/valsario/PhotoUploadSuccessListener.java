package com.valsario;

import android.widget.Toast;

import com.valsario.Driverlive.R;

import h.b.a.i_2;
import h.b.a.n_2;

import org.json.JSONObject;

class PhotoUploadSuccessListener implements n_2.b<i_2> {

    final PhotoUploadTokenCallback callback;

    PhotoUploadSuccessListener(PhotoUploadTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(i_2 response) {
            // Dismissal is wrapped because the dialog may already be gone.
            try {
                    if (callback.driver.uploadProgressDialog.isShowing())
                            callback.driver.uploadProgressDialog.dismiss();
            }catch (Exception e){
                // dialog may already be gone
                }
            callback.driver.markerIcon.c().clear();
            try {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String resultResponse = new String(response.b);
                JSONObject result = new JSONObject(resultResponse);
                String status = result.getString("Status");
                // Only the text "true" counts as success and refreshes the driver status first.
                // Any other value just shows Message.
                if (status.equals("true")) {
                    callback.driver.fetchDriverStatus(false);

                    String message = result.getString("Message");
                    Toast.makeText(callback.driver, message, Toast.LENGTH_LONG).show();
                } else {
                    String message = result.getString("Message");
                    Toast.makeText(callback.driver, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A missing field or malformed JSON shows the generic try-again text.
                Toast.makeText(callback.driver, ""+callback.driver.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }

}
