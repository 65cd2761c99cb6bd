package com.valsario.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * The host's part for tests and the start example: one replacement backend per JVM, the app pointed
 * at it through the `valsario.api` setting, and a device as a phone would be (location on and
 * allowed, network up). Call {@link #backend()} before any app class is touched: AppConstants builds
 * its URLs once, when it loads.
 */
public final class TestHost {
    private static Backend backend;

    private TestHost() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start();
            System.setProperty("valsario.api", backend.url());
        }
        return backend;
    }

    /** Location services on, location permission granted (network is up by default). */
    public static void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Runs the main looper (the app's Volley replies land there) until the condition holds; fails after 15 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
