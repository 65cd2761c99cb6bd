/*
 * Handles incoming Firebase data messages for a ride app. It parses the JSON string under the
 * "aps" key and, depending on its notify_type, opens a screen, sends in-app broadcasts, updates
 * preferences and AppConstants flags, and posts a high-priority notification whose tap broadcasts
 * an intent to CallReceiver. onMessageReceived must run first, because it sets the context, prefs
 * and editor that sendNotification and the helpers read. In driver mode an alert loops on the
 * alarm stream; the handling thread sleeps for a time set by the type, then stops the player and
 * calls restoreVolume, which reads the soundName and notifyType left in fields. For a new ride on
 * API 29 or below outside driver mode, a static Timer's second run starts TokenFetchTask, whose
 * Volley response leads to sendMissedRideStatus posting a Missed status.
 */
package com.valsario.GCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valsario.AppState;
import com.valsario.CheckoutPaymentActivity;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.UserModeTask;
import com.valsario.DiscountActivity;
import com.valsario.DriverLoggedin;
import com.valsario.DriverMapActivity;
import com.valsario.DriverMyRideFragmentActivity;
import com.valsario.DriverPreBookingActivity;
import com.valsario.Driverlive.R;
import com.valsario.MainActivity;
import com.valsario.NewOrderDetailActivity;
import com.valsario.NewRatingRideActivity;
import com.valsario.RideStatusActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The service instance keeps per-message state in fields. Every method below that touches context,
 * prefs or prefsEditor depends on onMessageReceived having assigned them on this same instance
 * first.
 */
public class MyGcmListenerService extends FirebaseMessagingService {


    /**
     * Opened in onMessageReceived with AppConstants.prefsName and MODE_PRIVATE. The timer task
     * reopens it the same way before reading the driver token, so both point at the same
     * preference file.
     */
    public SharedPreferences prefs;
    /**
     * Set to this service in onMessageReceived. wakeScreen, showNotification and sendNotification
     * all dereference it, so calling them before onMessageReceived fails.
     */
    private Context context;

    // Notification Id
    public static int notificationId = 1;
    /**
     * Holds the result of AppHelper.parseToMillisString for the current moment. It is recomputed
     * in both new_ride_notification blocks and sent as NOTIFICATIONTIME.
     */
    String notificationTime = "";
    String currentDate = "";


    /**
     * These calendar fields are overwritten by each new_ride_notification block and serve only to
     * build currentDate there.
     */
    Calendar calendar;
    int year;
    int month;
    int dayOfMonth;

    /**
     * Static, so it holds the player of the most recent alert across messages and instances. Each
     * driver-mode alert replaces it with a new MediaPlayer, and the sleep-then-stop code after the
     * notification is posted stops whichever player the field holds at that moment.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Every per-message channel created on API 26+ shares this display name; only the channel id
     * differs.
     */
    String channelName = "Channel Name";
    /**
     * Reset to false for each message in onMessageReceived. The discount branch starts
     * DiscountActivity itself and sets this so the common start block further down does not launch
     * a second activity.
     */
    boolean isDiscountShown = false;
    /**
     * Assigned only inside showNotification. Until that has run on this instance,
     * cancelNotification dereferences null, and its try block catches and drops the failure.
     */
    private NotificationManager notificationManager = null;

    /**
     * Created from prefs in onMessageReceived. The driver_offline and preassign_change_driver
     * branches use it to store the payload's notify id under NotifyID and commit synchronously.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * soundName and notifyType are taken from the payload in sendNotification and read again later
     * by restoreVolume. restoreVolume therefore reverses the mute decision of the message that was
     * handled last on this instance.
     */
    String soundName = "";
    String notifyType = "";
    /**
     * Assigned false in onMessageReceived. Only when it is false is the notification built, the
     * sound played and the new-ride tap extras filled.
     */
    Boolean silentNotification;
    /**
     * Static, so a new ride message cancels the timer left by an earlier message before scheduling
     * its own. A cancelled java.util.Timer cannot be scheduled again, which is why a fresh one is
     * created.
     */
    static Timer timer;
    /**
     * Both mode flags are set together at the start of sendNotification from the UserModeTask
     * result. They are never both true, and both are false when the result matches neither type or
     * the lookup throws.
     */
    Boolean isDriverMode;
    Boolean isRiderMode;

    /**
     * Sent as u_unique_id in the missed-ride request body built by sendMissedRideStatus.
     */
    String uniqueDeviceId;

