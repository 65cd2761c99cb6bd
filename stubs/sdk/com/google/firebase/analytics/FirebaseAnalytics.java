// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the app's events. With no analytics service here, each event is written to the log under the tag
 * "FA", in the form the real SDK's debug logging uses ("Logging event: origin=app,name=...,params=...").
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "Logging event: origin=app,name=" + name + ",params=" + params);
    }
}
