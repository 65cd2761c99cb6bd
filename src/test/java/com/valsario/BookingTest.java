/*
 * Drives the rider's BookingScreen and PreBookingListActivity under Robolectric against the test
 * backend reached through TestHost. It covers prices, car types, hourly plans, driver notes,
 * booking now and later, guest login, payment switching, logout, live driver markers and the
 * booking list. Each test signs a rider in by writing the login into shared preferences, opens a
 * screen with the extras its caller would pass, then taps views and idles the main looper until
 * replies arrive. Much of the app's state sits in static AppConstants fields, so setUp resets
 * them, and tests that swap a URL restore it in a finally block.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.model.LatLng;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.testing.TestHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.Backend;
import server.Billing;

/** The rider's booking screen as the home opens it, and the rider's booking list. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Written as "lat,lng" text, used both for AppConstants and as intent extras; PICKUP is the
     * same point as the current position set in setUp.
     */
    private static final String PICKUP = "47.3769,8.5417";
    private static final String DROP = "47.3900,8.5150";

    /**
     * The backend helper from TestHost, used to add riders and drivers, sign them in and read
     * bookings back.
     */
    private Backend backend;
    /**
     * The default time zone from before the test, so tearDown can undo middayHere.
     */
    private TimeZone zone;
    /**
     * Set only by driverOnline. JUnit creates a new instance for each test, so it is null in tests
     * that put no driver online, and tearDown then skips the availability call.
     */
    private String driverLogin;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        TestHost.deviceReady();
        zone = TimeZone.getDefault();
        // A freshly started app, the home having found the phone at the pickup.
        AppConstants.selectedCarType = "";
        // Static fields outlive a test, so each one a screen may have changed is reset here.
        AppConstants.bookingType = "";
        AppConstants.cardAdded = "no";
        AppConstants.paymentMethod = "";
        AppConstants.rideType = "";
        AppConstants.rentalHours = 0;
        AppConstants.bookingDate = "";
        AppConstants.pickupPlaceId = "";
        AppConstants.dropPlaceId = "";
        // The phone is placed on PICKUP; aGuestTooFarFromThePickupIsStopped moves it away.
        AppConstants.currentLatitude = 47.3769;
        AppConstants.currentLongitude = 8.5417;
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        // Cleared here too, so a cardRider that failed between setting and clearing the flag does
        // not leave it set.
        Billing.paid = false;
        if (driverLogin != null) {
            // Sets the driver's status to 0, so no later test meets a driver it did not put
            // online.
            TestHost.call("api/driver/availability", driverLogin, "Status", "0");
        }
    }

    // ---- the jobs ----

    @Test
    public void theScreenShowsTheRoutePricesAndTheSavedCard() throws Exception {
        // The driver goes online before the screen opens, so the Budget time to reach reads "1
        // min" rather than "Later".
        driverOnline();
        signIn(cardRider());
        BookingScreen screen = open("home");
        // The card line comes from its own reply, so the test waits for it before reading anything
        // else.
        waitFor("the saved card", () -> text(screen, R.id.carddetails).length() > 0);

        // 1004: a price, capacity and time to reach per car type
        for (int id : new int[]{R.id.budgetprice, R.id.comfortprice, R.id.vanprice}) {
            // Each price must be "CHF", a space and exactly two decimals, as in "CHF 23.40"; "CHF
            // 23.4" fails. The text itself is the assertion message.
            assertTrue(text(screen, id), text(screen, id).matches("CHF \\d+\\.\\d\\d"));
        }
        assertEquals("max 4", text(screen, R.id.tv_budget_capacity));
        assertEquals("max 2", text(screen, R.id.tv_budget_capacity1));
        assertEquals("max 7", text(screen, R.id.tv_comfort_capacity));
        assertEquals("1 min", text(screen, R.id.bugettime));
        // no driver serves Van: "Later"
        assertEquals("Later", text(screen, R.id.vantime));
        // the route preview: pickup and drop markers, the drop at the route's end with the arrival time
        waitFor("the route", () -> screen.currentLocation != null);
        assertNotNull(screen.namedMarkers.get("hashpickup"));
        assertNotNull(screen.namedMarkers.get("hashdrop"));
        // Matches text such as "About. 14:05h".
        assertTrue(screen.arrivalTimeText, screen.arrivalTimeText.matches("About\\. \\d\\d:\\d\\dh"));
        // 1001 + 1006: card payment with the saved card
        assertTrue(screen.findViewById(R.id.layoutcarddetails).isShown());
        // The masked card number, an expiry month of 12 in the current year plus three, and the
        // holder's name, joined with commas.
        assertEquals("*****4242,12/" + (Calendar.getInstance().get(Calendar.YEAR) + 3) + ",Anna Meier",
                text(screen, R.id.carddetails));
        assertFalse(screen.findViewById(R.id.cardtext).isShown());
    }

    @Test
    public void theRiderChoosesACarTypeAnHourlyPlanAndNotesForTheDriver() throws Exception {
        // A rider with no saved card.
        signIn(rider());
        BookingScreen screen = open("home");
        waitForPrices(screen);

        tap(screen, R.id.luxuryname);
        // Tapping Luxury sets the static car type to "2" and puts the type's name on the book
        // button.
        assertEquals("2", AppConstants.selectedCarType);
        assertEquals("Luxury", text(screen, R.id.bookcar));
        tap(screen, R.id.luxuryinfo);
        // texts ends each TextView's text with "|", so "Luxury |" needs a text that ends in
        // "Luxury ".
        String info = texts(shownDialog());
        assertTrue(info, info.contains("Luxury |") && info.contains("Max 4") && info.contains("Price per km")
                && info.contains("Fares CHF 9.00 base / CHF 60.00 min / CHF 3.60 per km / VAT 8.1%"));
        button(shownDialog(), DialogInterface.BUTTON_POSITIVE);

        // The per-km price, kept so the wait below can see it change once a plan is chosen.
        String kmPrice = text(screen, R.id.comfortprice);
        tap(screen, R.id.hour);
        // The picker appears only after a reply, so the test waits until the latest dialog holds
        // the NumberPicker.
        waitFor("the hour picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker) != null);
        NumberPicker hours = ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
        assertEquals("2hours (km40 km)", hours.getDisplayedValues()[0]);
        // Confirms the wheel's first entry.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 h", text(screen, R.id.tvHour));
        assertTrue(screen.findViewById(R.id.tvHour).isShown());
        waitFor("the rental price", () -> !text(screen, R.id.comfortprice).equals(kmPrice));

        tap(screen, R.id.drivernotes);
        type(shownDialog(), R.id.val_driver_note, "Ring at gate 3");
        // Save keeps the note; reopening the dialog must show it again.
        tap(shownDialog().findViewById(R.id.tvSave));
        tap(screen, R.id.drivernotes);
        assertEquals("Ring at gate 3", ((EditText) shownDialog().findViewById(R.id.val_driver_note)).getText().toString());
        type(shownDialog(), R.id.val_driver_note, "never mind");
        // Back drops the edit, so the screen's field still holds the saved note.
        tap(shownDialog().findViewById(R.id.tvBack));
        assertEquals("Ring at gate 3", screen.driverNotes);
    }

    @Test
    public void aSignedInRiderBooksNow() throws Exception {
        String riderId = rider();
        signIn(riderId);
        BookingScreen screen = open("home");
        waitForPrices(screen);
        tap(screen, R.id.luxuryname);
        tap(screen, R.id.drivernotes);
        type(shownDialog(), R.id.val_driver_note, "Two bags");
        tap(shownDialog().findViewById(R.id.tvSave));

        tap(screen, R.id.bookcar);
        // Booking goes on only after the rider accepts the cancellation-fee dialog.
        button(waitForDialog("the cancellation fee", "a cancellation fee of CHF 10.00"), DialogInterface.BUTTON_POSITIVE);
        Intent status = waitForStart(RideStatusActivity.class);
        assertEquals("activity", status.getStringExtra("FROM"));
        // The booking is read back from the backend, so these checks test what the app sent: the
        // rider, CarTypeId "2" for Luxury, BookingType "1", PaymentType "1" and the note.
        JSONObject booking = backend.booking(status.getStringExtra("BookingId"));
        assertEquals(riderId, booking.getString("RiderId"));
        assertEquals("2", booking.getString("CarTypeId"));
        assertEquals("1", booking.getString("BookingType"));
        assertEquals("1", booking.getString("PaymentType"));
        assertEquals("Two bags", booking.getString("DriverNotes"));
        assertEquals("2", ((HashMap<?, ?>) status.getSerializableExtra("hashMapFinal")).get("CarTypeId"));
        // The ride is cancelled so it does not stay open for later tests.
        TestHost.call("api/ride/cancel", backend.signIn(riderId), "BookingId", booking.getString("BookingId"));
    }

    @Test
    public void aRiderWhoPaysByCardWithoutACardIsSentToAddOne() {
        // A fixed rider id with no saved card.
        signIn("202");
        BookingScreen screen = open("home");
        waitForPrices(screen);
        tap(screen, R.id.luxuryname);
        tap(screen, R.id.bookcar);
        Dialog prompt = shownDialog();
        // Without a card the book button leads to this prompt, and its positive button opens
        // EditPayment to add a card.
        assertTrue(texts(prompt).contains("Please add a valid credit card."));
        button(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent add = waitForStart(EditPayment.class);
        assertEquals("202", add.getStringExtra("RIDER_ID"));
        assertEquals("ADDPAYMENT", add.getStringExtra("FROM"));
    }

    @Test
    public void aRiderBooksForLater() throws Exception {
        // Set first, so that now, +1 h and +2 h all fall on today and the hour checks below can
        // add to the current hour.
        middayHere();
        driverOnline();
        signIn(cardRider());
        BookingScreen screen = open("home");
        waitForPrices(screen);
        tap(screen, R.id.budgetname);
        assertEquals("1 min", text(screen, R.id.bugettime));

        tap(screen, R.id.prebooking);
        Dialog dates = shownDialog();
        TimePicker time = dates.findViewById(R.id.timePicker1);
        DatePicker date = dates.findViewById(R.id.datepicker_intime);
        Calendar now = Calendar.getInstance();
        // The time picker opens one hour after now.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + 1, (int) time.getHour());
        tap(dates.findViewById(R.id.other_button5));
        assertEquals(now.get(Calendar.HOUR_OF_DAY) + 2, (int) time.getHour());
        tap(dates.findViewById(R.id.other_button3));
        assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) time.getHour());
        // The date range in days: the gap between the maximum and minimum dates in milliseconds
        // divided by 86,400,000 and rounded, so a maximum exactly 30 days after the minimum gives
        // 30.
        assertEquals(30, Math.round((date.getMaxDate() - date.getMinDate()) / 86400000.0));
        // "now" books now
        tap(dates.findViewById(R.id.applyText));
        assertFalse(dates.isShowing());
        assertFalse(screen.findViewById(R.id.tvDatePrebook).isShown());

        tap(screen, R.id.prebooking);
        dates = shownDialog();
        time = dates.findViewById(R.id.timePicker1);
        date = dates.findViewById(R.id.datepicker_intime);
        // less than an hour ahead is refused
        tap(dates.findViewById(R.id.other_button4));
        // The current hour and minute, which is less than an hour ahead.
        time.setHour(now.get(Calendar.HOUR_OF_DAY));
        time.setMinute(now.get(Calendar.MINUTE));
        tap(dates.findViewById(R.id.applyText));
        // The dialog stays open and an alert names the problem.
        assertTrue(dates.isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Please select a later pickup time."));
        // Only the alert is closed; the date dialog is used again below.
        ShadowDialog.getLatestDialog().dismiss();
        // tomorrow at 10:00 is taken
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        time.setHour(10);
        time.setMinute(0);
        tap(dates.findViewById(R.id.applyText));
        assertFalse(dates.isShowing());
        // The screen shows the day and month without padding, while the confirmation below pads
        // them; the 5th of March shows as 5-3 here and as 05-03 there, each followed by the year.
        String day = new SimpleDateFormat("d-M-yyyy").format(tomorrow.getTime());
        assertEquals(day + " 10:00", text(screen, R.id.tvDatePrebook));
        // With a pickup set for later, the Budget time to reach reads "Later".
        assertEquals("Later", text(screen, R.id.bugettime));

        tap(screen, R.id.bookcar);
        button(waitForDialog("the cancellation fee", "a cancellation fee of CHF 10.00"), DialogInterface.BUTTON_POSITIVE);
        String confirmed = "Your booking for " + new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()) + " 10:00 is confirmed";
        Dialog done = waitForDialog("the confirmation", confirmed);
        assertTrue(texts(done).contains("Pre-booking confirmed"));
        // OK on the confirmation opens MainActivity with FROM "ORDER" and finishes the booking
        // screen.
        tap(done.findViewById(R.id.ok_btn22));
        Intent home = waitForStart(MainActivity.class);
        assertEquals("ORDER", home.getStringExtra("FROM"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGuestLogsInAndKeepsTheChosenBooking() throws Exception {
        driverOnline();
        // Nobody is signed in, so the screen opens as a guest.
        BookingScreen guest = open("home");
        waitForPrices(guest);
        // A guest gets the login/register layout in place of the book button.
        assertTrue(guest.findViewById(R.id.layoutloginregister).isShown());
        assertFalse(guest.findViewById(R.id.bookcar).isShown());
        tap(guest, R.id.budgetname);
        assertEquals("Log in to book a Budget ride", text(guest, R.id.loginregister_btn));
        tap(guest, R.id.hour);
        waitFor("the hour picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker) != null);
        // Accepts the wheel's first plan.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 h", text(guest, R.id.tvHour));

        // 1009: the pickup is near, so the guest logs in with the booking in hand
        tap(guest, R.id.loginregister_btn);
        Intent login = waitForStart(LoginMobileActivity.class);
        assertEquals("guestLogin", login.getStringExtra("FROM"));
        // The choice travels in the map extra: CarTypeId "1" for Budget, RideType "1" and the
        // first plan's RentalPlanId "11".
        HashMap<?, ?> booking = (HashMap<?, ?>) login.getSerializableExtra("map");
        assertEquals("1", booking.get("CarTypeId"));
        assertEquals("1", booking.get("RideType"));
        assertEquals("11", booking.get("RentalPlanId"));
        // The dropup extra holds the guest's position from setUp, the same point as PICKUP.
        assertEquals(new LatLng(47.3769, 8.5417), login.getParcelableExtra("dropup"));
        // The second login entry sends FROM "booking" rather than "guestLogin".
        tap(guest, R.id.tvLoginRegister);
        assertEquals("booking", waitForStart(LoginMobileActivity.class).getStringExtra("FROM"));

        // signed in, the rider comes back to the booking (as EmailAuthVerification opens it)
        signIn(rider());
        // Reopened with from "booking" and empty place ids; the checks below show the screen has
        // restored Budget and the 1 h plan without being given the map.
        BookingScreen rider = Robolectric.buildActivity(BookingScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                BookingScreen.class).putExtra("from", "booking").putExtra("dropplaceid", "").putExtra("pickplaceid", "")).setup().get();
        waitForPrices(rider);
        assertTrue(rider.findViewById(R.id.bookcar).isShown());
        assertEquals("1", AppConstants.selectedCarType);
        assertEquals("Budget", text(rider, R.id.bookcar));
        assertTrue(rider.findViewById(R.id.tvHour).isShown());
        assertEquals("1 h", text(rider, R.id.tvHour));
        assertEquals("11", rider.rentalPlanId);
    }

    @Test
    public void cashOrCardLeavingAndLoggingOut() throws Exception {
        signIn(cardRider());
        BookingScreen screen = open("home");
        waitFor("the saved card", () -> text(screen, R.id.carddetails).length() > 0);
        waitForPrices(screen);   // the prices' reply shows the card again
        // Cash sets the static payment method and hides the card line; card brings both back.
        tap(screen, R.id.cash);
        assertEquals("cash", AppConstants.paymentMethod);
        assertFalse(screen.findViewById(R.id.layoutcarddetails).isShown());
        tap(screen, R.id.card);
        assertEquals("card", AppConstants.paymentMethod);
        assertTrue(screen.findViewById(R.id.layoutcarddetails).isShown());

        tap(screen, R.id.close);
        assertTrue(texts(shownDialog()).contains("Do you want to cancel this booking?"));
        // The positive button keeps the rider on the booking screen.
        button(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        tap(screen, R.id.close);
        // The neutral button leaves: it opens MainActivity with FROM "booking", clears the static
        // pickup address and finishes the screen.
        button(shownDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent home = waitForStart(MainActivity.class);
        assertEquals("booking", home.getStringExtra("FROM"));
        assertEquals("", AppConstants.pickupAddress);
        assertTrue(screen.isFinishing());

        // A second rider, with no card, whose payment line reads cash.
        String login = signIn(rider());
        BookingScreen cash = open("home");
        waitForPrices(cash);
        // the rider's payment line comes with the profile's reply, which may land after the prices'
        waitFor("the payment line", () -> text(cash, R.id.cardtext).length() > 0);
        assertEquals("Cash, Anna Meier", text(cash, R.id.cardtext));
        tap(cash, R.id.tvLogout1);
        // Confirms the logout.
        tap(shownDialog().findViewById(R.id.ok_btn));
        // a request answered 401 may have opened the splash screen before the logout's reply came
        waitFor("the stored login dropped", () -> prefs().getString("Authorization", "").isEmpty());
        // The splash screen must be started, whichever of the two paths got there first.
        waitForStart(SplashScreenActivity.class);
        // The old login is used against the server once more; the test takes a JSONException from
        // that call to mean the session is gone.
        try {
            TestHost.call("api/rider/session", login);
            fail("the session still works");
        } catch (JSONException loggedOut) {
            // the server no longer knows the login
        }
    }

    @Test
    public void liveDriversAreShownAndPricesFollowTheirCounts() throws Exception {
        signIn(rider());
        // Registered before the screen opens, so the first price request is counted too.
        List<String> sent = requestsSent();
        BookingScreen screen = open("home");
        waitForPrices(screen);
        tap(screen, R.id.budgetname);
        waitFor("the first prices", () -> priceRequests(sent) == 1);

        // Three drivers, two of CarType 1 and one of CarType 3, with counts per type of 2, 0 and
        // 1.
        drivers("{\"drivers\":[" + driver("1", 47.3775, 8.5410, "101") + "," + driver("1", 47.3790, 8.5390, "111") + ","
                + driver("3", 47.3800, 8.5380, "121") + "],\"driverscount_1\":\"2\",\"driverscount_2\":\"0\",\"driverscount_3\":\"1\"}");
        // Three drivers give two markers, those of CarType 1, the type tapped above; the first
        // marker is driver 101's.
        assertEquals(2, screen.driverMarkers.size());
        assertEquals(new LatLng(47.3775, 8.5410), screen.driverMarkers.get(0).getPosition());
        // The counts differ from those of the first prices, so one more price request follows.
        waitFor("new prices", () -> priceRequests(sent) == 2);

        // the same counts: the cars move, the prices stay
        drivers("{\"drivers\":[" + driver("1", 47.3777, 8.5412, "101") + "," + driver("1", 47.3790, 8.5390, "111") + ","
                + driver("3", 47.3800, 8.5380, "121") + "],\"driverscount_1\":\"2\",\"driverscount_2\":\"0\",\"driverscount_3\":\"1\"}");
        assertEquals(new LatLng(47.3777, 8.5412), screen.driverMarkers.get(0).getPosition());
        // Idles for half a second of real time, giving any extra request the chance to be sent
        // before the count is checked.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(2, priceRequests(sent));

        // Only driver 101 is left, so the counts change to 1, 0 and 0 and the markers drop to one.
        drivers("{\"drivers\":[" + driver("1", 47.3777, 8.5412, "101") + "],\"driverscount_1\":\"1\",\"driverscount_2\":\"0\",\"driverscount_3\":\"0\"}");
        assertEquals(1, screen.driverMarkers.size());
        waitFor("new prices", () -> priceRequests(sent) == 3);
    }

    @Test
    public void theBookingListOpensRidesAndDeletesPastTrips() throws Exception {
        String riderId = rider();
        String login = backend.signIn(riderId);
        signIn(riderId);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A booking of BookingType "2" for tomorrow at 10:00, then one of type "1" with no time,
        // cancelled at once so that it lists as a past trip.
        String later = new JSONObject(TestHost.call("api/booking/create", login, bookingFields("Seefeldstrasse 5",
                "2", new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()) + " 10:00:00"))).getString("RideId");
        String past = new JSONObject(TestHost.call("api/booking/create", login, bookingFields("Limmatquai 9", "1", ""))).getString("RideId");
        TestHost.call("api/ride/cancel", login, "BookingId", past);

        // the pre-bookings, as the settings open them
        PreBookingListActivity list = openList(riderId, "2");
        View row = row(list, "Seefeldstrasse 5");
        // The row shows the padded date, a comma, then the hour as "10 o'clock".
        assertTrue(texts(row).contains(new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()) + ",10 o'clock"));
        // Pre-booking rows show no delete icon.
        assertFalse(row.findViewById(R.id.imgDelete).isShown());
        tap(row);
        Intent ride = waitForStart(CurrentRideActivity.class);
        assertEquals("PRE_BOOK_SCREEN", ride.getStringExtra("FROM"));
        assertEquals(later, ride.getStringExtra("RIDE_ID"));

        // a past trip is deleted after a confirmation
        PreBookingListActivity trips = openList(riderId, "1");
        View trip = row(trips, "Limmatquai 9");
        tap(trip.findViewById(R.id.imgDelete));
        Dialog confirm = shownDialog();
        assertTrue(texts(confirm).contains("Do you want to delete this trip?"));
        // Cancel keeps the row.
        tap(confirm.findViewById(R.id.cancel_btn));
        assertEquals(1, trips.recyclerView.getAdapter().getItemCount());
        tap(trip.findViewById(R.id.imgDelete));
        // OK removes the row from the adapter at once; the server's side is checked below.
        tap(shownDialog().findViewById(R.id.ok_btn));
        assertEquals(0, trips.recyclerView.getAdapter().getItemCount());
        waitFor("the deletion", () -> {
            try {
                // Polls the server's list for Status 5 until it is empty; a failed call fails the
                // test at once rather than being retried.
                return new JSONArray(TestHost.call("api/booking/list", login, "Status", new JSONArray("[5]"))).length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void whenTheBookingListGetsNoAnswerTheLoaderClosesWithTheNoInternetMessage() {
        String riderId = rider();
        signIn(riderId);
        String listUrl = AppConstants.bookingListUrl;
        // A static URL that no request can reach, restored in finally so that later tests keep the
        // real one.
        AppConstants.bookingListUrl = TestHost.unreachable() + "api/booking/list";
        try {
            PreBookingListActivity list = Robolectric.buildActivity(PreBookingListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    PreBookingListActivity.class).putExtra("RIDER_ID", riderId).putExtra("Bookingtype", "2")).setup().get();
            waitFor("the no-internet message", () -> RuntimeEnvironment.getApplication().getString(R.string.alert_interner)
                    .equals(ShadowToast.getTextOfLatestToast()));
            // Once the request fails, the loader must be closed as well as the toast shown.
            assertFalse(list.progressDialog.isShowing());
        } finally {
            AppConstants.bookingListUrl = listUrl;
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aGuestTooFarFromThePickupIsStopped() throws Exception {
        driverOnline();
        // A current position far from PICKUP.
        AppConstants.currentLatitude = 46.9480;
        AppConstants.currentLongitude = 7.4474;
        BookingScreen guest = open("home");
        waitForPrices(guest);
        tap(guest, R.id.budgetname);
        tap(guest, R.id.loginregister_btn);
        Dialog alert = waitForDialog("the restriction", "The pickup is too far from where you are");
        tap(alert.findViewById(R.id.ok_btn));
        assertFalse(alert.isShowing());
        // After the alert no activity has been started, so the guest is not sent to log in.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGuestWhosePickupCheckGetsNoAnswerIsNotLeftWaiting() throws Exception {
        driverOnline();
        BookingScreen guest = open("home");
        waitForPrices(guest);
        tap(guest, R.id.budgetname);
        String url = AppConstants.pickupDetailsUrl;
        // Swapped only around the tap that sends the pickup check, and restored right after it.
        AppConstants.pickupDetailsUrl = TestHost.unreachable() + "api/rider/pickup-check";
        try {
            tap(guest, R.id.loginregister_btn);
        } finally {
            AppConstants.pickupDetailsUrl = url;
        }
        // The test passes once the loader closes even though the check got no answer.
        waitFor("the loader to close", () -> !guest.loadingDialog.isShowing());
    }

    @Test
    public void theHourWheelOffersOnlyTheListedPlans() throws Exception {
        signIn(rider());
        BookingScreen screen = open("home");
        waitForPrices(screen);
        tap(screen, R.id.budgetname);
        String kmPrice = text(screen, R.id.budgetprice);
        tap(screen, R.id.hour);
        waitFor("the hour picker", () -> ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker) != null);
        NumberPicker hours = ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
        // the rider turns the wheel to its end, as a finger would; Budget has one plan
        java.lang.reflect.Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(hours, hours.getMaxValue(), true);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1 h", text(screen, R.id.tvHour));
        waitFor("the rental price", () -> !text(screen, R.id.budgetprice).equals(kmPrice));
    }

    @Test
    public void aPlaceChosenMeanwhileIsPassedOnOnceAndTheScreenCloses() {
        signIn(rider());
        BookingScreen screen = open("home");
        List<String> heard = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("from") + " " + intent.getStringExtra("name"));
            }
        }, new android.content.IntentFilter("visible_text"));
        // A pick with coordinates and a name, as a place search sends it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("visible_text").putExtra("from", "pick")
                .putExtra("lati", "47.3700").putExtra("longi", "8.5300").putExtra("name", "Paradeplatz"));
        idle();
        // The receiver hears every "visible_text" broadcast: the test's own, then the one the
        // screen sends on. Exactly two entries means the screen passed the place on once.
        assertEquals("[pick Paradeplatz, pick Paradeplatz]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    // ---- the host's part ----

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
    }

    /** The rider signed in on this phone, as the rider app's login leaves it. */
    private String signIn(String riderId) {
        String login = backend.signIn(riderId);
        // The rider id is stored encrypted, as UserProfile reads it back through
        // CryptoUtils.decrypt; commit writes at once, so the screen sees the login when it is
        // created.
        prefs().edit().putString("Authorization", login).putString("RIDER_ID", CryptoUtils.encrypt(riderId)).commit();
        return login;
    }

    private String rider() {
        return backend.addRider();
    }

    /** A rider who saved a card and pays by card. */
    private String cardRider() throws Exception {
        String riderId = rider();
        String login = backend.signIn(riderId);
        // The flag is on only while the card is saved and made the default payment, then turned
        // off for the rest of the test.
        Billing.paid = true;
        TestHost.saveCard(login);
        TestHost.call("api/payment/set-default", login, "PaymentType", "2");
        Billing.paid = false;
        return riderId;
    }

    /** A budget driver online near the pickup. */
    private void driverOnline() throws Exception {
        String driverId = backend.addDriver();
        driverLogin = backend.signIn(driverId);
        // The driver's position lies close to PICKUP, so the driver counts for the pickup.
        TestHost.call("api/driver/location", driverLogin, "Latitude", "47.3780", "Longitude", "8.5400");
        TestHost.call("api/driver/availability", driverLogin, "Status", "1");
    }

    /** As MainActivity.openBookingScreen starts the screen. */
    private BookingScreen open(String from) {
        // Set in both places, the statics and the extras, before the screen is built.
        AppConstants.pickupLatLng = PICKUP;
        AppConstants.dropLatLng = DROP;
        AppConstants.pickupAddress = "Bahnhofstrasse 1, Zurich";
        AppConstants.dropAddress = "Universitaetstrasse 6, Zurich";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingScreen.class)
                .putExtra("from", from).putExtra("pickup", AppConstants.pickupAddress)
                .putExtra("dropup", AppConstants.dropAddress).putExtra("picklatlng", PICKUP).putExtra("droplatlng", DROP)
                .putExtra("guestLat", "47.3769").putExtra("guestLong", "8.5417").putExtra("firstNameLastName", "");
        return Robolectric.buildActivity(BookingScreen.class, intent).setup().get();
    }

    /** As NewSettingActivity opens the list. */
    private PreBookingListActivity openList(String riderId, String bookingType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreBookingListActivity.class)
                .putExtra("RIDER_ID", riderId).putExtra("Bookingtype", bookingType);
        PreBookingListActivity list = Robolectric.buildActivity(PreBookingListActivity.class, intent).setup().get();
        // Waits until the rows are laid out, which the row lookups below rely on.
        waitFor("the list", () -> list.recyclerView.getChildCount() > 0);
        return list;
    }

    private static View row(PreBookingListActivity list, String from) {
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            if (texts(list.recyclerView.getChildAt(i)).contains(from)) {
                return list.recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("no row from " + from);
    }

    private static Object[] bookingFields(String from, String bookingType, String when) {
        // Alternating name and value pairs, in the form TestHost.call takes. BookingType "2" with
        // a time is a pre-booking; "1" with an empty time books now.
        return new Object[]{"PickupLocation", from, "DropLocation", "Universitaetstrasse 6", "PickupLatitude", "47.3769",
                "PickupLongitude", "8.5417", "DropLatitude", "47.3900", "DropLongitude", "8.5150", "CarTypeId", "2",
                "RideType", "2", "BookingType", bookingType, "BookingDateTime", when, "PaymentType", "1"};
    }

    /** The drivers near the rider, as the app's location feed broadcasts them. */
    private static void drivers(String message) {
        // Sends the JSON under the "com.mydata" action and the "some_msg" extra, then idles so the
        // screen handles it before the test asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mydata").putExtra("some_msg", message));
        idle();
    }

    private static String driver(String carType, double lat, double lng, String userId) {
        // driver("1", 47.3775, 8.5410, "101") gives
        // {"CarType":"1","Latitude":47.3775,"Longitude":8.541,"Rotation":"90","UserId":"101"},
        // with the coordinates as JSON numbers.
        return "{\"CarType\":\"" + carType + "\",\"Latitude\":" + lat + ",\"Longitude\":" + lng
                + ",\"Rotation\":\"90\",\"UserId\":\"" + userId + "\"}";
    }

    /** The URLs of the requests the app's Volley queue has finished from now on. */
    private static List<String> requestsSent() throws Exception {
        // getRequestQueue is not public, so it is reached through reflection.
        java.lang.reflect.Method queue = ValsaRioApplication.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        List<String> sent = new CopyOnWriteArrayList<>();
        ((RequestQueue) queue.invoke(ValsaRioApplication.getInstance()))
                .addRequestFinishedListener((RequestQueue.RequestFinishedListener<Object>) request -> sent.add(request.getUrl()));
        return sent;
    }

    private static long priceRequests(List<String> sent) {
        // Counts only URLs equal to bookingUrl, the price request.
        return sent.stream().filter(AppConstants.bookingUrl::equals).count();
    }

    /** Local time about noon, so that now, +1 h and +2 h fall on today. */
    private static void middayHere() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset in minutes that puts local time at 12:00. At 15:20 UTC it gives floorMod(720
        // - 920, 1440) = 1240; that is over 720, so it becomes -200 and the zone is GMT-03:20,
        // which is 12:00 local.
        int minutes = Math.floorMod(12 * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 24 * 60);
        if (minutes > 12 * 60) {
            minutes -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        // TestHost.idleUntil polls the condition; each poll idles first, so posted work and
        // replies can land between checks.
        TestHost.idleUntil(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    private static void waitForPrices(BookingScreen screen) {
        // Both conditions: the spinner gone and a Budget price shown.
        waitFor("the prices", () -> screen.findViewById(R.id.progressbar1).getVisibility() == View.GONE
                && text(screen, R.id.budgetprice).startsWith("CHF"));
    }

    private static Dialog waitForDialog(String what, String text) {
        Dialog[] found = new Dialog[1];
        waitFor(what, () -> {
            // Scans every dialog shown so far; when several showing dialogs match, the last one
            // wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent waitForStart(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent next;
            // Drains the queue of started activities; starts of other screens are thrown away and
            // cannot be found by a later call.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog was shown or the latest one has closed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void button(Dialog dialog, int which) {
        // Only works for androidx AlertDialogs; any other dialog throws ClassCastException.
        tap(((AlertDialog) dialog).getButton(which));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    private static void tap(View view) {
        // A hidden view fails here, with its description, instead of taking the click.
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // A view that is not visible drops out with all its children, so text in hidden parts is
        // never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // EditText and Button are TextViews too, so typed text and button labels are included;
            // a TextView's children are not searched.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
