// Stand-in for Google Play services' com.google.android.gms.auth.api.phone.SmsRetrieverClient (not served).
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.regex.Pattern;

/** Starts SMS user-consent listening; see {@link SmsRetriever}. */
public class SmsRetrieverClient {

    static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;
    /** The intent action of the consent prompt. */
    public static final String ACTION_USER_CONSENT = "com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT";
    private static final Pattern ONE_TIME_CODE = Pattern.compile("\\b(?=[A-Za-z0-9]*[0-9])[A-Za-z0-9]{4,10}\\b");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The one pending consent request of this process: the app that asked and the sender it waits for.
    private static Context pendingContext;
    private static String pendingSender;
    private static Runnable pendingTimeout;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Listens for the next SMS with a one-time code; senderPhoneNumber null accepts any sender. */
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        synchronized (SmsRetrieverClient.class) {
            if (pendingTimeout != null) {
                mainHandler.removeCallbacks(pendingTimeout);
            }
            pendingContext = context;
            pendingSender = senderPhoneNumber;
            pendingTimeout = new Runnable() {
                @Override
                public void run() {
                    Context target;
                    synchronized (SmsRetrieverClient.class) {
                        if (pendingTimeout != this) {
                            return;
                        }
                        target = pendingContext;
                        clearPending();
                    }
                    target.sendBroadcast(retrievedIntent(target, new Status(CommonStatusCodes.TIMEOUT)), SmsRetriever.SEND_PERMISSION);
                }
            };
            mainHandler.postDelayed(pendingTimeout, TIMEOUT_MILLIS);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Stands for the phone receiving an SMS. When consent listening is on and the message matches, the app is
     * sent the SMS_RETRIEVED broadcast. Returns whether the message was handed to the app.
     */
    public static boolean deliverIncomingSms(String sender, String message) {
        Context target;
        synchronized (SmsRetrieverClient.class) {
            if (pendingTimeout == null || message == null || !ONE_TIME_CODE.matcher(message).find()
                    || (pendingSender != null && !pendingSender.equals(sender))) {
                return false;
            }
            target = pendingContext;
            mainHandler.removeCallbacks(pendingTimeout);
            clearPending();
        }
        Intent consent = new Intent(ACTION_USER_CONSENT);
        consent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        Intent retrieved = retrievedIntent(target, new Status(CommonStatusCodes.SUCCESS));
        retrieved.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        target.sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION);
        return true;
    }

    private static void clearPending() {
        pendingContext = null;
        pendingSender = null;
        pendingTimeout = null;
    }

    private static Intent retrievedIntent(Context target, Status status) {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.setPackage(target.getPackageName());
        intent.putExtra(SmsRetriever.EXTRA_STATUS, status);
        return intent;
    }
}
