/*
 * Exercises the rider app's screens after a booking under Robolectric, against the test server
 * that TestHost reaches. Each test builds an activity or service with the intent its real caller
 * would send, then advances the main looper's fake clock so polls and timers fire. It waits with
 * TestHost.idleUntil for replies from the server, then checks views, started intents, dialogs,
 * toasts and the booking the server stored. Setup signs both users in and writes the rider's
 * credentials into shared preferences, and noRideOpen runs both before and after each test to
 * clear leftover rides. Tests that swap an AppConstants URL or the default TimeZone put the old
 * value back in a finally block.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.MyGcmListenerService;
import com.valsario.Service.DriverCarLocation;
import com.valsario.testing.TestHost;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.Backend;
import server.Billing;

/**
 * The rider's ride after booking: waiting for a driver, tracking him, the booking's details, the
 * rides list and the rating. A signed-in rider (201) books as BookingScreen does; the driver (101)
 * acts through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RiderRideTest {
    /**
     * Gives access to the server's own state: sign-ins, stored bookings, push tokens and queued
     * pushes.
     */
    private Backend backend;
    private Application app;
    /**
     * The rider's auth token sent with each rider call. The declined-card test reassigns it to a
     * freshly added rider, so later helpers act as that rider.
     */
    private String rider;
    private String driver;
    /**
     * Read from the driver's profile in setup, so assertions compare against whatever the server
     * actually holds instead of fixed strings.
     */
    private String carType;
    private String driverName;
    private String plate;

    @Before
    public void signedInRiderAndAFreeDriver() throws Exception {
        backend = TestHost.backend();
        TestHost.deviceReady();
        app = RuntimeEnvironment.getApplication();
        rider = backend.signIn("201");
        driver = backend.signIn("101");
        // The app reads the token under "Authorization" and the encrypted rider id under
        // "RIDER_ID". commit() writes synchronously, so the values are in place before any
        // activity is built.
        app.getSharedPreferences(AppConstants.prefsName, 0).edit().putString("Authorization", rider)
                .putString("RIDER_ID", CryptoUtils.encrypt("201")).commit();
        // Registers a push token for the rider's device, which gives push() a queue to read
        // through pushTokenOf("201").
        TestHost.call("api/push-token", rider, "PushToken", "rider-201-device");
        // A new app process: no ride under way yet.
        AppConstants.driverOnTheWay = false;
        AppConstants.driverArrived = false;
        // Also runs the cleanup before the test, so a ride left open by an earlier test that
        // failed part way does not change what this test sees.
        noRideOpen();
        // Asking with the driver's token returns his profile. The car type becomes the category of
        // every booking that order() builds.
        JSONObject details = new JSONObject(TestHost.call("api/driver/details", driver));
        carType = details.getString("CarTypeId");
        driverName = details.getString("FirstName") + " " + details.getString("LastName");
        plate = details.getString("PlateNumber");
    }

    /** Other tests share the server: the driver is online and on no ride, the rider has no open booking. */
    @After
    public void noRideOpen() throws Exception {
        TestHost.call("api/driver/availability", driver, "Status", "1");
        // Called with the driver's token and no fields, the reply carries a "result" object only
        // when the driver has a ride. Its BookingId and RideStatus decide how that ride gets
        // closed.
        JSONObject now = new JSONObject(TestHost.call("api/push-token", driver));
        if (now.has("result")) {
            String id = now.getJSONObject("result").getString("BookingId");
            // A ride still at status "2" is cancelled by the driver. Any other ride is driven to
            // its end and paid in cash, so he is free again.
            if (now.getJSONObject("result").getString("RideStatus").equals("2")) {
                TestHost.call("api/ride/cancel", driver, "BookingId", id);
            } else {
                driverStep(id, "Ride finished");
                driverStep(id, "cash");
            }
        }
        // The rider's own bookings in statuses 1 and 2 are cancelled one by one. An empty array
        // leaves nothing to do.
        JSONArray open = new JSONArray(TestHost.call("api/booking/list", rider, "Status", new JSONArray("[1,2]")));
        for (int i = 0; i < open.length(); i++) {
            TestHost.call("api/ride/cancel", rider, "BookingId", open.getJSONObject(i).getString("BookingId"));
        }
    }

    // ---- 1. waiting for a driver ----

    @Test
    public void waitingEndsOnTheDriverMapOnceADriverAccepts() throws Exception {
        String ride = book("1", "");
        ActivityController<RideStatusActivity> screen = Robolectric.buildActivity(RideStatusActivity.class, waiting(ride)).setup();
        RideStatusActivity waiting = screen.get();

        // Six seconds of fake time into the search, the bar's scale is 80 and the screen shows
        // progress 7 with the label "8S". This fixes how the countdown advances from setup().
        idleFor(6);
        assertEquals(80, waiting.progressBar.getMax());
        assertEquals(7, waiting.progressBar.getProgress());
        assertEquals("8S", waiting.secondsText.getText().toString());
        // The driver accepts on the server only. No push is delivered here, so the screen can
        // learn of it only through its own poll.
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        // Five more seconds give the poll time to run. Its reply arrives asynchronously, which is
        // why idleUntil waits for the started activity.
        idleFor(5);
        TestHost.idleUntil("the driver map", () -> shadowOf(waiting).peekNextStartedActivity() != null);

        Intent map = shadowOf(waiting).getNextStartedActivity();
        assertEquals(DriverMapActivity.class.getName(), map.getComponent().getClassName());
        // Even though the poll opened it, the map is started with FROM "notification", the same as
        // from the accept push.
        assertEquals("notification", map.getStringExtra("FROM"));
        assertEquals(ride, map.getStringExtra("RIDE_ID"));
        assertEquals("101", map.getStringExtra("DRIVER_ID"));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void theAcceptPushAloneOpensTheDriverMapOnce() throws Exception {
        String ride = book("1", "");
        RideStatusActivity waiting = Robolectric.buildActivity(RideStatusActivity.class, waiting(ride)).setup().get();
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        // The push reaches the phone before the screen's first poll (5 s in).
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // push() returns the queued payload as a string map. Each entry becomes an extra on the
        // messaging intent, the way a data message reaches the service.
        push("driver_accept_ride_notification").forEach(message::putExtra);
        // startCommand runs the listener service's handling of the message. It starts the map from
        // the application context, which is why the test reads the started activity from
        // shadowOf(app).
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(ride, map.getStringExtra("RIDE_ID"));

        // The poll then finds the ride taken: it stops and opens no second map.
        idleFor(6);
        // With no message 0 left in the handler, the poll has stopped rescheduling itself. The
        // null that follows shows it started nothing more.
        TestHost.idleUntil("the poll's end", () -> !waiting.handler.hasMessages(0));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noDriverInEightySecondsOffersAPreBooking() throws Exception {
        String ride = book("1", "");
        RideStatusActivity waiting = Robolectric.buildActivity(RideStatusActivity.class, waiting(ride)).setup().get();

        // One second past the 80-second search, so the not-found path has run before the panel is
        // checked.
        idleFor(81);
        TestHost.idleUntil("the not-found panel", () -> waiting.guestDriverNotFoundLayout.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.pre_order), waiting.guestPrebookButton.getText().toString());
        assertFalse(waiting.cancelRequestButton.isEnabled());
        // By the time the panel shows, the server has set the booking's RideStatus to "6".
        assertEquals("6", backend.booking(ride).getString("RideStatus"));

        waiting.guestPrebookButton.performClick();
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(BookingScreen.class.getName(), next.getComponent().getClassName());
        // The pre-book button sends the rider back to BookingScreen, marked "prebook" and carrying
        // his id, so a new booking can be made there.
        assertEquals("prebook", next.getStringExtra("from"));
        assertEquals("201", next.getStringExtra("RIDER_ID"));
    }

    @Test
    public void cancellingTheRequestStopsTheSearch() throws Exception {
        String ride = book("1", "");
        ActivityController<RideStatusActivity> screen = Robolectric.buildActivity(RideStatusActivity.class, waiting(ride)).setup();
        RideStatusActivity waiting = screen.get();
        // One second in, the poll's message 0 is queued. The test asserts this here so that its
        // absence at the end means something.
        idleFor(1);
        assertTrue(waiting.handler.hasMessages(0));

        waiting.cancelRequestButton.performClick();
        // The request's cancel button first opens a confirmation, and tvYes accepts it.
        shown(R.id.tvYes).performClick();
        // Waits for both the server's status "5" and the OK dialog, because the dialog follows the
        // reply.
        TestHost.idleUntil("the cancel reply", () -> "5".equals(backend.booking(ride).optString("RideStatus"))
                && shown(R.id.ok_btn) != null);
        shown(R.id.ok_btn).performClick();
        Intent home = shadowOf(waiting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("currentride", home.getStringExtra("FROM"));

        // Once the screen leaves the foreground, no poll may still be queued behind it.
        screen.pause().stop();
        assertFalse(waiting.handler.hasMessages(0));
    }

    // ---- 2. tracking the driver ----

    @Test
    public void trackingShowsTheDriverAndMovesTheCarAlongTheRoute() throws Exception {
        String ride = accepted();
        DriverMapActivity map = Robolectric.buildActivity(DriverMapActivity.class, mapAfterAccept(ride)).setup().get();
        // The plate text filling in is the sign that the ride details have loaded from the server.
        TestHost.idleUntil("the ride details", () -> map.plateNoText.getText().length() > 0);
        assertEquals(driverName, map.driverNameText.getText().toString());
        assertEquals(plate, map.plateNoText.getText().toString());
        // The amount is the head_chf string, one space, then the booking's FinalPrice as the
        // server stores it.
        assertEquals(app.getString(R.string.head_chf) + " " + backend.booking(ride).getString("FinalPrice"), map.amountText.getText().toString());
        assertEquals(app.getString(R.string.cash), map.cardNumberText.getText().toString());

        // The screen starts the service that asks where the driver is and broadcasts it as "com.latlong".
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DriverCarLocation.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates
        // DriverCarLocation from the same intent the screen sent.
        Robolectric.buildService(DriverCarLocation.class, started).create();
        driverStep(ride, "Driver on the way");
        // The car is at (47.3900, 8.5300) and the pickup is at (47.3780, 8.5402). framesRoute
        // therefore expects the camera near (47.3840, 8.5351), and near() expects the marker at
        // the car.
        TestHost.call("api/driver/location", driver, "Latitude", "47.3900", "Longitude", "8.5300", "Rotation", "90");
        idleFor(2);
        TestHost.idleUntil("the car and its route", () -> near(map.carMarker, 47.3900, 8.5300) && framesRoute(map, 47.3900, 8.5300));

        TestHost.call("api/driver/location", driver, "Latitude", "47.3850", "Longitude", "8.5350", "Rotation", "120");
        // Moving to (47.3850, 8.5350) moves the midpoint to (47.3815, 8.5376). Six seconds of fake
        // time let the service query again before the new route is awaited.
        idleFor(6);
        TestHost.idleUntil("the new route", () -> framesRoute(map, 47.3850, 8.5350));
        // One more second lets the marker's movement finish before its position is checked.
        idleFor(1);
        assertTrue(near(map.carMarker, 47.3850, 8.5350));
    }

    @Test
    public void theArrivedNoticeShowsTheTripCodeAndTheRideCanBeCancelled() throws Exception {
        String ride = accepted();
        driverStep(ride, "Driver on the way");
        driverStep(ride, "Arrived at pickup");
        // The arrival push is read from the server's queue so that its payload, not test
        // constants, fills the notice intent.
        Map<String, String> arrived = push("driver_arrived_at_notification");
        JSONObject aps = new JSONObject(arrived.get("aps"));
        // The code in the push must be the Booking_Code the server stored for this booking.
        assertEquals(backend.booking(ride).getString("Booking_Code"), aps.getString("Booking_Code"));

        // MyGcmListenerService opens the map for this push.
        Intent notice = new Intent(app, DriverMapActivity.class).putExtra("FROM", "notification")
                .putExtra("alert_type", aps.getString("notify_type")).putExtra("MESSAGE", "")
                .putExtra("booking_code", aps.getString("Booking_Code"));
        ActivityController<DriverMapActivity> screen = Robolectric.buildActivity(DriverMapActivity.class, notice).setup();
        DriverMapActivity map = screen.get();
        // The trip code dialog shows right after setup, taken from the intent's booking_code extra
        // before any server reply.
        TextView code = shown(R.id.otpcode);
        assertEquals(aps.getString("Booking_Code"), code.getText().toString());
        // Waits until the screen has loaded the booking and shows the cancel panel, the state in
        // which the arriving status is shown.
        TestHost.idleUntil("the booking and its state", () -> ride.equals(map.bookingId) && map.cancelLayout.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.arriving), map.statusText.getText().toString());

        map.cancelRideButton.performClick();
        // yes_btn1 confirms the cancel in the dialog that cancelRideButton opened.
        shown(R.id.yes_btn1).performClick();
        TestHost.idleUntil("the cancel reply", () -> shown(R.id.ok_btn2) != null && shown(R.id.ok_btn2).isShown());
        assertEquals("5", backend.booking(ride).getString("RideStatus"));
        TextView told = shown(R.id.verifyEmailDesc1);
        // The driver had already reached the pickup, and the reply shown to the rider tells of a
        // 10.00 cancellation fee.
        assertTrue(told.getText().toString().contains("cancellation fee of 10.00"));
        shown(R.id.ok_btn2).performClick();
        Intent home = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // After the cancel, the OK button sends the rider home marked "driver_map".
        assertEquals("driver_map", home.getStringExtra("FROM"));
    }

    @Test
    public void aTipIsRefusedBeforeTheRideAndAddedDuringIt() throws Exception {
        String ride = accepted();
        DriverMapActivity map = Robolectric.buildActivity(DriverMapActivity.class, mapAfterAccept(ride)).setup().get();
        TestHost.idleUntil("the ride details", () -> map.plateNoText.getText().length() > 0);

        // The ride has not started, so the server refuses the tip and the screen shows the refusal
        // as a toast.
        tip(map, "5");
        TestHost.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You can tip during or after your ride", ShadowToast.getTextOfLatestToast());

        driverStep(ride, "Driver on the way");
        driverStep(ride, "Arrived at pickup");
        // Three status steps bring the ride to the rider being on board, after which a tip is
        // accepted.
        driverStep(ride, "Rider on board");
        tip(map, "5.50");
        // Waits for both the stored tip "5.50" and the thanks dialog, because the dialog follows
        // the server's reply.
        TestHost.idleUntil("the thanks", () -> "5.50".equals(backend.booking(ride).optString("Tip"))
                && shown(R.id.verifyEmailDesc) != null);
        TextView thanks = shown(R.id.verifyEmailDesc);
        assertEquals("Thank you! Your tip of 5.50 was added", thanks.getText().toString());
    }

    @Test
    public void theDriverIsCalledAndTheRideDetailsOpen() throws Exception {
        String ride = accepted();
        DriverMapActivity map = Robolectric.buildActivity(DriverMapActivity.class, mapAfterAccept(ride)).setup().get();
        TestHost.idleUntil("the ride details", () -> map.plateNoText.getText().length() > 0);

        map.callButton.performClick();
        // Clicking call first asks for CALL_PHONE instead of dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no system permission prompt. The test grants the permission and hands
        // the result to the screen itself, with request code 123 and a granted result, which leads
        // to the ACTION_CALL intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        map.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41791234567", call.getDataString());

        // The details button opens CurrentRideActivity marked as coming from the map, with the
        // rider's id.
        map.rideDetailButton.performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(CurrentRideActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("DRIVER_MAP_ACTIVITY", details.getStringExtra("FROM"));
        assertEquals("201", details.getStringExtra("RIDER_ID"));
    }

    // ---- 3. the current ride / a pre-booking ----

    @Test
    public void aPreBookingShowsItsDetailsAndTakesANewPickupAndDrop() throws Exception {
        // Three hours ahead, well past the 45-minute minimum, so the booking is a valid
        // pre-booking.
        String ride = book("2", later(3, 0));
        ActivityController<CurrentRideActivity> screen = Robolectric.buildActivity(CurrentRideActivity.class, preBooking(ride)).setup();
        CurrentRideActivity details = loaded(screen.get(), ride);
        JSONObject booked = backend.booking(ride);
        assertEquals("Bahnhofplatz, Zürich", details.pickupText.getText().toString());
        assertEquals("Zürich Flughafen", details.dropText.getText().toString());
        // The distance line is the booking's TotalKm, " km / ", then its TotalTime.
        assertEquals(booked.getString("TotalKm") + " km / " + booked.getString("TotalTime"), details.distanceText.getText().toString());
        assertEquals("CHF " + booked.getString("FinalPrice"), details.priceTextView.getText().toString());
        assertEquals(app.getString(R.string.cash), details.paymentText.getText().toString());
        assertEquals(View.VISIBLE, details.hourKmText.getVisibility());
        assertEquals(View.VISIBLE, details.editFromImage.getVisibility());

        details.editFromImage.performClick();
        // The edit icon opens the place screen, and choosePlace makes it return the first geocoded
        // match.
        choosePlace(shadowOf(details).getNextStartedActivity(), "Paradeplatz, 8001 Zürich");
        // Cycling the screen through pause and resume is what gets the chosen pickup sent to the
        // server here, so the test waits on the server's stored PickupLocation afterwards.
        screen.pause().resume();
        TestHost.idleUntil("the new pickup", () -> "Paradeplatz, 8001 Zürich".equals(backend.booking(ride).optString("PickupLocation")));
        details.editToImage.performClick();
        choosePlace(shadowOf(details).getNextStartedActivity(), "Bahnhof Oerlikon, 8050 Zürich");
        screen.pause().resume();
        TestHost.idleUntil("the new drop", () -> "Bahnhof Oerlikon, 8050 Zürich".equals(backend.booking(ride).optString("DropLocation"))
                && details.dropText.getText().toString().equals("Bahnhof Oerlikon, 8050 Zürich"));
        // The new drop must not overwrite the pickup chosen just before it.
        assertEquals("Paradeplatz, 8001 Zürich", details.pickupText.getText().toString());
    }

    @Test
    public void aPreBookingADriverHasTakenShowsTheDriver() throws Exception {
        String ride = book("2", later(3, 0));
        // Once a driver accepts the pre-booking, the details screen shows his card and hides the
        // cancel panel.
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        CurrentRideActivity details = loaded(Robolectric.buildActivity(CurrentRideActivity.class, preBooking(ride)).setup().get(), ride);
        assertEquals(View.VISIBLE, details.driverDetailsCard.getVisibility());
        assertEquals(driverName, details.riderNameText.getText().toString());
        assertEquals(plate, details.carNumberText.getText().toString());
        assertEquals(View.GONE, details.cancelLayout.getVisibility());
    }

    @Test
    public void aPreBookingMovesOnlyToATimeAtLeast45MinutesAhead() throws Exception {
        // A zone where it is midday now, so that "in ten minutes" is still today on the date picker.
        TimeZone zone = TimeZone.getDefault();
        // Worked example: when the UTC hour is 20 the zone becomes "GMT-08:00", and when it is 3
        // the zone becomes "GMT+09:00". Either way the local hour is 12. %+03d always gives a sign
        // and two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - utcHour)));
        try {
            String ride = book("2", later(3, 0));
            CurrentRideActivity details = loaded(Robolectric.buildActivity(CurrentRideActivity.class, preBooking(ride)).setup().get(), ride);
            // The booking's stored time is kept so the test can show that a refused pick leaves it
            // unchanged.
            String when = backend.booking(ride).getString("When");

            Calendar soon = Calendar.getInstance();
            soon.add(Calendar.MINUTE, 10);
            // Ten minutes ahead is under 45, so the screen shows the alert_dateselectfourty
            // message and sends nothing.
            pickTime(details, soon);
            TextView refused = shown(android.R.id.message);
            assertEquals(app.getString(R.string.alert_dateselectfourty), refused.getText().toString());
            assertEquals(when, backend.booking(ride).getString("When"));

            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 10);
            tomorrow.set(Calendar.MINUTE, 30);
            pickTime(details, tomorrow);
            // The screen shows the day as dd-MM-yyyy, then a comma, then the time with seconds.
            // For tomorrow at 10:30 that ends in ",10:30:00".
            String shown = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(tomorrow.getTime()) + ",10:30:00";
            TestHost.idleUntil("the new time", () -> details.pickupDateText.getText().toString().equals(shown));
        } finally {
            // The default TimeZone is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPreBookingChangesItsCategoryAndItsRentalPlan() throws Exception {
        String ride = book("2", later(3, 0));
        CurrentRideActivity details = loaded(Robolectric.buildActivity(CurrentRideActivity.class, preBooking(ride)).setup().get(), ride);
        // Category 2 is chosen on the wheel. The test waits until the server stores it as the
        // booking's CarTypeId.
        pickCategory(details, 2);
        TestHost.idleUntil("the new category", () -> "2".equals(backend.booking(ride).optString("CarTypeId")));

        // with() appends the extra pairs after the base order, so RideType and CarTypeId appear
        // twice in this request. RentalPlanId "11" is added.
        String rental = new JSONObject(TestHost.call("api/booking/create", rider, with(order("2", later(4, 0)),
                "RideType", "1", "CarTypeId", "1", "RentalPlanId", "11"))).getString("RideId");
        CurrentRideActivity plan = loaded(Robolectric.buildActivity(CurrentRideActivity.class, preBooking(rental)).setup().get(), rental);
        // On a rental the distance line starts with the plan's hours, here "2 " followed by the
        // head_hour string.
        assertTrue(plan.distanceText.getText().toString().startsWith("2 " + app.getString(R.string.head_hour)));
        pickCategory(plan, 3);
        // On a rental, a new category opens a plan picker for that category. Its positive button
        // keeps the wheel's current plan, which the server records as "31" under category 3.
        TestHost.idleUntil("the plans of the new category", () -> shown(R.id.numberPicker1) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("the new plan", () -> "31".equals(backend.booking(rental).optString("RentalPlanId")));
        assertEquals("3", backend.booking(rental).getString("CarTypeId"));
    }

    @Test
    public void aPreBookingIsCancelled() throws Exception {
        String ride = book("2", later(3, 0));
        CurrentRideActivity details = loaded(Robolectric.buildActivity(CurrentRideActivity.class, preBooking(ride)).setup().get(), ride);
        // On a pre-booking, the submit button opens the cancel confirmation.
        details.submitButton.performClick();
        TextView asked = shown(R.id.verifyEmailDesc);
        assertEquals(app.getString(R.string.alert_cancelprebook), asked.getText().toString());
        shown(R.id.ok_btn).performClick();
        // The tvTitel dialog appears only once the cancel reply has come back, so waiting on it
        // also waits on the server.
        TestHost.idleUntil("the cancel reply", () -> shown(R.id.tvTitel) != null);
        assertEquals("5", backend.booking(ride).getString("RideStatus"));
        shown(R.id.ok_btn).performClick();
        // Closing the result sets the static AppConstants.bookingCancelled flag and finishes the
        // screen.
        assertTrue(AppConstants.bookingCancelled);
        assertTrue(details.isFinishing());
    }

    // ---- 4. my rides ----

    @Test
    public void myRidesListsTheRidesTracksCallsAndDeletes() throws Exception {
        // Three bookings are set up: one finished, one accepted and under way, and one pre-booked
        // five hours ahead.
        String done = finished();
        String going = accepted();
        String later = book("2", later(5, 0));
        MyRideFragmentActivity rides = Robolectric.buildActivity(MyRideFragmentActivity.class, new Intent(app, MyRideFragmentActivity.class)
                .putExtra("RIDER_ID", "201").putExtra("FROM", "Main").putExtra("Bookingtype", "1")).setup().get();
        CurrentRideFragment currentTab = (CurrentRideFragment) rides.getSupportFragmentManager().getFragments().get(0);
        // The finished ride is left out, so the current tab lists two rows. Row 1 is the accepted
        // ride and row 0 is the pre-booking.
        TestHost.idleUntil("the current rides", () -> currentTab.adapter != null && currentTab.adapter.getItemCount() == 2);
        View goingRow = row(currentTab.recyclerView, 1);
        assertEquals(going, currentTab.bookings.get(1).getRideId());
        assertEquals(driverName, ((TextView) goingRow.findViewById(R.id.val_text_name)).getText().toString());
        assertEquals(View.VISIBLE, row(currentTab.recyclerView, 0).findViewById(R.id.lyMain).getVisibility());

        // The view button on the accepted ride opens the driver map marked "MAIN". The start is
        // asynchronous, so the test waits for it.
        goingRow.findViewById(R.id.btn_view).performClick();
        TestHost.idleUntil("the driver map", () -> shadowOf(rides).peekNextStartedActivity() != null);
        Intent track = shadowOf(rides).getNextStartedActivity();
        assertEquals(DriverMapActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("MAIN", track.getStringExtra("FROM"));
        assertEquals(going, track.getStringExtra("RIDE_ID"));

        goingRow.findViewById(R.id.btn_call).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result goes to the fragment, which dials the driver of the accepted row.
        currentTab.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+41791234567", shadowOf(rides).getNextStartedActivity().getDataString());
        // The pre-booking has no driver yet, so its call button shows the contactDriver message
        // instead of dialling.
        row(currentTab.recyclerView, 0).findViewById(R.id.btn_call).performClick();
        assertEquals(app.getString(R.string.contactDriver), ((TextView) shown(R.id.verifyEmailDesc1)).getText().toString());

        rides.tabLayout.getTabAt(1).select();
        // The second fragment belongs to the past tab, which loads its list once selected.
        PastRideFragment2 pastTab = (PastRideFragment2) rides.getSupportFragmentManager().getFragments().get(1);
        TestHost.idleUntil("the past rides", () -> pastTab.adapter != null && pastTab.adapter.getItemCount() >= 1);
        assertEquals(done, pastTab.pastRide_item.get(0).getRideId());
        // Deleting a trip asks for confirmation first. The wait then checks that the server's list
        // of statuses 4, 5 and 6 no longer holds it.
        row(pastTab.recyclerView, 0).findViewById(R.id.imgDelete).performClick();
        shown(R.id.ok_btn).performClick();
        TestHost.idleUntil("the trip deleted", () -> !listed("[4,5,6]", done));
    }

    @Test
    public void pastRidesShowACancellationFeeOnlyWhereOneIsDue() throws Exception {
        String done = finished();
        String cancelled = accepted();
        driverStep(cancelled, "Driver on the way");
        driverStep(cancelled, "Arrived at pickup");
        // Cancelled by the rider after the driver reached the pickup, the case in which a fee is
        // charged.
        TestHost.call("api/ride/cancel", rider, "BookingId", cancelled);
        MyRideFragmentActivity rides = Robolectric.buildActivity(MyRideFragmentActivity.class, new Intent(app, MyRideFragmentActivity.class)
                .putExtra("RIDER_ID", "201").putExtra("FROM", "Main").putExtra("Bookingtype", "1")).setup().get();
        rides.tabLayout.getTabAt(1).select();
        PastRideFragment2 pastTab = (PastRideFragment2) rides.getSupportFragmentManager().getFragments().get(1);
        TestHost.idleUntil("the past rides", () -> pastTab.adapter != null && pastTab.adapter.getItemCount() >= 2);
        // The past list puts the later booking first: the cancelled ride at 0 and the finished one
        // at 1.
        assertEquals(cancelled, pastTab.pastRide_item.get(0).getRideId());
        assertEquals(done, pastTab.pastRide_item.get(1).getRideId());
        TextView fee = row(pastTab.recyclerView, 0).findViewById(R.id.cancelamount);
        assertEquals(View.VISIBLE, fee.getVisibility());
        // The fee label is the Cancelledamt string followed directly by "10.00 CHF". The finished
        // ride's row hides the label altogether.
        assertEquals(app.getString(R.string.Cancelledamt) + "10.00 CHF", fee.getText().toString());
        assertEquals(View.GONE, row(pastTab.recyclerView, 1).findViewById(R.id.cancelamount).getVisibility());
    }

    @Test
    public void whenMyRidesGetNoAnswerEachTabClosesItsLoaderWithTheNoInternetMessage() {
        String listUrl = AppConstants.bookingListUrl;
        // Points both tabs' list requests at a host that never answers. The static field is
        // restored in finally so other tests use the real server.
        AppConstants.bookingListUrl = TestHost.unreachable() + "api/booking/list";
        try {
            MyRideFragmentActivity rides = Robolectric.buildActivity(MyRideFragmentActivity.class, new Intent(app, MyRideFragmentActivity.class)
                    .putExtra("RIDER_ID", "201").putExtra("FROM", "Main").putExtra("Bookingtype", "1")).setup().get();
            CurrentRideFragment currentTab = (CurrentRideFragment) rides.getSupportFragmentManager().getFragments().get(0);
            TestHost.idleUntil("the no-internet message", () -> app.getString(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            // After a failed request, the tab must close its loader, not only show the toast.
            assertFalse(currentTab.progressDialog.isShowing());

            // Clears the first tab's toast, so the second wait can only be met by the past tab's
            // own message.
            ShadowToast.reset();
            rides.tabLayout.getTabAt(1).select();
            PastRideFragment2 pastTab = (PastRideFragment2) rides.getSupportFragmentManager().getFragments().get(1);
            TestHost.idleUntil("the no-internet message", () -> app.getString(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pastTab.progressDialog.isShowing());
        } finally {
            AppConstants.bookingListUrl = listUrl;
        }
    }

    // ---- 5. rating ----

    @Test
    public void theRiderRatesTheFinishedRideOnce() throws Exception {
        String ride = finished();
        Map<String, String> finish = push("ride_finish_notification");
        JSONObject aps = new JSONObject(finish.get("aps"));
        // MyGcmListenerService opens the rating screen for a cash ride.
        Intent rate = new Intent(app, NewRatingRideActivity.class).putExtra("FROM", "notification")
                .putExtra("MESSAGE", aps.getString("alert")).putExtra("DRIVERID", aps.getString("driver_id"))
                .putExtra("RIDE_ID", aps.getString("ride_id")).putExtra("TOTAL_PRICE", aps.getString("total_price")).putExtra("total_pay", "");
        NewRatingRideActivity rating = Robolectric.buildActivity(NewRatingRideActivity.class, rate).setup().get();
        // The rating dialog is built after an asynchronous load. A non-null submitButton marks it
        // as ready.
        TestHost.idleUntil("the rating dialog", () -> rating.submitButton != null);
        // The stars, name and review fields live in the dialog holding the submit button, so they
        // are looked up from its root view.
        View stars = rating.submitButton.getRootView();
        assertEquals(driverName, ((TextView) stars.findViewById(R.id.tvName)).getText().toString());
        ((RatingBar) stars.findViewById(R.id.ratingBar)).setRating(4.5f);
        ((TextView) stars.findViewById(R.id.edt_text_review)).setText("Friendly and on time");
        rating.submitButton.performClick();
        TestHost.idleUntil("the thanks", () -> shown(R.id.verifyEmailDesc) != null);
        // The server stores the 4.5-star rating as the string "4.5", with the review text as its
        // Comment.
        assertEquals("4.5", backend.booking(ride).getString("Rating"));
        assertEquals("Friendly and on time", backend.booking(ride).getString("Comment"));
        shown(R.id.ok_btn).performClick();
        assertEquals("RATING", shadowOf(rating).getNextStartedActivity().getStringExtra("FROM"));

        // Rated again (the push came twice): the server says it has the rating, and the screen closes as done.
        NewRatingRideActivity again = Robolectric.buildActivity(NewRatingRideActivity.class, rate).setup().get();
        TestHost.idleUntil("the rating dialog", () -> again.submitButton != null);
        ((RatingBar) again.submitButton.getRootView().findViewById(R.id.ratingBar)).setRating(2f);
        again.submitButton.performClick();
        TestHost.idleUntil("the screen closed", again::isFinishing);
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("RATING", home.getStringExtra("FROM"));
        assertEquals("4.5", backend.booking(ride).getString("Rating"));
    }

    @Test
    public void whenTheRatingScreenGetsNoAnswerItsLoaderClosesWithTheNoInternetMessage() {
        String rideUrl = AppConstants.fetchRideUrl;
        // With the ride request unanswered, the RIDE_ID of "1" never reaches any server, and only
        // the loader and toast behaviour is tested.
        AppConstants.fetchRideUrl = TestHost.unreachable() + "api/rider/ride";
        try {
            NewRatingRideActivity rating = Robolectric.buildActivity(NewRatingRideActivity.class, new Intent(app, NewRatingRideActivity.class)
                    .putExtra("FROM", "notification").putExtra("MESSAGE", "Your ride has finished").putExtra("DRIVERID", "101")
                    .putExtra("RIDE_ID", "1").putExtra("TOTAL_PRICE", "20.00").putExtra("total_pay", "")).setup().get();
            TestHost.idleUntil("the no-internet message", () -> app.getString(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(rating.progressDialog.isShowing());
        } finally {
            AppConstants.fetchRideUrl = rideUrl;
        }
    }

    @Test
    public void aRatingThatGetsNoAnswerCanBeSentAgain() throws Exception {
        String ride = finished();
        JSONObject aps = new JSONObject(push("ride_finish_notification").get("aps"));
        Intent rate = new Intent(app, NewRatingRideActivity.class).putExtra("FROM", "notification")
                .putExtra("MESSAGE", aps.getString("alert")).putExtra("DRIVERID", aps.getString("driver_id"))
                .putExtra("RIDE_ID", ride).putExtra("TOTAL_PRICE", aps.getString("total_price")).putExtra("total_pay", "");
        NewRatingRideActivity rating = Robolectric.buildActivity(NewRatingRideActivity.class, rate).setup().get();
        TestHost.idleUntil("the rating dialog", () -> rating.submitButton != null);
        ((RatingBar) rating.submitButton.getRootView().findViewById(R.id.ratingBar)).setRating(4f);
        String url = AppConstants.ratingUrl;
        // The URL is swapped only around the click and restored right after. The test relies on
        // the send taking the URL at the moment it starts.
        AppConstants.ratingUrl = TestHost.unreachable() + "api/rider/rating";
        try {
            rating.submitButton.performClick();
        } finally {
            AppConstants.ratingUrl = url;
        }
        // The failed send ends with the loader shown as a ProgressDialog, which then closes.
        TestHost.idleUntil("the failed send", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // The submit button stays clickable, so the rider can send the rating again.
        assertTrue(rating.submitButton.isClickable());
    }

    @Test
    public void aDeclinedCardPaymentLeadsToThePaymentDeclinedScreen() throws Exception {
        // Billing.secure and Billing.paid are static switches on the server's billing. paid is
        // true only while the card is being saved.
        Billing.secure = false;
        // A fresh rider, so the saved card and its failed charge do not touch rider 201's state.
        String payer = backend.addRider();
        rider = backend.signIn(payer);
        app.getSharedPreferences(AppConstants.prefsName, 0).edit().putString("Authorization", rider)
                .putString("RIDER_ID", CryptoUtils.encrypt(payer)).commit();
        Billing.paid = true;
        try {
            TestHost.saveCard(rider);
        } finally {
            Billing.paid = false;
        }
        // PaymentType "2" is appended over the cash order so the ride is charged to the saved
        // card.
        String ride = new JSONObject(TestHost.call("api/booking/create", rider, with(order("1", ""), "PaymentType", "2"))).getString("RideId");
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        // The last step is "credit" instead of "cash". After it the server marks the booking's
        // PaidStatus as "failed".
        for (String step : new String[]{"Driver on the way", "Arrived at pickup", "Rider on board", "Ride finished", "credit"}) {
            driverStep(ride, step);
        }
        assertEquals("failed", backend.booking(ride).getString("PaidStatus"));
        JSONObject failed = null;
        // Keeps the last charge_notificationFailed push queued for the payer's device. Its
        // paid_total and StripeMessage fill the rating screen's intent.
        for (Map<String, String> push : backend.takePushes(backend.pushTokenOf(payer))) {
            JSONObject aps = new JSONObject(push.get("aps"));
            if (aps.getString("notify_type").equals("charge_notificationFailed")) {
                failed = aps;
            }
        }

        // MainActivity, told of the failed charge, opens the rating screen with the amount and the bank's word.
        NewRatingRideActivity rating = Robolectric.buildActivity(NewRatingRideActivity.class, new Intent(app, NewRatingRideActivity.class)
                .putExtra("FROM", "Mainpage").putExtra("Ride_id", ride).putExtra("Ratingamount", failed.getString("paid_total"))
                .putExtra("total_pay", failed.getString("paid_total")).putExtra("StripeMessage", failed.getString("StripeMessage"))).setup().get();
        // Given a failed charge, the rating screen goes straight to PaymentdeclineActivity with
        // the booking's FinalPrice and the decline text.
        Intent declined = shadowOf(rating).getNextStartedActivity();
        assertEquals(PaymentdeclineActivity.class.getName(), declined.getComponent().getClassName());
        assertEquals("charge_notificationFailed", declined.getStringExtra("NOTIFY"));
        assertEquals(backend.booking(ride).getString("FinalPrice"), declined.getStringExtra("TOTAL_AMOUNT"));
        assertEquals("Transaction declined.", declined.getStringExtra("StripeMessage"));
    }

    // ---- helpers ----

    /** A booking as BookingScreen sends it: now ("1") or later ("2" with "dd-MM-yyyy HH:mm:ss"), cash. */
    private String book(String bookingType, String when) throws Exception {
        // The server's reply names the new booking under RideId, which every test then uses as the
        // booking id.
        return new JSONObject(TestHost.call("api/booking/create", rider, order(bookingType, when))).getString("RideId");
    }

    /**
     * A flat array of name/value pairs, 15 pairs in 30 elements. The pickup (47.3780, 8.5402) is
     * the point framesRoute measures the route from.
     */
    private Object[] order(String bookingType, String when) {
        return new Object[]{"PickupLocation", "Bahnhofplatz, Zürich", "PickupLatitude", "47.3780", "PickupLongitude", "8.5402",
                "PickupPlaceId", "", "DropLocation", "Zürich Flughafen", "DropLatitude", "47.4502", "DropLongitude", "8.5618",
                "DropPlaceId", "", "CarTypeId", carType, "RideType", "2", "RentalPlanId", "", "BookingType", bookingType,
                "BookingDateTime", when, "PaymentType", "1", "DriverNotes", ""};
    }

    /** RideStatusActivity as BookingScreen opens it after a booking for now. */
    private Intent waiting(String ride) throws Exception {
        // Rebuilds the pair array as the hashMapFinal extra. For example, order[0]
        // "PickupLocation" is mapped to order[1] "Bahnhofplatz, Zürich". Every element is a
        // String, so the casts hold.
        HashMap<String, String> sent = new HashMap<>();
        Object[] order = order("1", "");
        for (int i = 0; i < order.length; i += 2) {
            sent.put((String) order[i], (String) order[i + 1]);
        }
        return new Intent(app, RideStatusActivity.class).putExtra("FROM", "activity").putExtra("BookingId", ride)
                .putExtra("hashMapFinal", sent);
    }

    /** A ride for now that the driver has taken. */
    private String accepted() throws Exception {
        String ride = book("1", "");
        // Status "2" sent by the driver is the acceptance that the waiting screen and the map
        // react to.
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        return ride;
    }

    /** A ride for now, driven to its end and paid in cash. */
    private String finished() throws Exception {
        String ride = accepted();
        // The same driver steps in order, ending with cash payment, so the ride counts as paid and
        // past.
        for (String step : new String[]{"Driver on the way", "Arrived at pickup", "Rider on board", "Ride finished", "cash"}) {
            driverStep(ride, step);
        }
        return ride;
    }

    /** DriverMapActivity as RideStatusActivity opens it once the accept-status poll says "2". */
    private Intent mapAfterAccept(String ride) throws Exception {
        // The accept-status reply's "Message" object supplies every ride extra. NOTIFICATION_ID
        // and GUEST_ID are fixed test values.
        JSONObject accept = new JSONObject(TestHost.call("api/rider/accept-status", rider, "BookingId", ride)).getJSONObject("Message");
        return new Intent(app, DriverMapActivity.class).putExtra("FROM", "notification").putExtra("MESSAGE", accept.getString("alert"))
                .putExtra("DRIVER_ID", accept.getString("driver_id")).putExtra("RIDE_ID", accept.getString("ride_id"))
                .putExtra("DRIVER_NAME", accept.getString("driver_name")).putExtra("CAR_TYPE", accept.getString("car_type"))
                .putExtra("PLATE_NO", accept.getString("plate_no")).putExtra("PICK_LAT_LONG", accept.getString("pick_up_latlong"))
                .putExtra("PAYMENT_TYPE", accept.getString("PaymentType")).putExtra("FINAL_PRICE", accept.getString("FinalPrice"))
                .putExtra("BookingType", accept.getString("BookingType")).putExtra("NOTIFICATION_ID", "1234").putExtra("GUEST_ID", "");
    }

    /** Within about 10 m (the car's last animation frame may overshoot a little). */
    private static boolean near(Marker marker, double lat, double lng) {
        // 1e-4 degrees is about 11 m of latitude. A null marker counts as not near, so waits keep
        // going until the car is drawn.
        return marker != null && Math.abs(marker.getPosition().latitude - lat) < 1e-4 && Math.abs(marker.getPosition().longitude - lng) < 1e-4;
    }

    /** Whether the map frames the route from the car to the pickup (47.3780, 8.5402): its camera sits midway. */
    private static boolean framesRoute(DriverMapActivity screen, double lat, double lng) {
        // RiderHomeTest.map reaches the screen's map. Each coordinate must be within 5e-4 degrees
        // of the midpoint between the car and the pickup.
        LatLng target = RiderHomeTest.map(screen).getCameraPosition().target;
        return Math.abs(target.latitude - (lat + 47.3780) / 2) < 5e-4 && Math.abs(target.longitude - (lng + 8.5402) / 2) < 5e-4;
    }

    /** "dd-MM-yyyy HH:mm:ss" some hours and minutes from now. */
    private static String later(int hours, int minutes) {
        // Calendar.add carries over into the day. For example, 23:30 plus 3 hours gives 02:30 on
        // the next date.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, hours);
        when.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(when.getTime());
    }

    /**
     * Appends more name/value pairs to a copy of the array, leaving the original untouched. The
     * 30-element order plus 6 more gives 36 elements.
     */
    private static Object[] with(Object[] fields, Object... more) {
        Object[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }

    /** CurrentRideActivity as a pre-booking row of the rides list opens it. */
    private Intent preBooking(String ride) {
        // An empty RIDER_ID, as the rides list sends it for a pre-booking.
        return new Intent(app, CurrentRideActivity.class).putExtra("FROM", "PRE_BOOK_SCREEN").putExtra("RIDER_ID", "")
                .putExtra("RIDE_ID", ride);
    }

    private static CurrentRideActivity loaded(CurrentRideActivity details, String ride) {
        // The booking number equal to the id, with the hour/km line visible, shows that the
        // booking's details have loaded.
        TestHost.idleUntil("the booking's details", () -> details.bookingNoText.getText().toString().equals(ride)
                && details.hourKmText.getVisibility() == View.VISIBLE);
        return details;
    }

    /** The place screen the edit icon opened: the rider searches and picks the first place found. */
    private static void choosePlace(Intent opened, String name) {
        assertEquals(FavouriteLoactionActivity.class.getName(), opened.getComponent().getClassName());
        FavouriteLoactionActivity search = Robolectric.buildActivity(FavouriteLoactionActivity.class, opened).setup().get();
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, name);
        place.setLatitude(47.37);
        place.setLongitude(8.54);
        // The shadow geocoder returns exactly this one address for any lookup, so the first result
        // is always the chosen place.
        shadowOf(search.geocoder).setFromLocation(Collections.singletonList(place));
        search.searchField.setText(name);
        search.findViewById(R.id.btn_place_search).performClick();
        // Runs the search's posted work so the result list is filled before its first item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(search.placeList).performItemClick(0);
        // Picking a place must close the search screen, which returns the place to the caller.
        assertTrue(search.isFinishing());
    }

    /** Opens the date picker, sets the day and time, and applies. */
    private static void pickTime(CurrentRideActivity details, Calendar when) {
        details.editDateImage.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker_intime1)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DATE));
        TimePicker time = picker.findViewById(R.id.timePicker2);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        // The positive button applies the picked day and time. The idle lets the screen's check
        // and any dialog it opens run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the category picker, turns it to a category as a finger would, and applies. */
    private static void pickCategory(CurrentRideActivity details, int category) throws Exception {
        details.editCategoryImage.performClick();
        TestHost.idleUntil("the category picker", () -> shown(R.id.numberPicker1) != null);
        NumberPicker wheel = shown(R.id.numberPicker1);
        // The public NumberPicker.setValue does not notify the value-change listener. The private
        // setValueInternal, called with true, does, the way a scroll would.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(wheel, category, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row view at a position, laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // Exact measurement and layout make the list create its row views.
        // findViewHolderForAdapterPosition finds only rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the rider's bookings list (statuses as a JSON array) holds a booking. */
    private boolean listed(String statuses, String ride) {
        try {
            // Matches the BookingId inside the raw JSON text. Checked exceptions are wrapped so
            // the method can be used inside idleUntil's lambda.
            return TestHost.call("api/booking/list", rider, "Status", new JSONArray(statuses)).contains("\"BookingId\":\"" + ride + "\"");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the newest dialog on screen that has one with this id (null when none has). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V shown(int id) {
        // Walks the shown dialogs from newest to oldest and skips any no longer showing, so a
        // dismissed dialog with the same id is never returned.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) {
                return (V) view;
            }
        }
        return null;
    }

    /** Types a tip into the map's tip dialog and sends it. */
    private static void tip(DriverMapActivity map, String amount) {
        // Clears the last toast so a refusal read afterwards belongs to this tip attempt.
        ShadowToast.reset();
        map.addTipButton.performClick();
        ((TextView) shown(R.id.etInput)).setText(amount);
        shown(R.id.tvSend).performClick();
    }

    /** The last push of a type the server queued for the rider's phone. */
    private Map<String, String> push(String type) throws Exception {
        Map<String, String> found = null;
        // Scans the pushes for the rider's device and keeps the last one whose notify_type
        // matches.
        for (Map<String, String> push : backend.takePushes(backend.pushTokenOf("201"))) {
            if (new JSONObject(push.get("aps")).getString("notify_type").equals(type)) {
                found = push;
            }
        }
        // Fails with the push type as the message when no such push was queued.
        assertTrue(type, found != null);
        return found;
    }

    private void driverStep(String ride, String type) {
        try {
            // Every step reports the same point next to the pickup and a 9.5 km trip, so fares
            // come out the same in every test.
            TestHost.call("api/ride/status", driver, "BookingId", ride, "Type", type, "Latitude", "47.3779",
                    "Longitude", "8.5401", "total_km", "9.5");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idleFor(int seconds) {
        // Moves the fake clock forward and runs every task that falls due, which is how polls,
        // countdowns and animations advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
