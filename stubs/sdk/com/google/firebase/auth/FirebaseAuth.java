// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth (firebase-auth, not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

/**
 * Firebase sign-in for the default app. The app never signs a user in through Firebase, so there is no user to
 * keep; signOut has nothing to clear.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /** Throws IllegalStateException while the default FirebaseApp is not initialised. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }
}
