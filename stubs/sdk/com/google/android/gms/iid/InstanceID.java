// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (play-services-gcm/iid, not served).
package com.google.android.gms.iid;

import android.content.Context;

/** The app instance's identity with the services host; one per process. */
public class InstanceID {

    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }
}
