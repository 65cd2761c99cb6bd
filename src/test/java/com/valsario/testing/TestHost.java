package com.valsario.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.valsario.Common.CryptoUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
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

    /** An address where nothing listens, for an endpoint the app then gets no response from. */
    public static String unreachable() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Location services on, location permission granted, sounds playable (network is up by default). */
    public static void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the app's sounds play (MediaPlayer.create finds each bundled sound, one second long)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    /**
     * Saves a card as the app's card form does: the card processor (the Stripe stand-in, cards approved for
     * the call) makes a payment method of a Visa ending 4242, expiring in December three years on, held by
     * Anna Meier, and its id goes to the backend, which keeps the card while billing is paid.
     */
    public static void saveCard(String login) throws Exception {
        String[] id = new String[1];
        approveCards(true);
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
            new Stripe(RuntimeEnvironment.getApplication(), "pk_test_host").createPaymentMethod(PaymentMethodCreateParams.create(
                    new PaymentMethodCreateParams.Card("4242424242424242", 12, year, "123"),
                    new PaymentMethod.BillingDetails.Builder().setName("Anna Meier").build()), new ApiResultCallback<PaymentMethod>() {
                        @Override
                        public void onSuccess(PaymentMethod result) {
                            id[0] = result.id;
                        }

                        @Override
                        public void onError(Exception e) {
                            throw new AssertionError(e);
                        }
                    });
            idleUntil("the payment method", () -> id[0] != null);
        } finally {
            approveCards(false);
        }
        call("api/payment/save-method", login, "PaymentMethod", id[0], "ReturnUrl", "http://my.app/");
    }

    /** The card stand-in declines; only a test approves cards, by setting its private flag. */
    public static void approveCards(boolean approved) {
        try {
            java.lang.reflect.Field flag = Stripe.class.getDeclaredField("testPaymentsApproved");
            flag.setAccessible(true);
            flag.setBoolean(null, approved);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A request to the backend on behalf of a signed-in user (login = backend.signIn(id)), sent as the
     * app sends it: a token first, then the fields as the encrypted data field; the decrypted reply.
     */
    public static String call(String path, String login, Object... fields) throws Exception {
        String token = new JSONObject(post("api/token", login, null)).getString("Token");
        return post(path, login, token, fields);
    }

    private static String post(String path, String login, String token, Object... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        HttpURLConnection http = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", CryptoUtils.authorizationPrefix + login);
        if (token != null) {
            http.setRequestProperty("Token", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(CryptoUtils.encrypt(body.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return CryptoUtils.decrypt(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data"));
        }
    }
}
