// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetriever (play-services-auth-api-phone, not served).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * The SMS User Consent API. After startSmsUserConsent, the next incoming SMS that holds a one-time code (a run
 * of 4 to 10 letters or digits with at least one digit), from the given sender if one was given, is announced
 * to the app with the SMS_RETRIEVED_ACTION broadcast: EXTRA_STATUS SUCCESS and EXTRA_CONSENT_INTENT, an intent
 * whose result carries the message under EXTRA_SMS_MESSAGE. After five minutes without such an SMS the
 * broadcast carries TIMEOUT. An incoming SMS is handed over with {@link SmsRetrieverClient#deliverIncomingSms},
 * which stands for the phone's SMS receiver (tests call it).
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
