/*
 * Takes the ride screen (RideActivity) through a whole ride against the backend the driver is
 * signed in to, under Robolectric. Before each test the driver is signed in; after each test the
 * static Billing flags are cleared and DriverSession.endRides is called. A ride is set up through
 * server calls (DriverSession.acceptedRide and status posts). openRide then starts the driver's
 * home, waits for it to launch the ride screen, and builds that screen from the launched intent.
 * Tests press the slide and action buttons, let the main looper run, and check both the button
 * label and the booking on the backend. Card tests choose the payment outcome through Billing.paid
 * and Billing.secure.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsario.Classes.AppConstants;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationUpdatesService;
import com.valsario.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Backend;
import server.Billing;

/** The ride screen (RideActivity): the stages from GO to paid, cash and card. */
@RunWith(RobolectricTestRunner.class)
public class DriverRideTest {
    /**
     * The server behind the session. Tests read bookings and queued pushes from it to check what
     * the screen sent.
     */
    Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = DriverSession.signIn();
    }

    @After
    public void endRides() throws Exception {
        // Billing.paid and Billing.secure are static, so a card test's setting would otherwise
        // carry into the next test.
        Billing.paid = false;
        Billing.secure = false;
        DriverSession.endRides();
    }

    /** The app from its launcher: the driver's home finds the current ride and opens its screen. */
    static ActivityController<RideActivity> openRide() {
        // The wait below needs the home's ride lookup to have started an activity.
        // DriverSession.next then takes that intent and checks that it names RideActivity.
        DriverLoggedin home = DriverSession.start();
        TestHost.idleUntil("the current ride", () -> shadowOf(home).peekNextStartedActivity() != null);
        return loaded(DriverSession.next(home, RideActivity.class));
    }

    /** The ride screen started by the intent, once it has read the ride's details. */
    static ActivityController<RideActivity> loaded(Intent intent) {
        // setup() runs create, start and resume. The wait on bookingCode means the returned screen
        // has its ride details, so callers can read its labels and ids at once.
        ActivityController<RideActivity> screen = Robolectric.buildActivity(RideActivity.class, intent).setup();
        TestHost.idleUntil("the ride details", () -> screen.get().bookingCode != null);
        return screen;
    }

    static String label(RideActivity ride) {
        // The slide button's text is how these tests tell the ride's stage: GO, Arrived, Start
        // ride, Finish.
        return ride.slideButton.getTextView().getText().toString();
    }

    /** Types the code into the trip-code boxes and submits it. */
    static void enterCode(Dialog dialog, String code) {
        // Each box gets one character of the code, and boxes past the code's end are cleared. A
        // 3-character code such as "123" therefore leaves otp4 empty.
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
        dialog.findViewById(R.id.btnSubmitOtp).performClick();
    }

    /** A rider with a card the billing stand-in has kept. */
    String riderWithCard() throws Exception {
        String rider = backend.addRider();
        // Billing.paid is true while the card is saved. A test that wants a declined charge sets
        // it back to false afterwards.
        Billing.paid = true;
        TestHost.saveCard(backend.signIn(rider));
        return rider;
    }

    /** The card ride, the rider on board: the screen offers Finish. */
    ActivityController<RideActivity> cardRideOnBoard(String rider) throws Exception {
        // The ride is paid with PaymentType "2", which the screen shows as "card". The three
        // status posts take the ride through each stage, so the screen opens on Finish.
        String id = DriverSession.acceptedRide(rider, "PaymentType", "2");
        DriverSession.driver("api/ride/status", "BookingId", id, "Type", "Driver on the way", "Latitude", "47.378", "Longitude", "8.54");
        DriverSession.driver("api/ride/status", "BookingId", id, "Type", "Arrived at pickup");
        DriverSession.driver("api/ride/status", "BookingId", id, "Type", "Rider on board");
        ActivityController<RideActivity> screen = openRide();
        assertEquals("card", screen.get().rideDetails);
        assertEquals("Finish", label(screen.get()));
        return screen;
    }

    @Test
    public void cashRideGoesFromGoToPaid() throws Exception {
        String id = DriverSession.acceptedRide(DriverSession.RIDER);
        ActivityController<RideActivity> screen = openRide();
        RideActivity ride = screen.get();
        assertEquals("GO", label(ride));
        assertEquals(View.VISIBLE, ride.slideButton.getVisibility());

        // GO: on the way, and the navigation to the pickup opens
        ride.slideButton.performClick();
        // The GO press is checked on the server: DriverStatus becomes "1" once the screen has
        // posted it.
        TestHost.idleUntil("on the way", () -> backend.booking(id).optString("DriverStatus").equals("1"));
        Intent navigation = DriverSession.next(ride, MapActivityKotlin.class);
        // The first navigation heads to the pickup, 47.3779 within 1e-4.
        assertEquals(47.3779, Double.parseDouble(navigation.getStringExtra("DESTINATION_LAT")), 1e-4);
        // Advancing the main looper by 12 seconds runs the work posted with a delay. Only after
        // that is the label expected to read Arrived.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals("Arrived", label(ride));

        // the driver ends the navigation at the pickup: the ride screen takes him as arrived at the next fix
        MapActivityKotlin map = Robolectric.buildActivity(MapActivityKotlin.class, navigation).setup().get();
        map.findViewById(R.id.btn_end_navigation).performClick();
        Intent back = DriverSession.next(map, RideActivity.class);
        assertEquals("MAPBOX", back.getStringExtra("FROM"));
        // The screen is paused and stopped before it is destroyed, so the unbinding checked next
        // is the one done at stop.
        screen.pause().stop();
        // the stopped screen lets go of the location service, which goes on running
        assertTrue(shadowOf(ride.getApplication()).getBoundServiceConnections().isEmpty());
        screen.destroy();
        // The ride screen is rebuilt from the map's intent, as the system would build it after the
        // old one is gone.
        ride = loaded(back).get();
        assertEquals("Arrived", label(ride));
        // A position at 47.3790, 8.5410, near the pickup. The screen reports the arrival by
        // itself, and DriverStatus moves to "2".
        DriverSession.moveTo(47.3790, 8.5410);
        TestHost.idleUntil("arrived", () -> backend.booking(id).optString("DriverStatus").equals("2"));
        assertEquals("Start ride", label(ride));

        // Start ride: only the rider's trip code lets him on board
        ride.slideButton.performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        String code = backend.booking(id).getString("Booking_Code");
        // Three digits only: the screen refuses them with a toast.
        enterCode(codeDialog, code.substring(0, 3));
        assertEquals("Please enter the correct otp", ShadowToast.getTextOfLatestToast());
        // A wrong four-digit code: 4321 when the real code happens to be 1234, otherwise 1234, so
        // it never matches. The dialog stays open and RideStatus stays "2".
        enterCode(codeDialog, code.equals("1234") ? "4321" : "1234");
        assertTrue(codeDialog.isShowing());
        assertEquals("2", backend.booking(id).getString("RideStatus"));
        // Only the real code closes the dialog and moves RideStatus to "3".
        enterCode(codeDialog, code);
        assertFalse(codeDialog.isShowing());
        TestHost.idleUntil("on board", () -> backend.booking(id).optString("RideStatus").equals("3"));
        // The second navigation heads to the drop point, 47.4504.
        assertEquals(47.4504, Double.parseDouble(DriverSession.next(ride, MapActivityKotlin.class).getStringExtra("DESTINATION_LAT")), 1e-4);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals("Finish", label(ride));

        // Finish sends the distance, with a point on a German phone too; the fare is shown and the
        // driver collects it in cash
        ride.getSharedPreferences("MyPref", 0).edit().putString("TRAVELLED_KM", "12345.6").commit();
        Locale locale = Locale.getDefault();
        String language = AppConstants.language;
        // A German locale writes a decimal comma, yet the server must still receive "12.35". The
        // default locale and AppConstants.language are restored in finally, so later tests see
        // their former values.
        Locale.setDefault(Locale.GERMANY);
        try {
            ride.slideButton.performClick();
        } finally {
            Locale.setDefault(locale);
            AppConstants.language = language;
        }
        // `ride` is reassigned above, so the lambdas below need this unchanging copy.
        RideActivity finishing = ride;
        TestHost.idleUntil("the fare", () -> finishing.amountDialog != null && finishing.amountDialog.isShowing());
        JSONObject finished = backend.booking(id);
        assertEquals("true", finished.getString("Finished"));
        assertEquals("12.35", finished.getString("TotalKm"));
        // On a cash ride the fare dialog's action button reads as cash collected.
        assertEquals(ride.getString(R.string.cash_collected), ride.actionButton.getText().toString());
        ride.actionButton.performClick();
        TestHost.idleUntil("the success dialog", () -> finishing.cancelDialog != null && finishing.cancelDialog.isShowing());
        // Collecting the cash marks the booking Paid with RideStatus "4".
        assertEquals("Paid", backend.booking(id).getString("PaidStatus"));
        assertEquals("4", backend.booking(id).getString("RideStatus"));
        ride.cancelDialog.findViewById(R.id.oklay).performClick();
        // OK on the success dialog opens the home with FROM=ordercompleted and finishes the ride
        // screen.
        assertEquals("ordercompleted", DriverSession.next(ride, DriverLoggedin.class).getStringExtra("FROM"));
        assertTrue(ride.isFinishing());
    }

    @Test
    public void withoutTheLocationPermissionTheRideScreenStillLoads() throws Exception {
        DriverSession.acceptedRide(DriverSession.RIDER);
        DriverLoggedin home = DriverSession.start();
        TestHost.idleUntil("the current ride", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = DriverSession.next(home, RideActivity.class);
        // The permissions are denied after the home has launched the ride screen but before that
        // screen is built. The ride screen alone runs without them, and it must still load and
        // show GO.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("GO", label(loaded(intent).get()));
    }

    @Test
    public void theLocationServiceRestartedWhileOnlineReportsEachFixOnce() {
        // The first service instance is created, asked for updates and destroyed; a second
        // instance asks again. One position must then reach the receiver once, not once for each
        // instance that asked.
        ServiceController<LocationUpdatesService> first = Robolectric.buildService(LocationUpdatesService.class).create();
        first.get().requestLocationUpdates();
        first.destroy();
        // the ride screen binds to the restarted service and asks again
        Robolectric.buildService(LocationUpdatesService.class).create().get().requestLocationUpdates();
        // A one-element array, because the anonymous receiver cannot assign a local variable.
        int[] fixes = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fixes[0]++;
            }
        }, new IntentFilter("com.valsario.Driverlive.broadcast"));
        DriverSession.moveTo(47.3790, 8.5410);
        // Idling the main looper delivers the broadcasts posted for the position before they are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, fixes[0]);
    }

    @Test
    public void cardPaymentTheRiderConfirmsIsPolledUntilPaid() throws Exception {
        String rider = riderWithCard();
        // With Billing.secure set, the charge waits for the rider's confirmation, so PaidStatus
        // stays "pending" at first.
        Billing.secure = true;
        RideActivity ride = cardRideOnBoard(rider).get();
        String id = ride.bookingId;
        ride.slideButton.performClick();
        // A non-null handler shows that the screen has begun polling the charge.
        TestHost.idleUntil("the charge to confirm", () -> ride.handler != null);
        assertEquals("pending", backend.booking(id).getString("PaidStatus"));
        // the poll asks every 6 s while the rider has not confirmed
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds of looper time, the first poll has stored "pending" in lastStatus
        // while the timer dialog shows.
        TestHost.idleUntil("the first poll", () -> "pending".equals(ride.lastStatus));
        assertTrue(ride.cardTimerDialog.isShowing());
        // each poll's thread ends once it has asked
        Thread poll = ride.pollThread;
        // join has a 5-second limit, so a thread that hangs fails the assertion instead of
        // blocking the run.
        poll.join(5000);
        assertFalse(poll.isAlive());

        // the rider confirms the payment on his bank's page
        String confirm = null;
        // takePushes hands over the pushes queued for the rider's device. The secure_payment one
        // carries the confirmation page's URL.
        for (Map<String, String> push : backend.takePushes(backend.pushTokenOf(rider))) {
            JSONObject aps = new JSONObject(push.get("aps"));
            if (aps.getString("notify_type").equals("secure_payment")) {
                confirm = aps.getString("secure_url");
            }
        }
        HttpURLConnection page = (HttpURLConnection) new URL(confirm).openConnection();
        // Redirects are not followed, so the page's 302 is seen directly. The request alone marks
        // the booking Paid.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        assertEquals("Paid", backend.booking(id).getString("PaidStatus"));

        // Six more seconds bring the next poll. It sees Paid, closes the timer dialog and shows
        // the success dialog.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        TestHost.idleUntil("the success dialog", () -> ride.cancelDialog != null && ride.cancelDialog.isShowing());
        assertFalse(ride.cardTimerDialog.isShowing());
        ride.cancelDialog.findViewById(R.id.oklay).performClick();
        DriverSession.next(ride, DriverLoggedin.class);
    }

    @Test
    public void aDeclinedCardIsCollectedInCash() throws Exception {
        String rider = riderWithCard();
        // Turned off after the card was saved, so the charge at Finish is declined.
        Billing.paid = false;
        RideActivity ride = cardRideOnBoard(rider).get();
        String id = ride.bookingId;
        ride.slideButton.performClick();
        // cancelDialog2 is the declined-card dialog, and its OK leads on to the cash fare dialog.
        TestHost.idleUntil("the declined card", () -> ride.cancelDialog2 != null && ride.cancelDialog2.isShowing());
        assertEquals("failed", backend.booking(id).getString("PaidStatus"));

        ride.cancelDialog2.findViewById(R.id.oklay).performClick();
        TestHost.idleUntil("the fare", () -> ride.amountDialog != null && ride.amountDialog.isShowing());
        assertEquals(ride.getString(R.string.cash_collected), ride.actionButton.getText().toString());
        ride.actionButton.performClick();
        TestHost.idleUntil("paid in cash", () -> ride.isFinishing());
        assertEquals("Paid", backend.booking(id).getString("PaidStatus"));
        // ByCash "1" records that the card ride ended up paid in cash.
        assertEquals("1", backend.booking(id).getString("ByCash"));
        DriverSession.next(ride, DriverLoggedin.class);
    }

    @Test
    public void fixesReachTheServerAndTheRideScreen() throws Exception {
        String id = DriverSession.acceptedRide(DriverSession.RIDER);
        // The ride starts as on the way at 47.36, 8.52, so the screen opens on Arrived.
        DriverSession.driver("api/ride/status", "BookingId", id, "Type", "Driver on the way", "Latitude", "47.36", "Longitude", "8.52");
        RideActivity ride = openRide().get();
        assertEquals("Arrived", label(ride));

        // 2 km away: the rider sees the driver there, the ride waits
        DriverSession.moveTo(47.3600, 8.5300);
        // The rider's session, used to ask where the rider's app sees the driver.
        String rider = backend.signIn(DriverSession.RIDER);
        TestHost.idleUntil("the position on the server", () -> position(rider, id).startsWith("47.36"));
        // AppConstants.currentLatitude holds the last position the app received.
        assertEquals(47.36, AppConstants.currentLatitude, 1e-9);
        assertEquals("Arrived", label(ride));
        assertEquals("1", backend.booking(id).getString("DriverStatus"));

        // within 50 m of the pickup the ride screen reports the arrival by itself
        DriverSession.moveTo(47.3781, 8.5405);
        TestHost.idleUntil("arrived", () -> backend.booking(id).optString("DriverStatus").equals("2"));
        assertEquals("Start ride", label(ride));
        assertEquals(View.VISIBLE, ride.slideButton.getVisibility());
        // Each new position also reaches the server, so the rider's view moves to 47.3781.
        TestHost.idleUntil("the new position on the server", () -> position(rider, id).startsWith("47.3781"));
    }

    /** Where the rider's app sees the driver of the booking. */
    static String position(String rider, String bookingId) {
        // Any failure to call or to parse becomes an AssertionError, so the lambdas passed to
        // idleUntil can call this without a throws clause.
        try {
            return new JSONObject(TestHost.call("api/rider/driver-location", rider, "BookingId", bookingId)).getString("latitude");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
