// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common; Firebase is not served in full).
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app of the process. The other Firebase stand-ins need it initialised first and throw
 * IllegalStateException otherwise, as the real ones do. FirebaseInitProvider initialises it at start when the
 * manifest declares the provider.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initialises the default app once; later calls return the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext();
            defaultApp = new FirebaseApp(app != null ? app : context);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
