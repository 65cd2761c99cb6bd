/*
 * Robolectric tests that drive the driver's ride screen (RideActivity) against the test backend
 * and check what reaches the server and the screen. Before each test signIn opens a driver
 * session, and after each test endRides ends the rides and restores the default time zone. Each
 * test creates bookings through DriverSession, opens the screen with openRide, taps its views and
 * dialogs, and waits with TestHost.idleUntil for a backend or view state before asserting. Two
 * static helpers are shared: message reads a dialog's text and tap fires a drawer item. The
 * Gallery provider supplies the one picture path that the photo change reads.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsario.Driverlive.R;
import com.valsario.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import server.Backend;

/** The ride screen's other jobs: the rider who does not show up, cancelling, the rider's note and number, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RideScreenTest {
    /**
     * Set afresh by signIn before every test; the tests read bookings from it and move pickup
     * times back with it.
     */
    Backend backend;
    /**
     * Read when JUnit builds the instance for each test, so it holds the zone from before the
     * no-show test changes it, and endRides puts that zone back.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void signIn() throws Exception {
        backend = DriverSession.signIn();
    }

    @After
    public void endRides() throws Exception {
        // Restored first so that a zone set by a failed test does not carry into the next one.
        TimeZone.setDefault(zone);
        DriverSession.endRides();
    }

    static RideActivity openRide() {
        // Takes the activity out of the controller that DriverRideTest.openRide builds.
        return DriverRideTest.openRide().get();
    }

    @Test
    public void aRiderLateForHisPreBookingIsReportedAsANoShow() throws Exception {
        // local time at midday: the app compares times of day, which must not span midnight here
        ZoneOffset midday = ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour());
        // For example, at 09:xx UTC the offset is +3, so the local time is 12:xx. The offset 12 −
        // hour always falls between −11 and +12, inside ZoneOffset's ±18 range.
        TimeZone.setDefault(TimeZone.getTimeZone(midday));
        // The pattern is built after the zone change, so it formats 50 minutes ahead in the midday
        // zone, the same zone the app reads the time in.
        String pickupTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 50 * 60000));
        String id = DriverSession.acceptedRide(DriverSession.RIDER, "BookingType", "2", "BookingDateTime", pickupTime);
        DriverSession.driver("api/driver/start-trip", "BookingId", id, "Latitude", "47.36", "Longitude", "8.52");
        // the pickup time was 20 minutes ago
        backend.backdate(id, 70);
        RideActivity ride = openRide();
        // Before the driver arrives, the no-show controls stay hidden.
        assertEquals(View.GONE, ride.bottomLayout.getVisibility());

        // he arrives; the app reports it and starts the no-show timer, whose first look (now at
        // once, then every 10 s) finds the phone's clock 10 minutes behind: not yet 15 past pickup,
        // so it asks nothing until the server has his arrival (the report and the question go out
        // separately and could reach it in either order)
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(midday.getTotalSeconds() - 600)));
        // Reaching the pickup is what makes the app send the arrival report.
        DriverSession.moveTo(47.3780, 8.5404);
        // Waits for the server to store his arrival, so the timer's next question cannot come
        // before it.
        TestHost.idleUntil("arrived", () -> backend.booking(id).optString("DriverStatus").equals("2"));
        // its next look asks the server again, which lets him report the rider
        TimeZone.setDefault(TimeZone.getTimeZone(midday));
        // Back on the midday clock the timer sees 20 minutes past pickup, which is over 15, so it
        // shows the report controls.
        TestHost.idleUntil("the no-show report", () -> ride.bottomLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ride.cardView.getVisibility());
        ((CheckBox) ride.findViewById(R.id.waitMinCheckBox)).setChecked(true);
        ((CheckBox) ride.findViewById(R.id.notfoundCheckBox)).setChecked(true);
        // Both boxes are checked before Complete, as the report is sent with them ticked.
        ride.findViewById(R.id.completeButton).performClick();
        TestHost.idleUntil("the answer", () -> ride.confirmAlert != null && ride.confirmAlert.isShowing());
        // The booking is closed on the server before the dialog's answer is read.
        assertEquals("6", backend.booking(id).getString("RideStatus"));
        assertEquals("Rider did not show up", backend.booking(id).getString("RideStatusName"));
        assertEquals("The ride is closed as a no-show", ((TextView) ride.confirmAlert.findViewById(R.id.msg_text)).getText().toString());
        ride.confirmAlert.findViewById(R.id.ok_btn).performClick();
        // OK leaves for the logged-in screen and marks where it came from.
        assertEquals("ordercompleted", DriverSession.next(ride, DriverLoggedin.class).getStringExtra("FROM"));
    }

    @Test
    public void theDriverCancelsFromTheRideDetails() throws Exception {
        String id = DriverSession.acceptedRide(DriverSession.RIDER);
        RideActivity ride = openRide();
        // The details dialog opens from the "more" button and is kept in detailsDialog.
        ride.findViewById(R.id.fab_more).performClick();
        Dialog details = ride.detailsDialog;
        assertTrue(details.isShowing());
        assertEquals(id, ((TextView) details.findViewById(R.id.value_bookingno)).getText().toString());
        assertEquals("Zurich HB", ((TextView) details.findViewById(R.id.value_from)).getText().toString());
        assertEquals("Zurich Airport", ((TextView) details.findViewById(R.id.value_to)).getText().toString());
        // The ride was made without a booking type or time, so it shows as a ride for now.
        assertEquals(ride.getString(R.string.for_now), ((TextView) details.findViewById(R.id.value_ordertype)).getText().toString());
        assertEquals(ride.getString(R.string.cash), ((TextView) details.findViewById(R.id.tvCreditCardDetails)).getText().toString());
        assertEquals("Budget", ((TextView) details.findViewById(R.id.value_category)).getText().toString());

        details.findViewById(R.id.btnCancel).performClick();
        // The latest dialog is the yes/no confirmation opened by Cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Cancelling sets the same RideStatus "6" that the no-show sets.
        TestHost.idleUntil("the cancellation", () -> backend.booking(id).optString("RideStatus").equals("6"));
        TestHost.idleUntil("the answer", () -> "The ride is cancelled".equals(message(ShadowDialog.getLatestDialog())));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the answer is dismissed, the screen closes itself.
        TestHost.idleUntil("the ride screen to close", ride::isFinishing);
    }

    @Test
    public void theDriverReadsTheRidersNoteAndCallsHim() throws Exception {
        // The rider's note is stored in the booking's DriverNotes field.
        DriverSession.acceptedRide(DriverSession.RIDER, "DriverNotes", "Gate 3, blue door");
        RideActivity ride = openRide();
        assertEquals(View.VISIBLE, ride.driverImage.getVisibility());
        ride.driverImage.performClick();
        assertEquals("Gate 3, blue door", message(ShadowDialog.getLatestDialog()));

        // The permission is granted first so the tap can place the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ride.findViewById(R.id.calllayout).performClick();
        // A peek does not consume the started intent; the next line takes it.
        TestHost.idleUntil("the call", () -> shadowOf(ride).peekNextStartedActivity() != null);
        Intent call = shadowOf(ride).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+41781112233", call.getDataString());
    }

    /** The message line of a dialog built with AlertDialog.Builder.setMessage ("" for others). */
    static String message(Dialog dialog) {
        // Builder dialogs put their message in android.R.id.message. Custom layouts have no such
        // view, so they give "" instead of null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The device's media store, holding the one picture the driver picks. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the URI, projection or filter, the cursor has one DATA row, so any picked
            // image resolves to the file in path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG, matching the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the drawer item as a tap on it does. */
    static void tap(RideActivity ride, int item) {
        Menu menu = RideActivity.navigationView.getMenu();
        // Flag 0 runs the item's selection handling the same way a tap on the drawer item does.
        menu.performIdentifierAction(item, 0);
    }

    @Test
    public void theDrawerLeadsToTheDriverScreensChangesHisPhotoAndLogsOut() throws Exception {
        // a ride he was paid for in cash (the company's commission is due), and the ride he is on
        String paid = DriverSession.acceptedRide(DriverSession.RIDER);
        // The paid ride is taken through each status in turn, from on the way to on board.
        for (String step : new String[]{"Driver on the way", "Arrived at pickup", "Rider on board"}) {
            DriverSession.driver("api/ride/status", "BookingId", paid, "Type", step, "Latitude", "47.378", "Longitude", "8.54");
        }
        DriverSession.driver("api/ride/status", "BookingId", paid, "Type", "Ride finished", "total_km", "9.3");
        // Settling it in cash leaves the commission due, which the payments screen fetches.
        DriverSession.driver("api/ride/status", "BookingId", paid, "Type", "cash");
        // This second ride is the one the screen opens.
        DriverSession.acceptedRide(DriverSession.RIDER);
        RideActivity ride = openRide();

        tap(ride, R.id.nav_booking);
        // Each started screen is taken off the queue so the next tap's check sees only its own.
        DriverSession.next(ride, DriverMyRideFragmentActivity.class);
        tap(ride, R.id.earns);
        DriverSession.next(ride, NewEarningsActivity.class);
        tap(ride, R.id.nav_payment);
        // The payments screen starts only after the dues come back from the server, hence the
        // wait.
        TestHost.idleUntil("the payments due", () -> shadowOf(ride).peekNextStartedActivity() != null);
        DriverSession.next(ride, PaymentActivity.class);
        tap(ride, R.id.nav_help);
        assertEquals(ride.getString(R.string.help_url), shadowOf(ride).getNextStartedActivity().getDataString());
        tap(ride, R.id.nav_contect_us);
        // Contact us starts a chooser wrapping a mail intent; its mailto address is the
        // scheme-specific part.
        Intent mail = shadowOf(ride).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("service@mail.example", mail.getData().getSchemeSpecificPart());
        // Settings is a view in the drawer, not a menu item, so it is clicked directly.
        ride.findViewById(R.id.nav_settings).performClick();
        DriverSession.next(ride, Driver_Setting_Activity.class);

        // a new photo from the gallery, taken up from the drawer's picture
        File picture = new File(ride.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 60×60 PNG is enough for the upload.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.documentsui";
        gallery.activityInfo.name = "com.android.documentsui.DocumentsActivity";
        // A resolvable image picker lets the app's chooser start.
        shadowOf(ride.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String before = DriverSession.driver("api/driver/details").getString("ProfilePic");
        ride.profileImage2.performClick();
        // The chooser is started for a result; receiveResult hands back the picked image as if a
        // gallery had answered.
        Intent chooser = shadowOf(ride).getNextStartedActivityForResult().intent;
        shadowOf(ride).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The loading dialog closes once the upload finishes.
        TestHost.idleUntil("the upload", () -> !ride.loadingDialog.isShowing());
        String after = DriverSession.driver("api/driver/details").getString("ProfilePic");
        assertNotEquals(before, after);
        // the screen then reads the driver's details again, with the new picture
        TestHost.idleUntil("the new picture", () -> ride.profilePicUrl.equals(after));

        // logout asks first; cancel keeps him signed in, OK signs him out
        tap(ride, R.id.nav_logout);
        Dialog logout = ShadowDialog.getLatestDialog();
        ((TextView) logout.findViewById(R.id.cancel_btn)).performClick();
        // Cancel only dismisses the question.
        assertTrue(!logout.isShowing());
        tap(ride, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idleUntil("the splash screen", () -> ride.isFinishing());
        DriverSession.next(ride, SplashScreenActivity.class);
        // OK clears the stored driver id and shows the splash screen.
        assertEquals("", ride.getSharedPreferences(com.valsario.Classes.AppConstants.prefsName, 0).getString("DRIVER_ID", ""));
        // The server also marks the driver unavailable.
        assertEquals("0", DriverSession.driver("api/driver/details").getString("Availability"));
    }
}
