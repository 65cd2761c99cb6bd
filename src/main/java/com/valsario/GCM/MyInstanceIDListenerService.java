package com.valsario.GCM;

import android.content.Intent;

import h.h.b.c.h.b;

public class MyInstanceIDListenerService extends b {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void c() {
        // Launch intent service to register token
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Registration itself happens in RegistrationIntentService, which stores the new token.
        startService(intent);
    }

}
