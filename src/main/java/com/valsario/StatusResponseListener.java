package com.valsario;

import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;

import com.android.volley.Response;

import org.json.JSONObject;

class StatusResponseListener implements Response.Listener<String> {

    final StatusRequester requester;

    StatusResponseListener(StatusRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onResponse(String response) {

        if (requester.showLoader) {
            requester.activity.dismissProgress();
        }

        // dismissProgress checks isShowing, so calling it a second time here has no effect.
        if (requester.requestCode == 1009 || requester.requestCode == 1011) {
            requester.activity.dismissProgress();
        }

        try {

            if (requester.requestCode == 1012) {
                try {
                    response = response.trim();
                    JSONObject jsonObject = new JSONObject(response);
                    String innerDataResponse = jsonObject.getString("data");
                    innerDataResponse = CryptoUtils.decrypt(innerDataResponse);
                    JSONObject jsonobject = new JSONObject(innerDataResponse);
                    jsonobject.getString("Message");
                    String status = jsonobject.getString("Status");

                    // Any status other than "true" resets the stored online time to "0".
                    if (!status.equalsIgnoreCase("true")) {
                        requester.activity.editor.putString("driveronlinetime", "0");
                        requester.activity.editor.commit();
                    }
                } catch (Exception ex) {
                    requester.activity.editor.putString("driveronlinetime", "0");
                    requester.activity.editor.commit();
                }
            } else if (requester.requestCode == 1004) {

                // An empty reply skips the preference writes, but the prompt is still closed.
                if (response.length() > 0) {
                    try {
                        response = response.trim();
                        JSONObject jsonObject = new JSONObject(response);
                        String innerDataResponse = jsonObject.getString("data");
                        innerDataResponse = CryptoUtils.decrypt(innerDataResponse);
                        JSONObject jsonobject = new JSONObject(innerDataResponse);
                        // org.json getString throws when a key is missing. A reply without
                        // "Status" therefore jumps to the catch, and the stored values stay
                        // unchanged.
                        if (jsonobject.has("Message"))
                            jsonobject.getString("Message");
                        jsonobject.getString("Status");
                        // A fresh editor is taken here because the field is only set once OK has
                        // been pressed.
                        requester.activity.editor = DriverStayOnlineActivity.preferences.edit();
                        requester.activity.editor.putString("availability", CryptoUtils.encrypt("0"));
                        requester.activity.editor.putString("driveronlinetime", "0");
                        requester.activity.editor.commit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                requester.activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Shows the exception text to the user before the prompt closes.
            AppHelper.showHtmlMessageDialog(requester.activity.activity, ex.getMessage());
        }
        // The prompt is closed whatever the answer
        requester.activity.finish();
    }
}
