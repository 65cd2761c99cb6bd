/*
 * Handles Google Play services' SMS Retriever broadcast and passes the result to a listener. On
 * success it hands on the consent Intent from the extras; on timeout it only calls onTimeout.
 * Other actions and status codes are ignored. listener has package access and is called without a
 * null check, so it must be set before a broadcast arrives.
 */
package com.valsario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {

    public interface SmsRetrieverListener {
        void onConsentIntent(Intent intent);

        void onTimeout();
    }

    SmsRetrieverListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    Intent consent_intent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                    listener.onConsentIntent(consent_intent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    listener.onTimeout();
                    break;
            }
        }
    }
}
