package com.valsario.Common;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsario.Classes.ValsaRioApplication;

/** Logs an app event to Firebase Analytics: the event name and one text value. */
public class EventLogger {

    public static void log(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(ValsaRioApplication.getInstance()).logEvent(name, params);
    }
}