    //Wake the mobile screen
    private void wakeScreen() {
        // Nothing happens when the screen is already on, so a notification arriving during use
        // does not take any wake locks.
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {


            // ACQUIRE_CAUSES_WAKEUP makes acquiring the full wake lock turn the screen on at that
            // moment, instead of only keeping it on once it is lit.
            int gollowalgo = PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP;

            PowerManager.WakeLock wakeLock = powerManager.
                    newWakeLock(gollowalgo, ":MyLock");
            wakeLock.acquire(3000); // Wake up the screen 3sec to display the notification

            // The partial lock keeps the CPU running for up to 3000 ms. It is never released here,
            // so its timeout is what ends it.
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":MyCpuLock");
            wl.acquire(3000);

            // The full lock is released right after acquiring it; turning the screen on already
            // happened during acquire.
            wakeLock.release();
        }
    }

    //Generate the random notification id
    public static int generateNotificationId() {
        // nextInt(8999) yields 0 to 8998, and adding 1000 gives ids from 1000 to 9998. Two
        // messages can draw the same id. In that case the later notify replaces the earlier
        // notification, and the channel id and PendingIntent request code built from it coincide.
        Random rand = new Random();
        int rand_int1 = rand.nextInt(8999) + 1000;
        return rand_int1;
    }

    /**
     * Wakes the screen, stores the system NotificationManager in the field so cancelNotification
     * can use it later, creates the channel on API 26+ (where a notification cannot be posted
     * without one), and posts under the current notificationId.
     */
    private void showNotification(NotificationChannel notificationChannel, NotificationCompat.Builder notificationBuilder) {

        wakeScreen();

        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not fail. Because each message
            // builds a channel id from its own notificationId, each message usually creates a new
            // channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Handles the received push message: opens the matching screen, builds the notification
     * and plays the alert sound.
     */
    private void sendNotification(String pushMessage, String channelKey, Map<String, String> data) {
        // Resolve whether the current user is a rider or a driver
        try {
            // get() blocks this thread until UserModeTask finishes. A null result makes the equals
            // call throw, which the catch below turns into both flags being false.
            String userType = new UserModeTask().execute(context).get();
            if (userType.equals(AppConstants.riderType)) {
                isRiderMode = true;
                isDriverMode = false;
            } else if (userType.equals(AppConstants.driverType)) {
                isDriverMode = true;
                isRiderMode = false;
            } else {
                isRiderMode = false;
                isDriverMode = false;
            }
        } catch (Exception e) {
            isRiderMode = false;
            isDriverMode = false;
        }

        prefs.getBoolean(context.getResources().getString(R.string.check_login), false);

        try {
            // The "aps" value is itself a JSON string. If it is missing or not valid JSON, or if
            // alert, notify_type or sound is absent, getString or the constructor throws and the
            // outer catch ends the handling before anything is shown.
            String message1 = data.get("aps");
            JSONObject jsonObject = new JSONObject(message1);
            String alert = jsonObject.getString("alert");
            notifyType = jsonObject.getString("notify_type");
            soundName = jsonObject.getString("sound");

            // Replaces the static notificationId before any intent copies it. Every
            // NOTIFICATION_ID extra, the channel id, the PendingIntent request code and
            // cancelNotification all use this value, e.g. 4521 gives channel "channel-4521".
            notificationId = generateNotificationId();

            Intent intent = null;
            Intent broadcastIntent = null;


/////////////////Notification Types
            if (notifyType != null && notifyType.equalsIgnoreCase("new_ride_notification")) {


                // Captured by the timer task below so that, if the second run is reached, the
                // missed status is reported for this ride id.
                String rideId = jsonObject.getString("ride_id");

                // Reset before scheduling because the instance field is shared with any earlier
                // task. The task counts from zero, and its second run triggers the report.
                timerTicks = 0;

                Calendar.getInstance().getTime();

                // The missed-ride timer runs only on API 29 (Q) or lower and only when
                // isDriverMode is false, which also covers the case where the mode lookup failed.
                if ((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) && !isDriverMode ) {
                    try {
                        // Stops the earlier message's pending task, if any, so only the newest
                        // new-ride message can report a missed ride.
                        if (timer != null) {
                            timer.cancel();
                            timer = new Timer();
                        } else {
                            timer = new Timer();
                        }
                        // On the second tick the ride is reported as missed
                        TimerTask hourlyTask = new TimerTask() {
                            @Override
                            public void run() {
                                // With delay 0 and a 20-second period, the first run happens
                                // immediately and makes the count 1. The run 20 seconds later
                                // makes it 2, and that one does the work.
                                timerTicks++;
                                if (timerTicks == 2) {
                                    // The stored driver token is read under "authTokenDriver" and
                                    // passed both as the token for the first request and as the
                                    // driverToken later used in the Authorization header of the
                                    // missed-status post.
                                    prefs = context.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

                                    String driverToken = prefs.getString("authTokenDriver", "");
                                    timerTicks = 0;
                                    timer.cancel ();
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                                        notificationManager.deleteNotificationChannel(String.valueOf(notificationId));
                                    }

                                    cancelNotification();

                                    // Runs on the Timer's own thread. A separate service instance
                                    // starts TokenFetchTask, so the fields that instance's request
                                    // code reads are its own, not this instance's.
                                    new MyGcmListenerService().startTokenFetch(prefs.getString("authTokenDriver", ""), rideId, driverToken);
                                }
                            }
                        };
                        // Delay 0 and period 1000 × 20 = 20000 ms. Once the second run cancels the
                        // timer, no further runs occur.
                        timer.schedule (hourlyTask, 0, 1000 * 20);// every 20 seconds
                    } catch (Exception ex) {
                    }
                }

                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                // Calendar.MONTH is zero-based, hence the + 1. For day 5 of month index 2, the
                // prefix becomes "5-3-" followed by the year.
                currentDate = dayOfMonth + "-" + (month + 1) + "-" + year;

                Date date = calendar.getTime();
                // The pattern "h:mm:ss a" gives a 12-hour clock with an AM/PM marker, e.g.
                // "2:07:09 PM". Joined below, this gives "5-3-<year>, 2:07:09 PM", which is passed
                // to AppHelper.parseToMillisString.
                DateFormat dateFormat = new SimpleDateFormat("h:mm:ss a");
                String currentTime = dateFormat.format(date);

                String entireTime = (currentDate.toString() + ", " + currentTime).toString();

                notificationTime = AppHelper.parseToMillisString(entireTime);

                // This screen intent is not started here; the common block after the type chain
                // starts it. Each getString below requires its key, so a payload missing e.g.
                // carTypeId aborts everything for this message.
                intent = new Intent(context, NewOrderDetailActivity.class);

                intent.putExtra("RIDEID", jsonObject.getString("ride_id"));
                intent.putExtra("PICKUPDATE", jsonObject.getString("pick_up_date"));
                intent.putExtra("TOTALKM", jsonObject.getString("total_km"));
                intent.putExtra("PICKUPLOCATION", jsonObject.getString("pick_up_location"));
                intent.putExtra("TOTALTIME", jsonObject.getString("total_time"));
                intent.putExtra("DROPUPLOCATION", jsonObject.getString("drop_up_location"));
                intent.putExtra("CARTYPE", jsonObject.getString("car_type"));
                intent.putExtra("NOTIFICATIONTIME", notificationTime);
                intent.putExtra("ORDERTYPE", jsonObject.getString("order_type"));
                intent.putExtra("PICKUPLATITUDE", jsonObject.getString("PickupLatitude"));
                intent.putExtra("PICKUPLONGITUDE", jsonObject.getString("PickupLongitude"));

                intent.putExtra("NOTIFICATION_ID", notificationId + "");
                intent.putExtra("carTypeId", "" + jsonObject.getString("carTypeId"));


            } else if (notifyType != null && notifyType.equalsIgnoreCase("discount_notification")) {

                // DiscountActivity is started immediately with FLAG_ACTIVITY_NEW_TASK, which a
                // service context needs in order to start an activity. Setting the flag first
                // makes the common block skip a second start.
                isDiscountShown = true;
                intent = new Intent(context, DiscountActivity.class);

                // notificationFlag is set to 1 in several screen branches and to 0 in others. For
                // this type, the tap-intent section further down sets it back to 0.
                AppConstants.notificationFlag = 1;

                intent.putExtra("DISCOUNT_AMMOUNT", jsonObject.getString("discount_percent"));
                intent.putExtra("DISCOUNT_LABEL", jsonObject.getString("discount_label"));
                intent.putExtra("DISCOUNT_START_DATE", jsonObject.getString("discount_start_date"));
                intent.putExtra("DISCOUNT_END_DATE", jsonObject.getString("discount_end_date"));

                intent.putExtra("NOTIFICATION_ID", notificationId + "");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if (notifyType != null && notifyType.equalsIgnoreCase("charge_notificationFailed")) {

                // Starts MainActivity at once with FROM charge_notificationFailed and the amount
                // and payment-provider message from the payload.
                intent = new Intent(context, MainActivity.class);
                AppConstants.notificationFlag = 1;

                intent.putExtra("FROM", "charge_notificationFailed");
                intent.putExtra("TOTAL_AMOUNT", jsonObject.getString("paid_total"));
                intent.putExtra("StripeMessage", jsonObject.getString("StripeMessage"));

                intent.putExtra("NOTIFICATION_ID", notificationId + "");
                intent.putExtra("alert_type", notifyType + "");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (notifyType != null && notifyType.equalsIgnoreCase("rider_did_not_show_up_notification")) {

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGE", jsonObject.getString("alert"));
                intent.putExtra("alert_type", notifyType);


            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_arrived_at_notification")) {

                // The driver-arrived screen needs Booking_Code in the payload; its absence throws
                // and ends the handling.
                intent = new Intent(context, DriverMapActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("alert_type", notifyType);
                intent.putExtra("MESSAGE", "");
                intent.putExtra("booking_code", jsonObject.getString("Booking_Code"));


            } else if (notifyType != null && notifyType.equalsIgnoreCase("car_category_not_available_notification")) {

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("alert_type", notifyType);

                intent.putExtra("MESSAGE", jsonObject.getString("alert"));


            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_cancel_ride_notification")) {

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("alert_type", notifyType);

                intent.putExtra("MESSAGE", jsonObject.getString("alert"));


            } else if (notifyType != null && notifyType.equalsIgnoreCase("rider_cancel_ride_notification")) {

                // Which screen opens depends on AppState.isMode for the rider type, not on the
                // isRiderMode flag set from UserModeTask above.
                if (AppState.isMode(this, AppConstants.riderType)) {
                    // againSearch is read with getString, so a payload without it throws. Only the
                    // exact value "Yes" opens the ride status screen to search again.
                    if(jsonObject.getString("againSearch").equals("Yes")){

                        intent = new Intent(context, RideStatusActivity.class);
                        intent.putExtra("FROM", "notifyagain");
                        intent.putExtra("BookingId", jsonObject.getString("ride_id"));

                        intent.putExtra("MESSAGE", jsonObject.getString("alert"));

                        String myGuestId = "";
                        // ticket_number is optional. When present it is passed on as GUEST_ID;
                        // otherwise an empty GUEST_ID is sent.
                        if (jsonObject.has("ticket_number")) {
                            myGuestId = jsonObject.getString("ticket_number");
                        }else{
                            myGuestId = "";
                        }

                        if(myGuestId != null){
                            intent.putExtra("GUEST_ID", myGuestId);
                        }else{
                            intent.putExtra("GUEST_ID", "");
                        }

                    }else {
                        // A stored GUEST_ID marks a guest session. Its keys are cleared with
                        // commit(), which writes synchronously, before MainActivity is opened.
                        // Both branches then open the same MainActivity intent.
                        if (!prefs.getString("GUEST_ID","").isEmpty()) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GUEST_ID", "");
                            editor.putString("Ratingride", "0");
                            editor.putString("RIDER_ID", CryptoUtils.encrypt(""));
                            editor.commit();

                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("FROM", "notification");
                            intent.putExtra("alert_type", notifyType);

                            intent.putExtra("MESSAGE", jsonObject.getString("alert"));

                        } else {

                            intent = new Intent(context, MainActivity.class);
                            intent.putExtra("FROM", "notification");
                            intent.putExtra("alert_type", notifyType);

                            intent.putExtra("MESSAGE", jsonObject.getString("alert"));

                        }
                    }
                } else {

                    // Outside rider mode, a cancelled ride sends the user to DriverLoggedin with
                    // an empty TAG.
                    intent = new Intent(context, DriverLoggedin.class);
                    AppConstants.notificationFlag = 1;
                    intent.putExtra("FROM", "notification");
                    intent.putExtra("TAG", "");
                    intent.putExtra("MESSAGE", jsonObject.getString("alert"));
                }

            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_accept_ride_notification")) {



                // Only an accept arriving while timerStatus is "1" (RideStatusActivity's search is
                // on) opens the map. Setting it to "2" below makes repeat accept pushes and the
                // screen's poll skip opening it again.
                if (AppConstants.timerStatus.equals("1")) {

                    // A new accept clears driverArrived so the map screen starts in the
                    // waiting-for-driver state that driver_arrived_at_notification later flips.
                    AppConstants.driverArrived = false;
                    intent = new Intent(context, DriverMapActivity.class);
                    intent.putExtra("FROM", "notification");
                    if (jsonObject.getString("alert") == null) {
                        intent.putExtra("MESSAGE", "");
                    } else {
                        AppConstants.notificationFlag = 1;
                        intent.putExtra("MESSAGE", jsonObject.getString("alert"));
                        // Every key read here is required. A missing one throws after
                        // driverArrived was reset but before timerStatus becomes "2".
                        intent.putExtra("DRIVER_ID", jsonObject.getString("driver_id"));
                        intent.putExtra("RIDE_ID", jsonObject.getString("ride_id"));
                        intent.putExtra("DRIVER_NAME", jsonObject.getString("driver_name"));
                        intent.putExtra("CAR_TYPE", jsonObject.getString("car_type"));
                        intent.putExtra("PLATE_NO", jsonObject.getString("plate_no"));
                        intent.putExtra("PICK_LAT_LONG", jsonObject.getString("pick_up_latlong"));
                        intent.putExtra("PAYMENT_TYPE", jsonObject.getString("PaymentType"));
                        intent.putExtra("FINAL_PRICE", jsonObject.getString("FinalPrice"));
                        intent.putExtra("BookingType", jsonObject.getString("BookingType"));

                        intent.putExtra("NOTIFICATION_ID", notificationId + "");
                        String myGuestId = "";
                        if (jsonObject.has("ticket_number")) {
                            myGuestId = jsonObject.getString("ticket_number");
                        }else{
                            myGuestId = "";
                        }

                        if(myGuestId != null){
                            intent.putExtra("GUEST_ID", myGuestId);
                        }else{
                            intent.putExtra("GUEST_ID", "");
                        }

                    }
                    AppConstants.timerStatus = "2";
                }
            } else if (notifyType != null && notifyType.equalsIgnoreCase("ride_finish_notification")) {


                // Read before the tap-intent section further down clears GUEST_ID, so the guest
                // test here sees the stored value.
                String myGuestId = prefs.getString("GUEST_ID", "");
                AppConstants.driverArrived = false;

                if (!myGuestId.isEmpty()) {

                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("FROM", "notification");
                    intent.putExtra("alert_type", notifyType);

                    intent.putExtra("MESSAGE", jsonObject.getString("alert"));

                } else {

                    SharedPreferences.Editor editor = prefs.edit();
                    // The ride id and price are committed so the rating or payment screen can read
                    // them back. The non-cash branch below reads them straight from prefs.
                    editor.putString("Ratingride", jsonObject.getString("ride_id"));
                    editor.putString("Ratingamount", jsonObject.getString("total_price"));

                    editor.commit();

                    // The comparison is exact and case-sensitive, so only a paymentType of "cash"
                    // opens the rating screen; any other value opens MainActivity with FROM
                    // Mainpage.
                    if (AppConstants.paymentType.equals("cash")) {
                        intent = new Intent(context, NewRatingRideActivity.class);
                        AppConstants.notificationFlag = 1;
                        intent.putExtra("FROM", "notification");
                        intent.putExtra("MESSAGE", jsonObject.getString("alert"));
                        intent.putExtra("DRIVERID", jsonObject.getString("driver_id"));
                        intent.putExtra("RIDE_ID", jsonObject.getString("ride_id"));
                        intent.putExtra("TOTAL_PRICE", jsonObject.getString("total_price"));
                        intent.putExtra("TOTAL_PRICE", jsonObject.getString("total_price"));
                        intent.putExtra("total_pay", "");
                        EventLogger.log("TestTag", "NewRatingRideActivity");
                    } else {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("FROM", "Mainpage");
                        // These read back the values committed just above. The "0" defaults would
                        // apply only if the keys were absent.
                        intent.putExtra("Ride_id", prefs.getString("Ratingride", "0"));
                        intent.putExtra("Ratingamount", prefs.getString("Ratingamount", "0"));
                        intent.putExtra("total_pay", jsonObject.getString("total_price"));
                        intent.putExtra("StripeMessage", "Payment success");

                    }
                }
            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_reject_ride_notification")) {


                // optString returns "" when is_ride_expired is missing, so a payload without it is
                // treated as not expired.
                String is_ride_expired = jsonObject.optString("is_ride_expired");

                if (!is_ride_expired.equalsIgnoreCase("Yes")) {

                    // Outside rider mode the ride status screen opens. In rider mode no screen
                    // intent is set; a "notacceptride" broadcast goes to any receiver registered
                    // for that action instead.
                    if (!isRiderMode) {
                        intent = new Intent(context, RideStatusActivity.class);
                        intent.putExtra("FROM", "notification");

                        String myGuestId = "";
                        if (jsonObject.has("ticket_number")) {
                            myGuestId = jsonObject.getString("ticket_number");
                        }else{
                            myGuestId = "";
                        }

                        if(myGuestId != null){
                            intent.putExtra("GUEST_ID", myGuestId);
                        }else{
                            intent.putExtra("GUEST_ID", "");
                        }

                    } else {
                        broadcastIntent = new Intent("notacceptride");
                        broadcastIntent.putExtra("FROM", "notification");

                        context.sendBroadcast(broadcastIntent);
                    }
                }

            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_offline")) {

                // The payload key here is "NotifyId", while preassign_change_driver reads
                // "notifyId". org.json keys are case-sensitive, so each type must use its own
                // spelling.
                intent = new Intent(context, DriverLoggedin.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("TAG", "status_online_offline");
                intent.putExtra("Notifyid", jsonObject.getString("NotifyId"));
                intent.putExtra("MESSAGE", alert);

                // The same id is kept in preferences under NotifyID, so it survives after the
                // intent is consumed.
                prefsEditor.putString("NotifyID", jsonObject.getString("NotifyId"));
                prefsEditor.commit();


            } else if (notifyType != null && notifyType.equalsIgnoreCase("preassign_change_driver")) {

                AppConstants.notificationFlag = 0;
                intent = new Intent(context, DriverLoggedin.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("TAG", "preassign_change_driver");
                // The empty-string prefix only forces a String; getString already returns one.
                intent.putExtra("Notifyid", "" + jsonObject.getString("notifyId"));
                intent.putExtra("MESSAGE", alert);

                prefsEditor.putString("NotifyID", jsonObject.getString("notifyId"));
                prefsEditor.commit();

            } else if (notifyType != null && notifyType.equalsIgnoreCase("preassign_notification")) {

                AppConstants.notificationFlag = 0;
                // MESSAGE carries the notify type rather than the alert text for this screen, and
                // BookingID is taken from ride_id.
                intent = new Intent(context, DriverPreBookingActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGE", notifyType);
                intent.putExtra("BookingID", jsonObject.getString("ride_id"));
                intent.putExtra("NOTIFICATION_ID", notificationId + "");

            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_cancellation_preorder")) {
                AppConstants.notificationFlag = 0;
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGEPOPUP", alert);
                intent.putExtra("MESSAGE", alert);
                intent.putExtra("alert_type", notifyType);
                intent.putExtra("NOTIFICATION_ID", notificationId + "");
            } else if (notifyType != null && notifyType.equalsIgnoreCase("preorder_driver_assigned")) {

                AppConstants.notificationFlag = 0;
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGEPOPUP", alert);
                intent.putExtra("MESSAGE", alert);
                intent.putExtra("alert_type", notifyType);
                intent.putExtra("NOTIFICATION_ID", notificationId + "");

            } else if (notifyType != null && notifyType.equalsIgnoreCase("cancellation_before_time")) {

                AppConstants.notificationFlag = 0;
                // Both cancellation types open no screen. They only get a tap intent, and the
                // notification is removed at the end of the method.
                intent = null;
            } else if (notifyType != null && notifyType.equalsIgnoreCase("cancellation_within_time")) {

                AppConstants.notificationFlag = 0;
                intent = null;

            } else if (notifyType != null && notifyType.equalsIgnoreCase("rider_not_show_up")) {

                AppConstants.notificationFlag = 0;
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGEPOPUP", alert);
                intent.putExtra("MESSAGE", alert);
                intent.putExtra("alert_type", notifyType);
                intent.putExtra("NOTIFICATION_ID", notificationId + "");
            } else if (notifyType != null && notifyType.equalsIgnoreCase("preassigned_ride_start_notification")) {
                // A preassigned ride start opens the driver ride list with the booking id from
                // ride_id.
                intent = new Intent(context, DriverMyRideFragmentActivity.class);
                intent.putExtra("FROM", "notification");
                intent.putExtra("MESSAGE", notifyType);
                intent.putExtra("BookingID", jsonObject.getString("ride_id"));
                intent.putExtra("NOTIFICATION_ID", notificationId + "");
            } else if (notifyType != null && notifyType.equalsIgnoreCase("secure_payment")) {

                // The payment URL from the payload is handed to CheckoutPaymentActivity under
                // "requesturl", with a lowercase "from" extra, unlike the "FROM" used elsewhere.
                String requesturl = jsonObject.getString("secure_url");

                intent = new Intent(context, CheckoutPaymentActivity.class);

                intent.putExtra("requesturl", requesturl);
                intent.putExtra("from", "notification");
                intent.putExtra("NOTIFICATION_ID", notificationId + "");
            }


            // A null intent means no screen: unknown types, the cancellation types, an accept that
            // arrives when timerStatus is not "1", and a rejected ride that is expired or handled
            // in rider mode.
            if (intent != null) {
                if (!isDiscountShown) {
                    // setFlags replaces any previous flags, so the intent starts with NEW_TASK and
                    // CLEAR_TASK. NEW_TASK is required because a service context has no task of
                    // its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    context.startActivity(intent);
                }
            }


            // Intent fired when the notification is tapped
            Intent acceptIntent = new Intent(context, CallReceiver.class);

            // Here the tap extras mirror the screen extras, but only when silentNotification is
            // false. The same required keys are read again.
            if (notifyType != null && (notifyType.equalsIgnoreCase("new_ride_notification") && silentNotification.equals(false))) {
                AppConstants.notificationFlag = 0;
                String rideId = jsonObject.getString("ride_id");
                String pickDate = jsonObject.getString("pick_up_date");
                String totkm = jsonObject.getString("total_km");
                String pickloc = jsonObject.getString("pick_up_location");
                String tottime = jsonObject.getString("total_time");
                String dropupLoc = jsonObject.getString("drop_up_location");
                String cartype = jsonObject.getString("car_type");
                String orderType = jsonObject.getString("order_type");

                // The time is recomputed rather than reused, so it can differ from the screen
                // intent's value if the clock passes a second boundary in between.
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                currentDate = dayOfMonth + "-" + (month + 1) + "-" + year;

                Date date = calendar.getTime();
                DateFormat dateFormat = new SimpleDateFormat("h:mm:ss a");
                String currentTime = dateFormat.format(date);

                String entireTime = (currentDate.toString() + ", " + currentTime).toString();

                notificationTime = AppHelper.parseToMillisString(entireTime);

                acceptIntent.putExtra("RIDEID", rideId);
                acceptIntent.putExtra("PICKUPDATE", pickDate);
                acceptIntent.putExtra("TOTALKM", totkm);
                acceptIntent.putExtra("PICKUPLOCATION", pickloc);
                acceptIntent.putExtra("TOTALTIME", tottime);
                acceptIntent.putExtra("DROPUPLOCATION", dropupLoc);
                acceptIntent.putExtra("CARTYPE", cartype);
                acceptIntent.putExtra("NOTIFICATIONTIME", notificationTime);
                acceptIntent.putExtra("ORDERTYPE", orderType);

                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
                acceptIntent.putExtra("PICKUPLATITUDE", jsonObject.getString("PickupLatitude"));
                acceptIntent.putExtra("PICKUPLONGITUDE", jsonObject.getString("PickupLongitude"));
                acceptIntent.putExtra("carTypeId", "" + jsonObject.getString("carTypeId"));

            } else if (notifyType != null && notifyType.equalsIgnoreCase("discount_notification")) {
                // Discount taps carry the same four discount fields, and the flag set to 1 in the
                // screen branch is reset to 0 here.
                AppConstants.notificationFlag = 0;
                acceptIntent.putExtra("DISCOUNT_AMMOUNT", jsonObject.getString("discount_percent"));
                acceptIntent.putExtra("DISCOUNT_LABEL", jsonObject.getString("discount_label"));
                acceptIntent.putExtra("DISCOUNT_START_DATE", jsonObject.getString("discount_start_date"));
                acceptIntent.putExtra("DISCOUNT_END_DATE", jsonObject.getString("discount_end_date"));

            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_on_the_way_notification")) {

                // driver_on_the_way_notification has no screen branch above. Setting this flag and
                // adding the tap text is all that happens for it before the notification.
                AppConstants.driverOnTheWay = true;
                acceptIntent.putExtra("ALERT", alert);

            } else if (notifyType != null && notifyType.equalsIgnoreCase("car_category_not_available_notification")) {

                acceptIntent.putExtra("ALERT", alert);

            } else if (notifyType != null && notifyType.equalsIgnoreCase("driver_cancel_ride_notification")) {

                acceptIntent.putExtra("ALERT", alert);

            } else if (notifyType != null && notifyType.equalsIgnoreCase("rider_cancel_ride_notification")) {

                acceptIntent.putExtra("ALERT", alert);

                // Tells any receiver registered for "update_budge" to refresh. It carries no
                // extras.
                Intent budgeIntent = new Intent("update_budge");
                context.sendBroadcast(budgeIntent);

            }

            if (notifyType != null && notifyType.equalsIgnoreCase("rider_did_not_show_up_notification")) {
                acceptIntent.putExtra("ALERT", alert);
            }

            // From here on, each type is tested by its own independent if. The failed-charge tap
            // extras are filled only when isRiderMode is false.
            if (notifyType != null && notifyType.equalsIgnoreCase("charge_notificationFailed") && !isRiderMode) {
                AppConstants.notificationFlag = 0;
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("FROM", "charge_notificationFailed");
                acceptIntent.putExtra("TOTAL_AMOUNT", jsonObject.getString("paid_total"));
                acceptIntent.putExtra("StripeMessage", jsonObject.getString("StripeMessage"));
            }

            if (notifyType != null && notifyType.equalsIgnoreCase("driver_arrived_at_notification")) {

                // Arrival moves the ride state from on-the-way to arrived, which the accept branch
                // above resets for the next ride.
                AppConstants.driverOnTheWay = false;
                AppConstants.driverArrived = true;
                acceptIntent.putExtra("ALERT", alert);

            }

            if (notifyType != null && notifyType.equalsIgnoreCase("driver_reject_ride_notification")) {

                String is_ride_expired = jsonObject.optString("is_ride_expired");
                // This "notifications" broadcast is sent in every mode, in addition to the
                // rider-mode "notacceptride" broadcast above, and carries EXPIRED as "" when the
                // key was absent.
                Intent broadCastIntentt = new Intent("notifications");
                broadCastIntentt.putExtra("status", "reject");
                broadCastIntentt.putExtra("EXPIRED", is_ride_expired);
                broadCastIntentt.putExtra("ALERT", alert);

                context.sendBroadcast(broadCastIntentt);
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("EXPIRED", is_ride_expired);

            }


            if (notifyType != null && notifyType.equalsIgnoreCase("driver_accept_ride_notification")) {
                // Unlike the screen branch, the accept tap extras are filled whatever timerStatus
                // holds. notificationFlag becomes 0 even if the screen branch just set it to 1.
                AppConstants.notificationFlag = 0;

                    String driver_id = jsonObject.getString("driver_id");
                    String ride_id = jsonObject.getString("ride_id");
                    String car_type = jsonObject.getString("car_type");
                    String plate_no = jsonObject.getString("plate_no");
                    alert = jsonObject.getString("alert");
                    String message = jsonObject.getString("alert");
                    String pick_up_latlong = jsonObject.getString("pick_up_latlong");


                        acceptIntent.putExtra("FROM", "notification");
                        acceptIntent.putExtra("MESSAGE", message);
                        // MESSAGE is overwritten with notifyType for every type before the pending
                        // intent is built, so the alert text reaches CallReceiver only through
                        // MESSAGES.
                        acceptIntent.putExtra("MESSAGES", message);
                        acceptIntent.putExtra("DRIVER_ID", driver_id);
                        acceptIntent.putExtra("RIDE_ID", ride_id);
                        acceptIntent.putExtra("DRIVER_NAME", jsonObject.getString("driver_name"));
                        acceptIntent.putExtra("CAR_TYPE", car_type);
                        acceptIntent.putExtra("PLATE_NO", plate_no);
                        acceptIntent.putExtra("PICK_LAT_LONG", pick_up_latlong);
                        acceptIntent.putExtra("PAYMENT_TYPE", jsonObject.getString("PaymentType"));
                        acceptIntent.putExtra("FINAL_PRICE", jsonObject.getString("FinalPrice"));
                        acceptIntent.putExtra("BookingType", jsonObject.getString("BookingType"));

                        acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");

                        String myGuestId = "";
                        if (jsonObject.has("ticket_number")) {
                            myGuestId = jsonObject.getString("ticket_number");
                        }else{
                            myGuestId = "";
                        }

                        if(myGuestId != null){
                            acceptIntent.putExtra("GUEST_ID", myGuestId);
                        }else{
                            acceptIntent.putExtra("GUEST_ID", "");
                        }

                    try {
                        // The "acceptride" broadcast goes out only on API 29 or below when
                        // isRiderMode is false. Unlike the tap intent, it has no GUEST_ID.
                        if ((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) && !isRiderMode) {

                            Intent broadCastIntentt = new Intent("acceptride");
                            broadCastIntentt.putExtra("MESSAGE", message);
                            broadCastIntentt.putExtra("DRIVER_ID", jsonObject.getString("driver_id"));
                            broadCastIntentt.putExtra("RIDE_ID", jsonObject.getString("ride_id"));
                            broadCastIntentt.putExtra("DRIVER_NAME", jsonObject.getString("driver_name"));
                            broadCastIntentt.putExtra("CAR_TYPE", car_type);
                            broadCastIntentt.putExtra("PLATE_NO", plate_no);
                            broadCastIntentt.putExtra("PICK_LAT_LONG", pick_up_latlong);
                            broadCastIntentt.putExtra("PAYMENT_TYPE", jsonObject.getString("PaymentType"));
                            broadCastIntentt.putExtra("FINAL_PRICE", jsonObject.getString("FinalPrice"));
                            broadCastIntentt.putExtra("BookingType", jsonObject.getString("BookingType"));
                            broadCastIntentt.putExtra("NOTIFICATION_ID", notificationId + "");

                            context.sendBroadcast(broadCastIntentt);


                        }
                    } catch (Exception e) {

                    }

            }

            if (notifyType != null && notifyType.equalsIgnoreCase("driver_offline")) {

                acceptIntent.putExtra("ALERT", alert);

            }

            if (notifyType != null && notifyType.equalsIgnoreCase("preassign_change_driver")) {

                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);

                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");

            }
            if (notifyType != null && notifyType.equalsIgnoreCase("preassign_notification")) {
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("BookingID", jsonObject.getString("ride_id"));
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }

            if (notifyType != null && notifyType.equalsIgnoreCase("driver_cancellation_preorder")) {
                // For these pre-order and cancellation types, the tap's alert_type holds the alert
                // text, while the screen intents above put the notify type under that key.
                acceptIntent.putExtra("alert_type", alert);
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }
            if (notifyType != null && notifyType.equalsIgnoreCase("preorder_driver_assigned")) {
                acceptIntent.putExtra("alert_type", alert);
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }
            if (notifyType != null && notifyType.equalsIgnoreCase("cancellation_before_time")) {
                acceptIntent.putExtra("alert_type", alert);
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }
            if (notifyType != null && notifyType.equalsIgnoreCase("cancellation_within_time")) {
                acceptIntent.putExtra("alert_type", alert);
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }
            if (notifyType != null && notifyType.equalsIgnoreCase("rider_not_show_up")) {
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }
            if (notifyType != null && notifyType.equalsIgnoreCase("preassigned_ride_start_notification")) {
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("BookingID", jsonObject.getString("ride_id"));
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }

            if (notifyType != null && notifyType.equalsIgnoreCase("secure_payment")) {
                acceptIntent.putExtra("ALERT", alert);
                acceptIntent.putExtra("MESSAGE", notifyType);
                acceptIntent.putExtra("requesturl", jsonObject.getString("secure_url"));
                acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");
            }

            if (notifyType != null && notifyType.equalsIgnoreCase("generalNotify")) {

                acceptIntent.putExtra("ALERT", alert);

            }

            if (notifyType != null && notifyType.equalsIgnoreCase("charge_notification")) {

                // charge_notification takes its display text from the "message" key instead of
                // "alert". Note that the notification text built below still uses alert.
                acceptIntent.putExtra("ALERT", jsonObject.getString("message"));

            }

//            Auto Offline by System
            if (notifyType != null && notifyType.equalsIgnoreCase("auto_offline")) {
                AppState.isMode(this, AppConstants.driverType);
                // Automatic offline resets the stored online time to "0" and stores availability
                // in encrypted form, as "0" encrypted by CryptoUtils.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("driveronlinetime", "0");
                editor.putString("availability", CryptoUtils.encrypt("0"));
                editor.commit();

                acceptIntent.putExtra("ALERT", jsonObject.getString("alert"));
            }

            if (notifyType != null && notifyType.equalsIgnoreCase("ride_finish_notification")) {


                String myGuestId = prefs.getString("GUEST_ID", "");
                String securepaytype = prefs.getString("securepaytype", "");

                // The finish-ride tap extras and preference updates run only when securepaytype is
                // absent, "" or "0". Any other stored value leaves the tap with just the MESSAGE
                // set below.
                if (securepaytype.equals("") || securepaytype.equals("0")) {

                    // A guest ride ends the guest session here, clearing the same three keys as
                    // the rider-cancel branch.
                    if (!myGuestId.isEmpty()) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GUEST_ID", "");
                        editor.putString("Ratingride", "0");
                        editor.putString("RIDER_ID", CryptoUtils.encrypt(""));
                        editor.commit();

                        acceptIntent.putExtra("FROM", "notification");
                        acceptIntent.putExtra("ALERT", jsonObject.getString("alert"));

                    } else {


                        // These preference writes repeat the values the screen branch above
                        // already committed for a non-guest ride, so both paths leave Ratingride
                        // equal to this ride_id.
                        AppConstants.notificationFlag = 0;

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Ratingride", jsonObject.getString("ride_id"));
                        editor.putString("Ratingamount", jsonObject.getString("total_price"));
                        editor.commit();
                        AppConstants.driverArrived = false;

                        acceptIntent.putExtra("ALERT", alert);
                        acceptIntent.putExtra("FROM", "notification");
                        acceptIntent.putExtra("MESSAGE", jsonObject.getString("alert"));
                        acceptIntent.putExtra("DRIVERID", jsonObject.getString("driver_id"));
                        acceptIntent.putExtra("RIDE_ID", jsonObject.getString("ride_id"));
                        acceptIntent.putExtra("TOTAL_PRICE", jsonObject.getString("total_price"));
                        acceptIntent.putExtra("total_pay", "");

                        acceptIntent.putExtra("NOTIFICATION_ID", notificationId + "");

                    }
                }
            }

            // Applies to every type and overrides any MESSAGE put earlier, so CallReceiver always
            // sees the notify type under MESSAGE.
            acceptIntent.putExtra("MESSAGE", notifyType);
            // One channel per notification id, e.g. "channel-4521". On API 26+ each channel
            // carries its own sound, so a per-message channel lets the sound differ between
            // messages.
            String nChannelId = "channel-" + notificationId;
            PendingIntent contentIntent = null;
            // API 31 and newer require mutability to be declared. The tap is a broadcast to
            // CallReceiver on every version. Request code notificationId keeps the pending
            // intents of different notifications apart.
            if (Build.VERSION.SDK_INT >= 31) {
                contentIntent = PendingIntent.getBroadcast(context, notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getBroadcast(context, notificationId, acceptIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // The whole alert text is styled with the bundled font. If the asset cannot be loaded,
            // createFromAsset throws and the outer catch skips the notification.
            SpannableStringBuilder SS = new SpannableStringBuilder(alert);
            Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

            // SPAN_EXCLUSIVE_INCLUSIVE from 0 to the length covers every character, so the custom
            // typeface applies to the entire content text.
            SS.setSpan(new CustomTypefaceSpan("", font), 0, SS.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


            // Everything up to the final cancellation check (notification, sound, sleeps) runs
            // only for non-silent messages.
            if(!silentNotification) {

                NotificationCompat.Builder notificationBuilder = null;
                // Create the notification builder

                notificationBuilder = new NotificationCompat.Builder(context);

                // Auto-cancel removes the notification once the content intent fires.
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher); // Small icon
                notificationBuilder.setAutoCancel(true); // Remove notification after it is clicked
                notificationBuilder.setOngoing(false);
                notificationBuilder.setContentTitle(getString(R.string.app_name));
                notificationBuilder.setWhen(System.currentTimeMillis());
                // setDefaults(0) turns off default sound, vibration and lights on the builder, so
                // only the explicit setSound below (pre-26) or the channel settings (26+) decide
                // the sound.
                notificationBuilder.setDefaults(0);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setContentText(SS);
                notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
                // PRIORITY_MAX only matters below API 26; on newer versions the channel's
                // IMPORTANCE_HIGH set below decides how the notification is shown.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX); //Set the notification Priority

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher); // Small icon
                    notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary)); // Notification background color
                } else {
                    // System is older than lollipop
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher); // Small icon
                }


                // Add the custom notification sound
                Uri notificationSound = null;
                // This manager is used both to mute STREAM_MUSIC and to read the ringer mode that
                // the switch below records.
                AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

                if (soundName.equalsIgnoreCase("DriverAppSound.mp3")) {
                    if (notifyType != null && notifyType.equals("new_ride_notification")) {
                        notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://" + context.getPackageName() + "/" + R.raw.driverappsound);
                    } else {
                        notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                + "://" + context.getPackageName() + "/" + R.raw.driver_app_sound_ringtune);
                    }
                    // STREAM_MUSIC is muted in driver mode, where the alert plays, for every type
                    // except rider_cancel_ride_notification; restoreVolume unmutes it.
                    if (!notifyType.equals("rider_cancel_ride_notification") && AppState.isMode(this, AppConstants.driverType)) {

//                        MUTE AND UNMUTE CODE


                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                        } else {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        }
                    }
                } else {
                    notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://" + context.getPackageName() + "/" + R.raw.driver_app_sound_ringtune);
                }

                // The current ringer mode is recorded in AppConstants.ringerMode before anything
                // changes it. restoreVolume and restoreRingerMode later compare against this saved
                // name.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        // Even in silent mode the alert plays in driver mode: it goes through
                        // MediaPlayer on STREAM_ALARM, which the ringer mode does not silence the
                        // way it does notification sounds.
                        AppConstants.ringerMode = "RINGER_MODE_SILENT";
                        EventLogger.log("TestTag", "silent mode");
                        if (AppState.isMode(this, AppConstants.driverType)) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(context, notificationSound);
                            AudioManager audioManager1 = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                            audioManager1.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                            audioManager1.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            audioManager1.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            // Notification, alarm and music are first set to index 5 and ring to 5
                            // on API 24 or lower. The next two lines then raise alarm and music to
                            // their maximum, so notification ends at index 5 and alarm and music
                            // at their maximum.
                            audioManager1.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
                            audioManager1.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);      //alarm
                            audioManager1.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);    // music
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                                audioManager1.setStreamVolume(AudioManager.STREAM_RING, 5, 0);      //ring
                            }
                            audioManager1.setStreamVolume(AudioManager.STREAM_ALARM, audioManager1.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                            audioManager1.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager1.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            // The stream type has to be set before prepare() for MediaPlayer to
                            // route playback to the alarm stream.
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                            mediaPlayer.prepare();
                            // Looping keeps the sound going until the sleep-then-stop code after
                            // the notification is posted calls stop(), e.g. 19 seconds for a new
                            // ride.
                            mediaPlayer.setLooping(true);
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();

                            // On API 29 or below this never holds, because isDriverMode and
                            // isRiderMode are never both true. On API 30 or higher it clears this
                            // app's notifications already shown, before this message's own
                            // notification is posted further down.
                            if (!notifyType.equals("auto_offline") && !notifyType.equals("generalNotify") && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                cancelNotification();
                            }
                        }

                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        AppConstants.ringerMode = "RINGER_MODE_VIBRATE";
                        EventLogger.log("TestTag", "vibrate mode");
                        if (AppState.isMode(this, AppConstants.driverType)) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(context, notificationSound);
                            AudioManager audio = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                            // The vibrate branch switches the device to normal ringer mode. The
                            // saved "RINGER_MODE_VIBRATE" lets restoreVolume switch it back once
                            // playback stops.
                            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            audio.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);      //alarm
                            audio.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            audio.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                            audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
                            audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
                            audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);      //ring
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                            mediaPlayer.prepare();
                            mediaPlayer.setLooping(true);
                            mediaPlayer.seekTo(0);
                            mediaPlayer.start();
                            int musicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            int maxMusicVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            int alarmVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);

                            if (!notifyType.equals("auto_offline") && !notifyType.equals("generalNotify") && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                cancelNotification();
                            }
                        }

                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        AppConstants.ringerMode = "RINGER_MODE_NORMAL";
                        EventLogger.log("TestTag", "sound mode");
                        // In normal mode the alert plays only in driver mode, and never for a
                        // rider cancellation. Only the music stream is raised, by one step, with
                        // the volume UI shown.
                        if (AppState.isMode(this, AppConstants.driverType)) {
                            if (!notifyType.equals("rider_cancel_ride_notification")) {
                                if (notifyType.equalsIgnoreCase("driver_offline")) {

                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(context, notificationSound);
                                    if (AppState.isMode(this, AppConstants.driverType)) {
                                        AudioManager audio = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager
                                                .ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                    }
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                    mediaPlayer.prepare();
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                    if (!notifyType.equals("auto_offline") && !notifyType.equals("generalNotify") && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                        cancelNotification();
                                    }


                                } else {
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(context, notificationSound);
                                    if (AppState.isMode(this, AppConstants.driverType)) {
                                        AudioManager audio = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                                        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager
                                                .ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                    }
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                                    mediaPlayer.prepare();
                                    mediaPlayer.setLooping(true);
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                    if (!notifyType.equals("auto_offline") && !notifyType.equals("generalNotify") && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                        cancelNotification();
                                    }

                                    // In rider mode a pre-order driver assignment also removes the
                                    // notifications, regardless of API level.
                                    if (isRiderMode) {
                                        if(notifyType.equalsIgnoreCase("preorder_driver_assigned")){
                                            cancelNotification();
                                        }

                                    }

                                }
                            }
                        }

                        break;
                }


                // Build the notification and show it

                NotificationChannel notificationChannel = null;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    // IMPORTANCE_HIGH lets the notification make sound and appear as a heads-up on
                    // API 26+. The builder must carry the same channel id that is created in
                    // showNotification.
                    notificationChannel = new NotificationChannel(nChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationBuilder.setChannelId(nChannelId);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    // driver_offline leaves the channel with its default sound setting. Every
                    // other type gets the selected raw resource with notification usage.
                    if (notifyType.equalsIgnoreCase("driver_offline") ) {

                    } else {
                        notificationChannel.setSound(notificationSound,
                                audioAttributes);
                    }
                    notificationChannel.enableLights(true);
                }
                // The builder's sound only matters below API 26; on newer versions the channel
                // sound set above applies.
                notificationBuilder.setSound(notificationSound);

                // When AppState.isActive returns true, every type is posted. The thread then
                // sleeps before stopping the sound: new rides 19 s; driver_offline and
                // preassign_notification 3 s plus the trailing 2 s sleep of the else branch, so
                // about 5 s; all others 2 s.
                if (AppState.isActive(this) == true) {
                    showNotification(notificationChannel,notificationBuilder);
                    try {

                        // driver_offline falls through to the later new-ride check's else branch
                        // as well, so the player is stopped and restoreVolume runs twice for it.
                        if (notifyType != null && notifyType.equalsIgnoreCase("driver_offline")) {
                            if ((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                cancelNotification();
                            }

                            try {
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }
                            } catch (Exception e) {

                            }

                        }

                        if (notifyType != null && notifyType.equalsIgnoreCase("preassign_notification")) {
                            if (isDriverMode) {
                                cancelNotification();
                            }
                            try {
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }
                            } catch (Exception e) {

                            }

                        }

                        // In driver mode the new-ride notification is removed right after posting,
                        // while the sound keeps looping for the 19 seconds below.
                        if (notifyType != null && notifyType.equalsIgnoreCase("new_ride_notification")) {
                            if (isDriverMode) {
                                cancelNotification();
                            }
                            // Thread.sleep blocks the message-handling thread, so later messages
                            // wait until this alert ends.
                            Thread.sleep(19000);
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                restoreVolume();
                            }

                        } else {
                            Thread.sleep(2000);
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                restoreVolume();
                            }
                        }
                    } catch (Exception e) {

                    }

                } else {
                    // A rejected ride in rider mode is never posted when AppState.isActive is
                    // false. Only the 2-second else branch inside applies to this type before the
                    // sound stops.
                    if (notifyType.equalsIgnoreCase("driver_reject_ride_notification") && AppState.isMode(this, AppConstants.riderType)) {

                        try {

                            if (notifyType.equalsIgnoreCase("driver_offline")) {

                                if ((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                    cancelNotification();
                                }
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }
                            } else if (notifyType.equalsIgnoreCase("preassign_notification")) {
                                if (isDriverMode) {
                                    cancelNotification();
                                }
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }

                            } else {
                                Thread.sleep(2000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }
                            }

                        } catch (Exception e) {

                        }


                    } else {
                        // When AppState.isActive is false: an accept is posted only on API 29 or
                        // below outside rider mode; a discount is never posted; a finished ride is
                        // posted only outside rider mode; all other types are posted.
                        if ((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) && (notifyType.equalsIgnoreCase("driver_accept_ride_notification") && !isRiderMode)) { // condition AND

                            AppConstants.driverArrived = false;
                            showNotification(notificationChannel, notificationBuilder);
                        } else if (!notifyType.equalsIgnoreCase("driver_accept_ride_notification") && !notifyType.equalsIgnoreCase("discount_notification") && !notifyType.equalsIgnoreCase("ride_finish_notification")) {
                            showNotification(notificationChannel, notificationBuilder);
                        } else if (notifyType.equalsIgnoreCase("ride_finish_notification") && !isRiderMode) {
                            showNotification(notificationChannel, notificationBuilder);
                        }
                        // The sleep lengths match the active path, but without the extra 2 s: new
                        // rides 19 s, driver_offline and preassign_notification 3 s, others 2 s.
                        try {
                            if (notifyType.equalsIgnoreCase("new_ride_notification")) {

                                if (isDriverMode) {
                                    cancelNotification();
                                }
                                Thread.sleep(19000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }

                            } else if (notifyType.equalsIgnoreCase("driver_offline")) {
                                if ((android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isDriverMode) && (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q || isRiderMode)) {
                                    cancelNotification();
                                }
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }

                            } else if (notifyType.equalsIgnoreCase("preassign_notification")) {
                                if (isDriverMode) {
                                    cancelNotification();
                                }
                                Thread.sleep(3000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }

                            } else {
                                Thread.sleep(2000);
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    restoreVolume();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                // In driver mode these two types leave no notification behind once the sound has
                // finished.
                if (notifyType.equalsIgnoreCase("rider_cancel_ride_notification") || notifyType.equalsIgnoreCase("new_ride_notification")) {
                    if (isDriverMode) {
                        cancelNotification();
                    }
                }
            }

            // This removal sits outside the silentNotification block, so the cancellation types
            // never leave a notification, whatever their sound settings.
            if (notifyType.equalsIgnoreCase("cancellation_before_time") || notifyType.equalsIgnoreCase("cancellation_within_time")) {

                cancelNotification();

            }
        } catch (Exception ex) {
            // Any failure, such as a missing JSON key, an asset error or a MediaPlayer error, ends
            // up here. Steps already done, like started activities, broadcasts and committed
            // preferences, stay done.
            ex.printStackTrace();
        }

    }


    /**
     * Cancels the current id and then every notification this app has posted, so earlier
     * notifications disappear too. Any exception, such as a null manager before showNotification
     * has run, is dropped.
     */
    public void cancelNotification() {
        try {
            notificationManager.cancel(notificationId);
            notificationManager.cancelAll();
        } catch (Exception e) {
        }

    }

    /**
     * Puts back a recorded ringer mode. A saved NORMAL needs nothing, a saved VIBRATE is set
     * again, and a saved SILENT is restored as vibrate.
     */
    public void restoreRingerMode() {

        AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        try {
            // A null AppConstants.ringerMode makes equals throw; the surrounding catch then leaves
            // the ringer unchanged.
            if (AppConstants.ringerMode.equals("RINGER_MODE_NORMAL")) {

            } else if (AppConstants.ringerMode.equals("RINGER_MODE_VIBRATE")) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else if (AppConstants.ringerMode.equals("RINGER_MODE_SILENT")) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unmutes STREAM_MUSIC when soundName is DriverAppSound.mp3 and the type is not
     * rider_cancel_ride_notification, the same test that muted it, and puts back the ringer mode
     * that the vibrate branch switched for any sound. Stream volumes raised during playback are not
     * touched here.
     */
    public void restoreVolume() {
        AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (soundName.equalsIgnoreCase("DriverAppSound.mp3") && !notifyType.equals("rider_cancel_ride_notification")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
        // Restore the ringer mode saved before the alert sound was played

        switch (audioManager.getRingerMode()) {
            // restoreRingerMode runs only when the current mode differs from the saved one.
            // Example: vibrate was saved, the vibrate branch switched to normal, so the NORMAL
            // case sees a mismatch and sets vibrate again.
            case AudioManager.RINGER_MODE_SILENT:
                if (AppConstants.ringerMode.equals("RINGER_MODE_SILENT")) {

                } else {
                    restoreRingerMode();
                }

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (AppConstants.ringerMode.equals("RINGER_MODE_VIBRATE")) {

                } else {
                    restoreRingerMode();
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (AppConstants.ringerMode.equals("RINGER_MODE_NORMAL"))  {

                } else {
                    restoreRingerMode();
                }

                break;
        }


    }

    /**
     * The entry point for each data message. It resets per-message state, binds context and
     * preferences, and hands the payload to sendNotification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Fields keep the previous message's values between calls, so these two flags are cleared
        // first. isRiderMode is set together with isDriverMode at the start of sendNotification.
        isDriverMode = false;
        isDiscountShown = false;
        Map<String, String> data = remoteMessage.getData();

        String msg = "";

        String key = "";
        context = this;
        // The device id is stored in AppConstants, where sendMissedRideStatus later reads it as
        // deviceID.
        AppConstants.deviceId = AppHelper.readAndroidId(this);
        prefs = context.getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Both branches assign false, so silentNotification is false whichever mode AppState
        // reports.
        if (AppState.isMode(this, AppConstants.driverType) == false) {
            silentNotification = false;
        } else {
            silentNotification = false;
        }

        // Scans the known channel ids in PlayServicesChecker.notificationChannelIds. When several
        // are present in the data, the last matching one in list order becomes the key; if none
        // match, the key stays "".
        for (String str : PlayServicesChecker.notificationChannelIds) {
            if (data.get(str) != null) {
                key = str;
            }
        }

        sendNotification(msg, key, data);
    }


    /**
     * Counted by the timer task through the outer instance. It is reset to 0 both when a new ride
     * arrives and after the second run.
     */
    int timerTicks=0;


/**
 * An inner (non-static) task, so doInBackground can call the enclosing instance's sendRequest. The
 * Volley call only enqueues the request, so the task returns before the response arrives.
 */
public class TokenFetchTask extends AsyncTask <String, String, String> {

    String authToken = "";
    String result = "";
    String rideId = "";
    String driverToken = "";

    public TokenFetchTask(String authToken, String rideId, String driverToken) {
        this.authToken = authToken;
        this.rideId = rideId;
        this.driverToken = driverToken;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String URL = AppConstants.tokenUrl;
            HashMap<String, String> postDataParams;
            postDataParams = new HashMap<String, String>();

            // The map is empty, so the body is the JSON text "{}", encrypted with CryptoUtils and
            // sent as the single form field "data".
            JSONObject dataObj = new JSONObject(postDataParams);

            String json = CryptoUtils.encrypt(dataObj.toString());

            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("data", json);

            // Request code 1001 tells the response listener to read the body as a token response
            // and go on to report the missed ride. The authToken argument becomes the when
            // parameter used for the Authorization header.
            sendRequest(params2, URL, authToken, rideId, driverToken, 1001);
        } catch (Exception exception) {

            exception.printStackTrace();
        }
        // result is returned as initialized; the fetched token is handled in the Volley listener,
        // not through this return value.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}


/**
 * THREAD_POOL_EXECUTOR lets this task run in parallel, instead of queueing behind other AsyncTasks
 * on the default serial executor.
 */
public AsyncTask <String, String, String> startTokenFetch(String authToken, String rideId, String driverToken) {
    return new TokenFetchTask(authToken, rideId, driverToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}

/**
 * Written by the token response and passed on to sendMissedRideStatus. TokenFetchTask has its own
 * field of the same name, which hides this one inside that class.
 */
String authToken;
/**
 * Builds a form POST with the given params. when is the token placed in the Authorization header,
 * and rCode selects how the success body is handled.
 */
public void sendRequest(HashMap<String, String> params, String url, String when, String rideId, String driverToken, int rCode) {


    try {
        final int requestCode = rCode;
        Request<String> request = new com.android.volley.toolbox.StringRequest(
                        Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                try {

                                    // For code 1001 the body is JSON with an encrypted "data"
                                    // string. Decrypted, it is JSON holding "Token". A missing
                                    // field throws and is printed, and no missed status is sent.
                                    if (requestCode == 1001) {
                                        JSONObject parentObject = new JSONObject(response.trim());

                                        String encryptedData = parentObject.getString("data");

                                        String jsonStr = CryptoUtils.decrypt(encryptedData);
                                        JSONObject jsonObject = new JSONObject(jsonStr);


                                        authToken = jsonObject.getString("Token");

                                        // The fetched token is published in
                                        // AppConstants.currentToken and becomes the Token header
                                        // of the missed-status request.
                                        AppConstants.currentToken = authToken;
                                        sendMissedRideStatus(authToken, rideId, driverToken);
                                    }


                                } catch (Exception ex) {

                                    ex.printStackTrace();

                                }

                            }

                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                String decrypt = null;

                                try {

                                    String responseBody = null;

                                    // networkResponse is null when there was no HTTP response,
                                    // e.g. a timeout or no connection. The resulting exception is
                                    // caught and printed below.
                                    responseBody = new String(error.networkResponse.data, "utf-8");

                                    int errorCode = error.networkResponse.statusCode;

                                    // A 401 clears the session through MainActivity for the
                                    // "Rider" user type and through DriverLoggedin for any other.
                                    // Parsing of the error body then continues.
                                    if (errorCode == 401) {

                                        if (AppConstants.userType.equals("Rider")) {
                                            MainActivity.clearSessionAndRestart();

                                        } else {

                                            DriverLoggedin.clearPrefsAndRestart();

                                        }

                                    }

                                    JSONObject jsonObject = new JSONObject(responseBody);

                                    decrypt = CryptoUtils.decrypt(jsonObject.getString("data"));

                                    JSONObject parentObject2 = new JSONObject(decrypt);

                                    if (parentObject2.has("Error")) {

                                        String message = parentObject2.getString("Error");

                                    } else if (parentObject2.has("Message")) {

                                        String message = parentObject2.getString("Message");

                                    } else if (parentObject2.has("Errors")) {

                                        String message = parentObject2.getString("Errors");

                                    }


                                } catch (Exception io) {

                                    io.printStackTrace();

                                }

                            }

                        }

                ) {

                    @Override
                    protected Map<String, String> getParams() {

                        return params;

                    }

                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();

                        headers.put("Application", AppConstants.applicationHeader);

                        // An empty token falls back to AppConstants.driverToken unless the
                        // role is Rider.
                        if (when.equals("") && !AppConstants.userType.equals("Rider")) {

                            // Example: with when "" and a driver user type, the header becomes
                            // CryptoUtils.authorizationPrefix followed by
                            // AppConstants.driverToken; a non-empty when is used as given.
                            headers.put("Authorization", CryptoUtils.authorizationPrefix + AppConstants.driverToken);

                        } else {

                            headers.put("Authorization", CryptoUtils.authorizationPrefix + when);

                        }

                        return headers;

                    }

                };

        request.setShouldCache(false);

        // A 50000 ms timeout with one retry and backoff multiplier 1.0. Volley's
        // DefaultRetryPolicy adds timeout × multiplier on retry, so the second attempt gets 100000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        // The request is queued under the tag "req_login" in the application-wide queue, so
        // cancelling that tag also cancels this request.
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");

    } catch (Exception e) {

    }


}

 /**
  * Builds the missed-ride body from AppConstants values and the ride id. The body is encrypted
  * into a single "data" field and posted with the fetched token and the driver token.
  */
 public void sendMissedRideStatus(String authToken, String rideId, String driverToken){

        AppHelper.setLanguageFromLocale();

try{
    String URL = AppConstants.missedRideUrl;
    HashMap<String, String> postDataParams;
    postDataParams = new HashMap<String, String>();


    postDataParams.put("RideId", rideId);
    postDataParams.put("DriverId", AppConstants.driverId);
    // Status "5" together with action "Missed" is what this request reports. Platform "2" and
    // user_type "rider" are sent as fixed values.
    postDataParams.put("Status", "5");
    postDataParams.put("deviceID", AppConstants.deviceId);
    postDataParams.put("push_token", AppConstants.pushToken);
    postDataParams.put("action", "Missed");
    postDataParams.put("Language", AppConstants.language);
    postDataParams.put("environment",AppConstants.environment);
    postDataParams.put("Platform","2");
    postDataParams.put("Latitude", String.valueOf(AppConstants.currentLatitude));
    postDataParams.put("Longitude",String.valueOf(AppConstants.currentLongitude));
    // Latitude and longitude are sent as their String.valueOf text, so a double such as 12.5 goes
    // out as "12.5".
    postDataParams.put("user_type", "rider");
    postDataParams.put("u_unique_id", uniqueDeviceId);


    JSONObject dataObj = new JSONObject(postDataParams);

    // As in TokenFetchTask, the JSON text is encrypted and sent as the single form field "data".
    String json = CryptoUtils.encrypt(dataObj.toString());

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("data", json);

    // authToken goes into the Token header and driverToken into Authorization. Any exception while
    // building the body is dropped, and no request is sent.
    sendMissedStatusRequest(params, URL, authToken, driverToken);
}catch(Exception e){
}

        }

    // Posts the missed ride status; the response is not used
    private void sendMissedStatusRequest(HashMap<String, String> params, String url, String token, String authorization) {
        Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // As in sendRequest, a failure without an HTTP response makes networkResponse
                    // null; the exception is caught and printed.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    int errorCode = error.networkResponse.statusCode;
                    String decrypt = CryptoUtils.decrypt(new JSONObject(responseBody).getString("data"));
                    JSONObject parentObject2 = new JSONObject(decrypt);
                    if (parentObject2.has("Error")) {
                        parentObject2.getString("Error");
                    } else if (parentObject2.has("Message")) {
                        parentObject2.getString("Message");
                    } else if (parentObject2.has("Errors")) {
                        parentObject2.getString("Errors");
                    }
                } catch (Exception io) {
                    io.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // token is the value fetched by TokenFetchTask, and authorization is the stored
                // driver token placed after CryptoUtils.authorizationPrefix.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Token", token);
                headers.put("Language", AppConstants.language);
                headers.put("Authorization", CryptoUtils.authorizationPrefix + authorization);
                return headers;
            }
        };
        request.setShouldCache(false);
        // Same policy as sendRequest: 50000 ms, then one retry at 100000 ms, with no caching.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

/**
 * Applies a concrete Typeface object to the text, which a plain TypefaceSpan built from a family
 * name cannot do. It is used here for the bundled font loaded from assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    /**
     * Held for the span's lifetime and applied on both draw and measure, so measured width and
     * drawn glyphs use the same font.
     */
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {

        super(family);
        typeface = type;

    }

    /**
     * Called when the text is drawn. updateMeasureState does the same for layout measurement, so
     * width and rendering agree.
     */
    @Override
    public void updateDrawState(TextPaint ds) {

        applyCustomTypeFace(ds, typeface);

    }

    @Override
    public void updateMeasureState(TextPaint paint) {

        applyCustomTypeFace(paint, typeface);

    }

    private void applyCustomTypeFace(Paint paint, Typeface tf) {

        int oldStyle;
        Typeface old = paint.getTypeface();
        // A paint without a typeface counts as style 0 (normal), so nothing needs to be faked.
        if (old == null) {

            oldStyle = 0;
        }

        else {

            oldStyle = old.getStyle();

        }

        // fake holds the styles the old typeface had that the new one lacks. Example: old
        // BOLD_ITALIC (3) and new NORMAL (0) give 3, so bold and italic are both faked; old 3 with
        // new BOLD (1) gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {

            paint.setFakeBoldText(true);

        }

        if ((fake & Typeface.ITALIC) != 0) {

            // A horizontal skew of -0.25 slants the glyphs to the right to imitate italic when the
            // font has no italic style.
            paint.setTextSkewX(-0.25f);

        }

        // The typeface is set last, after the fake bold and skew have been chosen from the old
        // style.
        paint.setTypeface(tf);

    }

}

}
