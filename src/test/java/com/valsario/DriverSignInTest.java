/*
 * Walks a driver through every sign-in screen, from the splash gate to the logged-in home, under
 * Robolectric against a shared test backend. Each test builds the activity it needs and acts on it
 * through view clicks and shadowed system services. It then advances the main looper with idle()
 * or TestHost.idleUntil until the screen reacts, and checks the next started activity, dialog,
 * toast or shared preferences. The helpers at the end build on each other: codeScreen waits for
 * the SMS step, verified enters the backend's current code, and logIn finishes e-mail and password
 * and returns the intent for the home screen.
 */
package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.RegistrationIntentService;
import com.valsario.Service.LocationService;
import com.valsario.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Backend;

/** The driver's way in: the start gate, the chooser, the phone number, the SMS code, e-mail/password, push token. */
@RunWith(RobolectricTestRunner.class)
public class DriverSignInTest {
    /**
     * Shared server stub from TestHost. It supplies its base URL, the current SMS code for a
     * number, and the push token it stored for a driver.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        // Puts the device in the state the gate needs before every test. The location test calls
        // it again to undo its own change before it lets the gate go on.
        TestHost.deviceReady();
        app = RuntimeEnvironment.getApplication();
        // Both fields are statics that outlive a single test. Clearing them stops a country
        // detected earlier from changing the default dial code, and stops an earlier token from
        // satisfying the push-token assertions.
        AppConstants.countryName = "";
        AppConstants.pushToken = "";
    }

    @After
    public void tearDown() {
        // The rooted-device test sets build tags on ShadowBuild, and this reset keeps them from
        // reaching later tests.
        ShadowBuild.reset();
    }

    // ---- 1. start gate ----

    @Test
    public void theGateOpensTheChooserForANewDriverAndTheHomeForAStoredOne() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the paused main looper by 900 ms, long enough for the splash to post its next
        // screen.
        idle(900);
        assertEquals(LoginRegisterActivity.class.getName(), next(splash).getComponent().getClassName());

        // A stored DRIVER_ID, encrypted the way the app stores it, makes the gate skip the
        // chooser. The decrypted id "101" reaches the home screen as an extra.
        prefs().edit().putString("DRIVER_ID", CryptoUtils.encrypt("101")).commit();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(900);
        Intent home = next(splash);
        assertEquals(DriverLoggedin.class.getName(), home.getComponent().getClassName());
        assertEquals("101", home.getStringExtra("DRIVER_ID"));
        assertEquals("splashscreen", home.getStringExtra("FROM"));
    }

    @Test
    public void aRootedDeviceIsSentHomeAndAnOfflineOneIsToldSo() {
        // The "test-keys" tag is what the gate treats as a rooted build. Its alert is already up
        // right after setup, with no idling needed.
        ShadowBuild.setTags("test-keys");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.rooted_device_alert), message(ShadowDialog.getLatestDialog()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // idle(0) runs only the tasks due now. That is enough for the neutral button to send the
        // driver to the launcher's home and finish the splash.
        idle(0);
        assertTrue(next(splash).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(splash.isFinishing());

        ShadowBuild.reset();
        // With no network the internet alert appears at setup. Even after 900 ms no screen opens,
        // so the gate stops there.
        offline();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.alert_interner), message(ShadowDialog.getLatestDialog()));
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void locationServicesOffAskForTheSettingsAndTheGateGoesOnOnceTheyAreOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location services off the gate shows its own layout instead of an AlertDialog, so
        // the title is read from R.id.title.
        shadowOf(lm).setLocationEnabled(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_service), text(dialog.findViewById(R.id.title)));
        dialog.findViewById(R.id.button_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result with request code 1, and the result must
        // come back under that code.
        assertEquals(1, settings.requestCode);

        TestHost.deviceReady();
        // The answer is RESULT_CANCELED, yet the gate goes on to the chooser once the device is
        // ready again. What decides is the device state, not the result code.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(900);
        assertEquals(LoginRegisterActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void theLocationPermissionIsAskedAndAGrantStartsTheLocationService() {
        // With the permission denied, the gate first shows its own explanation dialog. Only that
        // dialog's ok_btn triggers the system request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // The phone's permission prompt: the driver allows, the answer comes back under the code asked with.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Drops the services started during setup, so getNextStartedService sees only what the
        // grant starts.
        shadowOf(app).clearStartedServices();
        // Robolectric shows no real prompt, so the answer is delivered by hand under the request
        // code the activity used.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPermissionPromptClosedWithoutAnAnswerLeavesTheGateWaiting() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // The prompt is interrupted: the answer comes back with empty arrays.
        shadowOf(app).clearStartedServices();
        // Android returns empty arrays when a request is interrupted. The gate must then neither
        // start the location service nor finish.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(splash.isFinishing());
    }

    // ---- 2. register chooser ----

    @Test
    public void theChooserOpensThePhoneScreenAndTheSignUpPage() {
        LoginRegisterActivity chooser = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The register button opens the phone-number screen and marks it as a registration with
        // FROM "register".
        chooser.findViewById(R.id.btn_register).performClick();
        Intent phone = next(chooser);
        assertEquals(LoginMobileActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("register", phone.getStringExtra("FROM"));

        chooser.findViewById(R.id.btn_sigup).performClick();
        Intent page = next(chooser);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The sign-up page is the backend's base URL plus a fixed path, so the app's base address
        // must point at the test backend.
        assertEquals(backend.url() + "web/en/driver-signup", page.getDataString());
    }

    @Test
    public void theChoosersCannotLogInLinkOpensTheForgotPasswordPage() {
        LoginRegisterActivity chooser = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The lost-password link opens the browser on the backend's forgot-password path.
        chooser.findViewById(R.id.txt_lostpaswd).performClick();
        Intent page = next(chooser);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(backend.url() + "web/en/forgot-password", page.getDataString());
    }

    @Test
    public void offlineTheChooserWarnsOnRegisterAndIgnoresSignUp() {
        offline();
        LoginRegisterActivity chooser = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // While offline, register shows the internet alert, but sign-up does nothing: no dialog is
        // asserted and no activity starts.
        chooser.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.alert_internet), message(ShadowDialog.getLatestDialog()));
        chooser.findViewById(R.id.btn_sigup).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    // ---- 3. phone number ----

    @Test
    public void theDialCodeListClosesWhenTheScreenTurnsAndOpensAgain() {
        ActivityController<LoginMobileActivity> screen = Robolectric.buildActivity(LoginMobileActivity.class).setup();
        screen.get().findViewById(R.id.tvCountryD).performClick();
        idle(0);
        // Recreating the activity while the dial-code list is open drops that list. A fresh click
        // on the new activity must still open a working list, and picking from it must update the
        // new field.
        screen.recreate();
        idle(0);
        screen.get().findViewById(R.id.tvCountryD).performClick();
        idle(0);
        // List items are matched by their full display text, so "Germany (+49)" must match the
        // label exactly.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Germany (+49)");
        assertEquals("+49", text(screen.get().findViewById(R.id.tvCountryD)));
    }

    @Test
    public void theNumberAndThePickedDialCodeOpenTheCodeScreen() {
        LoginMobileActivity screen = Robolectric.buildActivity(LoginMobileActivity.class,
                new Intent(app, LoginMobileActivity.class).putExtra("FROM", "register")).setup().get();
        TextView dial = screen.findViewById(R.id.tvCountryD);
        EditText number = screen.findViewById(R.id.edtPhone);

        // An empty number sets an error on the field and stays on the screen.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.enter_mobile), number.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        dial.performClick();
        idle(0);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Germany (+49)");
        assertEquals("+49", text(dial));

        // The leading trunk zero is dropped: "01512345678" goes on as "1512345678" in mobileno,
        // and the picked dial code goes separately in "code".
        number.setText("01512345678");
        screen.findViewById(R.id.btnSubmit).performClick();
        Intent code = next(screen);
        assertEquals(LoginActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("1512345678", code.getStringExtra("mobileno"));
        assertEquals("+49", code.getStringExtra("code"));
    }

    @Test
    public void theDialCodeFollowsTheDetectedCountryAndFallsBackToSwitzerland() {
        AppConstants.countryName = "Germany";
        // phoneScreen builds a new activity every time, so each assert sees the countryName set
        // just before it. "Germany" gives +49, and an unknown name such as "Atlantis" falls back
        // to +41.
        assertEquals("+49", text(phoneScreen().findViewById(R.id.tvCountryD)));
        AppConstants.countryName = "Atlantis";
        assertEquals("+41", text(phoneScreen().findViewById(R.id.tvCountryD)));
    }

    @Test
    public void aPlaceWithoutACountryNameGivesSwitzerlandsDialCode() {
        // as detectCountry stores it when the geocoder's address has no country name
        AppConstants.countryName = null;
        assertEquals("+41", text(phoneScreen().findViewById(R.id.tvCountryD)));
        // Put back to empty so that the null does not remain set for whatever runs next.
        AppConstants.countryName = "";
    }

    // ---- 4. SMS code ----

    @Test
    public void theCodeIsSentAndAWrongOneIsRefusedAndTheRightOneOpensTheLogin() {
        LoginActivity login = codeScreen("+41", "791234567");
        // Once the code is sent, layout2 (the six boxes) is shown and layout1 (e-mail and
        // password) is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout2).getVisibility());
        for (int id : new int[]{R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6}) {
            assertTrue(login.findViewById(id).isEnabled());
        }
        // The resend countdown is running, shown as " 00:ss", and the resend button stays disabled
        // until it ends.
        assertTrue(text(login.findViewById(R.id.tvResend)).startsWith(" 00:"));
        assertFalse(login.findViewById(R.id.tvResendbtn).isEnabled());

        String right = backend.otpFor("+41", "791234567");
        // Any six digits that differ from the real code are wrong. That is "000000", or "111111"
        // when the real code happens to be "000000".
        enterCode(login, right.equals("000000") ? "111111" : "000000");
        // The server's answer arrives asynchronously. The refusal counts as done once the boxes
        // are still shown and otp1 carries an error.
        TestHost.idleUntil("the refusal", () -> login.findViewById(R.id.layout2).getVisibility() == View.VISIBLE
                && ((EditText) login.findViewById(R.id.otp1)).getError() != null);
        assertEquals(app.getString(R.string.invalid_code), ((EditText) login.findViewById(R.id.otp1)).getError().toString());

        // The right code swaps the layouts, bringing up the e-mail step.
        enterCode(login, right);
        TestHost.idleUntil("the e-mail step", () -> login.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.layout2).getVisibility());
    }

    @Test
    public void aCodeMustHaveSixDigitsAndTheThirdWrongOneLocksTheBoxes() {
        LoginActivity login = codeScreen("+41", "791234567");
        EditText first = login.findViewById(R.id.otp1);
        // Both checks are answered at once, without idling. No digits gives er_cant_empty, and a
        // single digit gives invalid_code.
        login.findViewById(R.id.btnSubmitOtp).performClick();
        assertEquals(app.getString(R.string.er_cant_empty), first.getError().toString());
        first.setText("1");
        login.findViewById(R.id.btnSubmitOtp).performClick();
        assertEquals(app.getString(R.string.invalid_code), first.getError().toString());

        // Same choice of a wrong code as above: any six digits other than the real code.
        String wrong = backend.otpFor("+41", "791234567").equals("000000") ? "111111" : "000000";
        for (int i = 0; i < 3; i++) {
            enterCode(login, wrong);
            // Each refusal empties the boxes, and waiting for otp1 to be empty keeps the three
            // attempts apart.
            TestHost.idleUntil("the refusal", () -> ((EditText) login.findViewById(R.id.otp1)).getText().length() == 0);
        }
        assertFalse(first.isEnabled());
        assertFalse(login.findViewById(R.id.otp6).isEnabled());
        // About two minutes, as minutes:seconds.
        String wait = text(login.findViewById(R.id.tvResendtext));
        // The lock lasts about two minutes and the text counts down. The pattern accepts 02:00 or
        // 02:01 right at the start, or any 01:00 to 01:59 if up to a minute has passed by the time
        // the text is read.
        assertTrue(wait, wait.matches(app.getString(R.string.toomanyattempt) + " (02:0[01]|01:[0-5][0-9]) "
                + app.getString(R.string.secound)));
    }

    @Test
    public void theCodeOfTheSmsFillsTheBoxesOnceTheDriverAgrees() {
        LoginActivity login = codeScreen("+41", "791234567");
        String sms = "Your Driver Live code is " + backend.otpFor("+41", "791234567");
        // The incoming SMS makes the screen ask for the driver's consent. It starts an activity
        // for a result with request code 200.
        assertTrue(SmsRetrieverClient.deliverIncomingSms("+41800000000", sms));
        idle(0);
        ShadowActivity.IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(200, consent.requestCode);
        // The consent screen answers RESULT_OK with the SMS text. The screen pulls the digits from
        // it into the six boxes, one digit per box.
        shadowOf(login).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        String boxes = "";
        for (int id : new int[]{R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6}) {
            boxes += text(login.findViewById(id));
        }
        assertEquals(backend.otpFor("+41", "791234567"), boxes);
    }

    @Test
    public void anUnknownNumberGetsNoCodeAndClosesTheScreen() {
        // The backend knows no driver with "799999999", so no code is sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, codeIntent("+41", "799999999")).setup().get();
        // The refusal arrives asynchronously as an AlertDialog, and its positive button finishes
        // the code screen.
        TestHost.idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.this_mobile_number), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(login.isFinishing());
    }

    // ---- 5. e-mail and password ----

    @Test
    public void theDriverSignsInAndHisHomeOpensWithHisProfile() {
        // Runs the full path: code sent, right code entered, then e-mail and password.
        LoginActivity login = verified(codeScreen("+41", "791234567"));
        Intent home = logIn(login, "driver@valsario.test", "Drive-2024");

        // The home screen gets the id and the car details from the profile reply as string extras.
        assertEquals("101", home.getStringExtra("DRIVER_ID"));
        assertEquals("login", home.getStringExtra("FROM"));
        assertEquals("ZH 123456", home.getStringExtra("plate_number"));
        assertEquals("Toyota", home.getStringExtra("Brand"));
        assertEquals("1", home.getStringExtra("CarType"));
        SharedPreferences prefs = prefs();
        // The id is stored encrypted, while the login flag and the auth token are stored as they
        // are. The token is a JWT whose UserType claim must read "3".
        assertEquals("101", CryptoUtils.decrypt(prefs.getString("DRIVER_ID", "")));
        assertTrue(prefs.getBoolean("check_login", false));
        assertEquals("3", new com.auth0.android.jwt.JWT(prefs.getString("authTokenDriver", "")).getClaim("UserType").asString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyOrMalformedCredentialsAreRefusedAndAWrongPasswordIsTold() {
        LoginActivity login = verified(codeScreen("+41", "791234567"));
        // Each row holds the e-mail, the password, and the name of the string resource for the
        // expected alert. getIdentifier resolves that name, so the table needs no R ids.
        String[][] cases = {{"", "", "alert_empty"}, {"", "x", "alert_email"}, {"driver@valsario.test", "", "alert_pswd"},
                {"driver@valsario", "x", "alert_validemail"}};
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.text_email)).setText(c[0]);
            ((EditText) login.findViewById(R.id.text_pswd)).setText(c[1]);
            // These checks run locally, with no idling, and each alert replaces the previous one
            // as the latest dialog.
            login.findViewById(R.id.btn_login).performClick();
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(id), message(ShadowDialog.getLatestDialog()));
        }

        ((EditText) login.findViewById(R.id.text_email)).setText("driver@valsario.test");
        ((EditText) login.findViewById(R.id.text_pswd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password does reach the server. The refusal is a toast with the server's text,
        // and no screen opens.
        TestHost.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail address or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aDriverWhoChoseRememberMeFindsItStillChosen() {
        // A stored DRIVER_REMEMBER_ME of true ticks the checkbox when the e-mail step appears.
        prefs().edit().putBoolean("DRIVER_REMEMBER_ME", true).commit();
        LoginActivity login = verified(codeScreen("+41", "791234567"));
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox_remember)).isChecked());
    }

    // ---- 6. push token ----

    @Test
    public void theDevicesPushTokenReachesTheServerWithTheLogin() {
        LoginActivity login = verified(codeScreen("+41", "791234567"));
        // Runs the registration service the screen started and waits for it. After that the device
        // token sits in AppConstants.pushToken.
        runRegistration();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppConstants.pushToken);

        logIn(login, "driver@valsario.test", "Drive-2024");
        // After login the backend holds the same token for driver "101", and the app keeps a copy
        // under GCMID.
        assertEquals(token, backend.pushTokenOf("101"));
        assertEquals(token, prefs().getString("GCMID", ""));
    }

    // ---- helpers: what the driver does, and the phone's part ----

    private LoginMobileActivity phoneScreen() {
        // No extras, so FROM is absent and the dial code comes from AppConstants.countryName
        // alone.
        return Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
    }

    private Intent codeIntent(String dial, String phone) {
        // FROM "login" plus the dial code and number, in the extras the phone screen passes on.
        return new Intent(app, LoginActivity.class).putExtra("FROM", "login").putExtra("code", dial).putExtra("mobileno", phone);
    }

    /** The code screen once the SMS is sent: the picture, then after 2 s the six boxes. */
    private LoginActivity codeScreen(String dial, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, codeIntent(dial, phone)).setup().get();
        // Sending the code is asynchronous, and lyOtpImage turns visible once it is sent.
        TestHost.idleUntil("the code sent", () -> login.findViewById(R.id.lyOtpImage).getVisibility() == View.VISIBLE);
        idle(2000);
        return login;
    }

    private LoginActivity verified(LoginActivity login) {
        // Always enters the code for +41 791234567, whatever number the screen was opened with. It
        // only works on screens built by codeScreen("+41", "791234567").
        enterCode(login, backend.otpFor("+41", "791234567"));
        TestHost.idleUntil("the e-mail step", () -> login.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        return login;
    }

    private void enterCode(LoginActivity login, String code) {
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        // The code must have at least six characters, or substring runs past its end.
        for (int i = 0; i < 6; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        login.findViewById(R.id.btnSubmitOtp).performClick();
    }

    /** E-mail and password, then login (1001), token, profile (1004): the intent of the next screen. */
    private Intent logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.text_email)).setText(email);
        ((EditText) login.findViewById(R.id.text_pswd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the intent in place, so the next() call below still gets it.
        TestHost.idleUntil("the driver's home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = next(login);
        assertEquals(DriverLoggedin.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** The phone runs the push registration the screen started. */
    private void runRegistration() {
        Intent started = null;
        // If the registration service was started more than once, the loop keeps the last such
        // intent.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull("registration started", started);
        // Builds the service with that intent and runs it with flags 0 and start id 1.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        TestHost.idleUntil("the push token", () -> !AppConstants.pushToken.equals(""));
    }

    private void pick(AlertDialog dialog, String item) {
        // A linear search over the dialog's list. performItemClick gets no view, which the click
        // listener receives as null.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item matches, and it names the missing label.
        throw new AssertionError("no " + item);
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing all networks and the active network info leaves any connectivity check with no
        // network.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private SharedPreferences prefs() {
        // Uses the same file name the app uses, so values written here are what the app reads.
        return app.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // following screen, or fails if there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return intent;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform's view for an AlertDialog's message text.
        return text(dialog.findViewById(android.R.id.message));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every task that falls due. idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
