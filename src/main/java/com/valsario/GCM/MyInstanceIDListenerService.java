package com.valsario.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Launch intent service to register token
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Registration itself happens in RegistrationIntentService, which stores the new token.
        startService(intent);
    }

}
