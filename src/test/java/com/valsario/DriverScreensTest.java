/*
 * Walks through the driver's screens other than the ride itself, under Robolectric, against one
 * backend shared by every test of the run. setUp writes a signed-in session into the shared
 * preferences, as the login screen would. It then ends any ride an earlier test left the driver
 * on, and tearDown drains the pushes queued for the seeded rider's and driver's devices. Each test
 * prepares data with direct server calls (preBook, cashRide, TestHost.call), opens screens through
 * home() and next(), acts on views, and checks both the views and the server's records. The static
 * helpers poll through TestHost.idleUntil for rows, fragments, dialogs and text, because replies
 * arrive later.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import server.Backend;

/**
 * The driver's own screens, each reached from his home (DriverLoggedin) with the seeded driver signed in:
 * pre-bookings, profile, settings, my rides, earnings, active cars and the commission due.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverScreensTest {
    /**
     * The pickup point used by every booking and trip start in these tests.
     */
    static final String PICKUP_LAT = "47.3780";
    static final String PICKUP_LNG = "8.5400";

    Backend backend;
    Application app;
    String driver;
    /**
     * Kept so a test can pause and resume the home screen and make it load its list again.
     */
    ActivityController<DriverLoggedin> homeController;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.backend();
        TestHost.deviceReady();
        app = RuntimeEnvironment.getApplication();
        // This static value may still hold what an earlier test in the same run set, so it is
        // cleared first.
        AppConstants.userType = "";   // as at a fresh start of the app
        // The seeded driver "101"; the returned login token is sent with the server calls below.
        driver = signIn("101");
        // Leftover rides are ended before the test starts, so the driver's home opens with no
        // current ride.
        endCurrentRide();
    }

    /** The run shares one server: the pushes these rides caused are not left for other tests. */
    @After
    public void tearDown() {
        // The drained pushes are thrown away, so other tests only see the pushes they caused.
        backend.takePushes("rider-201-device");
        backend.takePushes("driver-101-device");
    }

    // ---- 1. pre-bookings ----

    @Test
    public void aPreBookingIsAcceptedFromTheListAndItsTripStarted() throws Exception {
        // Gives the phone a last-known GPS position before the pre-booking flow runs.
        feedLocation();
        // System.nanoTime makes the pickup text unique, so the row can be told apart from rows
        // other tests left on the shared server.
        String place = "Limmatquai " + System.nanoTime();
        String id = preBook(place, "Two suitcases");
        DriverLoggedin home = home();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View row = row(list, R.id.tv_address, place);

        // The notes icon opens an AlertDialog whose message is the driver notes.
        row.findViewById(R.id.notificationicon).performClick();
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Two suitcases", message(notes));
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notes.isShowing());

        row.findViewById(R.id.arrowImage).performClick();
        DriverPreBookingActivity detail = next(home, DriverPreBookingActivity.class);
        assertEquals(place, text(detail.findViewById(R.id.tv_address)));
        assertEquals("Two suitcases", text(detail.findViewById(R.id.tv_drivermessage)));
        Button button = detail.findViewById(R.id.prebookButton);
        assertEquals(app.getString(R.string.acceptpre_order), text(button));
        // Accepting finishes the detail screen once the server has set RideStatus "2" and this
        // driver.
        button.performClick();
        TestHost.idleUntil("the acceptance", detail::isFinishing);
        assertEquals("2", backend.booking(id).getString("RideStatus"));
        assertEquals("101", backend.booking(id).getString("DriverId"));

        // Back on the home screen the list is loaded again: the accepted booking now offers its start.
        RecyclerView.Adapter<?> before = list.getAdapter();
        homeController.pause().resume();
        TestHost.idleUntil("the list again", () -> list.getAdapter() != before);
        row(list, R.id.tv_address, place).findViewById(R.id.arrowImage).performClick();
        detail = next(home, DriverPreBookingActivity.class);
        button = detail.findViewById(R.id.prebookButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app.getString(R.string.startpreorder), text(button));
        // The finally cancels the booking even when an assertion fails, so later tests do not find
        // the driver still holding it.
        try {
            button.performClick();
            TestHost.idleUntil("the trip start", detail::isFinishing);
            Intent map = shadowOf(detail).getNextStartedActivity();
            assertEquals(MapActivityKotlin.class.getName(), map.getComponent().getClassName());
            // Starting the trip opens navigation to the pickup with ridestatus "2" and sets
            // DriverStatus "1".
            assertEquals(backend.booking(id).getString("PickupLatitude"), map.getStringExtra("DESTINATION_LAT"));
            assertEquals("2", map.getStringExtra("ridestatus"));
            assertEquals("1", backend.booking(id).getString("DriverStatus"));
        } finally {
            TestHost.call("api/ride/cancel", driver, "BookingId", id);
        }
    }

    @Test
    public void closingAnOfferedPreBookingRejectsIt() throws Exception {
        String place = "Bahnhofstrasse " + System.nanoTime();
        String id = preBook(place, "");
        DriverLoggedin home = home();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View row = row(list, R.id.tv_address, place);
        // Empty notes hide the notes icon.
        assertEquals(View.GONE, row.findViewById(R.id.notificationicon).getVisibility());
        row.findViewById(R.id.arrowImage).performClick();
        DriverPreBookingActivity detail = next(home, DriverPreBookingActivity.class);
        // A booking not yet accepted hides the reject button. Closing the detail screen is the
        // rejection.
        assertEquals(View.GONE, detail.findViewById(R.id.rejectButton).getVisibility());
        detail.findViewById(R.id.closeImage).performClick();
        TestHost.idleUntil("the rejection", detail::isFinishing);
        assertEquals("1", backend.booking(id).getString("RideStatus"));
        // After the rejection RideStatus stays "1", the driver is listed in Rejected, and the
        // booking is gone from his pre-bookings.
        assertTrue(backend.booking(id).getJSONArray("Rejected").toString().contains("101"));
        assertFalse(TestHost.call("api/driver/prebookings", driver).contains(place));
        // The rider cancels it, since the driver no longer holds the booking.
        TestHost.call("api/ride/cancel", backend.signIn("201"), "BookingId", id);
    }

    @Test
    public void anAcceptedPreBookingIsHandedBackOnlyAfterConfirmation() throws Exception {
        String place = "Seefeldstrasse " + System.nanoTime();
        String id = preBook(place, "");
        // Accepted straight on the server, so the detail screen opens in its accepted state with a
        // cancel button.
        TestHost.call("api/driver/booking-status", driver, "BookingId", id, "Status", "2");
        DriverLoggedin home = home();
        row(home.findViewById(R.id.recyclerView), R.id.tv_address, place).findViewById(R.id.arrowImage).performClick();
        DriverPreBookingActivity detail = next(home, DriverPreBookingActivity.class);
        Button cancel = detail.findViewById(R.id.rejectButton);
        assertEquals(app.getString(R.string.cancelpreorder), text(cancel));

        cancel.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_cancel_preorder), message(confirm));
        // The negative answer keeps the booking: the screen stays open and RideStatus stays "2".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        assertEquals("2", backend.booking(id).getString("RideStatus"));

        cancel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer hands the booking back: RideStatus returns to "1" and DriverId is
        // emptied.
        TestHost.idleUntil("the hand-back", detail::isFinishing);
        assertEquals("1", backend.booking(id).getString("RideStatus"));
        assertEquals("", backend.booking(id).getString("DriverId"));
        TestHost.call("api/ride/cancel", backend.signIn("201"), "BookingId", id);
    }

    // ---- 2. profile ----

    @Test
    public void theProfileShowsTheDriverAndSavesNewNames() throws Exception {
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_profile).performClick();
        DriverProfile profile = next(home, DriverProfile.class);
        EditText first = profile.findViewById(R.id.user_name_editText);
        EditText last = profile.findViewById(R.id.user_lname_editText);
        // The fields fill once the profile reply arrives, and a non-empty first name marks that.
        TestHost.idleUntil("the profile", () -> text(first).length() > 0);
        JSONObject user = new JSONObject(TestHost.call("api/driver/profile", driver)).getJSONObject("user");
        assertEquals(user.getString("FirstName"), text(first));
        assertEquals(user.getString("LastName"), text(last));
        assertEquals("driver@valsario.test", text(profile.findViewById(R.id.user_email_editText)));
        assertEquals("791234567", text(profile.findViewById(R.id.user_mobile_editText)));
        // The fields stay read-only until the edit menu item is chosen.
        assertFalse(first.isEnabled());

        try {
            shadowOf(profile).clickMenuItem(R.id.action_edit);
            assertTrue(first.isEnabled() && last.isEnabled());
            first.setText("Marcel");
            last.setText("Kellner");
            shadowOf(profile).clickMenuItem(R.id.action_done);
            assertFalse(first.isEnabled() || last.isEnabled());
            // The save is done once its toast appears. The server is then asked for the names it
            // kept.
            TestHost.idleUntil("the saved profile", () -> "Your profile is saved".equals(ShadowToast.getTextOfLatestToast()));
            user = new JSONObject(TestHost.call("api/driver/profile", driver)).getJSONObject("user");
            assertEquals("Marcel", user.getString("FirstName"));
            assertEquals("Kellner", user.getString("LastName"));
            // The new last name is also kept in the preferences, encrypted with CryptoUtils.
            assertEquals("Kellner", CryptoUtils.decrypt(prefs().getString("DRIVER_LNAME", "")));
        } finally {
            // The finally restores the names the session starts with, so other tests on the shared
            // server see them.
            TestHost.call("api/driver/profile/update", driver, "FirstName", "Marco", "LastName", "Keller");
        }
    }

    @Test
    public void cancellingAnEditRestoresTheNamesAndAnEmptyNameIsRefused() {
        // Built straight from an intent with DRIVER_ID, without going through the home.
        DriverProfile profile = Robolectric.buildActivity(DriverProfile.class,
                new Intent(app, DriverProfile.class).putExtra("DRIVER_ID", "101")).setup().get();
        EditText first = profile.findViewById(R.id.user_name_editText);
        EditText last = profile.findViewById(R.id.user_lname_editText);
        TestHost.idleUntil("the profile", () -> text(first).length() > 0);
        String firstName = text(first);
        String lastName = text(last);

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        first.setText("");
        last.setText("Someone");
        // The home (up) item during an edit puts the names back and ends the edit, but does not
        // leave the screen.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertEquals(firstName, text(first));
        assertEquals(lastName, text(last));
        assertFalse(first.isEnabled() || last.isEnabled());
        assertFalse(profile.isFinishing());

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        first.setText("");
        // An empty first name on done brings the alert_Fname dialog and keeps the fields editable.
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.alert_Fname), message(ShadowDialog.getLatestDialog()));
        assertTrue(first.isEnabled());
    }

    // ---- 3. settings ----

    @Test
    public void theSettingsShowTheVersionKeepTheTimeFormatAndLeadOn() throws Exception {
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_settings).performClick();
        Driver_Setting_Activity settings = next(home, Driver_Setting_Activity.class);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The version label reads "Ver <name> (<code>).".
        assertEquals("Ver " + info.versionName + " (" + info.versionCode + ").", text(settings.findViewById(R.id.tv_ver_info)));

        RadioButton hours12 = settings.findViewById(R.id.rd_12_hours);
        // The 24-hour option is checked when time_format is unset.
        assertTrue(((RadioButton) settings.findViewById(R.id.rd_24_hours)).isChecked());
        hours12.performClick();
        assertEquals("12", prefs().getString("time_format", ""));
        assertEquals(app.getString(R.string.tost_12_hour), ShadowToast.getTextOfLatestToast());
        // A screen built afresh reads "12" from time_format and checks the 12-hour option.
        settings = Robolectric.buildActivity(Driver_Setting_Activity.class, new Intent(app, Driver_Setting_Activity.class)
                .putExtra("DRIVER_ID", "101")).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.rd_12_hours)).isChecked());

        settings.findViewById(R.id.ViewProfile).performClick();
        // View profile opens the profile for the same driver id.
        assertEquals("101", next(settings, DriverProfile.class).driverId);

        // Refresh assets restarts the home with FROM=ORDER_DETAIL. The mask checks that clear-top,
        // clear-task and new-task are all set, whatever other flags the intent has.
        settings.findViewById(R.id.btn_refresh_assets).performClick();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(DriverLoggedin.class.getName(), back.getComponent().getClassName());
        assertEquals("ORDER_DETAIL", back.getStringExtra("FROM"));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, back.getFlags() & flags);
        assertTrue(settings.isFinishing());
    }

    /** A driver of his own (like the seeded one): the one server is shared by every test of the run. */
    @Test
    public void deletingTheAccountAsksFirstAndEndsTheSession() throws Exception {
        // A driver added for this test, so the deletion leaves the seeded driver to the others.
        signIn(backend.addDriver());
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_settings).performClick();
        Driver_Setting_Activity settings = next(home, Driver_Setting_Activity.class);

        settings.findViewById(R.id.lyDeleteUser).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_user_profile_msg1), message(confirm));
        // The yes label is on the negative button, so the negative button confirms the deletion.
        assertEquals(app.getString(R.string.head_yes), text(confirm.getButton(DialogInterface.BUTTON_NEGATIVE)));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // answer() waits for the dialog that follows the confirmation, passing over any progress
        // dialog.
        android.app.AlertDialog done = (android.app.AlertDialog) answer(confirm);
        assertEquals("Your profile is deleted", message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the done dialog opens the login/register screen and finishes the settings screen.
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // The old session is refused now: the next request's token step sends the driver back to the start.
        settings = Robolectric.buildActivity(Driver_Setting_Activity.class).setup().get();
        // The deleted driver's token is still in the preferences. A second delete attempt is
        // refused, the token is removed, and the splash screen is started.
        settings.findViewById(R.id.lyDeleteUser).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idleUntil("the refusal", () -> !prefs().contains("authTokenDriver"));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 4. my rides ----

    @Test
    public void myRidesShowTheCurrentRideItsDetailAndThePastRidesOneOfWhichIsDeleted() throws Exception {
        // the pager may mark a page visible before the page is attached: it loads nothing yet
        new PastRideFragment().setUserVisibleHint(true);
        String pastPlace = "Paradeplatz " + System.nanoTime();
        // A finished cash ride for the past tab, booked for tomorrow at 14:05.
        String past = cashRide(pastPlace, 14, 5);
        String place = "Rennweg " + System.nanoTime();
        String current = preBook(place, "");
        // Accepted and started on the server, so this booking shows among the current rides.
        TestHost.call("api/driver/booking-status", driver, "BookingId", current, "Status", "2");
        TestHost.call("api/driver/start-trip", driver, "BookingId", current, "Latitude", PICKUP_LAT, "Longitude", PICKUP_LNG);
        try {
            DriverLoggedin home = home();
            home.findViewById(R.id.nav_booking).performClick();
            DriverMyRideFragmentActivity rides = next(home, DriverMyRideFragmentActivity.class);
            // fragment() picks the current-rides page out of the activity's fragments.
            View row = row(fragment(rides, CurrentRideFragment.class).recyclerView, R.id.tv_from, place);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ic_arrow).getVisibility());
            row.findViewById(R.id.lyMain).performClick();
            TestHost.idleUntil("the ride detail", () -> shadowOf(rides).peekNextStartedActivity() != null);
            Intent detail = shadowOf(rides).getNextStartedActivity();
            assertEquals(DriverMapActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(current, detail.getStringExtra("RIDE_ID"));
            // CAR_TYPE "1" matches the CarTypeId the booking was made with.
            assertEquals("1", detail.getStringExtra("CAR_TYPE"));

            ((TabLayout) rides.findViewById(R.id.tabLayout)).getTabAt(1).select();
            RecyclerView list = fragment(rides, PastRideFragment.class).recyclerView;
            row = row(list, R.id.tv_from, pastPlace);
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgDelete).getVisibility());
            row.findViewById(R.id.imgDelete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.deletetrip), text(confirm.findViewById(R.id.verifyEmailDesc)));
            confirm.findViewById(R.id.ok_btn).performClick();
            // Deleting a past ride hides it for this driver: "101" joins HiddenFor, and the ride
            // is gone from the list of statuses 4, 5 and 6.
            TestHost.idleUntil("the deletion", () -> backend.booking(past).optString("HiddenFor").contains("101"));
            assertFalse(TestHost.call("api/booking/list", driver, "Status", new JSONArray("[4,5,6]")).contains(pastPlace));
            // layOut makes the list lay out again, so its rows reflect the list after the
            // deletion.
            assertFalse(text(layOut(list)).contains(pastPlace));
        } finally {
            TestHost.call("api/ride/cancel", driver, "BookingId", current);
        }
    }

    @Test
    public void pastRidesShowACancellationFeeOnlyWhereOneIsDue() throws Exception {
        String paidPlace = "Bellevue " + System.nanoTime();
        // A paid cash ride that is expected to show no fee.
        cashRide(paidPlace, 11, 0);
        String cancelledPlace = "Rennweg " + System.nanoTime();
        String cancelled = preBook(cancelledPlace, "");
        TestHost.call("api/driver/booking-status", driver, "BookingId", cancelled, "Status", "2");
        TestHost.call("api/driver/start-trip", driver, "BookingId", cancelled, "Latitude", PICKUP_LAT, "Longitude", PICKUP_LNG);
        TestHost.call("api/ride/status", driver, "BookingId", cancelled, "Type", "Arrived at pickup");
        // The rider cancels after the driver has arrived at the pickup. That ride shows a fee of
        // 10.00 CHF, while the paid ride shows none.
        TestHost.call("api/ride/cancel", backend.signIn("201"), "BookingId", cancelled);
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_booking).performClick();
        DriverMyRideFragmentActivity rides = next(home, DriverMyRideFragmentActivity.class);
        ((TabLayout) rides.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView list = fragment(rides, PastRideFragment.class).recyclerView;
        TextView fee = row(list, R.id.tv_from, cancelledPlace).findViewById(R.id.cancelamount);
        assertEquals(View.VISIBLE, fee.getVisibility());
        assertEquals(app.getString(R.string.Cancelledamt) + "10.00 CHF", text(fee));
        assertEquals(View.GONE, row(list, R.id.tv_from, paidPlace).findViewById(R.id.cancelamount).getVisibility());
    }

    // ---- 5. earnings ----

    @Test
    public void theEarningsShowTheDeductionsAndTodaysRidesWithTheirTimes() throws Exception {
        cashRide("Stadelhofen " + System.nanoTime(), 14, 5);
        DriverLoggedin home = home();
        home.findViewById(R.id.earns).performClick();
        NewEarningsActivity earnings = next(home, NewEarningsActivity.class);

        // The expected values come from the same endpoint the screen loads.
        JSONObject deductions = new JSONObject(TestHost.call("api/driver/deductions", driver));
        TextView employee = earnings.findViewById(R.id.tv_employee);
        TestHost.idleUntil("the deductions", () -> text(employee).length() > 0);
        assertEquals(deductions.getJSONObject("company_owner").getString("deductions"), text(earnings.findViewById(R.id.tv_companyowner)));
        assertEquals(deductions.getJSONObject("self-employed").getString("deductions"), text(earnings.findViewById(R.id.tv_selfemployeed)));
        assertEquals(app.getString(R.string.approx) + " " + deductions.getJSONObject("employee").getString("deductions"), text(employee));

        // Today's date in dd-MM-yyyy. The sales tab opens on a range from today to today.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        TotalSales_Fragment sales = salesPage(earnings);
        View day = row(sales.recyclerView, R.id.date_text, today);
        assertEquals(today + " - " + today, text(sales.dateText));
        JSONObject reply = new JSONObject(TestHost.call("api/driver/sales", driver, "StartDate", today, "EndDate", today));
        assertEquals(app.getString(R.string.head_chf) + " " + reply.getString("totalcost"), text(sales.totalText));
        // 24 hours (the default): the ride's time as it is, with no AM/PM.
        String times = text(day.findViewById(R.id.ll_child_items));
        // Under the 24-hour default the time appears as it is: "14:05" followed by the newline
        // that text() adds, with no PM suffix.
        assertTrue(times, times.contains("14:05\n") && !times.contains("14:05 " + app.getString(R.string.PM_PM)));

        sales.weeklyText.performClick();
        // The weekly range starts 7 × 86,400,000 ms, which is seven days, before now.
        String weekAgo = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        TestHost.idleUntil("the week", () -> text(sales.dateText).equals(weekAgo + " - " + today));
    }

    @Test
    public void theDeductionsLoadTwiceOrAfterLeavingWithoutAStuckDialogOrACrash() throws Exception {
        // the screen goes off and on while the deductions load: a second load starts
        ActivityController<NewEarningsActivity> earnings = Robolectric.buildActivity(NewEarningsActivity.class).setup();
        // Pausing and resuming while the deductions load starts a second load. The wait needs the
        // text filled and no dialog left showing.
        earnings.pause().resume();
        TestHost.idleUntil("both loads", () -> text(earnings.get().findViewById(R.id.tv_employee)).length() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // the driver leaves before they come: the reply finds the page gone
        ActivityController<NewEarningsActivity> left = Robolectric.buildActivity(NewEarningsActivity.class).setup();
        // The page is kept before the screen is destroyed, so its reply handler can be called on a
        // page whose screen is gone.
        Deduction_Fragment page = fragment(left.get(), Deduction_Fragment.class);
        left.pause().stop().destroy();
        String deductions = TestHost.call("api/driver/deductions", driver);
        // The reply is built in the form the page reads: the deductions JSON, encrypted, under
        // "data".
        page.onResponse(new JSONObject().put("data", CryptoUtils.encrypt(deductions)).toString(), 1001);
        // The page still fills its text after its screen is gone, without throwing.
        assertEquals(app.getString(R.string.approx) + " " + new JSONObject(deductions).getJSONObject("employee").getString("deductions"),
                text(page.employeeText));
    }

    @Test
    public void inTwelveHourFormatTheEarningsTimesCarryAmOrPm() throws Exception {
        cashRide("Bellevue " + System.nanoTime(), 14, 5);
        cashRide("Hottingen " + System.nanoTime(), 9, 30);
        // Two rides at 14:05 and 09:30. With time_format "12" they show as 02:05 PM and 09:30 AM.
        prefs().edit().putString("time_format", "12").commit();
        NewEarningsActivity earnings = Robolectric.buildActivity(NewEarningsActivity.class).setup().get();
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        String times = text(row(salesPage(earnings).recyclerView, R.id.date_text, today).findViewById(R.id.ll_child_items));
        assertTrue(times, times.contains("02:05 " + app.getString(R.string.PM_PM)) && times.contains("09:30 " + app.getString(R.string.AM_PM)));
    }

    // ---- 6. active cars ----

    @Test
    public void theCarsListSelectsTheMainCarAndSwitchesAnotherCarType() throws Exception {
        DriverLoggedin home = home();
        ActiveCarList cars = openCars(home);
        // The seeded car: its main type (Budget) is checked, and a second type (Luxury) has its
        // own radio button.
        View row = row(cars.findViewById(R.id.recycler_activecar), R.id.tv_carnum_adpt, "ZH 123456");
        assertEquals("Toyota", text(row.findViewById(R.id.tv_carname_adpt)));
        assertEquals("Budget", text(row.findViewById(R.id.tv_carname)));
        assertTrue(((RadioButton) row.findViewById(R.id.radio)).isChecked());
        assertEquals("Luxury", text(row.findViewById(R.id.tvbrand2)));

        row.findViewById(R.id.radio).performClick();
        // Each change ends in a popup whose OK finishes the list. The list is opened again each
        // time to see the server's new state.
        assertEquals("Your car is activated", closeCarDialog(cars));

        cars = openCars(home);
        row = row(cars.findViewById(R.id.recycler_activecar), R.id.tv_carnum_adpt, "ZH 123456");
        assertFalse(((RadioButton) row.findViewById(R.id.radiobrand2)).isChecked());
        row.findViewById(R.id.radiobrand2).performClick();
        assertEquals(app.getString(R.string.vehicle_activate), closeCarDialog(cars));
        // otherType reads the server's car list to confirm the Luxury type's selected flag.
        assertTrue(otherType("Luxury").getBoolean("selected"));

        cars = openCars(home);
        row = row(cars.findViewById(R.id.recycler_activecar), R.id.tv_carnum_adpt, "ZH 123456");
        assertTrue(((RadioButton) row.findViewById(R.id.radiobrand2)).isChecked());
        // Pressing the checked second type again deactivates it.
        row.findViewById(R.id.radiobrand2).performClick();
        assertEquals(app.getString(R.string.vehicle_deactivate), closeCarDialog(cars));
        assertFalse(otherType("Luxury").getBoolean("selected"));
    }

    // ---- 7. payment ----

    @Test
    public void theCommissionDueIsShownFromTheDrawerAndThePayConfirmationClosesIt() throws Exception {
        // A finished cash ride, so the driver has commission due.
        cashRide("Central " + System.nanoTime(), 10, 0);
        String due = new JSONObject(TestHost.call("api/driver/payment-details", driver)).getString("TotalPayAmount");
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_payment).performClick();
        // The drawer item asks the server first and only then starts the payment screen.
        TestHost.idleUntil("the payments due", () -> shadowOf(home).peekNextStartedActivity() != null);
        PaymentActivity payment = next(home, PaymentActivity.class);
        Button pay = payment.findViewById(R.id.btnPay);
        // The pay button's label ends with the amount due once the reply has arrived.
        TestHost.idleUntil("the amount", () -> text(pay).endsWith(due));
        assertEquals(app.getString(R.string.payment_btn_name) + " " + due, text(pay));

        pay.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.payment_alert_titel), message(confirm));
        // The positive button only closes the dialog, and the screen stays open. The negative one
        // pays: the button hides and the screen finishes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payment.isFinishing());
        pay.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pay.getVisibility());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void withNothingDueTheDrawerSaysSoAndStaysHome() {
        // A new driver has nothing due: a dialog titled "No Payment" appears and no screen is
        // started.
        signIn(backend.addDriver());
        DriverLoggedin home = home();
        home.findViewById(R.id.nav_payment).performClick();
        TestHost.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        assertEquals("No Payment", text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The session as LoginActivity stores it after the profile reply; the login token from the server. */
    String signIn(String id) {
        // The login token comes from the server. The other values are written as the login screen
        // stores them, most of them encrypted with CryptoUtils.
        String login = backend.signIn(id);
        prefs().edit().putString("DRIVER_FNAME", CryptoUtils.encrypt("Marco")).putString("DRIVER_ID", CryptoUtils.encrypt(id))
                .putString("DRIVER_LNAME", CryptoUtils.encrypt("Keller")).putString("availability", CryptoUtils.encrypt("1"))
                .putString("driverating", CryptoUtils.encrypt("0.0")).putString("authTokenDriver", login)
                .putString("randomStringDriver", id).putString("userUniqueIdDriver", id)
                .putBoolean(app.getString(R.string.check_login), true).putString("GCMID", "driver-" + id + "-device")
                .putString("EMAIL", CryptoUtils.encrypt("driver@valsario.test")).putBoolean("DRIVER_REMEMBER_ME", false).commit();
        return login;
    }

    /** The run shares one server: a ride an earlier test left the driver on is ended first (handed back or paid). */
    void endCurrentRide() throws Exception {
        JSONObject ride;
        // The result of api/push-token, when present, holds the current ride's BookingId and
        // RideStatus. For at most three rounds, a ride in status "2" is cancelled and any other is
        // finished at 1 km and paid in cash. The loop stops once no ride remains.
        for (int i = 0; i < 3 && (ride = new JSONObject(TestHost.call("api/push-token", driver)).optJSONObject("result")) != null; i++) {
            String id = ride.getString("BookingId");
            if (ride.getString("RideStatus").equals("2")) {
                TestHost.call("api/ride/cancel", driver, "BookingId", id);
            } else {
                TestHost.call("api/ride/status", driver, "BookingId", id, "Type", "Ride finished", "total_km", "1");
                TestHost.call("api/ride/status", driver, "BookingId", id, "Type", "cash");
            }
        }
    }

    /** The driver's home as LoginActivity opens it. */
    DriverLoggedin home() {
        // Opened with the extras the login screen passes: the decrypted driver id, FROM=login, and
        // currentRide "false".
        homeController = Robolectric.buildActivity(DriverLoggedin.class, new Intent(app, DriverLoggedin.class)
                .putExtra("DRIVER_ID", CryptoUtils.decrypt(prefs().getString("DRIVER_ID", ""))).putExtra("FROM", "login")
                .putExtra("currentRide", "false")).setup();
        return homeController.get();
    }

    /** A rider's pre-booking of a Budget car (three hours ahead), with notes for the driver; its id. */
    String preBook(String pickup, String notes) throws Exception {
        // 3 × 3,600,000 ms: three hours ahead of now.
        return preBook(pickup, notes, new Date(System.currentTimeMillis() + 3 * 3600000L));
    }

    String preBook(String pickup, String notes, Date at) throws Exception {
        String when = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(at);
        // Rider 201 books a pre-booking with CarTypeId "1" and PaymentType "1". The reply's RideId
        // is the booking id.
        JSONObject reply = new JSONObject(TestHost.call("api/booking/create", backend.signIn("201"),
                "PickupLocation", pickup, "PickupLatitude", PICKUP_LAT, "PickupLongitude", PICKUP_LNG,
                "DropLocation", "Zurich Airport", "DropLatitude", "47.4502", "DropLongitude", "8.5618", "CarTypeId", "1",
                "RideType", "2", "BookingType", "2", "BookingDateTime", when, "PaymentType", "1", "DriverNotes", notes));
        return reply.getString("RideId");
    }

    /** The phone's position, kept by the location service the splash screen starts. */
    void feedLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.3769);
        here.setLongitude(8.5417);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Sets the last-known GPS position, then creates the location service and starts it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    /** The list row whose text view shows the text, once the list shows it. */
    static View row(RecyclerView list, int textId, String text) {
        // A one-element array, so the lambda can hand the row out.
        View[] found = new View[1];
        TestHost.idleUntil("a row showing " + text, () -> {
            // The list is laid out on every poll, so rows that have arrived since the last try
            // exist as children.
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(textId);
                // When several rows match, the last one wins.
                if (view != null && text.equals(view.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lays the list out on a tall screen, so that all its rows are there. */
    static RecyclerView layOut(RecyclerView list) {
        // 20000 px tall, so the RecyclerView creates views for all its rows, not only those that
        // fit a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The screen the activity has just started, built as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built with setup(), so it is created, started and resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A ride the driver has driven and been paid for in cash: the rider booked it for tomorrow at the
     * time given (the time the earnings show); its id.
     */
    String cashRide(String pickup, int hour, int minute) throws Exception {
        // Booked for tomorrow at hour:minute with seconds cleared; for example, 14, 5 gives
        // 14:05:00 tomorrow. The ride is then accepted, started, arrived, boarded, finished at 8.5
        // km and paid in cash, ending with RideStatus "4".
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        String id = preBook(pickup, "", at.getTime());
        TestHost.call("api/driver/booking-status", driver, "BookingId", id, "Status", "2");
        TestHost.call("api/driver/start-trip", driver, "BookingId", id, "Latitude", PICKUP_LAT, "Longitude", PICKUP_LNG);
        for (String step : new String[]{"Arrived at pickup", "Rider on board"}) {
            TestHost.call("api/ride/status", driver, "BookingId", id, "Type", step);
        }
        TestHost.call("api/ride/status", driver, "BookingId", id, "Type", "Ride finished", "total_km", "8.5");
        TestHost.call("api/ride/status", driver, "BookingId", id, "Type", "cash");
        assertEquals("4", backend.booking(id).getString("RideStatus"));
        return id;
    }

    /** The page of a tabbed screen showing the given fragment. */
    static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // The first fragment of the type wins. If there is none, an AssertionError is thrown.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The total sales tab of the earnings screen, once chosen (it loads today's sales). */
    static TotalSales_Fragment salesPage(NewEarningsActivity earnings) {
        ((TabLayout) earnings.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Choosing the tab makes the pager create the sales fragment, so the search below finds
        // it.
        return fragment(earnings, TotalSales_Fragment.class);
    }

    ActiveCarList openCars(DriverLoggedin home) {
        home.findViewById(R.id.nav_cars).performClick();
        return next(home, ActiveCarList.class);
    }

    /** The dialog that follows the given one once the server has answered (progress dialogs aside). */
    static Dialog answer(Dialog before) {
        // Progress dialogs are passed over, so the wait ends on the dialog that carries the
        // server's answer.
        TestHost.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** The popup after a car change: its text; its OK closes the list. */
    static String closeCarDialog(ActiveCarList cars) {
        // Requiring ok_btn tells the result popup apart from other dialogs that may be the latest
        // one first.
        TestHost.idleUntil("the car change", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = text(dialog.findViewById(R.id.verifyEmailDesc));
        dialog.findViewById(R.id.ok_btn).performClick();
        // The popup's OK also finishes the car list, so the next check reopens it.
        assertTrue(cars.isFinishing());
        return shown;
    }

    /** Another car type of the seeded car as the server has it. */
    JSONObject otherType(String key) throws Exception {
        // The first car of the driver's list is the seeded one.
        return new JSONArray(TestHost.call("api/driver/cars", driver)).getJSONObject(0).getJSONObject("OtherCarTypes").getJSONObject(key);
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(AppConstants.prefsName, 0);
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the text view of a standard AlertDialog.
        return text(dialog.findViewById(android.R.id.message));
    }

    /** The text of a view, or of all text views inside it. */
    static String text(View view) {
        // A group yields each child's text followed by a newline, recursively, and other views
        // yield an empty string. For example, two text children "a" and "b" give "a\nb\n".
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
            }
            return all.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
