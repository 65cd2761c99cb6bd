package com.valsario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Service.LocationUpdatesService;
import com.valsario.testing.TestHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/** The seeded driver (101) signed in as LoginActivity leaves him, and the rides the driver tests start from. */
final class DriverSession {
    static final String DRIVER = "101";
    static final String RIDER = "201";

    /** The rides a test made; {@link #endRides()} closes them so the driver is free for the next test. */
    private static final List<String> rides = new ArrayList<>();

    private DriverSession() {
    }

    /**
     * The session LoginActivity stores after the driver's profile reply, and the device's location
     * service (the one RideActivity binds to) running; the driver online and on no ride, whatever
     * earlier tests on the shared server left.
     */
    static Backend signIn() throws Exception {
        Backend backend = TestHost.backend();
        endRides();
        TestHost.deviceReady();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppConstants.prefsName, 0).edit()
                .putString("DRIVER_ID", CryptoUtils.encrypt(DRIVER))
                .putString("DRIVER_FNAME", CryptoUtils.encrypt("Marco"))
                .putString("DRIVER_LNAME", CryptoUtils.encrypt("Keller"))
                .putString("availability", CryptoUtils.encrypt("1"))
                .putString("driverating", CryptoUtils.encrypt("4.8"))
                .putString("authTokenDriver", backend.signIn(DRIVER))
                .putBoolean(app.getString(com.valsario.Driverlive.R.string.check_login), true)
                .commit();
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        return backend;
    }

    /**
     * A rider books a ride from Zurich HB to the airport (for now, cash, unless the extra fields say
     * otherwise) and the driver accepts it; the booking id.
     */
    static String acceptedRide(String rider, Object... extra) throws Exception {
        Object[] fields = {"PickupLatitude", "47.3779", "PickupLongitude", "8.5403", "DropLatitude", "47.4504",
                "DropLongitude", "8.5618", "PickupLocation", "Zurich HB", "DropLocation", "Zurich Airport",
                "CarTypeId", "1", "RideType", "2", "BookingType", "1", "PaymentType", "1"};
        Object[] all = Arrays.copyOf(fields, fields.length + extra.length);
        System.arraycopy(extra, 0, all, fields.length, extra.length);
        String id = new JSONObject(TestHost.call("api/booking/create", TestHost.backend().signIn(rider), all)).getString("RideId");
        rides.add(id);
        assertEquals("You have accepted the ride", driver("api/driver/booking-status", "BookingId", id, "Status", "2").optString("Message"));
        return id;
    }

    /**
     * Ends what the test left open of its rides and the ride the server has him on (cancelled, or
     * finished and paid in cash); the driver online again, with his device's push token (a logout clears it).
     */
    static void endRides() throws Exception {
        JSONObject current = driver("api/push-token").optJSONObject("result");
        if (current != null) {
            rides.add(current.getString("BookingId"));
        }
        for (String id : rides) {
            JSONObject booking = TestHost.backend().booking(id);
            if (booking.optString("RideStatus").equals("2")) {
                driver("api/ride/cancel", "RideId", id);
            } else if (booking.optString("RideStatus").equals("3")) {
                driver("api/ride/status", "BookingId", id, "Type", "Ride finished", "total_km", "1");
                driver("api/ride/status", "BookingId", id, "Type", "cash");
            }
        }
        rides.clear();
        driver("api/driver/availability", "Status", "1", "PushToken", "driver-101-device");
    }

    /** A request the driver's app sends on his behalf (for the steps a test does not drive through a screen). */
    static JSONObject driver(String path, Object... fields) throws Exception {
        return new JSONObject(TestHost.call(path, TestHost.backend().signIn(DRIVER), fields));
    }

    /** The app from its launcher: the splash screen opens the driver's home. */
    static DriverLoggedin start() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Robolectric.buildActivity(DriverLoggedin.class, next(RuntimeEnvironment.getApplication(), DriverLoggedin.class)).setup().get();
    }

    /** The next screen the app started, which must be of the given class. */
    static Intent next(Context from, Class<? extends Activity> expected) {
        Intent next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The device's next GPS fix (6 s after the last, the rate LocationUpdatesService asks for). */
    static void moveTo(double latitude, double longitude) {
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }
}
