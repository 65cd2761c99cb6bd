// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is not used here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives push messages. The transport starts the service with an intent of action {@link #ACTION_MESSAGING_EVENT}
 * whose extras are the message's data; onMessageReceived then gets the RemoteMessage. To deliver a push, start
 * the app's service with such an intent (Robolectric: buildService(cls, intent).create().startCommand(0, 1)).
 * The stand-in calls onMessageReceived on the thread that delivers the start command (the main thread), where
 * the real SDK uses a worker thread.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
