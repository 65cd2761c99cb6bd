package com.valsario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.Driverlive.R;
import com.valsario.Service.LocationService;
import com.valsario.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.Backend;

/**
 * The start: the launcher on a phone that Robolectric stands in for, against the replacement server.
 * A new driver (the server's seeded one) signs in; each screen's texts and the next screen are printed.
 * The rider side's own launcher entry, MainActivity, starts a guest's walk to the booking screen.
 * Run: mvn -B test -Dtest=StartExample (the driver: #start, the rider: #rider)
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The host's part: the server, the app pointed at it, location on and allowed, network up.
        Backend backend = TestHost.backend();
        TestHost.deviceReady();
        System.out.println("server: " + backend.url());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Activity chooser = open(splash);

        show(chooser);
        tap(chooser, R.id.btn_register);
        Activity phone = open(chooser);

        show(phone);
        ((EditText) phone.findViewById(R.id.edtPhone)).setText("791234567");
        tap(phone, R.id.btnSubmit);
        Activity login = open(phone);

        TestHost.idleUntil("the SMS code", () -> login.findViewById(R.id.lyOtpImage).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        show(login);
        String code = backend.otpFor("+41", "791234567");
        System.out.println("   SMS from the server: " + code);
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
        for (int i = 0; i < 6; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tap(login, R.id.btnSubmitOtp);
        TestHost.idleUntil("the e-mail step", () -> login.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        show(login);
        ((EditText) login.findViewById(R.id.text_email)).setText("driver@valsario.test");
        ((EditText) login.findViewById(R.id.text_pswd)).setText("Drive-2024");
        tap(login, R.id.btn_login);
        TestHost.idleUntil("the driver's home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = open(login);
        show(home);
    }

    @Test
    @Config(shadows = RiderHomeTest.Places.class)
    public void rider() {
        // The host's part as for the driver; the phone is at Zürich's main station, whose places its geocoder knows.
        // The app's location service runs with that fix, as RiderHomeTest opens the home (SplashScreenActivity
        // starts it in this program; the home centres its map on the fix it keeps).
        Backend backend = TestHost.backend();
        TestHost.deviceReady();
        System.out.println("server: " + backend.url());
        RiderHomeTest.Places.known.clear();
        RiderHomeTest.Places.known.add(RiderHomeTest.STATION);
        RiderHomeTest.Places.known.add(RiderHomeTest.STREET);
        RiderHomeTest.Places.known.add(RiderHomeTest.AIRPORT);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, RiderHomeTest.fix(RiderHomeTest.STATION));
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            System.out.println("launcher entry: " + entry.activityInfo.name);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                launcher.setClassName(app, MainActivity.class.getName())).setup().get();
        TestHost.idleUntil("the pickup address", () -> home.pickup.getText().length() > 0);
        show(home);

        tap(home, R.id.rl_pickup_box);
        choose(open(home), "bahnhofstrasse");
        TestHost.idleUntil("the pickup served", () -> home.pickupCoords.equals("47.3745,8.539"));
        show(home);
        tap(home, R.id.rl_drop_box);
        choose(open(home), "flughafen");
        TestHost.idleUntil("the booking screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        BookingScreen booking = (BookingScreen) open(home);
        TestHost.idleUntil("the prices", () -> booking.findViewById(R.id.progressbar1).getVisibility() == View.GONE
                && ((TextView) booking.findViewById(R.id.budgetprice)).getText().toString().startsWith("CHF"));
        TestHost.idleUntil("the route", () -> booking.currentLocation != null);
        show(booking);
        System.out.println("   route: pickup " + booking.namedMarkers.get("hashpickup").getPosition() + ", drop "
                + booking.namedMarkers.get("hashdrop").getPosition() + ", " + booking.arrivalTimeText);
    }

    /** A search screen: a moment to read it, then types the name, searches, shows what was found and picks the first. */
    private static void choose(Activity search, String name) {
        show(search);
        // the rider's moment: the screen behind meanwhile gets its address lookup and the server's reply
        long end = System.currentTimeMillis() + 1000;
        TestHost.idleUntil("a moment", () -> System.currentTimeMillis() >= end);
        ((EditText) search.findViewById(R.id.et_place_search)).setText(name);
        tap(search, R.id.btn_place_search);
        shadowOf(Looper.getMainLooper()).idle();
        show(search);
        ListView places = search.findViewById(R.id.list_places);
        System.out.println("   picks \"" + places.getItemAtPosition(0) + "\"");
        shadowOf(places).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the last one started, as the phone would, and prints which it is. */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        List<String> extras = new ArrayList<>();
        for (String key : intent.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(intent.getExtras().keySet())) {
            extras.add(key + "=" + intent.getExtras().get(key));
        }
        System.out.println("   -> opens " + intent.getComponent().getShortClassName() + " " + extras);
        try {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(next, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tap(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(id), texts);
        System.out.println("   taps \"" + String.join(" ", texts) + "\"");
        activity.findViewById(id).performClick();
    }

    /** The screen's name and the texts a user sees on it (an empty field shows its hint, in brackets). */
    private static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(activity.getClass().getSimpleName() + ": " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString().trim()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                texts.add(shown);
            }
        }
    }
}
