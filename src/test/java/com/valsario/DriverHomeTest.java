/*
 * Drives the driver home screen DriverLoggedin and the DriverStayOnlineActivity prompt against the
 * backend behind DriverSession. Each test checks both the views and what api/driver/details
 * reports. Every test starts signed in and ends with DriverSession.endRides, so rides accepted in
 * one test do not carry into the next. Requests finish asynchronously, so tests wait with
 * TestHost.idleUntil on the progress dialog, a toast or a view. Tests that point
 * AppConstants.API_URL at TestHost.unreachable() restore it in finally.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;


/** The driver's home (DriverLoggedin): going online and offline, the photo, the status and the current ride. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {
    @Before
    public void signIn() throws Exception {
        DriverSession.signIn();
    }

    @After
    public void endRides() throws Exception {
        DriverSession.endRides();
    }

    /**
     * Returns the backend's Availability field: "1" means online and "0" offline, as the switch
     * assertions below compare.
     */
    String availability() throws Exception {
        return DriverSession.driver("api/driver/details").getString("Availability");
    }

    @Test
    public void goesOfflineAndOnlineUploadsHisPhotoAndOpensTheCurrentRide() throws Exception {
        DriverLoggedin home = DriverSession.start();
        // The status request runs on start with the progress dialog showing, so waiting for the
        // dialog to close lets the name and switch reflect the answer.
        TestHost.idleUntil("the driver's status", () -> !home.progressDialog.isShowing());
        assertEquals("Marco Keller", home.nameText.getText().toString());
        assertTrue(home.onlineSwitch.isChecked());

        home.onlineSwitch.performClick();
        TestHost.idleUntil("offline", () -> !home.progressDialog.isShowing());
        // The backend record is checked as well as the switch, so a switch that flips without a
        // successful request fails here.
        assertEquals("0", availability());
        assertFalse(home.onlineSwitch.isChecked());
        assertEquals(home.getString(R.string.head_offline), home.statusText.getText().toString());
        assertEquals(home.getResources().getColor(R.color.red), home.statusText.getCurrentTextColor());

        home.onlineSwitch.performClick();
        TestHost.idleUntil("online", () -> !home.progressDialog.isShowing());
        assertEquals("1", availability());
        assertTrue(home.onlineSwitch.isChecked());
        assertEquals(home.getResources().getColor(R.color.green1), home.statusText.getCurrentTextColor());

        // a rider books and the driver accepts (on the new-ride screen); then he changes his photo
        DriverSession.acceptedRide(DriverSession.RIDER);
        String before = DriverSession.driver("api/driver/details").getString("ProfilePic");
        home.findViewById(R.id.driver_pic).performClick();
        // Tapping the photo starts a content picker; the test answers it with a 40x40 PNG
        // registered for a content URI on the shadow ContentResolver, so the activity reads real
        // image bytes.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        // the upload refreshes the status, which now knows the current ride
        TestHost.idleUntil("the refreshed status", () -> home.currentRideText.getVisibility() == View.VISIBLE);
        // The stored ProfilePic must differ from the value read before the upload.
        assertNotEquals(before, DriverSession.driver("api/driver/details").getString("ProfilePic"));

        // while on a ride the server refuses to take him offline: the switch goes back
        home.onlineSwitch.performClick();
        TestHost.idleUntil("the refusal", () -> !home.progressDialog.isShowing());
        assertTrue(home.onlineSwitch.isChecked());
        assertEquals("You can't go offline during a ride", ShadowToast.getTextOfLatestToast());
        assertEquals("1", availability());

        home.currentRideText.performClick();
        TestHost.idleUntil("the ride screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent rideScreen = DriverSession.next(home, RideActivity.class);
        assertEquals("101", rideScreen.getStringExtra("DRIVER_ID"));
        assertEquals("1", rideScreen.getStringExtra("RIDE_DETAILS"));
    }

    @Test
    public void whenGoingOfflineGetsNoAnswerTheSwitchGoesBackWithTheNoInternetMessage() throws Exception {
        DriverLoggedin home = DriverSession.start();
        TestHost.idleUntil("the driver's status", () -> !home.progressDialog.isShowing());
        String availabilityUrl = AppConstants.API_URL;
        // Pointing API_URL at an address that never answers makes the offline request fail; the
        // switch, the status text and the backend's Availability must all stay online.
        AppConstants.API_URL = TestHost.unreachable() + "api/driver/availability";
        try {
            home.onlineSwitch.performClick();
            TestHost.idleUntil("the no-internet message", () -> home.getString(R.string.alert_interner).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(home.onlineSwitch.isChecked());
            assertEquals(home.getString(R.string.head_online), home.statusText.getText().toString());
            assertEquals("1", availability());
        } finally {
            AppConstants.API_URL = availabilityUrl;
        }
    }

    /** The prompt DriverLoggedin opens when a tap on the server's "stay online?" push starts it. */
    DriverStayOnlineActivity stayOnlinePrompt() {
        // These extras match what a tapped push carries, and they make DriverLoggedin start the
        // stay-online prompt.
        Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), DriverLoggedin.class)
                .putExtra("FROM", "notification").putExtra("TAG", "status_online_offline")
                .putExtra("MESSAGE", "Do you want to stay online?");
        DriverLoggedin home = Robolectric.buildActivity(DriverLoggedin.class, fromPush).setup().get();
        Intent prompt = DriverSession.next(home, DriverStayOnlineActivity.class);
        assertEquals(DriverSession.DRIVER, prompt.getStringExtra("ID"));
        return Robolectric.buildActivity(DriverStayOnlineActivity.class, prompt).setup().get();
    }

    @Test
    public void anUnansweredStayOnlinePromptTakesTheDriverOffline() throws Exception {
        DriverStayOnlineActivity prompt = stayOnlinePrompt();
        assertEquals(prompt.getString(R.string.driver_continue_online),
                ((TextView) prompt.findViewById(R.id.title_text)).getText().toString());
        // The prompt waits ten minutes for an answer: after nine the driver is still online, and
        // one more minute triggers the offline request.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals("1", availability());

        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        TestHost.idleUntil("the prompt to close", prompt::isFinishing);
        assertEquals("0", availability());
        SharedPreferences prefs = prompt.getSharedPreferences(AppConstants.prefsName, 0);
        // Locally, the availability preference is stored encrypted and decrypts to "0", while
        // driveronlinetime is kept as plain text and reset to "0".
        assertEquals("0", CryptoUtils.decrypt(prefs.getString("availability", "")));
        assertEquals("0", prefs.getString("driveronlinetime", ""));
    }

    @Test
    public void anUnansweredPromptWhoseRequestGetsNoAnswerStillCloses() throws Exception {
        DriverStayOnlineActivity prompt = stayOnlinePrompt();
        String availabilityUrl = AppConstants.API_URL;
        // Even when the offline request gets no answer, the timeout still closes the prompt, so it
        // cannot stay open.
        AppConstants.API_URL = TestHost.unreachable() + "api/driver/availability";
        try {
            ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
            TestHost.idleUntil("the prompt to close", prompt::isFinishing);
        } finally {
            AppConstants.API_URL = availabilityUrl;
        }
    }

    @Test
    public void answeringYesKeepsTheDriverOnline() throws Exception {
        DriverStayOnlineActivity prompt = stayOnlinePrompt();
        // Yes closes the prompt at once and saves availability "1" with a non-zero online time. It
        // also stops the timeout: eleven minutes later the backend still has the driver online.
        prompt.findViewById(R.id.ok_btn).performClick();
        assertTrue(prompt.isFinishing());
        SharedPreferences prefs = prompt.getSharedPreferences(AppConstants.prefsName, 0);
        assertEquals("1", CryptoUtils.decrypt(prefs.getString("availability", "")));
        assertNotEquals("0", prefs.getString("driveronlinetime", "0"));
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals("1", availability());
    }
}
