/*
 * Fetches the current Firebase instance token on a worker thread and saves it through storeToken.
 * It records in default preferences, under sentTokenToServer, whether that worked, then sends a
 * local registrationComplete broadcast whether or not it did.
 */
package com.valsario.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;

public class RegistrationIntentService extends IntentService {

	String token;
	SharedPreferences prefs;

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	/**
	 * Saves the token with a synchronous commit. It is copied to pushToken, the token the app
	 * sends, for riders ("Rider" in any case) and drivers alike.
	 */
	public void storeToken(String token) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getResources().getString(R.string.gcm_pref_gcmid), token);
		editor.commit();
		if(AppConstants.userType.equalsIgnoreCase("Rider")){
			AppConstants.pushToken =token;
		}
		else {
			AppConstants.pushToken =token;
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {

			com.google.android.gms.iid.InstanceID.getInstance(this);
			String authorizedEntity = getResources().getString(R.string.app_name);
			token = FirebaseInstanceId.getInstance().getToken();
			// A null token counts as failure: the throw skips storeToken and lands in the catch,
			// which stores false.
			if (token == null) {
				throw new IllegalStateException("Token not yet available");
			}

			storeToken(token);

			prefs.edit().putBoolean("sentTokenToServer", true).apply();
		} catch (Exception e) {
			prefs.edit().putBoolean("sentTokenToServer", false).apply();
		}
		// Notify that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		// The broadcast goes out on both paths, so listeners must read sentTokenToServer to tell
		// success from failure.
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
