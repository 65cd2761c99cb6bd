/*
 * Robolectric tests of the rider's account screens, run against a test backend that every test
 * shares. Setup makes a new rider and signs it in. It stores the login and the encrypted rider id
 * in the app's preferences, then reads the rider's e-mail from the server into the fields and into
 * AppConstants.email. Each test builds a screen from an Intent and taps views through the helpers.
 * It waits with TestHost.idleUntil for the asynchronous server round trips, then checks the next
 * started activity, toasts, dialogs and the server's state. settingsLine opens the settings screen
 * and returns the Intent that tapping one of its lines starts, and most tests enter their screen
 * that way.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.RegistrationIntentService;
import com.valsario.testing.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The rider's account: the settings, the e-mail check (six-box code, resend, change of address) and
 * deleting the profile. Each test signs in a rider of its own, since it changes or deletes the account
 * on the server the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class RiderAccountTest {
    /**
     * The shared test server; tests read codes, push tokens and pushes from it directly instead of
     * through the app.
     */
    private Backend backend;
    private Application app;
    private SharedPreferences prefs;
    /**
     * The plain id that addRider returns. The preferences hold it encrypted under RIDER_ID, and
     * screens are given it plain in their extras.
     */
    private String riderId;
    /**
     * The session token for this rider. It is stored under "Authorization" and also used for
     * direct API calls that check the server's side.
     */
    private String login;
    /**
     * The rider's e-mail as the server reports it. The change test compares against it before
     * replacing it.
     */
    private String email;

    /**
     * Runs before every test, so each test gets a fresh rider, and deleting or changing one cannot
     * affect another test.
     */
    @Before
    public void signedInRider() throws Exception {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        riderId = backend.addRider();
        login = backend.signIn(riderId);
        prefs = app.getSharedPreferences(AppConstants.prefsName, 0);
        // commit writes synchronously, so both values are in place before any activity built later
        // reads them. The id is stored encrypted, as the screens expect it.
        prefs.edit().putString("Authorization", login).putString("RIDER_ID", CryptoUtils.encrypt(riderId)).commit();
        // what MainActivity keeps from the rider's details
        email = new JSONObject(TestHost.call("api/rider/details", login, "UserId", riderId)).getString("Email");
        // The settings screen takes the address from this static: the settings test expects it
        // back as the "emailLogin" extra.
        AppConstants.email = email;
    }

    // ---- guest registration ----

    @Test
    public void aGuestRegistersWithTheSmsCodeIsAskedToConfirmTheEmailAndGetsPushes() throws Exception {
        // Initializes Firebase before the screen starts. FirebaseInstanceId.getInstance, used
        // later for the phone's token, relies on this.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);   // the process starts as the manifest says
        // Emptied first, so the wait for the push token only passes once the registration service
        // has set a new one.
        AppConstants.pushToken = "";
        // as the waiting screen opens it for a guest no driver was found for
        Intent open = new Intent(app, PhoneAuthActivity.class).putExtra("FROM", "register");
        // FROM "register" opens the screen in the guest-registration flow, which starts the push
        // registration service.
        PhoneAuthActivity screen = Robolectric.buildActivity(PhoneAuthActivity.class, open).setup().get();
        // the phone runs the push registration the screen started
        Intent registration = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service, so the test checks which one it was and then
        // runs it by hand.
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The rest of the flow needs the token, because the server stores it with the rider that
        // registration creates.
        TestHost.idleUntil("the push token", () -> !AppConstants.pushToken.isEmpty());
        ((EditText) screen.findViewById(R.id.et_dial_code)).setText("+41");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("0790001122");
        // refused as the app's other e-mail checks refuse it
        ((EditText) screen.findViewById(R.id.et_email)).setText("jana.novak@mail-test.ch");
        // This address is rejected by the screen's own check before any request is sent, and the
        // error is shown on the field.
        click(screen, R.id.btn_send_code);
        assertEquals(app.getString(R.string.alert_validemail), ((EditText) screen.findViewById(R.id.et_email)).getError().toString());
        ((EditText) screen.findViewById(R.id.et_email)).setText("guest@valsario.test");
        click(screen, R.id.btn_send_code);
        // The code box appears only after the server has accepted the number and sent the SMS
        // code.
        TestHost.idleUntil("the code box", () -> screen.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.et_code)).setText(backend.otpFor("+41", "790001122"));
        click(screen, R.id.btn_verify_code);
        // getNextStartedActivity removes the Intent it returns, so the lambda stores it in this
        // one-slot array for the asserts that follow.
        Intent[] next = new Intent[1];
        TestHost.idleUntil("the e-mail check", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EmailAuthVerification.class.getName(), next[0].getComponent().getClassName());
        assertEquals("guest@valsario.test", next[0].getStringExtra("CHANGE_EMAILID"));
        // The ID extra must be the same rider the screen stored, encrypted, under RIDER_ID.
        assertEquals(next[0].getStringExtra("ID"), CryptoUtils.decrypt(prefs.getString("RIDER_ID", "")));
        // Verifying the phone also makes the server send an e-mail code to the guest's address.
        assertTrue(backend.emailOtpFor("guest@valsario.test") != null);

        // the server keeps the phone's token with the new rider: a driver's accept reaches this phone
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server must have stored this phone's token with the new rider, or the accept push
        // below could not reach it.
        assertEquals(token, backend.pushTokenOf(next[0].getStringExtra("ID")));
        // A fresh driver goes available, so the booking made with the guest's stored login can be
        // accepted.
        String driver = backend.signIn(backend.addDriver());
        TestHost.call("api/driver/availability", driver, "Status", "1");
        String ride = new JSONObject(TestHost.call("api/booking/create", prefs.getString("Authorization", ""), "PickupLatitude", "47.3779",
                "PickupLongitude", "8.5403", "DropLatitude", "47.4504", "DropLongitude", "8.5618", "PickupLocation", "Zurich HB",
                "DropLocation", "Airport", "CarTypeId", "1", "RideType", "2", "BookingType", "1", "PaymentType", "1")).getString("RideId");
        // Status "2" is the driver accepting the booking, which the server answers with a push to
        // the rider.
        TestHost.call("api/driver/booking-status", driver, "BookingId", ride, "Status", "2");
        // (the phone's token may also be a driver's of an earlier test, who got the new ride)
        assertTrue(backend.takePushes(token).toString().contains("\"notify_type\":\"driver_accept_ride_notification\""));
        // Cancels the ride and takes the driver offline, so the server that later tests share is
        // left without this driver's open ride.
        TestHost.call("api/ride/cancel", driver, "BookingId", ride);
        TestHost.call("api/driver/availability", driver, "Status", "0");
    }

    // ---- 4. e-mail ----

    @Test
    public void riderConfirmsTheEmailWithTheSixDigitCode() {
        // as PhoneAuthActivity opens it once the phone is checked
        Intent open = new Intent(app, EmailAuthVerification.class).putExtra("CHANGE_EMAILID", email).putExtra("ID", riderId);
        // An Intent with only these two extras is enough for the screen to build its prompt from
        // the address.
        EmailAuthVerification screen = Robolectric.buildActivity(EmailAuthVerification.class, open).setup().get();
        // The prompt is the string resource, one space, then the address.
        assertEquals(text(R.string.pls_confrm_email) + " " + email, textOf(screen, R.id.smsDesc));

        // Resending makes the server create a code, and the test needs that code because it never
        // sees the e-mail.
        click(screen, R.id.tvResendbtn);
        TestHost.idleUntil("the new code", () -> backend.emailOtpFor(email) != null);
        // The toast names the address the code went to.
        TestHost.idleUntil("its message", () -> ("We have sent a new code to " + email).equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.emailOtpFor(email);
        assertEquals(6, code.length());
        // The code is typed one digit per box. No submit tap follows: the test expects filling the
        // sixth box to be enough to move on.
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        Intent[] next = new Intent[1];
        TestHost.idleUntil("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(riderId, next[0].getStringExtra("ID"));
        assertEquals("LOGIN", next[0].getStringExtra("FROM"));
        // The Intent's flags must be exactly these two, so that MainActivity starts a fresh task
        // with nothing left above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next[0].getFlags());
        assertTrue(screen.isFinishing());
        // After a successful check the server no longer holds the code, so it cannot be used a
        // second time.
        assertNull(backend.emailOtpFor(email));
    }

    @Test
    public void aWrongOrShortCodeIsRefused() {
        Intent open = new Intent(app, EmailAuthVerification.class).putExtra("CHANGE_EMAILID", email).putExtra("ID", riderId);
        EmailAuthVerification screen = Robolectric.buildActivity(EmailAuthVerification.class, open).setup().get();
        click(screen, R.id.tvResendbtn);
        TestHost.idleUntil("the new code", () -> backend.emailOtpFor(email) != null);
        // The single digit differs from the real code's first digit. For a code starting with "0"
        // the test types "1", so the input fails even as a prefix.
        String wrong = backend.emailOtpFor(email).startsWith("0") ? "1" : "0";
        ((EditText) screen.findViewById(R.id.otp1)).setText(wrong);
        // Submitting with only one box filled must still reach the server and be refused, not move
        // on.
        click(screen, R.id.btnSubmitOtp);
        TestHost.idleUntil("the refusal", () -> "Error Invalid code".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // back and cancel both leave the screen
        for (int leave : new int[]{R.id.btnback2, R.id.cancel_action}) {
            EmailAuthVerification again = Robolectric.buildActivity(EmailAuthVerification.class, open).setup().get();
            click(again, leave);
            assertTrue(again.isFinishing());
        }
    }

    @Test
    public void riderChangesTheEmailFromTheProfile() throws Exception {
        // The profile is opened the way the settings line opens it, with the extras that line
        // sets.
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, settingsLine(R.id.setting_profile)).setup().get();
        assertEquals(email, textOf(profile, R.id.tv_profile_email));
        click(profile, R.id.btn_change_email);
        // The change screen is built from the Intent the profile's button started, so its mode
        // comes from the profile's extras.
        RiderVerifyEmail change = Robolectric.buildActivity(RiderVerifyEmail.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, change.findViewById(R.id.layoutChangeEmail).getVisibility());

        // The rider id in the address keeps it unique on the server that the tests share.
        String newEmail = "anna.new" + riderId + "@valsario.test";
        ((EditText) change.findViewById(R.id.oldedtEmail)).setText(email);
        ((EditText) change.findViewById(R.id.newedtEmail)).setText(newEmail);
        click(change, R.id.btnSubmit);
        Intent[] back = new Intent[1];
        // The change screen itself starts the profile again once the server has accepted the new
        // address.
        TestHost.idleUntil("the changed address", () -> (back[0] = shadowOf(change).getNextStartedActivity()) != null);
        assertEquals(text(R.string.email_change), ShadowToast.getTextOfLatestToast());
        assertEquals(UserProfile.class.getName(), back[0].getComponent().getClassName());
        // A new profile built from that Intent must show the new address, not the one the test
        // started with.
        UserProfile again = Robolectric.buildActivity(UserProfile.class, back[0]).setup().get();
        assertEquals(newEmail, textOf(again, R.id.tv_profile_email));
        // The server's record is checked directly, so the test does not rely on what the screen
        // shows.
        assertEquals(newEmail, new JSONObject(TestHost.call("api/rider/details", login, "UserId", riderId)).getString("Email"));
        // Changing the address also sends a six-digit code to the new address.
        assertEquals(6, backend.emailOtpFor(newEmail).length());
    }

    @Test
    public void theChangeFormChecksBothAddresses() {
        // These extras put the screen into its change-address mode, as the profile does.
        Intent open = new Intent(app, RiderVerifyEmail.class).putExtra("FROM", "UserProfile").putExtra("emailLogin", email);
        RiderVerifyEmail change = Robolectric.buildActivity(RiderVerifyEmail.class, open).setup().get();
        EditText old = change.findViewById(R.id.oldedtEmail);
        EditText fresh = change.findViewById(R.id.newedtEmail);
        // With both boxes empty, only the old address is reported: the old box is checked before
        // the new one.
        click(change, R.id.btnSubmit);
        assertEquals(text(R.string.val_old_email), old.getError().toString());
        old.setText("anna@");
        click(change, R.id.btnSubmit);
        // "anna@" has no domain, so it fails the same format check that guest registration uses.
        assertEquals(text(R.string.alert_validemail), old.getError().toString());
        old.setText(email);
        click(change, R.id.btnSubmit);
        // Once the old address passes, the empty new box is the one that gets the error.
        assertEquals(text(R.string.val_new_email), fresh.getError().toString());
        // "anna.new@valsario" lacks a top-level domain and is refused like an address without a
        // domain.
        fresh.setText("anna.new@valsario");
        click(change, R.id.btnSubmit);
        assertEquals(text(R.string.alert_validemail), fresh.getError().toString());
    }

    @Test
    public void settingsVerifyEmailSendsTheVerificationMailAgain() {
        // Opened from the settings' verify line, the same screen shows its verify layout instead
        // of the change form.
        RiderVerifyEmail verify = Robolectric.buildActivity(RiderVerifyEmail.class, settingsLine(R.id.setting_verify_email)).setup().get();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.layoutVerifyEmail).getVisibility());
        assertTrue(textOf(verify, R.id.verifyEmailDesc).contains(email));

        click(verify, R.id.tvResendverification);
        // The toast names the address, and the server now holds a six-digit code for it.
        TestHost.idleUntil("the mail", () -> ("We have sent a verification e-mail to " + email).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, backend.emailOtpFor(email).length());
        click(verify, R.id.btnback);
        // Back goes to the profile with CLEAR_TOP instead of just finishing this screen.
        Intent back = shadowOf(verify).getNextStartedActivity();
        assertEquals(UserProfile.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- 5. settings and deleting the profile ----

    @Test
    public void settingsOpenEachScreenForTheStoredRider() {
        // Each settingsLine call builds its own settings screen. The extra names differ by target:
        // RIDER_ID here, ID for the profile, emailLogin for the verify screen.
        assertEquals(riderId, settingsLine(R.id.setting_payment).getStringExtra("RIDER_ID"));
        assertEquals(riderId, settingsLine(R.id.setting_prebookings).getStringExtra("RIDER_ID"));
        assertEquals(riderId, settingsLine(R.id.setting_profile).getStringExtra("ID"));
        assertEquals(email, settingsLine(R.id.setting_verify_email).getStringExtra("emailLogin"));
        // The delete line carries no rider extra that the test checks; only the target class is
        // compared.
        assertEquals(ProfileDeleteActivity.class.getName(), settingsLine(R.id.setting_delete).getComponent().getClassName());
    }

    @Test
    public void riderDeletesTheProfileGivingAReason() throws Exception {
        // Firebase is initialized because deleting clears the push token, and the server's token
        // is checked at the end.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);   // the process starts as the manifest says
        ProfileDeleteActivity screen = Robolectric.buildActivity(ProfileDeleteActivity.class, settingsLine(R.id.setting_delete)).setup().get();
        // The fifth reason is the one with free text, and choosing it shows the reason box.
        click(screen, R.id.rd5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edtReason).getVisibility());
        // With that reason chosen but nothing typed, a dialog asks for the text instead of
        // deleting.
        click(screen, R.id.btnSubmit);
        assertEquals(text(R.string.reason_write), message(ShadowDialog.getLatestDialog()));
        ((EditText) screen.findViewById(R.id.edtReason)).setText("I moved away");
        click(screen, R.id.btnSubmit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.delete_user_profile_msg), message(confirm));
        // The confirm dialog's neutral button is the one that sends the deletion.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Waits for a different AlertDialog, because the confirm dialog is still the latest one
        // until the answer arrives.
        TestHost.idleUntil("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your profile is deleted", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK tap run before checking the started screen and the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Deleting the profile clears every stored preference, the login included.
        assertTrue(prefs.getAll().isEmpty());
        // The server forgets the rider's push token, so no later push reaches this phone.
        assertEquals("", backend.pushTokenOf(riderId));
    }

    @Test
    public void aReasonIsNeededAndOpenBookingsKeepTheProfile() throws Exception {
        // BookingType "2" with a date three hours ahead (3 × 3,600,000 ms) makes a pre-booking.
        // The date is formatted as day-month-year with a 24-hour time.
        String booked = TestHost.call("api/booking/create", login, "PickupLatitude", "47.3779", "PickupLongitude", "8.5403", "DropLatitude", "47.4504",
                "DropLongitude", "8.5618", "PickupLocation", "Zurich HB", "DropLocation", "Airport", "CarTypeId", "1", "RideType", "2",
                "BookingType", "2", "BookingDateTime", new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", java.util.Locale.US)
                        .format(new java.util.Date(System.currentTimeMillis() + 3 * 3600000L)), "PaymentType", "1");
        // The server's reply is the failure message, so a refused booking shows why.
        assertTrue(booked, new JSONObject(booked).has("RideId"));
        ProfileDeleteActivity screen = Robolectric.buildActivity(ProfileDeleteActivity.class, settingsLine(R.id.setting_delete)).setup().get();
        // With no reason chosen, the dialog asks for a reason rather than for text.
        click(screen, R.id.btnSubmit);
        assertEquals(text(R.string.reason_msg), message(ShadowDialog.getLatestDialog()));
        // The first reason needs no typed text, so the next tap goes straight to the confirm
        // dialog.
        click(screen, R.id.rd1);
        click(screen, R.id.btnSubmit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The server refuses while the rider has an open booking, and the screen shows that as a
        // toast.
        TestHost.idleUntil("the refusal", () -> "Please finish or cancel your open bookings first".equals(ShadowToast.getTextOfLatestToast()));
        // Status stays "1", so the profile was not deleted.
        assertEquals("1", new JSONObject(TestHost.call("api/rider/details", login, "UserId", riderId)).getString("Status"));
    }

    // ---- helpers ----

    /** The screen a line of the rider's settings opens (MainActivity's nav_settings opens the settings). */
    private Intent settingsLine(int line) {
        // A new settings screen is built on every call, opened with FROM "Main" as the home
        // screen's drawer opens it.
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class,
                new Intent(app, NewSettingActivity.class).putExtra("FROM", "Main")).setup().get();
        click(settings, line);
        // Returns, and also removes from the queue, the Intent that the tap started. It is null if
        // the tap started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void click(Activity screen, int id) {
        // Taps the view as the user would. A missing id throws a NullPointerException here.
        screen.findViewById(id).performClick();
    }

    private static String textOf(Activity screen, int id) {
        // Casts to TextView, so the id must belong to a TextView or a subclass such as EditText or
        // Button.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // AlertDialog puts its message in the platform's android.R.id.message view, so this works
        // for any such dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Resolves the resource in the app's own language, so comparisons match what the screens show.
     */
    private String text(int id) {
        return app.getString(id);
    }
}
