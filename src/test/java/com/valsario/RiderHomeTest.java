/*
 * Robolectric tests of the rider's home map, MainActivity, opened as the launcher opens it: either
 * for rider 201 signed in, or for a guest. The Places shadow replaces the device geocoder with
 * four Swiss places that setup refills. open() places the device at one of them, runs the location
 * service, then builds MainActivity and drains the main looper. Tests then drive home through
 * broadcasts (send), map drags, drawer taps and screen results, and read its fields and the
 * screens it starts. Rider 201 and driver 101 are fixed ids on the shared backend, so the @After
 * cancels any ride a test booked.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationService;
import com.valsario.testing.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import server.Backend;

/**
 * The rider's home map (MainActivity), opened as the rider app's launcher opens it: the rider signed in
 * (login JWT in prefs "Authorization", RIDER_ID) or a guest (GUEST_ID extra), the device's location
 * service running, against the replacement backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RiderHomeTest.Places.class)
public class RiderHomeTest {

    /**
     * The station is where most tests put the device. It is also a geocoder entry, so reverse
     * lookups there give its address.
     */
    static final Address STATION = place("Bahnhofplatz 1, 8001 Zürich", 47.3779, 8.5403, "Zürich");
    /**
     * About 0.0034 degrees south of the station, the address a pin moved slightly south resolves
     * to.
     */
    static final Address STREET = place("Bahnhofstrasse 50, 8001 Zürich", 47.3745, 8.5390, "Zürich");
    static final Address AIRPORT = place("Flughafen, 8058 Kloten", 47.4504, 8.5618, "Zürich");
    /**
     * The place the service-area test expects the server not to serve.
     */
    static final Address BERN = place("Bundesplatz 3, 3011 Bern", 46.9465, 7.4442, "Bern");

    Backend backend;
    Application app;
    /** A ride a test booked, which driver 101 took. */
    String ride;

    /**
     * Runs before every test. The static fields and the shadow's place list would otherwise keep
     * the values an earlier test left.
     */
    @Before
    public void device() {
        backend = TestHost.backend();
        TestHost.deviceReady();
        app = RuntimeEnvironment.getApplication();
        // The static mode is set back to empty, so a test does not start in the mode an earlier
        // test left.
        MainActivity.mode = "";
        CryptoUtils.searchType = "";
        // Cleared and refilled, so that places any test adds do not carry into the next one.
        Places.known.clear();
        Places.known.add(STATION);
        Places.known.add(STREET);
        Places.known.add(AIRPORT);
        Places.known.add(BERN);
    }

    /** The run shares one server: the ride a test booked does not keep driver 101 busy for later tests. */
    @After
    public void cancelRide() throws Exception {
        if (ride != null) {
            // Rider 201 cancels with a fresh login, which frees driver 101 for later tests.
            TestHost.call("api/ride/cancel", backend.signIn("201"), "BookingId", ride);
        }
    }

    @Test
    public void homeOpensOnTheDeviceWithTheRidersNameAndAForcedUpdate() {
        // Makes the installed version name "0.9", so that opening home shows the update dialog the
        // test then expects.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity home = openAsRider(STATION);

        // The camera starts at the device's last known location.
        assertEquals(new LatLng(47.3779, 8.5403), map(home).getCameraPosition().target);
        // The name arrives from the server after opening, so the test waits for it.
        TestHost.idleUntil("the rider's name", () -> home.nameText.getText().toString().equals("Anna Meier"));
        TestHost.idleUntil("the update dialog", () -> shown(R.id.app_update) != null);
        Dialog update = shown(R.id.app_update);
        assertEquals("Download size: 24 MB", ((TextView) update.findViewById(R.id.dwnd_size)).getText().toString());
        // The update button opens the store listing for the app's package and finishes home.
        update.findViewById(R.id.app_update).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.valsario.Riderlive"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void movingTheMapSetsThePickup() {
        MainActivity home = openAsRider(STATION);
        // the address under the pin, with its marker
        TestHost.idleUntil("the pickup address", () -> home.pickup.getText().toString().startsWith("Bahnhofplatz 1"));
        // The pickup marker is kept in the same map as the car markers, under the key
        // "hashpickup".
        assertEquals(new LatLng(47.3779, 8.5403), home.driverMarkersById.get("hashpickup").getPosition());

        // back in pickup mode the rider moves the map ~450 m south and confirms the pickup there
        send(new Intent("visiblepick"));
        // A drag of 400 px upward pans the map south. The nearest known place to the new centre is
        // then the Bahnhofstrasse address.
        drag(home, -400);
        TestHost.idleUntil("the new pickup address", () -> home.pickup.getText().toString().startsWith("Bahnhofstrasse 50"));
        LatLng target = map(home).getCameraPosition().target;
        // Confirming sends the centre to the server, which must serve it before the pickup is
        // committed.
        home.findViewById(R.id.ll_pick_location).performClick();
        // the server serves it (1008): the pickup is committed and the drop box waits
        TestHost.idleUntil("the committed pickup", () -> AppConstants.pickupLatLng.equals(target.latitude + "," + target.longitude));
        assertEquals(target, home.pickupLatLng);
        assertEquals(View.VISIBLE, home.flDrop.getVisibility());
        // statusText2 carries the not-served message, so it stays hidden when the pickup is
        // served.
        assertEquals(View.GONE, home.statusText2.getVisibility());
    }

    @Test
    public void anInterruptedLocationPermissionRequestCountsAsADenial() {
        MainActivity home = openAsRider(STATION);
        // The system answers an interrupted request with both arrays empty.
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickupOutsideTheServiceAreaIsNotServed() {
        // The device starts in Bern, outside the area the server serves.
        MainActivity home = openAsRider(BERN);
        send(new Intent("visiblepick"));
        TestHost.idleUntil("the answer", () -> home.statusText2.getVisibility() == View.VISIBLE);
        assertEquals("Service not available", home.statusText2.getText().toString());
        assertEquals(View.VISIBLE, home.emailLayout.getVisibility());
        assertTrue(home.descriptionText.getText().toString().contains(app.getString(R.string.desc_service_email)));
        // The confirm button is hidden, so an unserved pickup cannot be committed.
        assertEquals(View.GONE, home.ll_pick_location.getVisibility());
        // moving the map asks again (1008): still not served
        home.emailLayout.setVisibility(View.GONE);
        drag(home, -100);
        TestHost.idleUntil("the second answer", () -> home.emailLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGuestsPickupFarFromTheDeviceIsRestricted() {
        MainActivity home = openAsGuest(STATION);
        send(new Intent("visiblepick"));
        TestHost.idleUntil("the pickup address", () -> home.pickup.getText().toString().startsWith("Bahnhofplatz 1"));
        // the phone is at the airport, 8 km away, when the guest moves the pin at the station
        moveDevice(AIRPORT);
        drag(home, -100);
        // The check runs on the pin move after the device has moved, not on the device's move
        // alone.
        TestHost.idleUntil("the restriction alert", () -> shown(R.id.sub_messagetxt) != null);
        assertEquals("The pickup is too far from where you are",
                ((TextView) shown(R.id.sub_messagetxt).findViewById(R.id.sub_messagetxt)).getText().toString());
    }

    @Test
    public void pickupAndDropFromTheSearchScreensOpenTheBooking() {
        MainActivity home = openAsRider(STATION);
        TestHost.idleUntil("the pickup address", () -> home.pickup.getText().length() > 0);

        // The pickup box opens the search screen, which the test builds from the Intent home
        // started.
        home.findViewById(R.id.rl_pickup_box).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(PickUpActivity.class.getName(), search.getComponent().getClassName());
        // "bahnhofstrasse" matches only the Bahnhofstrasse address, case-insensitively, in the
        // Places shadow.
        choose(Robolectric.buildActivity(PickUpActivity.class, search).setup().get(), "bahnhofstrasse");
        // The coordinates print through Double's toString, so 8.5390 appears as "8.539".
        TestHost.idleUntil("the pickup served", () -> home.pickupCoords.equals("47.3745,8.539"));
        assertEquals("Bahnhofstrasse 50, 8001 Zürich", home.pickup.getText().toString());

        home.findViewById(R.id.rl_drop_box).performClick();
        search = shadowOf(home).getNextStartedActivity();
        assertEquals(DropUpActivity.class.getName(), search.getComponent().getClassName());
        // choose takes a PickUpActivity, which the drop screen must be to be passed here.
        choose(Robolectric.buildActivity(DropUpActivity.class, search).setup().get(), "flughafen");

        // Once the drop is chosen, home starts the booking screen itself, with both places and
        // their coordinates as extras.
        Intent booking = shadowOf(home).getNextStartedActivity();
        assertEquals(BookingScreen.class.getName(), booking.getComponent().getClassName());
        assertEquals("home", booking.getStringExtra("from"));
        assertEquals("Bahnhofstrasse 50, 8001 Zürich", booking.getStringExtra("pickup"));
        assertEquals("Flughafen, 8058 Kloten", booking.getStringExtra("dropup"));
        assertEquals("47.3745,8.539", booking.getStringExtra("picklatlng"));
        assertEquals("47.4504,8.5618", booking.getStringExtra("droplatlng"));
    }

    @Test
    public void aSpokenDropOpensTheBooking() {
        MainActivity home = openAsRider(STATION);
        TestHost.idleUntil("the pickup address", () -> home.pickup.getText().length() > 0);
        // The microphone icon starts speech recognition for the drop, and the result comes back
        // through receiveResult.
        home.findViewById(R.id.micimg1).performClick();
        Intent listen = shadowOf(home).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        ArrayList<String> heard = new ArrayList<>();
        // The spaces around the word check that the heard text is trimmed before it is used and
        // looked up.
        heard.add(" Flughafen ");
        shadowOf(home).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));

        Intent booking = shadowOf(home).getNextStartedActivity();
        assertEquals(BookingScreen.class.getName(), booking.getComponent().getClassName());
        assertEquals("Flughafen", booking.getStringExtra("dropup"));
        // The pickup is still the device's position at the station, because no pickup was chosen.
        assertEquals("47.3779,8.5403", booking.getStringExtra("picklatlng"));
        assertEquals("47.4504,8.5618", booking.getStringExtra("droplatlng"));
    }

    @Test
    public void nearbyCarsAreAddedMovedAndRemoved() throws Exception {
        MainActivity home = openAsRider(STATION);
        // Three cars: 42 is Budget and also Luxury, 43 and 45 are Luxury. The broadcast counts are
        // "1", "2" and "0".
        send(drivers("3 cars nearby", car("42", "1", 47.3770, 8.5400, "1"), car("43", "2", 47.3790, 8.5410, "0"),
                car("45", "2", 47.3760, 8.5420, "0")));
        // The message text comes from the broadcast's homeMsg and is shown as it is.
        assertEquals("3 cars nearby", ((TextView) home.findViewById(R.id.carAvailabilityTV)).getText().toString());
        assertEquals(3, home.driverCount);
        assertEquals(1, home.driverCountTier1);
        assertEquals(2, home.driverCountTier2);
        // car 42 (Budget) also serves Luxury: a second marker under "422"
        markers(home, "42c1", "422", "43c2", "45c2");

        // 42 drives on 60 m, 43 and 45 leave, 44 (Van) comes
        Marker car42 = home.carMarkers.get("42c1");
        // 47.37700 to 47.37754 is 0.00054 degrees north, about 60 m.
        send(drivers("2 cars nearby", car("42", "1", 47.37754, 8.5400, "1"), car("44", "3", 47.3750, 8.5390, "0")));
        // Advances the main looper's clock by one second, enough for the existing marker to reach
        // the new position.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(47.37754, car42.getPosition().latitude, 1e-4);
        // The moved car keeps its marker object; it is updated, not replaced.
        assertEquals(car42, home.carMarkers.get("42c1"));
        markers(home, "42c1", "44c3");
        assertEquals(null, home.carMarkers.get("43c2"));
        assertEquals(null, home.carMarkers.get("45c2"));
        // The exact key set shows that markers of cars missing from the broadcast are removed,
        // while 42's Luxury marker stays.
        assertEquals(Set.of("42c1", "422", "44c3"), home.carMarkers.keySet());

        // A broadcast with no cars resets the count to zero.
        send(drivers("No cars nearby"));
        assertEquals("No cars nearby", ((TextView) home.findViewById(R.id.carAvailabilityTV)).getText().toString());
        assertEquals(0, home.driverCount);
    }

    @Test
    public void carsThatLeaveAndComeBackAreShownAgain() throws Exception {
        MainActivity home = openAsRider(STATION);
        send(drivers("1 car nearby", car("42", "1", 47.3770, 8.5400, "0")));
        // Kept to check that it is not reused.
        Marker gone = markers(home, "42c1").get(0);
        send(drivers("No cars nearby"));
        send(drivers("1 car nearby", car("42", "1", 47.3770, 8.5400, "0")));
        // a new marker, not the one taken off the map
        assertNotSame(gone, markers(home, "42c1").get(0));
    }

    @Test
    public void theCurrentRideLinkAndPreBookingsLeadToTheDriversMap() throws Exception {
        MainActivity home = openAsRider(STATION);
        // On opening, home asks the server for the current ride; with none, it shows this toast
        // and keeps the link hidden.
        TestHost.idleUntil("no current ride", () -> "You have no current ride".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.currentTripText.getVisibility());

        // the rider books a ride now; before a driver takes it, it is among the pre-bookings (1005)
        String driver = backend.signIn("101");
        // Driver 101 has to be available for the booking to be offered to it.
        TestHost.call("api/driver/availability", driver, "Status", "1");
        ride = new JSONObject(TestHost.call("api/booking/create", backend.signIn("201"), "PickupLatitude", "47.3779",
                "PickupLongitude", "8.5403", "DropLatitude", "47.4504", "DropLongitude", "8.5618", "PickupLocation", "Zürich HB",
                "DropLocation", "Flughafen", "CarTypeId", "1", "RideType", "2", "BookingType", "1", "PaymentType", "1")).getString("RideId");
        // Pre-bookings load the unaccepted ride, and home shows the link to it, keeping its id.
        drawer(home, R.id.nav_pre_booking);
        TestHost.idleUntil("the ride link", () -> home.currentTripText.getVisibility() == View.VISIBLE);
        assertEquals(ride, home.rideBookingId);

        // once the driver has taken it, the drawer's current ride (1004) opens the driver's map
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        drawer(home, R.id.nav_current_ride);
        // Peeks without removing, so the Intent is still there to read right after.
        TestHost.idleUntil("the driver's map", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent track = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverMapActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("MAIN", track.getStringExtra("FROM"));
        assertEquals(ride, track.getStringExtra("RIDE_ID"));
        assertEquals("101", track.getStringExtra("DRIVER_ID"));
        // The car type and the "lat,lng" strings come from the values the booking was made with.
        assertEquals("1", track.getStringExtra("CAR_TYPE"));
        assertEquals("47.3779,8.5403", track.getStringExtra("PICK_LAT_LONG"));
        assertEquals("47.4504,8.5618", track.getStringExtra("DROP_LAT_LONG"));
        // and so does the link
        home.currentTripText.performClick();
        track = shadowOf(home).getNextStartedActivity();
        assertEquals(DriverMapActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(ride, track.getStringExtra("RIDE_ID"));
    }

    @Test
    public void whenTheCurrentRideGetsNoAnswerTheLoaderClosesWithTheNoInternetMessage() {
        // The URL is a static field, saved here and restored in finally, so later tests talk to
        // the real server again.
        String rideUrl = AppConstants.currentRideUrl;
        AppConstants.currentRideUrl = TestHost.unreachable() + "api/rider/current-ride";
        try {
            MainActivity home = openAsRider(STATION);
            TestHost.idleUntil("the no-internet message", () -> app.getString(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            // A failed request must close the loading dialog, or it would stay over the map.
            assertFalse(home.progressDialog.isShowing());
        } finally {
            AppConstants.currentRideUrl = rideUrl;
        }
    }

    @Test
    public void theDrawerLeadsToTheRidersScreensAndLogsOut() throws Exception {
        MainActivity home = openAsRider(STATION);
        // Each drawer call runs the item and drains the looper, so the started Intent is ready to
        // read.
        drawer(home, R.id.nav_booking);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyRideFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("RIDER_ID"));
        assertEquals("Main", next.getStringExtra("FROM"));
        assertEquals("1", next.getStringExtra("Bookingtype"));
        drawer(home, R.id.nav_help);
        assertEquals("https://www.example.com/help", shadowOf(home).getNextStartedActivity().getDataString());
        drawer(home, R.id.nav_settings);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Main", next.getStringExtra("FROM"));
        drawer(home, R.id.nav_lost_found);
        // The mail goes through a chooser, whose EXTRA_INTENT holds the actual mail Intent.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto address, the scheme-specific part is the address alone.
        assertEquals("help@rides.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Lost and found", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        drawer(home, R.id.nav_contect_us);
        mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@rides.example", mail.getData().getSchemeSpecificPart());
        drawer(home, R.id.nav_payment);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPayment.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("RIDER_ID"));
        assertEquals("ADDPAYMENT", next.getStringExtra("FROM"));
        drawer(home, R.id.nav_home);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("FROM"));
        assertEquals("201", next.getStringExtra("ID"));
        // Home is restarted from the drawer, with CLEAR_TOP so the existing screen is reused.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // logout (1006): the session ends, the stored data goes but the remembered e-mail, the app restarts
        app.getSharedPreferences(AppConstants.prefsName, 0).edit().putString("PREPOPULATE_EMAIL", "rider@valsario.test").commit();
        // Kept so that the test can check that the server no longer accepts it.
        String login = app.getSharedPreferences(AppConstants.prefsName, 0).getString("Authorization", "");
        drawer(home, R.id.nav_logout);
        // The logout dialog is found by its cancel button, and its OK button confirms.
        shown(R.id.cancel_btn).findViewById(R.id.ok_btn).performClick();
        TestHost.idleUntil("the splash screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", app.getSharedPreferences(AppConstants.prefsName, 0).getString("Authorization", ""));
        assertEquals("rider@valsario.test", app.getSharedPreferences(AppConstants.prefsName, 0).getString("PREPOPULATE_EMAIL", ""));
        // A call with the old login must fail. If it returns normally, the AssertionError fails
        // the test.
        try {
            TestHost.call("api/rider/details", login, "UserId", "201");
            throw new AssertionError("the login still works");
        } catch (org.json.JSONException stale) {
            // 401: the server ended the session
        }
    }

    @Test
    public void aGuestsDrawerOffersLoginAndRegistration() {
        MainActivity home = openAsGuest(STATION);
        // A guest has no name from the server, so the drawer shows "Guest".
        assertEquals("Guest", home.nameText.getText().toString());
        assertTrue(!MainActivity.navigationView.getMenu().findItem(R.id.nav_booking).isVisible());
        assertTrue(!MainActivity.navigationView.getMenu().findItem(R.id.nav_logout).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.logout_layout).getVisibility());
        // For a guest, the login and register button takes the place of logging out.
        Button login = home.findViewById(R.id.loginregister_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Login | Register", login.getText().toString());
        login.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("FROM"));
    }

    @Test
    public void aFinishedRideNotificationClosesTheSession() {
        // The extras come in pairs, and FROM "notification" overrides the default "home".
        MainActivity home = openAsRider(STATION, "FROM", "notification", "MESSAGE", "Your ride has finished",
                "alert_type", "ride_finish_notification");
        shown(R.id.verifyEmailDesc).findViewById(R.id.ok_btn).performClick();
        // The splash screen is started from the application, hence the NEW_TASK flag that the test
        // checks.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", app.getSharedPreferences(AppConstants.prefsName, 0).getString("Authorization", ""));
    }

    @Test
    public void notificationsShowTheDriversNotes() {
        // Pairs of alert type and expected dialog title. An unknown type gets an empty title.
        String[][] alerts = {{"rider_cancel_ride_notification", "Failed"}, {"driver_cancellation_preorder", "Ride cancelled by the driver"},
                {"rider_not_show_up", "Rider no-show"}, {"anything_else", ""}};
        for (String[] alert : alerts) {
            // A new home is opened for each alert, and the dialogs of earlier rounds stay in the
            // shown list.
            openAsRider(STATION, "FROM", "notification", "MESSAGE", "Note " + alert[0], "alert_type", alert[0]);
            android.app.AlertDialog notes = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // The dialog is found by its message text, which is unique to each alert in the
                // table.
                if (dialog instanceof android.app.AlertDialog && message != null && message.getText().toString().equals("Note " + alert[0])) {
                    notes = (android.app.AlertDialog) dialog;
                }
            }
            assertNotNull(alert[0], notes);
            assertEquals(alert[1], shadowOf(notes).getTitle().toString());
        }
    }

    @Test
    public void aFailedChargeOpensTheDeclineScreen() {
        // A failed charge notification sends home straight on to the decline screen, passing the
        // amount and the card processor's message.
        MainActivity home = openAsRider(STATION, "FROM", "charge_notificationFailed", "TOTAL_AMOUNT", "42.50",
                "StripeMessage", "Your card was declined.");
        Intent decline = shadowOf(home).getNextStartedActivity();
        assertEquals(PaymentdeclineActivity.class.getName(), decline.getComponent().getClassName());
        assertEquals("charge_notificationFailed", decline.getStringExtra("NOTIFY"));
        assertEquals("42.50", decline.getStringExtra("TOTAL_AMOUNT"));
        assertEquals("Your card was declined.", decline.getStringExtra("StripeMessage"));
        PaymentdeclineActivity declined = Robolectric.buildActivity(PaymentdeclineActivity.class, decline).setup().get();
        assertEquals("Your card was declined.", ((TextView) declined.findViewById(R.id.tv_decline_message)).getText().toString());
        // Only the end is checked, because the text before the amount is not fixed here.
        assertTrue(((TextView) declined.findViewById(R.id.tv_decline_amount)).getText().toString().endsWith(" 42.50"));
        declined.findViewById(R.id.btn_change_card).performClick();
        Intent card = shadowOf(declined).getNextStartedActivity();
        assertEquals(EditPayment.class.getName(), card.getComponent().getClassName());
        assertEquals("201", card.getStringExtra("RIDER_ID"));
        assertEquals("ADDPAYMENT", card.getStringExtra("FROM"));
    }

    @Test
    public void aRegistrationSuccessLeadsToAddingAPayment() {
        // This flag is read when registration succeeds. The test expects it to be set to "home"
        // once the payment screen has been opened.
        AppConstants.nextScreen = "true";
        MainActivity home = openAsRider(STATION, "FROM", "REGISTRATION");
        Dialog welcome = shown(R.id.verifyEmailDesc);
        assertEquals("Registration successful", ((TextView) welcome.findViewById(R.id.tvTitel)).getText().toString());
        welcome.findViewById(R.id.ok_btn).performClick();
        Intent payment = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPayment.class.getName(), payment.getComponent().getClassName());
        assertEquals("201", payment.getStringExtra("RIDER_ID"));
        assertEquals("ADDPAYMENT", payment.getStringExtra("FROM"));
        assertEquals("REGISTRATION", payment.getStringExtra("from"));
        assertEquals("home", AppConstants.nextScreen);
    }

    @Test
    public void theTripCompletedPopupLeadsToTheRating() {
        // A ride id and an amount stored under these keys make home, opened from "Mainpage", show
        // the trip-completed popup.
        app.getSharedPreferences(AppConstants.prefsName, 0).edit().putString("Ratingride", "7").putString("Ratingamount", "31.20").commit();
        MainActivity home = openAsRider(STATION, "FROM", "Mainpage");
        // The popup is found by its OK button, which opens the rating for the stored ride and
        // finishes home.
        shown(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
        Intent rating = shadowOf(home).getNextStartedActivity();
        assertEquals(NewRatingRideActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("Mainpage", rating.getStringExtra("FROM"));
        assertEquals("7", rating.getStringExtra("Ride_id"));
        assertEquals("31.20", rating.getStringExtra("Ratingamount"));
        assertTrue(home.isFinishing());
    }

    /** A tap on the drawer's item. */
    static void drawer(MainActivity home, int item) {
        // Runs the menu item on the static navigation view without a real tap, then drains the
        // looper so that the work it posts is done.
        MainActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds one car for the nearby-drivers broadcast. It always faces 90 degrees and never
     * selects Budget or Van; only the Luxury flag can be set.
     */
    static JSONObject car(String id, String type, double lat, double lng, String alsoLuxury) throws Exception {
        return new JSONObject().put("CarId", id).put("CarType", type).put("Latitude", lat).put("Longitude", lng)
                .put("Rotation", "90").put("SelectedBudget", "0").put("SelectedLuxury", alsoLuxury).put("SelectedVan", "0");
    }

    /** The nearby-drivers broadcast, with the counts per category. */
    static Intent drivers(String message, JSONObject... cars) throws Exception {
        JSONArray list = new JSONArray();
        // The counts are indexed by CarType, 1 to 3. Index 0 is unused, and a type above 3 would
        // throw.
        int[] count = new int[4];
        for (JSONObject car : cars) {
            list.put(car);
            // For cars of types 1, 2 and 2 the counts become 1, 2 and 0.
            count[car.getInt("CarType")]++;
        }
        JSONObject msg = new JSONObject().put("drivers", list).put("homeMsg", message)
                .put("driverscount_1", "" + count[1]).put("driverscount_2", "" + count[2]).put("driverscount_3", "" + count[3]);
        // Home listens for this action and reads the JSON from the "some_msg" extra.
        return new Intent("com.mydata").putExtra("some_msg", msg.toString());
    }

    static List<Marker> markers(MainActivity home, String... keys) {
        List<Marker> found = new ArrayList<>();
        for (String key : keys) {
            // Fails with the missing key as its message, so the test names which marker is absent.
            assertNotNull(key, home.carMarkers.get(key));
            found.add(home.carMarkers.get(key));
        }
        return found;
    }

    /** Types the name in the search screen, searches and picks the first place found. */
    static void choose(PickUpActivity search, String name) {
        ((EditText) search.findViewById(R.id.et_place_search)).setText(name);
        search.findViewById(R.id.btn_place_search).performClick();
        // Runs the search that the tap posted before reading the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView places = search.findViewById(R.id.list_places);
        // Taps the first match. The screen then returns it to home and finishes.
        shadowOf(places).performItemClick(0);
        assertTrue(search.isFinishing());
        // Delivers the result to home, which serves it or opens the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- the rider app's start ----

    /** Home as the rider's launcher opens it for the signed-in rider; extras in pairs (FROM "home" unless given). */
    MainActivity openAsRider(Address here, String... extras) {
        // Signs rider 201 in again on every call, so each opening has a valid login even after a
        // test logged out.
        app.getSharedPreferences(AppConstants.prefsName, 0).edit()
                .putString("Authorization", backend.signIn("201"))
                .putString("RIDER_ID", CryptoUtils.encrypt("201")).commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("FROM", "home");
        // The extras are read in pairs; an odd count throws. A later "FROM" replaces the default,
        // because putExtra overwrites.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(here, intent);
    }

    MainActivity openAsGuest(Address here) {
        // No login is stored; the GUEST_ID extra marks the guest.
        return open(here, new Intent(app, MainActivity.class).putExtra("FROM", "home").putExtra("GUEST_ID", "guest-7"));
    }

    /** The device is at the place; the location service runs (the launcher starts it), then home opens. */
    MainActivity open(Address here, Intent intent) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location is set first, so the service finds the fix when it starts.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(here));
        // The service runs before home is built, as it does when the launcher starts it.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains the work that home posted while opening, such as the first geocoding and the map
        // setup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    void send(Intent broadcast) {
        // Receivers run on the main looper, so they only see the broadcast once it is drained.
        app.sendBroadcast(broadcast);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    void moveDevice(Address to) {
        // Unlike the last known location, a simulated fix reaches listeners that are already
        // registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(to));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Location fix(Address at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.getLatitude());
        fix.setLongitude(at.getLongitude());
        // A 5 m accuracy, stamped with the current time, makes the fix usable by code that checks
        // accuracy or age.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    static GoogleMap map(FragmentActivity home) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map.get();
    }

    /** A finger drag on the map, dy pixels up (negative) or down. */
    static void drag(MainActivity home, float dy) {
        View view = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // The drag starts at the map view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each a tenth of dy. For dy = -400, the third move is at y -
            // 120.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts at 120 ms, at the full offset.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The shown dialog that holds the view. */
    static Dialog shown(int viewId) {
        // Returns the first showing dialog that contains the view, or null if there is none. Tests
        // wait for a non-null result.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    static Address place(String line, double lat, double lng, String area) {
        // Locality and admin area are set from the same value, and every place is in Switzerland.
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setLocality(area);
        address.setAdminArea(area);
        address.setCountryName("Switzerland");
        address.setCountryCode("CH");
        return address;
    }

    /** The device's geocoder: knows a few places; reverse lookups give the nearest, name lookups the matches. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so the shadow instance that Robolectric makes for each Geocoder reads the same
         * list that setup fills.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks for one goes on to use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Sorts a copy, so the order of the known list never changes.
            List<Address> near = new ArrayList<>(known);
            // The distance is in plain degrees, not metres. For 47.3745, 8.5390 the Bahnhofstrasse
            // address comes first, at distance 0.
            near.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
            // Copies the sublist, so that callers cannot change the shadow's list through it.
            return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : known) {
                // A case-insensitive substring match on the first address line, with the query
                // trimmed, capped at maxResults. " Flughafen " finds the airport.
                if (found.size() < maxResults && address.getAddressLine(0).toLowerCase().contains(name.trim().toLowerCase())) {
                    found.add(address);
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // Answers the listener at once on the calling thread, with the same matches as the
            // synchronous lookup.
            listener.onGeocode(getFromLocationName(name, maxResults));
        }
    }
}
