/*
 * Tracks the device through the fused location provider and keeps the driver's position flowing
 * while the driver is online. Clients bind and call requestLocationUpdates, which starts the
 * service so it outlives them and keeps a single registered callback. Each fix goes through
 * onNewLocation, which stores it in AppConstants, sends it with a DriverLocationSender when the
 * network is up and the driver is online, broadcasts it locally and refreshes the notification.
 * The "driveronlinetime" preference gates these steps: any value but "0" counts as online,
 * including a missing one. While online, the service goes to the foreground when clients unbind
 * and is restarted when destroyed.
 */
package com.valsario.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;
import com.valsario.NetworkUtils;

public class LocationUpdatesService extends Service {

    private static final String PACKAGE_NAME = "com.valsario.Driverlive";

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    private static final String CHANNEL_ID = "channel_01";

    /**
     * Action of the local broadcast sent for each fix, with the Location under EXTRA_LOCATION;
     * only LocalBroadcastManager receivers in this process get it.
     */
    private static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    private static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 6000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Shared by startForeground and notify, so each refresh replaces the foreground notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Put on the notification's tap intent; onStartCommand stops updates and the service when it
     * sees it.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Contains parameters used by {@link FusedLocationProviderClient}
     */
    private LocationRequest mLocationRequest;

    /**
     * Provides access to the Fused Location Provider API
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for changes in location.
     */
    private LocationCallback mLocationCallback;

    /**
     * The callback registered last, by this instance or by one destroyed while the driver was
     * online (see onDestroy); the next registration takes its place.
     */
    private static LocationCallback registeredCallback;

    /**
     * Runs on the HandlerThread started in onCreate; onDestroy clears its queue when offline and
     * always quits its looper.
     */
    private Handler mServiceHandler;

    /**
     * The current location.
     */
    private Location mLocation;

    NotificationChannel mChannel;

    private NotificationManager manager;
    Uri soundUri;
    /**
     * Static and reassigned on each read of the online state, so every instance shares the latest
     * assignment.
     */
    static SharedPreferences prefs;

    public LocationUpdatesService() {
        // empty constructor
    }

    @Override
    public void onCreate() {
        // The client, the callback and the request set up here must exist before
        // requestLocationUpdates or onDestroy uses them.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        // Asynchronous: mLocation is set only when the task later completes with a non-null
        // result.
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());

        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.location_updated);
            // Create the channel for the notification
            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null,null);
            // Set the Notification Channel for the Notification Manager.
            manager.createNotificationChannel(mChannel);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // After a sticky restart the intent may be null; reading the extra then throws, the
            // catch swallows it and nothing is stopped.
            boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                    false);

            // True only when the notification was tapped, because only buildNotification's content
            // intent carries this extra.
            if (startedFromNotification) {
                removeLocationUpdates();
                stopSelf();
            }
        }catch (Exception e){
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String online_time = prefs.getString("driveronlinetime","");
        // A missing preference reads as "", which doesn't match "0", so only an explicit "0" drops
        // the foreground notification on bind.
        if(online_time.equals("0") || online_time ==null){
            stopForeground(true);
        }

        return mBinder;

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public void onRebind(Intent intent) {
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String online_time = prefs.getString("driveronlinetime","");
        if(online_time.equals("0") || online_time ==null){
            stopForeground(true);
        }

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String online_time = prefs.getString("driveronlinetime","");
        // A missing preference reads as "" and counts as online here, so the service is promoted
        // to the foreground as clients leave.
        if(!online_time.equals("0") && online_time !=null) {
            Notification notification = buildNotification();
            startForeground(NOTIFICATION_ID, notification);
        }

        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onDestroy() {
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String online_time = prefs.getString("driveronlinetime","");

        if(!online_time.equals("0") && online_time !=null) {
            // While the driver is online, destruction restarts the service and re-registers for
            // updates on the calling thread's looper, until the restarted instance's first
            // requestLocationUpdates takes over.
            startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            try {
                registeredCallback = mLocationCallback;
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                        mLocationCallback, Looper.myLooper());
            } catch (SecurityException unlikely) {
                Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
            }
            Notification notification = buildNotification();
            startForeground(NOTIFICATION_ID, notification);
        }else {
            // Offline: queued work is dropped.
            mServiceHandler.removeCallbacksAndMessages(null);
        }
        // Runs in both branches and ends the HandlerThread started in onCreate.
        mServiceHandler.getLooper().quit();
    }

    /**
     * Makes a request for location updates.
     */
    public void requestLocationUpdates() {
        // A started service keeps running after every client unbinds until stopSelf; a service
        // that is only bound would end at the last unbind.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));

        try {
            // Removes whichever callback was registered last, even one left by a destroyed
            // instance: if instance A was destroyed while online, instance B removes A's callback
            // before registering its own.
            if (registeredCallback != null) {
                mFusedLocationClient.removeLocationUpdates(registeredCallback);
            }
            registeredCallback = mLocationCallback;
            // Looper.myLooper() is the calling thread's looper, so fixes arrive on the thread that
            // called this method.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Removes location updates. Note that in this sample we merely log the
     * {@link SecurityException}.
     */
    public void removeLocationUpdates() {
        try {
            // Removes only this instance's callback; registeredCallback still refers to it until
            // the next registration replaces it.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            stopSelf();
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Sets the location request parameters.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Fetches the last known location.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }


    private Notification buildNotification() {
        Intent intent = new Intent(this, LocationUpdatesService.class);


        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);


        // The tap intent targets this service with the stop extra. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later, and FLAG_UPDATE_CURRENT refreshes the extras of
        // the existing request-code-0 PendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentText(getString(R.string.location_updated))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.drawable.app_icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getService(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));



        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }


        manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification shown under this id before returning, so the caller's notify or
        // startForeground posts it again.
        manager.cancel(NOTIFICATION_ID);

        return builder.build();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Bound clients cast the IBinder to LocalBinder and call this to reach the instance in the
         * same process, then call its public methods.
         */
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    private void onNewLocation(Location location) {

        // Set before any check, so currentLocation follows every fix even offline or with no
        // network, while currentLatitude and currentLongitude change only when a fix is sent.
        AppConstants.currentLocation = location;
        soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_new_live_ride);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        mLocation = location;

        if(NetworkUtils.isNetworkConnected(getApplicationContext())) {
            prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
            String online_time = prefs.getString("driveronlinetime", "");
            // A fix whose latitude is exactly 0.0 is neither stored in currentLatitude nor sent.
            if (!online_time.equals("0") && online_time != null && location.getLatitude() != 0) {
                AppConstants.currentLatitude = mLocation.getLatitude();
                AppConstants.currentLongitude = mLocation.getLongitude();

                // The constructor does the send, so the object isn't kept; it checks the login
                // flag itself and may still skip.
                DriverLocationSender driverLocationSender = new DriverLocationSender(getApplicationContext(), mLocation.getLatitude() + "", mLocation.getLongitude() + "");
            }
        }

        // Notify anyone listening for broadcasts about the new location.
        Intent intent = new Intent(ACTION_BROADCAST);
        // The broadcast goes out for every fix, whether or not it was sent.
        intent.putExtra(EXTRA_LOCATION, location);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        String online_time = prefs.getString("driveronlinetime","");
        // When online, the ongoing notification is refreshed; when offline, the service leaves the
        // foreground and its notification is removed.
        if(!online_time.equals("0") && online_time !=null) {
            manager.notify(NOTIFICATION_ID, buildNotification());
        }else{
            stopForeground(true);
        }
    }
}
