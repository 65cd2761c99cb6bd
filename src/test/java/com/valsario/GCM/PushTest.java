/*
 * Checks what the app does with each kind of push. A test drives the shared backend as rider or
 * driver through TestHost.call, takes the push it queued for a device token, and starts
 * MyGcmListenerService with it as a messaging-event intent. riderPhone and driverPhone set whose
 * login the app's preferences hold, and the same push type can open different screens on each
 * phone. After delivery a test checks the activity started at once (started), the notification
 * posted under MyGcmListenerService.notificationId, and the activity its content intent opens
 * (tap), with opens comparing class and string extras. Each test gets a fresh rider and an online
 * driver; @After takes the driver offline and turns Billing.secure off.
 */
package com.valsario.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;
import com.valsario.CheckoutPaymentActivity;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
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
import com.valsario.Service.DriverLocationSender;
import com.valsario.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Backend;
import server.Billing;

/**
 * Pushes as the server queues them for a device token, handed to the app's messaging service (MyGcmListenerService):
 * the notification it posts, the screen it opens at once, and the screen a tap opens (CallReceiver). A rider and a
 * driver act through the server; the phone is the rider's or the driver's as the push is meant for. Pushes the server
 * never sends are built in the shape of the ones it queues.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Backend backend;
    private Application app;
    /**
     * riderId and driverId are the backend's user ids, looked up for push tokens and compared with
     * extras.
     */
    private String riderId;
    private String driverId;
    /**
     * rider and driver are the auth tokens from signIn. They are passed as the caller of each
     * TestHost.call and stored in the phone's preferences.
     */
    private String rider;
    private String driver;
    /**
     * The driver's car type id. Every booking is made with it, and the new-order screen must pass
     * it on as carTypeId.
     */
    private String carType;
    /**
     * Controller of the most recent delivery, kept so a later intent can be sent to the same
     * running service instance.
     */
    private ServiceController<MyGcmListenerService> service;

    @Before
    public void phoneAndServer() throws Exception {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        // Other tests share the server: a rider and a driver of this test's own, the driver online.
        riderId = backend.addRider();
        driverId = backend.addDriver();
        rider = backend.signIn(riderId);
        driver = backend.signIn(driverId);
        // Status "1" puts the driver online for the test, and @After sets "0" again.
        TestHost.call("api/driver/availability", driver, "Status", "1");
        carType = new JSONObject(TestHost.call("api/driver/details", driver)).getString("CarTypeId");
        // These statics carry over between tests, so they are reset before each one.
        AppConstants.notificationFlag = 0;
        AppConstants.timerStatus = "";   // no rider waits on RideStatusActivity
        // The looping alert a driver's phone plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void driverOffBankPlain() throws Exception {
        TestHost.call("api/driver/availability", driver, "Status", "0");
        // A test turns this flag on to make the bank ask for confirmation. It is reset here so the
        // next test starts without that request.
        Billing.secure = false;
    }

    // ---- 1. the push token ----

    @Test
    public void aRefreshedTokenIsStoredAndReachesTheServerWithTheDriversNextReport() throws Exception {
        // The phone's process starts as the manifest says (Firebase first), the driver is signed in.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Only authTokenDriver and DRIVER_ID are set by this helper, so check_login is added
        // separately below.
        driverPhone();
        prefs().edit().putBoolean(app.getString(R.string.check_login), true).commit();
        // Cleared so the wait below can only end on the token this registration stores.
        AppConstants.pushToken = "";
        boolean[] complete = {false};
        // The receiver flips a flag when the registration service announces "registrationComplete"
        // on the local broadcast manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] = true;
            }
        }, new IntentFilter("registrationComplete"));

        // A token-refresh event makes the listener start RegistrationIntentService, which is the
        // next service started.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID))
                .create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The intent service is run by hand, since Robolectric does not start services on its own.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        TestHost.idleUntil("the registration", () -> complete[0]);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppConstants.pushToken);
        // The token is kept in the default shared preferences under gcm_pref_gcmid, not in the
        // app's own preferences file.
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.gcm_pref_gcmid), ""));

        // A location report from the driver's phone carries the stored token, and the test waits
        // until the backend holds it for this driver.
        new DriverLocationSender(app, "47.3780", "8.5400");
        TestHost.idleUntil("the token on the server", () -> token.equals(backend.pushTokenOf(driverId)));
        String ride = book("1", "");
        // The first push queued for that token is the new-ride offer.
        assertEquals("new_ride_notification", aps(backend.takePushes(token).get(0)).getString("notify_type"));
        // Cancelling the ride keeps later tests that share the server from seeing it open.
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
    }

    // ---- 2. one test per group of notify types ----

    @Test
    public void aNewRideOpensTheOrderThatTheDriverAcceptsUnlessTheRiderWithdrewIt() throws Exception {
        driverPhone();
        String ride = book("1", "");
        // On the driver's phone, a new-ride push opens the order screen straight away.
        JSONObject push = receive(driverId);

        assertEquals("new_ride_notification", push.getString("notify_type"));
        Intent order = started();
        // NOTIFICATION_ID holds the service's static notificationId, so the order screen can refer
        // to the notification the push posted.
        opens(order, NewOrderDetailActivity.class, "RIDEID", ride, "PICKUPLOCATION", "Bahnhofplatz, Zürich",
                "DROPUPLOCATION", "Zürich Flughafen", "CARTYPE", push.getString("car_type"), "ORDERTYPE", "1",
                "carTypeId", carType, "TOTALKM", push.getString("total_km"), "PICKUPDATE", push.getString("pick_up_date"),
                "NOTIFICATION_ID", String.valueOf(MyGcmListenerService.notificationId));
        // A driver's phone takes the ride notification down again: the order screen is already open.
        assertNull(notification());

        // A ride the rider withdrew before the driver answered (its order as the push for it opens it).
        String withdrawn = book("1", "");
        // The withdrawn ride's own pushes are dropped, so they cannot reach later receive calls.
        TestHost.call("api/ride/cancel", rider, "BookingId", withdrawn);
        backend.takePushes(backend.pushTokenOf(driverId));
        // Reuses the real order intent with only RIDEID replaced, just as a push for that ride
        // would build it.
        NewOrderDetailActivity gone = Robolectric.buildActivity(NewOrderDetailActivity.class,
                new Intent(order).putExtra("RIDEID", withdrawn)).setup().get();
        gone.findViewById(R.id.btn_accept_order).performClick();
        TestHost.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // Accepting a withdrawn ride shows the server's toast and keeps the screen open.
        assertEquals("This ride is no longer available", ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());

        NewOrderDetailActivity screen = Robolectric.buildActivity(NewOrderDetailActivity.class, order).setup().get();
        assertEquals("From: Bahnhofplatz, Zürich", text(screen, R.id.tv_order_pickup));
        assertEquals("To: Zürich Flughafen", text(screen, R.id.tv_order_drop));
        JSONObject booked = backend.booking(ride);
        // The trip line reads "<TotalKm> km, <TotalTime>", with both values taken from the
        // booking.
        assertEquals(booked.getString("TotalKm") + " km, " + booked.getString("TotalTime"), text(screen, R.id.tv_order_trip));
        screen.findViewById(R.id.btn_accept_order).performClick();
        // A successful accept finishes the order screen. The backend then records this driver on
        // the booking with RideStatus "2".
        TestHost.idleUntil("the accept reply", screen::isFinishing);
        assertEquals(driverId, backend.booking(ride).getString("DriverId"));
        assertEquals("2", backend.booking(ride).getString("RideStatus"));
        // The driver lands back on his home screen with FROM "acceptedorder".
        opens(started(), DriverLoggedin.class, "FROM", "acceptedorder", "DRIVER_ID", driverId);
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
    }

    @Test
    public void theRiderLearnsWhetherADriverAcceptedTheRide() throws Exception {
        riderPhone();
        String ride = book("1", "");
        // The driver setting Status "2" is what queues the rider's accept push.
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        JSONObject push = receive(riderId);

        assertEquals("driver_accept_ride_notification", push.getString("notify_type"));
        Intent map = tap(notification(push.getString("alert")));
        // The map gets the driver, the ride and the price from the push itself, and an empty
        // GUEST_ID for a signed-in rider.
        opens(map, DriverMapActivity.class, "FROM", "notification", "MESSAGE", push.getString("alert"), "DRIVER_ID", driverId,
                "RIDE_ID", ride, "DRIVER_NAME", push.getString("driver_name"), "PLATE_NO", push.getString("plate_no"),
                "PAYMENT_TYPE", "1", "FINAL_PRICE", push.getString("FinalPrice"), "GUEST_ID", "");
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
        // Cancelling also queues a push for the driver, and it is dropped here.
        backend.takePushes(backend.pushTokenOf(driverId));

        // A guest's ride carries the ticket number through to the map.
        deliver(message("driver_accept_ride_notification", "Marco has accepted your ride", "driver_id", "101", "ride_id", "77",
                "driver_name", "Marco", "car_type", "1", "plate_no", "ZH 1", "pick_up_latlong", "47.3,8.5", "PaymentType", "1",
                "FinalPrice", "30.00", "BookingType", "1", "ticket_number", "G77"));
        opens(tap(notification("Marco has accepted your ride")), DriverMapActivity.class, "RIDE_ID", "77", "GUEST_ID", "G77");

        // No driver took it: the waiting screen hears it at once, a tap opens the ride status again.
        deliver(message("driver_reject_ride_notification", "No driver is free right now"));
        // Rejection is broadcast as "notacceptride" for a screen already waiting, and no activity
        // starts at once.
        assertTrue(broadcast("notacceptride"));
        assertNull(started());
        opens(tap(notification("No driver is free right now")), RideStatusActivity.class, "FROM", "notification", "GUEST_ID", "");
        // With is_ride_expired "Yes" the notification is still shown, but tapping it opens
        // nothing.
        deliver(message("driver_reject_ride_notification", "Your ride request expired", "is_ride_expired", "Yes"));
        assertNull(tap(notification("Your ride request expired")));
    }

    @Test
    public void theRiderHearsTheDriverSetOffAndArrive() throws Exception {
        riderPhone();
        String ride = accepted();
        // On the way: only driverOnTheWay is set. No screen opens, neither at once nor on a tap.
        step(ride, "Driver on the way");
        JSONObject push = receive(riderId);

        assertEquals("driver_on_the_way_notification", push.getString("notify_type"));
        assertTrue(AppConstants.driverOnTheWay);
        assertNull(started());
        assertNull(tap(notification(push.getString("alert"))));

        step(ride, "Arrived at pickup");
        push = receive(riderId);
        assertEquals("driver_arrived_at_notification", push.getString("notify_type"));
        // Arrival opens the map at once with the booking code, sets driverArrived, and clears
        // driverOnTheWay.
        opens(started(), DriverMapActivity.class, "FROM", "notification", "alert_type", "driver_arrived_at_notification",
                "booking_code", backend.booking(ride).getString("Booking_Code"));
        assertTrue(AppConstants.driverArrived);
        assertFalse(AppConstants.driverOnTheWay);
        assertNull(tap(notification(push.getString("alert"))));
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
    }

    @Test
    public void aCancelledRideOpensTheScreenOfWhoeverIsLeft() throws Exception {
        // The rider cancels: the driver's phone goes back to his home screen.
        driverPhone();
        String ride = accepted();
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
        JSONObject push = receive(driverId);
        // The rider cancelled without searching again, so the push carries againSearch "No".
        assertEquals("No", push.getString("againSearch"));
        // The driver's home opens with an empty TAG, and "update_budge" is broadcast.
        opens(started(), DriverLoggedin.class, "FROM", "notification", "TAG", "", "MESSAGE", push.getString("alert"));
        assertTrue(broadcast("update_budge"));

        // Search again: the rider's phone goes back to the search for a driver.
        riderPhone();
        // With againSearch "Yes", the rider's phone goes back to RideStatusActivity with FROM
        // "notifyagain" and the ride id.
        deliver(message("rider_cancel_ride_notification", "We are looking for another driver", "againSearch", "Yes",
                "ride_id", ride));
        opens(started(), RideStatusActivity.class, "FROM", "notifyagain", "BookingId", ride,
                "MESSAGE", "We are looking for another driver", "GUEST_ID", "");

        // The driver cancels: the rider's phone opens the main screen with the message.
        ride = accepted();
        // Same accepted() setup, but this time the driver is the caller of the cancel.
        TestHost.call("api/ride/cancel", driver, "BookingId", ride);
        push = receive(riderId);
        assertEquals("driver_cancel_ride_notification", push.getString("notify_type"));
        opens(started(), MainActivity.class, "FROM", "notification", "MESSAGE", push.getString("alert"),
                "alert_type", "driver_cancel_ride_notification");
        opens(tap(notification(push.getString("alert"))), MainActivity.class, "FROM", "notification",
                "MESSAGE", push.getString("alert"));
        // Both types follow the driver-cancel path: MainActivity with the message, at once and on
        // a tap.
        for (String type : new String[]{"rider_did_not_show_up_notification", "car_category_not_available_notification"}) {
            deliver(message(type, "Your ride is closed"));
            opens(started(), MainActivity.class, "FROM", "notification", "MESSAGE", "Your ride is closed", "alert_type", type);
            opens(tap(notification("Your ride is closed")), MainActivity.class, "MESSAGE", "Your ride is closed");
        }
    }

    @Test
    public void aFinishedRideOpensTheRatingForCashAndTheMainScreenForCard() throws Exception {
        riderPhone();
        String ride = accepted();
        step(ride, "Driver on the way");
        step(ride, "Arrived at pickup");
        step(ride, "Rider on board");
        // Drops the pushes from the earlier steps, so queued() below finds exactly the finish
        // push.
        backend.takePushes(backend.pushTokenOf(riderId));
        step(ride, "Ride finished");
        Map<String, String> finish = queued(riderId);
        JSONObject push = aps(finish);
        assertEquals("ride_finish_notification", push.getString("notify_type"));
        String price = backend.booking(ride).getString("FinalPrice");

        // The rider's app holds how the ride is paid.
        AppConstants.paymentType = "cash";
        deliver(finish);
        opens(started(), NewRatingRideActivity.class, "FROM", "notification", "MESSAGE", push.getString("alert"),
                "DRIVERID", driverId, "RIDE_ID", ride, "TOTAL_PRICE", price);
        opens(tap(notification(push.getString("alert"))), NewRatingRideActivity.class, "MESSAGE", push.getString("alert"),
                "DRIVERID", driverId, "RIDE_ID", ride, "TOTAL_PRICE", price);
        // In the cash case the ride id is also stored under "Ratingride".
        assertEquals(ride, prefs().getString("Ratingride", ""));

        AppConstants.paymentType = "card";
        deliver(finish);
        // In the card case MainActivity opens with FROM "Mainpage", and the final price goes in
        // Ratingamount and total_pay.
        opens(started(), MainActivity.class, "FROM", "Mainpage", "Ride_id", ride, "Ratingamount", price,
                "total_pay", price, "StripeMessage", "Payment success");
        opens(tap(notification(push.getString("alert"))), MainActivity.class, "FROM", "Mainpage", "total_pay", price);

        // The bank asks the rider to confirm the card payment: the secure page opens.
        Billing.secure = true;
        // With Billing.secure on, the "credit" step queues a secure_payment push that carries the
        // bank's page URL.
        step(ride, "credit");
        push = receive(riderId);
        assertEquals("secure_payment", push.getString("notify_type"));
        String id = String.valueOf(MyGcmListenerService.notificationId);
        Intent page = started();
        opens(page, CheckoutPaymentActivity.class, "from", "notification", "requesturl", push.getString("secure_url"),
                "NOTIFICATION_ID", id);
        // Opened from a push, the page is asked for the app's platform.
        WebView web = Robolectric.buildActivity(CheckoutPaymentActivity.class, page).setup().get().findViewById(R.id.webView);
        // The page loads secure_url with "&platform=2" appended to it.
        assertEquals(push.getString("secure_url") + "&platform=2", shadowOf(web).getLastLoadedUrl());
        opens(tap(notification(push.getString("alert"))), CheckoutPaymentActivity.class, "from", "notification",
                "requesturl", push.getString("secure_url"), "NOTIFICATION_ID", id);

        // The card is declined: the main screen shows the amount due.
        Billing.secure = false;
        // With secure off, the same step gives charge_notificationFailed, and MainActivity shows
        // the booking's price as TOTAL_AMOUNT.
        step(ride, "credit");
        push = receive(riderId);
        assertEquals("charge_notificationFailed", push.getString("notify_type"));
        opens(started(), MainActivity.class, "FROM", "charge_notificationFailed", "TOTAL_AMOUNT", price,
                "StripeMessage", push.getString("StripeMessage"), "alert_type", "charge_notificationFailed");
        opens(tap(notification(push.getString("alert"))), MainActivity.class, "FROM", "charge_notificationFailed");
        step(ride, "cash");
    }

    @Test
    public void aPreBookingTakenOrHandedBackOpensTheMainScreen() throws Exception {
        riderPhone();
        // Booking type "2" with a time three hours ahead (3 × 3,600,000 ms), written as dd-MM-yyyy
        // HH:mm:ss.
        String ride = book("2", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 3600000)));
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        // Status "2" on a pre-booking yields preorder_driver_assigned, and status "4" yields
        // driver_cancellation_preorder.
        assertEquals("preorder_driver_assigned", preBookingNews(queued(riderId)));
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "4");
        assertEquals("driver_cancellation_preorder", preBookingNews(queued(riderId)));
        TestHost.call("api/ride/cancel", rider, "BookingId", ride);
        // rider_not_show_up is built by hand, and only the checks inside preBookingNews matter;
        // its return value is ignored.
        preBookingNews(message("rider_not_show_up", "You were not at the pickup"));
    }

    /**
     * Delivers one pre-booking push, expects MainActivity with the alert as both MESSAGEPOPUP and
     * MESSAGE, both at once and on a tap, and returns the push's notify_type.
     */
    private String preBookingNews(Map<String, String> message) throws Exception {
        deliver(message);
        JSONObject push = aps(message);
        String type = push.getString("notify_type");
        // notificationId is read after delivery, so it is the id this push was posted under.
        String id = String.valueOf(MyGcmListenerService.notificationId);
        opens(started(), MainActivity.class, "FROM", "notification", "MESSAGEPOPUP", push.getString("alert"),
                "MESSAGE", push.getString("alert"), "alert_type", type, "NOTIFICATION_ID", id);
        opens(tap(notification(push.getString("alert"))), MainActivity.class, "FROM", "notification",
                "MESSAGE", push.getString("alert"), "alert_type", type, "NOTIFICATION_ID", id);
        return type;
    }

    @Test
    public void preBookingNewsOpensTheDriversBookings() throws Exception {
        driverPhone();
        deliver(message("preassign_notification", "A booking was assigned to you", "ride_id", "88"));
        // For preassign_notification, MESSAGE carries the notify type, not the alert text.
        opens(started(), DriverPreBookingActivity.class, "FROM", "notification", "MESSAGE", "preassign_notification",
                "BookingID", "88");

        // The push key "notifyId" comes out as the "Notifyid" extra and as the "NotifyID"
        // preference.
        deliver(message("preassign_change_driver", "Your booking went to another driver", "notifyId", "5"));
        opens(started(), DriverLoggedin.class, "TAG", "preassign_change_driver", "Notifyid", "5",
                "MESSAGE", "Your booking went to another driver");
        assertEquals("5", prefs().getString("NotifyID", ""));
        opens(tap(notification("Your booking went to another driver")), DriverLoggedin.class, "TAG", "preassign_change_driver",
                "MESSAGE", "Your booking went to another driver");

        deliver(message("preassigned_ride_start_notification", "Your booking starts soon", "ride_id", "88"));
        opens(started(), DriverMyRideFragmentActivity.class, "FROM", "notification", "BookingID", "88");
        // On a tap the same screen opens, this time with MESSAGE set to the notify type.
        opens(tap(notification("Your booking starts soon")), DriverMyRideFragmentActivity.class, "BookingID", "88",
                "MESSAGE", "preassigned_ride_start_notification");
    }

    @Test
    public void goingOfflineOpensTheDriversHomeScreen() throws Exception {
        driverPhone();
        // The key here is "NotifyId"; it comes out as the "Notifyid" extra and the "NotifyID"
        // preference.
        deliver(message("driver_offline", "You have been set offline", "NotifyId", "9"));
        opens(started(), DriverLoggedin.class, "FROM", "notification", "TAG", "status_online_offline", "Notifyid", "9",
                "MESSAGE", "You have been set offline");
        assertEquals("9", prefs().getString("NotifyID", ""));

        deliver(message("auto_offline", "You were offline for too long"));
        // auto_offline sets the online time to "0" and stores an encrypted availability of "0",
        // and its notification opens nothing.
        assertEquals("0", prefs().getString("driveronlinetime", ""));
        assertEquals("0", CryptoUtils.decrypt(prefs().getString("availability", "")));
        assertNull(tap(notification("You were offline for too long")));
    }

    @Test
    public void aDiscountOpensItsScreenAndLaterPushesStillOpenTheirs() throws Exception {
        riderPhone();
        deliver(message("discount_notification", "10 % off this weekend", "discount_percent", "10", "discount_label", "Weekend",
                "discount_start_date", "01-06-2030", "discount_end_date", "02-06-2030"));
        opens(started(), DiscountActivity.class, "DISCOUNT_AMMOUNT", "10", "DISCOUNT_LABEL", "Weekend",
                "DISCOUNT_START_DATE", "01-06-2030", "DISCOUNT_END_DATE", "02-06-2030");
        // The discount push started exactly one activity.
        assertNull(started());
        opens(tap(notification("10 % off this weekend")), DiscountActivity.class, "DISCOUNT_AMMOUNT", "10",
                "DISCOUNT_END_DATE", "02-06-2030");

        // The same running service handles the next push.
        service.withIntent(intent(message("driver_cancel_ride_notification", "Your driver has cancelled the ride")))
                .startCommand(0, 2);
        opens(started(), MainActivity.class, "MESSAGE", "Your driver has cancelled the ride");
    }

    @Test
    public void newsWithoutAScreenOnlyShowsItsNotification() throws Exception {
        riderPhone();
        deliver(message("generalNotify", "We are closed on 1 August"));
        assertNull(started());
        assertNull(tap(notification("We are closed on 1 August")));
        deliver(message("charge_notification", "Your card was charged", "message", "CHF 10.00 for your ride"));
        assertNull(started());
        assertNull(tap(notification("Your card was charged")));
        // These two cancellation types post no notification under the current notificationId and
        // open nothing.
        for (String type : new String[]{"cancellation_before_time", "cancellation_within_time"}) {
            deliver(message(type, "Your booking is cancelled"));
            assertNull(started());
            assertNull(notification());
        }
    }

    @Test
    public void theAlertLeavesTheMusicAndTheRingerAsTheyWere() throws Exception {
        riderPhone();
        // Rider's phone with a named sound: after the alert, the music stream is not left muted.
        deliver(message("generalNotify", "We are closed on 1 August", "sound", "DriverAppSound.mp3"));
        AudioManager audio = (AudioManager) service.get().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // a driver's phone on vibrate rings for the alert, then goes back to vibrate
        driverPhone();
        // On a driver's phone the ringer mode set beforehand must still be vibrate after the
        // alert.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        deliver(message("generalNotify", "We are closed on 2 August"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    // ---- 3. the missed-ride report ----

    @Test
    public void anUnansweredRideIsReportedMissedAfterTwentySeconds() throws Exception {
        // The report runs on Android 10 and older, on a phone not in driver mode that holds the driver's login.
        prefs().edit().putString("authTokenDriver", driver).commit();
        // SDK_INT is forced to Q through reflection, and finally puts the real value back even
        // when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            String ride = book("1", "");
            long start = System.currentTimeMillis();
            receive(driverId);
            // Right after delivery no driver is listed under Rejected yet.
            assertEquals(0, backend.booking(ride).getJSONArray("Rejected").length());
            TestHost.idleUntil("the missed-ride report", () -> backend.booking(ride).optJSONArray("Rejected").length() == 1);
            // Wall-clock time since receive must be at least 20,000 ms, so the report did not come
            // earlier.
            assertTrue(System.currentTimeMillis() - start >= 20000);
            assertEquals(driverId, backend.booking(ride).getJSONArray("Rejected").getString(0));
            // The ride notification is taken down by the time the report is sent.
            assertNull(notification());
            TestHost.call("api/ride/cancel", rider, "BookingId", ride);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // ---- helpers: the phones, the server's part, the pushes ----

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same file the app opens.
        return app.getSharedPreferences(AppConstants.prefsName, 0);
    }

    private void riderPhone() {
        // Removes DRIVER_ID so that only the rider's login is present.
        prefs().edit().putString("Authorization", rider).putString("RIDER_ID", CryptoUtils.encrypt(riderId)).remove("DRIVER_ID").commit();
    }

    private void driverPhone() {
        // Removes RIDER_ID so that only the driver's login is present.
        prefs().edit().putString("authTokenDriver", driver).putString("DRIVER_ID", CryptoUtils.encrypt(driverId)).remove("RIDER_ID").commit();
    }

    private String book(String bookingType, String when) throws Exception {
        // BookingType "1" with an empty time books a ride for now, and "2" with a time books
        // ahead. The reply's RideId is returned.
        return new JSONObject(TestHost.call("api/booking/create", rider, "PickupLocation", "Bahnhofplatz, Zürich",
                "PickupLatitude", "47.3780", "PickupLongitude", "8.5402", "PickupPlaceId", "", "DropLocation", "Zürich Flughafen",
                "DropLatitude", "47.4502", "DropLongitude", "8.5618", "DropPlaceId", "", "CarTypeId", carType, "RideType", "2",
                "RentalPlanId", "", "BookingType", bookingType, "BookingDateTime", when, "PaymentType", "1", "DriverNotes", ""))
                .getString("RideId");
    }

    /** A ride for now that the driver has accepted; the pushes so far are dropped. */
    private String accepted() throws Exception {
        String ride = book("1", "");
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        backend.takePushes(backend.pushTokenOf(driverId));
        backend.takePushes(backend.pushTokenOf(riderId));
        return ride;
    }

    private void step(String ride, String type) throws Exception {
        // Type names the ride step or the payment step. The position and total_km "9.5" are the
        // same for every call.
        TestHost.call("api/ride/status", driver, "BookingId", ride, "Type", type, "Latitude", "47.3779", "Longitude", "8.5401",
                "total_km", "9.5");
    }

    /** The one push the server queued for the user's device. */
    private Map<String, String> queued(String userId) {
        // takePushes empties the queue for that token, so every later call sees only newer pushes.
        List<Map<String, String>> pushes = backend.takePushes(backend.pushTokenOf(userId));
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    /** The one push the server queued for the user's device, handed to the app; its aps. */
    private JSONObject receive(String userId) throws Exception {
        Map<String, String> push = queued(userId);
        deliver(push);
        return aps(push);
    }

    private static JSONObject aps(Map<String, String> push) throws Exception {
        // The server packs the notification fields as a JSON string under "aps".
        return new JSONObject(push.get("aps"));
    }

    /** A message the server does not send itself, in the shape of the ones it queues. */
    private static Map<String, String> message(String type, String alert, String... keys) throws Exception {
        // Extra keys come as name/value pairs, and an odd count makes keys[i + 1] run past the
        // end.
        JSONObject aps = new JSONObject().put("alert", alert).put("notify_type", type).put("sound", "default");
        for (int i = 0; i < keys.length; i += 2) {
            aps.put(keys[i], keys[i + 1]);
        }
        Map<String, String> data = new HashMap<>();
        data.put("aps", aps.toString());
        return data;
    }

    private static Intent intent(Map<String, String> data) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Each data entry becomes a string extra of a messaging-event intent, the way the service
        // receives a push.
        data.forEach(intent::putExtra);
        return intent;
    }

    private void deliver(Map<String, String> data) {
        // Every delivery builds a new service instance, and service then points to it.
        service = Robolectric.buildService(MyGcmListenerService.class, intent(data)).create();
        service.startCommand(0, 1);
    }

    /** The notification the last push posted (null when it was taken down again). */
    private Notification notification() {
        // Looks up by the service's static notificationId, so it finds only the notification of
        // the latest push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyGcmListenerService.notificationId);
    }

    private Notification notification(String text) {
        Notification shown = notification();
        assertNotNull(text, shown);
        // The expected text must match the notification's EXTRA_TEXT exactly.
        assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shown;
    }

    /** The screen a tap on the notification opens (null for none). */
    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        // Sending the content intent only queues the launch, and idling the main looper lets it be
        // recorded before started() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    private boolean broadcast(String action) {
        // Matches any broadcast sent so far in the test, not only the last one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> action.equals(sent.getAction()));
    }

    private Intent started() {
        // Takes the next recorded activity from the application, so each intent is read once.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Extras come as name/value pairs and are compared as strings. Extras left out of the list are
     * not checked.
     */
    private static void opens(Intent intent, Class<?> screen, String... extras) {
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }
}
