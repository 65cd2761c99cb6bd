package com.valsario.Common;

import android.content.Context;
import android.os.AsyncTask;

import com.valsario.AppState;
import com.valsario.Classes.AppConstants;

/** Finds, off the main thread, the mode of the stored login: rider, driver or "" for none. */
public class UserModeTask extends AsyncTask<Context, Void, String> {

    @Override
    protected String doInBackground(Context... contexts) {
        if (AppState.isMode(contexts[0], AppConstants.driverType)) {
            return AppConstants.driverType;
        }
        if (AppState.isMode(contexts[0], AppConstants.riderType)) {
            return AppConstants.riderType;
        }
        return "";
    }
}
