// Replacement backend (a stand-in) for the app's server and for the two directions services it calls.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valsario.Common.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The app's server, in memory, on 127.0.0.1 at a free port. Every api/* call is a POST with one form
 * field "data" (JSON encrypted with CryptoUtils) and is answered {"data": encrypted JSON}; a refusal is
 * an HTTP 4xx whose data holds Error and Message; 401 when the login (Authorization) or the per-request
 * Token is missing or stale. Start it, point the app at it with the system property "valsario.api" =
 * {@link #url()}, and read what a user would have received (codes, pushes) through the accessors.
 */
public final class Backend {
    private static final int OPEN = 0;
    private static final int GUEST = 1;
    private static final int LOGIN = 2;
    private static final int TOKEN = 3;
    private static final long TOKEN_LIFE = 5 * 60 * 1000;
    private static final long LOGIN_LIFE = 30L * 24 * 3600;

    private interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final int auth;
        final Handler handler;

        Route(int auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its decrypted fields, file parts, caller; and extras for the reply. */
    private static final class Call {
        JSONObject in = new JSONObject();
        Map<String, byte[]> files = new HashMap<>();
        JSONObject user;
        String session;
        boolean plain;
        JSONObject outer = new JSONObject();

        String s(String key) {
            Object value = in.opt(key);
            return value == null || value == JSONObject.NULL ? "" : String.valueOf(value).trim();
        }

        String id() {
            return user.optString("UserId");
        }

        boolean driver() {
            return user != null && user.optString("UserType").equals("3");
        }
    }

    private final Store store;
    private final Jwt jwt = new Jwt();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "backend");
        thread.setDaemon(true);
        return thread;
    });
    private final String base;
    /** Card setups and charges the holder still has to confirm on the secure page: key -> what waits. */
    private final Map<String, JSONObject> confirmations = new HashMap<>();

    private Backend() throws IOException, JSONException {
        store = new Store(seedFile());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store.files.put("none.png", picture());
        for (JSONObject user : store.users.values()) {
            user.put("ProfilePic", base + "files/none.png");
        }
        routes();
    }

    /** Starts a server with the seed data, on a free port. */
    public static Backend start() {
        try {
            Backend backend = new Backend();
            backend.http.start();
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT/": the value for the system property valsario.api. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- what a test reads (what the user would have received by SMS, e-mail or push) ----

    /** The SMS code last sent to a phone, e.g. ("+41", "0791234567"); null when none is pending. */
    public String otpFor(String dialCode, String phoneNo) {
        synchronized (store) {
            Store.Code code = store.phoneCodes.get(Store.phoneKey(dialCode, phoneNo));
            return code == null ? null : code.value;
        }
    }

    /** The e-mail code last sent to an address; null when none is pending. */
    public String emailOtpFor(String email) {
        synchronized (store) {
            for (Store.Code code : store.emailCodes.values()) {
                if (code.target.equalsIgnoreCase(email)) {
                    return code.value;
                }
            }
            return null;
        }
    }

    /** Takes the pushes queued for a device token: each the data map of one FCM message. */
    public List<Map<String, String>> takePushes(String deviceToken) {
        synchronized (store) {
            List<Map<String, String>> list = store.pushes.remove(deviceToken);
            return list == null ? new ArrayList<>() : list;
        }
    }

    /** The device token the server holds for a user (the seed's, or the last one the app sent). */
    public String pushTokenOf(String userId) {
        synchronized (store) {
            return store.users.get(userId).optString("PushToken");
        }
    }

    /** A login token for a seeded user: the rider's login screens are not part of this app. */
    public String signIn(String userId) {
        synchronized (store) {
            return login(store.users.get(userId));
        }
    }

    /** A new rider like the seeded one (own id, e-mail, phone, push token), for tests that change or delete an account. */
    public String addRider() {
        synchronized (store) {
            try {
                String id = String.valueOf(20000 + store.users.size());
                JSONObject seeded = store.users.get("201");
                store.users.put(id, new JSONObject(seeded, new String[]{"UserType", "Title", "FirstName", "LastName", "Password",
                        "DialCode", "Latitude", "Longitude", "ProfilePic"}).put("UserId", id).put("DefaultPaymentType", "1")
                        .put("EmailVerified", "1").put("Email", "rider" + id + "@valsario.test").put("PhoneNo", "78111" + id)
                        .put("PushToken", "rider-" + id + "-device"));
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new driver like the seeded one (own id, e-mail, phone, push token; the same car), for tests that delete an account. */
    public String addDriver() {
        synchronized (store) {
            try {
                String id = String.valueOf(10000 + store.users.size());
                store.users.put(id, new JSONObject(store.users.get("101").toString()).put("UserId", id)
                        .put("Email", "driver" + id + "@valsario.test").put("PhoneNo", "79123" + id).put("PushToken", "driver-" + id + "-device"));
                return id;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Test hook: the booking as if booked and driven that many minutes earlier (each of its times moved back). */
    public void backdate(String bookingId, int minutes) {
        synchronized (store) {
            JSONObject booking = store.bookings.get(bookingId);
            try {
                JSONArray keys = booking.names();
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    if ((key.equals("When") || key.endsWith("At")) && booking.opt(key) instanceof Long) {
                        booking.put(key, booking.optLong(key) - minutes * 60000L);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A copy of a booking as the server keeps it (RideStatus, DriverStatus, FinalPrice, PaidStatus, ...). */
    public JSONObject booking(String bookingId) {
        synchronized (store) {
            JSONObject booking = store.bookings.get(bookingId);
            try {
                return booking == null ? null : new JSONObject(booking.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- routes: the paths of AppConstants' endpoints ----

    private void routes() {
        route("api/token", GUEST, c -> obj("Token", newToken(c.user == null ? "" : c.id())));
        route("api/otp/send", OPEN, this::sendOtp);
        route("api/otp/verify", OPEN, this::verifyOtp);
        route("api/driver/login", OPEN, this::loginWithPassword);
        route("api/logout", TOKEN, this::logout);
        route("api/push-token", TOKEN, this::pushToken);
        route("api/app/info", GUEST, c -> new JSONArray().put(store.seed.getJSONObject("app")));
        route("api/profile/delete", TOKEN, this::deleteProfile);
        route("api/email/otp", TOKEN, this::emailOtp);
        route("api/email/resend", TOKEN, this::resendEmail);
        route("api/email/change", TOKEN, this::changeEmail);

        route("api/rider/details", TOKEN, this::riderDetails);
        route("api/rider/session", TOKEN, this::riderSession);
        route("api/rider/availability", OPEN, this::availability);
        route("api/rider/pickup-check", GUEST, this::pickupCheck);
        route("api/rider/current-ride", GUEST, this::currentRide);
        route("api/rider/accept-status", TOKEN, this::acceptStatus);
        route("api/rider/ride", TOKEN, c -> new JSONArray().put(row(ridersBooking(c), false)));
        route("api/rider/rating", TOKEN, this::rate);
        route("api/rider/tip", TOKEN, this::tip);
        route("api/rider/driver-location", LOGIN, this::driverPosition);

        route("api/booking/prices", GUEST, this::prices);
        route("api/booking/create", TOKEN, c -> book(c, false));
        route("api/booking/create-guest", OPEN, c -> book(c, true));
        route("api/booking/list", TOKEN, this::bookingList);
        route("api/booking/details", TOKEN, this::preBookingDetails);
        route("api/booking/update", TOKEN, this::updatePreBooking);
        route("api/rental-plans", GUEST, this::rentalPlans);
        route("api/car-types", TOKEN, this::carTypes);
        route("api/ride/status", TOKEN, this::rideStatus);
        route("api/ride/cancel", TOKEN, this::cancel);

        route("api/payment/save-method", TOKEN, this::saveCard);
        route("api/payment/set-default", TOKEN, this::setDefaultPayment);
        route("api/payment/get-default", TOKEN, c -> obj("Status", "true", "DefaultPaymentType", defaultPayment(c.user)));
        route("api/payment/card", TOKEN, this::card);
        route("api/payment/card/update", TOKEN, this::updateCard);

        route("api/driver/details", TOKEN, this::driverDetails);
        route("api/driver/profile", TOKEN, this::driverProfile);
        route("api/driver/profile/update", TOKEN, this::updateProfile);
        route("api/driver/upload-image", TOKEN, this::uploadImage);
        route("api/driver/availability", TOKEN, this::setAvailability);
        route("api/driver/payment-details", TOKEN, this::paymentDetails);
        route("api/driver/active-ride", TOKEN, this::activeRide);
        route("api/driver/call-rider", TOKEN, this::callRider);
        route("api/driver/start-trip", TOKEN, this::startTrip);
        route("api/driver/booking-details", TOKEN, c -> obj("List", new JSONArray().put(row(driversBooking(c, true), true, c.id()))));
        route("api/driver/booking-status", TOKEN, this::bookingStatus);
        route("api/driver/prebookings", TOKEN, this::driverPreBookings);
        route("api/driver/sales", TOKEN, this::sales);
        route("api/driver/deductions", TOKEN, this::deductions);
        route("api/driver/cars", TOKEN, this::cars);
        route("api/driver/cars/update", TOKEN, this::updateCar);
        route("api/driver/missed-ride", TOKEN, this::missedRide);
        route("api/driver/location", LOGIN, this::driverLocation);
    }

    private void route(String path, int auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (exchange.getRequestMethod().equals("GET")) {
                get(exchange, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call();
            Object out;
            try {
                read(exchange, body, call);
                synchronized (store) {
                    authenticate(exchange, route.auth, call);
                    out = route.handler.handle(call);
                }
            } catch (Store.Fail fail) {
                JSONObject error = new JSONObject(fail.extra.toString());
                if (!error.has("Error") && !error.has("Message")) {   // a refusal with its own Message has no Error
                    error.put("Error", fail.getMessage());
                }
                if (!error.has("Message")) {
                    error.put("Message", fail.getMessage());
                }
                reply(exchange, fail.status, obj("data", CryptoUtils.encrypt(error.toString())));
                return;
            }
            if (call.plain) {
                reply(exchange, 200, out);
            } else {
                reply(exchange, 200, call.outer.put("data", CryptoUtils.encrypt(out.toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject error = new JSONObject();
            try {
                error.put("Error", "Server error: " + e).put("Message", "Server error");
            } catch (JSONException ignored) {
            }
            send(exchange, 500, "application/json; charset=utf-8",
                    ("{\"data\":" + JSONObject.quote(CryptoUtils.encrypt(error.toString())) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void read(HttpExchange exchange, byte[] body, Call call) throws Store.Fail, JSONException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), call);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String data = CryptoUtils.decrypt(form.get("data"));
        if (data.isEmpty() || !data.startsWith("{")) {
            throw new Store.Fail(400, "Bad request");
        }
        call.in = new JSONObject(data);
    }

    /** Form fields (plain text) go to call.in, file parts to call.files. */
    private static void multipart(byte[] body, String boundary, Call call) throws JSONException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                call.files.put(name, bytes);
            } else {
                call.in.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private void authenticate(HttpExchange exchange, int mode, Call call) throws Store.Fail {
        if (mode == OPEN) {
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization == null ? "" : authorization.replaceFirst("^\\s*Bearer\\s*", "").trim();
        String token = exchange.getRequestHeaders().getFirst("Token");
        if (mode == GUEST && bearer.isEmpty()) {
            return;
        }
        JSONObject claims = jwt.verify(bearer);
        String userId = claims == null ? null : store.sessions.get(claims.optString("sid"));
        JSONObject user = userId == null ? null : store.users.get(userId);
        if (user == null || user.optString("Deleted").equals("1")) {
            throw new Store.Fail(401, "Please log in again");
        }
        call.user = user;
        call.session = claims.optString("sid");
        if (mode == LOGIN || mode == GUEST && token == null) {
            return;
        }
        String[] issued = token == null ? null : store.tokens.remove(token.trim());
        if (issued == null || !issued[0].equals(userId) || Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            throw new Store.Fail(401, "token_expired");
        }
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- GET: pictures and the two directions services ----

    private void get(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] file;
        synchronized (store) {
            file = path.startsWith("files/") ? store.files.get(path.substring(6)) : null;
        }
        if (file != null) {
            send(exchange, 200, "image/png", file);
        } else if (path.equals("maps/api/directions/json")) {
            reply(exchange, 200, googleRoute(query));
        } else if (path.startsWith("directions/v5/mapbox/driving/")) {
            reply(exchange, 200, mapboxRoute(path.substring("directions/v5/mapbox/driving/".length()), query));
        } else if (path.equals("secure")) {
            String location;
            synchronized (store) {
                JSONObject pending = confirmations.remove(query.getOrDefault("key", ""));
                location = pending == null ? null : confirm(pending);
            }
            if (location == null) {
                send(exchange, 404, "text/plain", "This confirmation is no longer open".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 302, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", ("no such page " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Google's directions reply: one leg, one step, a straight line between the points. */
    private JSONObject googleRoute(Map<String, String> query) throws JSONException {
        if (query.getOrDefault("key", "").isEmpty()) {
            return obj("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "routes", new JSONArray());
        }
        double[] from = point(query.get("origin"), false);
        double[] to = point(query.get("destination"), false);
        if (from == null || to == null) {
            return obj("status", "NOT_FOUND", "routes", new JSONArray());
        }
        double meters = Store.km(from[0], from[1], to[0], to[1]) * 1000;
        // Travel time is the straight-line distance driven at the seed's fixed speedKmh, with no
        // road or traffic data as the real service uses: 12 km at 40 km/h gives 12 / 40 * 3600 =
        // 1080 s.
        long seconds = seconds(meters);
        JSONObject line = obj("points", polyline(from, to));
        JSONObject distance = obj("value", Math.round(meters), "text", String.format(Locale.US, "%.1f km", meters / 1000));
        // The text is always whole minutes with a floor of one, so 20 s reads "1 mins" and 5400 s
        // reads "90 mins", where Google writes "1 min" and switches to hours for long trips.
        JSONObject duration = obj("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
        JSONObject step = obj("start_location", obj("lat", from[0], "lng", from[1]), "end_location", obj("lat", to[0], "lng", to[1]),
                "polyline", line, "distance", distance, "duration", duration, "travel_mode", "DRIVING");
        JSONObject leg = obj("start_location", step.get("start_location"), "end_location", step.get("end_location"),
                "distance", distance, "duration", duration, "steps", new JSONArray().put(step));
        return obj("status", "OK", "routes", new JSONArray().put(obj("overview_polyline", line, "legs", new JSONArray().put(leg))));
    }

    /** Mapbox's directions reply for "lng,lat;lng,lat": a straight LineString. */
    private JSONObject mapboxRoute(String coordinates, Map<String, String> query) throws JSONException {
        String[] ends = coordinates.split(";");
        // Exactly two coordinates are accepted; Mapbox allows waypoints between origin and
        // destination, while here any other count leaves from and to null and ends in
        // InvalidInput.
        double[] from = ends.length == 2 ? point(ends[0], true) : null;
        double[] to = ends.length == 2 ? point(ends[1], true) : null;
        // Both this refusal and the one for bad coordinates go out with HTTP 200 through get(),
        // whereas Mapbox answers a missing token with 401 and invalid input with 422.
        if (query.getOrDefault("access_token", "").isEmpty()) {
            return obj("code", "InvalidToken", "message", "Not Authorized - No Token", "routes", new JSONArray());
        }
        if (from == null || to == null) {
            return obj("code", "InvalidInput", "message", "Coordinate is invalid", "routes", new JSONArray());
        }
        double meters = Store.km(from[0], from[1], to[0], to[1]) * 1000;
        // Any geometries value other than geojson, polyline6 included, yields the precision-5
        // polyline, whereas Mapbox encodes polyline6 with six decimals.
        Object geometry = "geojson".equals(query.get("geometries"))
                ? obj("type", "LineString", "coordinates", new JSONArray()
                        .put(new JSONArray().put(from[1]).put(from[0])).put(new JSONArray().put(to[1]).put(to[0])))
                : polyline(from, to);
        // The route has no legs or waypoints, which Mapbox's replies include; distance is in
        // meters and duration in seconds, as there.
        return obj("code", "Ok", "routes", new JSONArray().put(obj("geometry", geometry, "distance", meters,
                "duration", seconds(meters), "weight_name", "routability")));
    }

    /** {lat, lng} of "lat,lng" (or "lng,lat") or of a known "place_id:ID"; null for anything else. */
    private double[] point(String text, boolean lngFirst) {
        // A place ID resolves only when an earlier prices or booking request stored it through
        // learn(); Google resolves any valid place ID, while here an unknown one gives null and so
        // NOT_FOUND or InvalidInput.
        if (text != null && text.startsWith("place_id:")) {
            synchronized (store) {
                return store.places.get(text.substring(9));
            }
        }
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            if (parts.length == 2) {
                double a = Double.parseDouble(parts[0].trim());
                double b = Double.parseDouble(parts[1].trim());
                return lngFirst ? new double[]{b, a} : new double[]{a, b};
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    private long seconds(double meters) throws JSONException {
        return Math.round(meters / 1000 / store.seed.getDouble("speedKmh") * 3600);
    }

    /** Google's encoded polyline (precision 5) of the points. */
    static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- sessions and codes ----

    private String newToken(String userId) {
        String token = Long.toHexString(store.random.nextLong()) + Long.toHexString(store.random.nextLong());
        store.tokens.put(token, new String[]{userId, String.valueOf(System.currentTimeMillis() + TOKEN_LIFE)});
        return token;
    }

    private String login(JSONObject user) {
        String sid = Long.toHexString(store.random.nextLong());
        store.sessions.put(sid, user.optString("UserId"));
        long now = System.currentTimeMillis() / 1000;
        return jwt.sign(obj("UserId", user.optString("UserId"), "UserType", user.optString("UserType"), "sid", sid,
                "iat", now, "exp", now + LOGIN_LIFE));
    }

    private JSONObject userByPhone(String key, String userType) {
        for (JSONObject user : store.users.values()) {
            if (Store.phoneKey(user.optString("DialCode"), user.optString("PhoneNo")).equals(key)
                    && user.optString("UserType").equals(userType) && !user.optString("Deleted").equals("1")) {
                return user;
            }
        }
        return null;
    }

    /** A code for a registered number; for Type "register" (a guest becoming a rider) for a new one. */
    private Object sendOtp(Call c) throws Exception {
        String key = Store.phoneKey(c.s("DialCode"), c.s("PhoneNo"));
        boolean registering = c.s("Type").equals("register");
        if ((userByPhone(key, c.s("UserType")) == null) != registering) {
            throw registering ? new Store.Fail(400, "This mobile number is already registered.")
                    : new Store.Fail(404, "This mobile number is not yet registered with us.");
        }
        store.issue(store.phoneCodes, key, key, 6);
        return ok("We have sent a code to " + c.s("DialCode") + " " + c.s("PhoneNo"));
    }

    /**
     * Checks the code; a checked registration makes the rider (with his device's push token), sends the
     * code that confirms his e-mail and answers with his UserId and login Token.
     */
    private Object verifyOtp(Call c) throws Exception {
        String key = Store.phoneKey(c.s("DialCode"), c.s("PhoneNo"));
        store.check(store.phoneCodes, key, c.s("Code"));
        if (!c.s("Type").equals("register")) {
            return ok("Your mobile number is verified");
        }
        store.phoneCodes.remove(key);
        String id = String.valueOf(30000 + store.users.size());
        JSONObject rider = obj("UserId", id, "UserType", "2", "DialCode", c.s("DialCode"), "PhoneNo", c.s("PhoneNo"),
                "Email", c.s("Email"), "EmailVerified", "0", "DefaultPaymentType", "1", "FirstName", "", "LastName", "",
                "PushToken", c.s("PushToken"));
        store.users.put(id, rider);
        store.issue(store.emailCodes, id, c.s("Email"), 6);
        return ok("You are registered").put("UserId", id).put("Token", login(rider));
    }

    /** E-mail and password; a driver must have verified the phone by SMS code just before. */
    private Object loginWithPassword(Call c) throws Exception {
        JSONObject user = null;
        for (JSONObject u : store.users.values()) {
            if (u.optString("Email").equalsIgnoreCase(c.s("Email")) && u.optString("UserType").equals(c.s("UserType"))
                    && !u.optString("Deleted").equals("1")) {
                user = u;
            }
        }
        if (user == null || !user.optString("Password").equals(c.in.optString("Password"))) {
            throw new Store.Fail(400, "Wrong e-mail address or password");
        }
        if (user.optString("UserType").equals("3")) {
            String key = Store.phoneKey(user.optString("DialCode"), user.optString("PhoneNo"));
            Store.Code code = store.phoneCodes.get(key);
            boolean samePhone = Store.phoneKey("", c.s("PhoneNo")).equals(Store.phoneKey("", user.optString("PhoneNo")));
            if (!samePhone || code == null || !code.verified || code.expires < System.currentTimeMillis()) {
                throw new Store.Fail(403, "Please verify your mobile number first");
            }
            store.phoneCodes.remove(key);
        }
        if (!c.s("PushToken").isEmpty()) {
            user.put("PushToken", c.s("PushToken"));
        }
        return obj("token", login(user));
    }

    private Object logout(Call c) throws Exception {
        store.sessions.remove(c.session);
        if (c.driver()) {
            c.user.put("Availability", "0");
        }
        c.user.put("PushToken", "");
        return ok("You are logged out");
    }

    /** Keeps the device's push token; a driver gets the ride he is on back (RideActivity reads it). */
    private Object pushToken(Call c) throws Exception {
        if (!c.s("PushToken").isEmpty()) {
            c.user.put("PushToken", c.s("PushToken"));
        }
        if (!c.driver()) {
            return ok("Push token saved");
        }
        JSONObject booking = current(c.user);
        if (booking == null) {
            return obj("Status", "You have no current ride", "RiderNoShowUp", "false");
        }
        JSONObject result = row(booking, false, c.id());
        JSONObject rider = store.users.get(booking.optString("RiderId"));
        JSONObject card = rider == null ? null : rider.optJSONObject("Card");
        boolean byCard = booking.optString("PaymentType").equals("2");
        result.put("Status", "true").put("ShowArriveBtn", String.valueOf(booking.optString("DriverStatus").equals("1")))
                .put("Payment", obj("brand", byCard && card != null ? card.optString("CardType") : "",
                        "cardno", byCard && card != null ? card.optString("Number") : ""))
                .put("RiderDetails", obj("FirstName", rider == null ? "" : rider.optString("FirstName"),
                        "LastName", rider == null ? "" : rider.optString("LastName"),
                        "DialCode", rider == null ? "" : rider.optString("DialCode"),
                        "PhoneNo", rider == null ? "" : rider.optString("PhoneNo"),
                        "DisplayName", rider == null ? booking.optString("GuestId") : displayName(rider),
                        "isGuest", rider == null ? "1" : "0",
                        "RiderProfilePic", rider == null ? base + "files/none.png" : rider.optString("ProfilePic")))
                .put("RiderRating", "5.0");
        boolean late = booking.optString("DriverStatus").equals("2") && booking.optString("RideStatus").equals("2") && riderLate(booking);
        return obj("Status", "true", "RiderNoShowUp", String.valueOf(late), "result", result);
    }

    private Object deleteProfile(Call c) throws Exception {
        if (c.s("Reason").isEmpty()) {
            throw new Store.Fail(400, "Please choose a reason");
        }
        for (JSONObject booking : store.bookings.values()) {
            boolean mine = booking.optString(c.driver() ? "DriverId" : "RiderId").equals(c.id());
            if (mine && "123".contains(booking.optString("RideStatus"))) {
                throw new Store.Fail(400, "Please finish or cancel your open bookings first");
            }
        }
        c.user.put("Deleted", "1").put("DeleteReason", c.s("Reason") + " " + c.s("other_text")).put("PushToken", "");
        store.sessions.values().removeIf(id -> id.equals(c.id()));
        return ok("Your profile is deleted");
    }

    /** With "otp": checks the e-mail code; without: sends a new one. */
    private Object emailOtp(Call c) throws Exception {
        if (!c.s("Email").isEmpty() && !c.s("Email").equalsIgnoreCase(c.user.optString("Email"))) {
            throw new Store.Fail(400, "This is not your e-mail address");
        }
        if (!c.in.has("otp")) {
            store.issue(store.emailCodes, c.id(), c.user.optString("Email"), 6);
            return ok("We have sent a new code to " + c.user.optString("Email"));
        }
        if (c.s("otp").isEmpty()) {
            throw new Store.Fail(400, "Please enter the code");
        }
        store.check(store.emailCodes, c.id(), c.s("otp"));
        store.emailCodes.remove(c.id());
        c.user.put("EmailVerified", "1");
        return ok("Your e-mail address is verified");
    }

    private Object resendEmail(Call c) throws Exception {
        store.issue(store.emailCodes, c.id(), c.user.optString("Email"), 6);
        return ok("We have sent a verification e-mail to " + c.user.optString("Email"));
    }

    private Object changeEmail(Call c) throws Exception {
        String email = c.s("Email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            throw new Store.Fail(400, "Please enter a valid e-mail address");
        }
        for (JSONObject user : store.users.values()) {
            if (user != c.user && user.optString("Email").equalsIgnoreCase(email)) {
                throw new Store.Fail(400, "This e-mail address is already in use");
            }
        }
        c.user.put("Email", email).put("EmailVerified", "0");
        store.issue(store.emailCodes, c.id(), email, 6);
        return ok("We have sent a verification e-mail to " + email);
    }

    // ---- rider ----

    private Object riderDetails(Call c) throws Exception {
        if (c.in.has("RiderId") && !c.in.has("UserId")) {
            return ok("If you cancel after your driver has arrived, a cancellation fee of " + store.seed.getString("currency")
                    + " " + Store.money(store.seed.getDouble("cancellationFee")) + " is charged.");
        }
        return obj("Status", "1", "DisplayName", displayName(c.user), "Email", c.user.optString("Email"),
                "ProfilePic", c.user.optString("ProfilePic"), "FirstName", c.user.optString("FirstName"),
                "LastName", c.user.optString("LastName"));
    }

    private Object riderSession(Call c) throws Exception {
        JSONObject card = c.user.optJSONObject("Card");
        return obj("Status", "1", "DefaultPaymentType", defaultPayment(c.user), "FirstName", c.user.optString("FirstName"),
                "LastName", c.user.optString("LastName"), "StripeCardId", card == null ? "" : card.optString("CardId"));
    }

    /** Is the place served? A guest's pickup must also be near where the guest is. */
    private Object availability(Call c) throws Exception {
        double[] place = latLng(c.s("Latitude"), c.s("Longitude"));
        JSONObject area = store.seed.getJSONObject("serviceArea");
        if (Store.km(place[0], place[1], area.getDouble("latitude"), area.getDouble("longitude")) > area.getDouble("radiusKm")) {
            throw new Store.Fail(400, "We do not serve this area yet", obj("Status", "false"));
        }
        if (c.s("isGuest").equals("1")) {
            double[] here = latLng(c.s("CurrentLatitude"), c.s("CurrentLongitude"));
            if (Store.km(place[0], place[1], here[0], here[1]) > store.seed.getDouble("maxPickupDistanceKm")) {
                throw new Store.Fail(400, "The pickup is too far from where you are", obj("Status", "false", "MessageType", "Distance"));
            }
        }
        return ok("We serve this area");
    }

    private Object pickupCheck(Call c) throws Exception {
        double[] pickup = latLng(c.s("PickupLatitude"), c.s("PickupLongitude"));
        double[] here = latLng(c.s("CurrentLatitude"), c.s("CurrentLongitude"));
        if (Store.km(pickup[0], pickup[1], here[0], here[1]) > store.seed.getDouble("maxPickupDistanceKm")) {
            throw new Store.Fail(400, "The pickup is too far from where you are");
        }
        return ok("Pickup confirmed");
    }

    private Object currentRide(Call c) throws Exception {
        JSONObject booking = c.user == null ? null : current(c.user);
        if (booking == null) {
            return obj("Status", "false", "Message", "You have no current ride");
        }
        JSONObject driver = store.users.get(booking.optString("DriverId"));
        JSONObject car = car(driver);
        JSONObject rider = store.users.get(booking.optString("RiderId"));
        JSONObject card = rider == null ? null : rider.optJSONObject("Card");
        JSONObject details = row(booking, false);
        JSONObject result = obj("RideDetails", details,
                "DriverDetails", obj("DriverProfilePic", driver.optString("ProfilePic"), "DisplayName", displayName(driver),
                        "Rating", rating(driver), "DialCode", driver.optString("DialCode"), "PhoneNo", driver.optString("PhoneNo")),
                "CarDetails", obj("CarType", details.getString("CarType"), "car_image", base + "files/none.png",
                        "carColor", car == null ? "" : car.optString("Color"), "Brand", car == null ? "" : car.optString("Brand"),
                        "Model", car == null ? "" : car.optString("Model"), "PlateNumber", car == null ? "" : car.optString("PlateNumber")),
                "Payment", booking.optString("PaymentType").equals("2") && card != null ? obj("cardno", card.optString("Number")) : new JSONArray(),
                "DriverStatus", booking.optString("DriverStatus"), "PickupLocation", booking.optString("PickupLocation"),
                "DropLocation", booking.optString("DropLocation"));
        return obj("Status", "true", "Message", booking.optString("RideStatusName"), "result", result);
    }

    private Object acceptStatus(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        String status = booking.optString("RideStatus");
        if (!status.equals("2") && !status.equals("3")) {
            return obj("RideStatus", status, "Message", obj("alert", booking.optString("RideStatusName")));
        }
        return obj("RideStatus", "2", "Message", acceptance(booking));
    }

    /** What the rider learns when a driver takes the ride (push and accept-status poll alike). */
    private JSONObject acceptance(JSONObject booking) throws JSONException {
        JSONObject driver = store.users.get(booking.optString("DriverId"));
        JSONObject car = car(driver);
        JSONObject message = obj("alert", displayName(driver) + " has accepted your ride", "driver_id", driver.optString("UserId"),
                "ride_id", booking.optString("BookingId"), "driver_name", displayName(driver),
                "car_type", booking.optString("CarTypeId"), "plate_no", car == null ? "" : car.optString("PlateNumber"),
                "pick_up_latlong", booking.optString("PickupLatitude") + "," + booking.optString("PickupLongitude"),
                "PaymentType", booking.optString("PaymentType"), "FinalPrice", booking.optString("FinalPrice"),
                "BookingType", booking.optString("BookingType"));
        if (!booking.optString("GuestId").isEmpty()) {
            message.put("ticket_number", booking.optString("GuestId"));
        }
        return message;
    }

    private Object rate(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        if (!booking.optString("RideStatus").equals("4")) {
            throw new Store.Fail(409, "You can rate a ride once it is finished");
        }
        if (!booking.optString("Rating").isEmpty()) {
            throw new Store.Fail(400, "Rating & feedback already added", obj("Message", "Rating & feedback already added"));
        }
        double stars;
        try {
            stars = Double.parseDouble(c.s("Rating").replace(',', '.'));
        } catch (NumberFormatException e) {
            stars = -1;
        }
        if (stars < 0 || stars > 5) {
            throw new Store.Fail(400, "Please give 0 to 5 stars");
        }
        booking.put("Rating", String.valueOf(stars)).put("Comment", c.s("Comment"));
        JSONObject driver = store.users.get(booking.optString("DriverId"));
        driver.put("RatingSum", driver.optDouble("RatingSum", 0) + stars).put("RatingCount", driver.optInt("RatingCount") + 1);
        return ok("Thank you for your feedback");
    }

    private Object tip(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        double tip;
        try {
            tip = Double.parseDouble(c.s("Tip").replace(',', '.'));
        } catch (NumberFormatException e) {
            tip = 0;
        }
        if (tip <= 0) {
            throw new Store.Fail(400, "Please enter a tip", obj("Errors", obj("Tip", "Please enter a tip")));
        }
        if (!"34".contains(booking.optString("RideStatus")) || booking.optString("DriverId").isEmpty()) {
            throw new Store.Fail(409, "You can tip during or after your ride", obj("Errors", obj("Tip", "You can tip during or after your ride")));
        }
        if (booking.optString("PaymentType").equals("2")) {
            try {
                Billing.charge(c.id(), tip);
            } catch (Store.Fail declined) {
                throw new Store.Fail(declined.status, declined.getMessage(), obj("Errors", obj("Tip", declined.getMessage())));
            }
        }
        booking.put("Tip", Store.money(booking.optDouble("Tip", 0) + tip));
        return ok("Thank you! Your tip of " + Store.money(tip) + " was added");
    }

    /** The rider's screen polls where the driver is; the rider's own position is kept too. */
    private Object driverPosition(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        if (!c.s("latitude").isEmpty()) {
            c.user.put("Latitude", c.s("latitude")).put("Longitude", c.s("longitude"));
        }
        JSONObject driver = store.users.get(booking.optString("DriverId"));
        if (driver == null) {
            throw new Store.Fail(404, "No driver has taken this ride yet");
        }
        double[] at = latLng(driver.optString("Latitude"), driver.optString("Longitude"));
        double[] pickup = latLng(booking.optString("PickupLatitude"), booking.optString("PickupLongitude"));
        long minutes = Math.max(1, Math.round(seconds(Store.km(at[0], at[1], pickup[0], pickup[1]) * 1000) / 60.0));
        return obj("Status", "true", "latitude", at[0], "longitude", at[1], "Rotation", driver.optDouble("Rotation", 0),
                "car_type", booking.optString("CarTypeId"), "reach_time", minutes + " min", "rideStatus", booking.optString("RideStatus"));
    }

    // ---- bookings ----

    private Object prices(Call c) throws Exception {
        double[] from = latLng(c.s("PickupLatitude"), c.s("PickupLongitude"));
        double[] to = latLng(c.s("DropLatitude"), c.s("DropLongitude"));
        learn(c.s("PickupPlaceId"), from);
        learn(c.s("DropPlaceId"), to);
        double km = Store.km(from[0], from[1], to[0], to[1]);
        String rideType = c.s("RideType").equals("1") ? "1" : "2";
        JSONArray list = new JSONArray();
        for (JSONObject type : store.carTypes.values()) {
            String id = type.getString("CarTypeId");
            JSONObject quote = store.quote(id, rideType, c.s("RentalPlanId"), km, 0);
            long reach = -1;
            for (JSONObject driver : store.users.values()) {
                if (ready(driver, id, null)) {
                    double[] at = latLng(driver.optString("Latitude"), driver.optString("Longitude"));
                    long m = Math.max(1, Math.round(seconds(Store.km(at[0], at[1], from[0], from[1]) * 1000) / 60.0));
                    reach = reach < 0 ? m : Math.min(reach, m);
                }
            }
            list.put(obj("CarTypeId", id, "DefaultPaymentType", defaultPayment(c.user),
                    "RiderMsg", String.format(Locale.US, "%.1f km, about %d min", km, Math.max(1, Math.round(seconds(km * 1000) / 60.0))),
                    "Currency", store.seed.getString("currency"), "RidePriceWithDiscount", quote.getString("RidePriceWithDiscount"),
                    "CarTypeCapacity", type.getString("capacity"), "BagCapacity", type.getString("bags"),
                    "TimeToReach", reach < 0 ? "" : reach + " min", "TripPrice", quote.getString("TripPrice"),
                    "RidePrice", quote.getString("RidePrice"), "VAT", quote.getString("VAT"),
                    "Fares", obj("base", Store.money(type.getDouble("base")), "km", Store.money(type.getDouble("km")),
                            "hours", Store.money(type.getDouble("hours")), "vat", type.getString("vat")),
                    "discount", obj("percentage", quote.getString("percentage"), "amount", quote.getString("amount"))));
        }
        return list;
    }

    /** A booking for now (offered by push to the drivers ready for it) or for later (listed to them). */
    private Object book(Call c, boolean guest) throws Exception {
        double[] from = latLng(c.s("PickupLatitude"), c.s("PickupLongitude"));
        double[] to = latLng(c.s("DropLatitude"), c.s("DropLongitude"));
        learn(c.s("PickupPlaceId"), from);
        learn(c.s("DropPlaceId"), to);
        JSONObject area = store.seed.getJSONObject("serviceArea");
        if (Store.km(from[0], from[1], area.getDouble("latitude"), area.getDouble("longitude")) > area.getDouble("radiusKm")) {
            throw new Store.Fail(400, "We do not serve this area yet");
        }
        String carType = c.s("CarTypeId");
        store.carType(carType);
        String rideType = c.s("RideType").equals("1") ? "1" : "2";
        String bookingType = c.s("BookingType").equals("2") ? "2" : "1";
        long when = System.currentTimeMillis();
        if (bookingType.equals("2")) {
            when = time(c.s("BookingDateTime"));
            if (when < System.currentTimeMillis() + store.seed.getLong("minBookingLeadMinutes") * 60000) {
                throw new Store.Fail(400, "Please choose a time at least " + store.seed.getLong("minBookingLeadMinutes") + " minutes from now");
            }
        }
        String payment = c.s("PaymentType").equals("2") ? "2" : "1";
        if (payment.equals("2") && (guest || c.user.optJSONObject("Card") == null)) {
            throw new Store.Fail(400, "Credit card not yet added");
        }
        double km = Store.km(from[0], from[1], to[0], to[1]);
        JSONObject plan = rideType.equals("1") ? store.plan(carType, c.s("RentalPlanId")) : null;
        JSONObject quote = store.quote(carType, rideType, plan == null ? "" : plan.getString("RentalPlanId"), km, 0);
        String id = String.valueOf(store.nextBooking++);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(store.random.nextInt(10));
        }
        JSONObject booking = obj("BookingId", id, "RiderId", guest ? "" : c.id(), "GuestId", guest ? "G" + id : "", "DriverId", "",
                "CarTypeId", carType, "PickupLocation", c.s("PickupLocation"), "DropLocation", c.s("DropLocation"),
                "PickupLatitude", String.valueOf(from[0]), "PickupLongitude", String.valueOf(from[1]),
                "DropLatitude", String.valueOf(to[0]), "DropLongitude", String.valueOf(to[1]),
                "PickupPlaceId", c.s("PickupPlaceId"), "DropPlaceId", c.s("DropPlaceId"), "BookingType", bookingType,
                "RideType", rideType, "RentalPlanId", plan == null ? "" : plan.getString("RentalPlanId"),
                "RideHours", plan == null ? "" : plan.getString("FixedHour"), "PaymentType", payment,
                "BookingFrom", c.s("BookingFrom").isEmpty() ? "1" : c.s("BookingFrom"), "DriverNotes", c.s("DriverNotes"),
                "When", when, "DriverStatus", "0", "Booking_Code", code.toString(),
                "TotalKm", String.format(Locale.US, "%.1f", km), "TotalTime", Math.max(1, Math.round(seconds(km * 1000) / 60.0)) + " min",
                "PaidStatus", "Unpaid", "Finished", "false", "Tip", "0.00", "CancelAmount", "0.00", "Rating", "",
                "Rejected", new JSONArray());
        price(booking, quote);
        Store.status(booking, "1", bookingType.equals("1") ? "Searching" : "Booked");
        store.bookings.put(id, booking);
        if (bookingType.equals("1")) {
            for (JSONObject driver : store.users.values()) {
                if (ready(driver, carType, booking)) {
                    offer(driver, booking);
                }
            }
        }
        JSONObject reply = obj("Message", bookingType.equals("1") ? "We are looking for a driver"
                : "Your booking for " + format(when, "dd-MM-yyyy HH:mm") + " is confirmed", "AllowPreBooking", "false", "RideId", id);
        if (guest) {
            reply.put("ticket_number", booking.getString("GuestId"));
        }
        return reply;
    }

    private void learn(String placeId, double[] at) {
        if (!placeId.isEmpty()) {
            store.places.put(placeId, at);
        }
    }

    private void offer(JSONObject driver, JSONObject booking) throws JSONException {
        store.push(driver.getString("UserId"), "new_ride_notification", "New ride request", obj(
                "ride_id", booking.getString("BookingId"), "pick_up_date", format(booking.getLong("When"), "dd-MM-yyyy HH:mm:ss"),
                "total_km", booking.getString("TotalKm"), "pick_up_location", booking.getString("PickupLocation"),
                "total_time", booking.getString("TotalTime"), "drop_up_location", booking.getString("DropLocation"),
                "car_type", typeName(booking.getString("CarTypeId")), "order_type", booking.getString("BookingType"),
                "PickupLatitude", booking.getString("PickupLatitude"), "PickupLongitude", booking.getString("PickupLongitude"),
                "carTypeId", booking.getString("CarTypeId")));
    }

    private static void price(JSONObject booking, JSONObject quote) throws JSONException {
        booking.put("TripPrice", quote.getString("TripPrice")).put("VAT", quote.getString("VAT"))
                .put("RidePrice", quote.getString("RidePrice")).put("DiscountAmount", quote.getString("amount"))
                .put("FinalPrice", quote.getString("RidePriceWithDiscount"));
    }

    private Object bookingList(Call c) throws Exception {
        Object wanted = c.in.opt("Status");
        List<String> statuses = new ArrayList<>();
        if (wanted instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) wanted).length(); i++) {
                statuses.add(((JSONArray) wanted).get(i).toString());
            }
        } else {
            statuses.add(c.s("Status").isEmpty() ? "1" : c.s("Status"));
        }
        JSONArray list = new JSONArray();
        List<JSONObject> all = new ArrayList<>(store.bookings.values());
        Collections.reverse(all);
        for (JSONObject booking : all) {
            if (booking.optString(c.driver() ? "DriverId" : "RiderId").equals(c.id()) && statuses.contains(booking.optString("RideStatus"))
                    && !booking.optString("HiddenFor").contains("," + c.id() + ",")) {
                list.put(row(booking, false));
            }
        }
        return list;
    }

    private Object preBookingDetails(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        JSONObject driver = store.users.get(booking.optString("DriverId"));
        c.outer.put("OverAllDriverRating", driver == null ? "0.0" : rating(driver));
        JSONObject row = row(booking, false).put("canUpdate", String.valueOf(changeable(booking)))
                .put("PrebookingStatus", driver == null ? "1" : "2");
        JSONObject card = c.user.optJSONObject("Card");
        if (booking.optString("PaymentType").equals("2")) {
            row.put("PaymentDetails", obj("cardno", card == null ? "" : card.optString("Number")));
        }
        return new JSONArray().put(row);
    }

    private boolean changeable(JSONObject booking) throws JSONException {
        return booking.optString("BookingType").equals("2") && "12".contains(booking.optString("RideStatus"))
                && booking.optString("DriverStatus").equals("0")
                && booking.getLong("When") > System.currentTimeMillis() + store.seed.getLong("minBookingLeadMinutes") * 60000;
    }

    /** UpdateType 1 date, 2 category (and plan), 3 pickup, 4 drop. */
    private Object updatePreBooking(Call c) throws Exception {
        JSONObject booking = ridersBooking(c);
        if (!changeable(booking)) {
            throw new Store.Fail(409, "This booking can no longer be changed");
        }
        switch (c.s("UpdateType")) {
            case "1":
                long when = time(c.s("BookingDateTime"));
                if (when < System.currentTimeMillis() + store.seed.getLong("minBookingLeadMinutes") * 60000) {
                    throw new Store.Fail(400, "Please choose a time at least " + store.seed.getLong("minBookingLeadMinutes") + " minutes from now");
                }
                booking.put("When", when);
                break;
            case "2":
                String carType = c.s("CarTypeId");
                String rideType = c.s("RideType").equals("1") ? "1" : "2";
                JSONObject plan = rideType.equals("1") ? store.plan(carType, c.s("RentalPlanId")) : null;
                double[] from = latLng(booking.getString("PickupLatitude"), booking.getString("PickupLongitude"));
                double[] to = latLng(booking.getString("DropLatitude"), booking.getString("DropLongitude"));
                price(booking, store.quote(carType, rideType, plan == null ? "" : plan.getString("RentalPlanId"),
                        Store.km(from[0], from[1], to[0], to[1]), 0));
                booking.put("CarTypeId", carType).put("RideType", rideType)
                        .put("RentalPlanId", plan == null ? "" : plan.getString("RentalPlanId"))
                        .put("RideHours", plan == null ? "" : plan.getString("FixedHour"));
                JSONObject driver = store.users.get(booking.optString("DriverId"));
                if (driver != null && !serves(driver, carType)) {
                    Store.status(booking, "1", "Booked").put("DriverId", "");
                }
                break;
            case "3":
            case "4":
                String side = c.s("UpdateType").equals("3") ? "Pickup" : "Drop";
                if (c.s(side + "Location").isEmpty()) {
                    throw new Store.Fail(400, "Please choose an address");
                }
                booking.put(side + "Location", c.s(side + "Location")).put(side + "PlaceId", c.s(side + "PlaceId"));
                break;
            default:
                throw new Store.Fail(400, "Nothing to change");
        }
        if (!c.s("PaymentType").isEmpty()) {
            if (c.s("PaymentType").equals("2") && c.user.optJSONObject("Card") == null) {
                throw new Store.Fail(400, "Credit card not yet added");
            }
            booking.put("PaymentType", c.s("PaymentType"));
        }
        return ok("Your booking is changed");
    }

    private Object rentalPlans(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject plan : store.plans.values()) {
            if (plan.getString("CarTypeId").equals(c.s("CarTypeId"))) {
                list.put(obj("RentalPlanId", plan.getString("RentalPlanId"), "FixedHour", plan.getString("FixedHour"),
                        "FixedKm", plan.getString("FixedKm")));
            }
        }
        return list;
    }

    private Object carTypes(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject type : store.carTypes.values()) {
            list.put(obj("CarType", type.getString("CarType"), "CarTypeId", type.getString("CarTypeId")));
        }
        return list;
    }

    /**
     * One path, several bodies: a driver's step ("Type"), a driver's no-show report ("RideId" with a
     * reason list), a rider's open bookings ("Status" list), or the rider's end-of-search check.
     */
    private Object rideStatus(Call c) throws Exception {
        if (c.in.has("Type")) {
            return driverStep(c);
        }
        if (c.in.has("RideId") && c.in.opt("Status") instanceof JSONArray) {
            return noShow(c);
        }
        if (c.in.opt("Status") instanceof JSONArray) {
            JSONArray list = new JSONArray();
            JSONArray statuses = c.in.getJSONArray("Status");
            for (JSONObject booking : store.bookings.values()) {
                if (!booking.optString("RiderId").equals(c.id())) {
                    continue;
                }
                for (int i = 0; i < statuses.length(); i++) {
                    if (statuses.get(i).toString().equals(booking.optString("RideStatus"))) {
                        list.put(row(booking, false));
                    }
                }
            }
            return list;
        }
        JSONObject booking = ridersBooking(c);
        boolean accepted = !booking.optString("DriverId").isEmpty();
        if (!accepted && booking.optString("RideStatus").equals("1") && booking.optString("BookingType").equals("1")) {
            Store.status(booking, "6", "No driver found");
        }
        return obj("Status", "true", "Accept", accepted);
    }

    private Object driverStep(Call c) throws Exception {
        JSONObject booking = driversBooking(c, false);
        String type = c.s("Type");
        if (type.equals("cash") || type.equals("credit")) {
            return pay(c, booking, type);
        }
        store.advance(booking, c.id(), type);
        if (!c.s("Latitude").isEmpty()) {
            c.user.put("Latitude", c.s("Latitude")).put("Longitude", c.s("Longitude"));
        }
        String riderId = booking.optString("RiderId");
        switch (type) {
            case Store.ON_THE_WAY:
                store.push(riderId, "driver_on_the_way_notification", displayName(c.user) + " is on the way", new JSONObject());
                break;
            case Store.ARRIVED:
                store.push(riderId, "driver_arrived_at_notification", displayName(c.user) + " has arrived",
                        obj("Booking_Code", booking.getString("Booking_Code")));
                break;
            case Store.ON_BOARD:
                break;
            default:
                double km;
                try {
                    km = Double.parseDouble(c.s("total_km"));
                } catch (NumberFormatException e) {
                    throw new Store.Fail(400, "Please send the distance travelled");
                }
                double hours = (booking.getLong("FinishedAt") - booking.optLong("OnBoardAt")) / 3600000.0;
                price(booking, store.quote(booking.getString("CarTypeId"), booking.getString("RideType"),
                        booking.getString("RentalPlanId"), km, hours));
                booking.put("TotalKm", String.format(Locale.US, "%.2f", km))
                        .put("TotalTime", Math.max(1, Math.round(hours * 60)) + " min");
                store.push(riderId, "ride_finish_notification", "Your ride is finished", obj("ride_id", booking.getString("BookingId"),
                        "total_price", booking.getString("FinalPrice"), "driver_id", c.id()));
                return obj("Status", "true", "Message", "Ride finished", "result", obj("rider_id", riderId,
                        "ride_id", booking.getString("BookingId"), "paid_total", booking.getString("FinalPrice"), "tips", booking.getString("Tip")));
        }
        return obj("Status", "true", "Message", type, "result", obj("RideStatus", booking.getString("RideStatus"),
                "DriverStatus", booking.getString("DriverStatus")));
    }

    /** The finished ride is paid: cash collected by the driver, or the rider's card through billing. */
    private Object pay(Call c, JSONObject booking, String type) throws Exception {
        if (!booking.optString("Finished").equals("true") || booking.optString("PaidStatus").equals("Paid")) {
            throw new Store.Fail(409, "This ride can't be paid now");
        }
        double amount = booking.getDouble("FinalPrice");
        if (type.equals("credit") && Billing.secure) {
            String riderId = booking.optString("RiderId");
            booking.put("PaidStatus", "pending");
            store.push(riderId, "secure_payment", "Please confirm your card payment", obj("secure_url", confirmation(
                    obj("UserId", riderId, "BookingId", booking.getString("BookingId")), store.users.get(riderId).optString("ReturnUrl"))));
            return obj("Status", "true", "Message", "The rider is asked to confirm the payment", "Secure", true,
                    "result", obj("RideStatus", booking.getString("RideStatus")));
        }
        if (type.equals("credit")) {
            try {
                booking.put("StripeChargeId", Billing.charge(booking.optString("RiderId"), amount)).put("ByCash", "0");
            } catch (Store.Fail declined) {
                booking.put("PaidStatus", "failed");
                store.push(booking.optString("RiderId"), "charge_notificationFailed", "Your card payment failed",
                        obj("paid_total", booking.getString("FinalPrice"), "StripeMessage", declined.getMessage()));
                throw declined;
            }
        } else {
            booking.put("ByCash", "1");
        }
        Store.status(booking, "4", "Completed").put("PaidStatus", "Paid").put("PaidAt", System.currentTimeMillis());
        return obj("Status", "true", "Message", "Payment received", "Secure", false, "result", obj("RideStatus", "4"));
    }

    /** The driver waited at the pickup and reports the rider missing (1 waited, 2 called, 3 not found). */
    private Object noShow(Call c) throws Exception {
        c.in.put("BookingId", c.s("RideId"));
        JSONObject booking = driversBooking(c, false);
        if (!booking.optString("RideStatus").equals("2") || !booking.optString("DriverStatus").equals("2")) {
            throw new Store.Fail(409, "You can report a no-show once you have arrived");
        }
        if (!riderLate(booking)) {
            throw new Store.Fail(409, "Please wait " + store.seed.getLong("noShowMinutes") + " minutes for the rider");
        }
        Store.status(booking, "6", "Rider did not show up").put("CancelAmount", Store.money(store.seed.getDouble("cancellationFee")))
                .put("CancelledBy", c.id()).put("CancelledAt", System.currentTimeMillis());
        store.push(booking.optString("RiderId"), "rider_did_not_show_up_notification", "Your driver could not find you", new JSONObject());
        return ok("The ride is closed as a no-show");
    }

    /**
     * The driver at the pickup may give up on the rider: after waiting the no-show minutes, or, for a
     * pre-booking, 15 minutes past the booked time (when the driver's app asks again).
     */
    private boolean riderLate(JSONObject booking) throws JSONException {
        long now = System.currentTimeMillis();
        return now - booking.optLong("ArrivedAt") >= store.seed.getLong("noShowMinutes") * 60000
                || booking.optString("BookingType").equals("2") && now - booking.optLong("When") >= 15 * 60000;
    }

    /** A rider cancels before boarding (a fee once the driver has arrived); a driver hands a ride back. */
    private Object cancel(Call c) throws Exception {
        JSONObject past = store.bookings.get(c.s("BookingId").isEmpty() ? c.s("RideId") : c.s("BookingId"));
        if (past != null && "456".contains(past.optString("RideStatus")) && past.optString(c.driver() ? "DriverId" : "RiderId").equals(c.id())) {
            past.put("HiddenFor", past.optString("HiddenFor") + "," + c.id() + ",");   // a past trip leaves the caller's list
            return ok("The trip is deleted");
        }
        if (c.driver()) {
            c.in.put("BookingId", c.s("BookingId").isEmpty() ? c.s("RideId") : c.s("BookingId"));
            JSONObject booking = driversBooking(c, false);
            if (!booking.optString("RideStatus").equals("2")) {
                throw new Store.Fail(409, "The ride can no longer be cancelled");
            }
            Store.status(booking, "6", "Cancelled by driver").put("CancelledBy", c.id()).put("CancelledAt", System.currentTimeMillis());
            store.push(booking.optString("RiderId"), "driver_cancel_ride_notification", "Your driver has cancelled the ride", new JSONObject());
            return ok("The ride is cancelled");
        }
        JSONObject booking = ridersBooking(c);
        if (!"12".contains(booking.optString("RideStatus"))) {
            throw new Store.Fail(409, "The ride can no longer be cancelled");
        }
        String message = "Your booking is cancelled";
        if (booking.optString("DriverStatus").equals("2")) {
            double fee = store.seed.getDouble("cancellationFee");
            booking.put("CancelAmount", Store.money(fee));
            message += ". A cancellation fee of " + Store.money(fee) + " is due";
            if (booking.optString("PaymentType").equals("2")) {
                try {
                    booking.put("StripeChargeId", Billing.charge(c.id(), fee)).put("PaidStatus", "Paid");
                } catch (Store.Fail declined) {
                    booking.put("PaidStatus", "failed");
                }
            }
        }
        Store.status(booking, "5", "Cancelled").put("CancelledBy", c.id()).put("CancelledAt", System.currentTimeMillis());
        if (!booking.optString("DriverId").isEmpty()) {
            store.push(booking.optString("DriverId"), "rider_cancel_ride_notification", "The rider has cancelled the ride",
                    obj("againSearch", "No", "ride_id", booking.getString("BookingId")));
        }
        return ok(message);
    }

    // ---- payments ----

    private Object saveCard(Call c) throws Exception {
        JSONObject card = Billing.keepCard(c.s("PaymentMethod"));
        c.user.put("ReturnUrl", c.s("ReturnUrl"));
        if (Billing.secure) {
            return obj("Status", "true", "Message", "Please confirm your card", "RequiresAction", "true",
                    "RedirectUrl", confirmation(obj("UserId", c.id(), "Card", card), c.s("ReturnUrl")));
        }
        c.user.put("Card", card);
        return obj("Status", "true", "Message", "Your card is saved", "RequiresAction", "false");
    }

    private Object setDefaultPayment(Call c) throws Exception {
        if (c.s("PaymentType").equals("2")) {
            if (c.user.optJSONObject("Card") == null) {
                throw new Store.Fail(400, "Credit card not yet added");
            }
            c.user.put("DefaultPaymentType", "2");
            return ok("Card payment selected");
        }
        c.user.put("DefaultPaymentType", "1");
        return ok("Cash payment selected");
    }

    private Object card(Call c) throws Exception {
        JSONObject card = c.user.optJSONObject("Card");
        if (card == null) {
            throw new Store.Fail(400, "Credit card not yet added");
        }
        return new JSONObject(card.toString()).put("Status", "true");
    }

    private Object updateCard(Call c) throws Exception {
        JSONObject card = c.user.optJSONObject("Card");
        if (card == null) {
            throw new Store.Fail(400, "Credit card not yet added");
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(c.s("ExpMonth"));
            year = Integer.parseInt(c.s("ExpYear"));
        } catch (NumberFormatException e) {
            throw new Store.Fail(400, "Please enter the expiry date");
        }
        year = year < 100 ? 2000 + year : year;
        java.util.Calendar now = java.util.Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1) {
            throw new Store.Fail(400, "The card has expired");
        }
        Billing.updateCard(card, String.format(Locale.US, "%02d", month), String.valueOf(year),
                c.s("Name").isEmpty() ? card.optString("Name") : c.s("Name"));
        return ok("Your card is updated");
    }

    /** The secure page (3-D Secure) for something the holder must confirm; it leads back to returnUrl. */
    private String confirmation(JSONObject pending, String returnUrl) throws JSONException {
        String key = Long.toHexString(store.random.nextLong());
        confirmations.put(key, pending.put("ReturnUrl", returnUrl));
        return base + "secure?key=" + key;
    }

    /** The holder confirmed: the card is kept, or the ride charged; the return address with status and message. */
    private String confirm(JSONObject pending) throws JSONException {
        String status = "success";
        String message = "Your card is saved";
        if (pending.has("Card")) {
            store.users.get(pending.getString("UserId")).put("Card", pending.getJSONObject("Card"));
        } else {
            JSONObject booking = store.bookings.get(pending.getString("BookingId"));
            try {
                booking.put("StripeChargeId", Billing.charge(pending.getString("UserId"), booking.getDouble("FinalPrice"))).put("ByCash", "0");
                Store.status(booking, "4", "Completed").put("PaidStatus", "Paid").put("PaidAt", System.currentTimeMillis());
                message = "Payment received";
            } catch (Store.Fail declined) {
                booking.put("PaidStatus", "failed");
                status = "failed";
                message = declined.getMessage();
            }
        }
        return pending.getString("ReturnUrl") + "?status=" + status + "&message="
                + URLEncoder.encode(message, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String defaultPayment(JSONObject user) {
        return user == null || user.optString("DefaultPaymentType").isEmpty() ? "1" : user.optString("DefaultPaymentType");
    }

    // ---- driver ----

    private Object driverDetails(Call c) throws Exception {
        JSONObject car = car(c.user);
        JSONObject app = store.seed.getJSONObject("app");
        JSONObject booking = current(c.user);
        JSONObject profile = obj("UserId", c.id(), "FirstName", c.user.optString("FirstName"), "LastName", c.user.optString("LastName"),
                "Availability", c.user.optString("Availability", "0"), "DriverRating", rating(c.user),
                "ProfilePic", c.user.optString("ProfilePic"), "PicCreatedDate", c.user.optString("PicCreatedDate"),
                "CurrentRide", String.valueOf(booking != null), "Version", app.getString("Version"), "Size", app.getString("Size"),
                "Build", app.getString("Build"), "CarId", car == null ? "" : car.optString("CarId"),
                "Brand", car == null ? "" : car.optString("Brand"), "Model", car == null ? "" : car.optString("Model"),
                "Year", car == null ? "" : car.optString("Year"), "PlateNumber", car == null ? "" : car.optString("PlateNumber"),
                "CarTypeId", car == null ? "" : car.optString("CarType"),
                "CarTypeName", car == null ? "" : typeName(car.optString("CarType")));
        if (booking != null) {
            profile.put("PaymentType", booking.optString("PaymentType")).put("RideStatus", booking.optString("RideStatus"));
        }
        return profile;
    }

    private Object driverProfile(Call c) throws Exception {
        JSONObject car = car(c.user);
        return obj("user", obj("Status", "1", "DisplayName", displayName(c.user), "DriverRating", rating(c.user),
                "ProfilePic", c.user.optString("ProfilePic"), "FirstName", c.user.optString("FirstName"),
                "LastName", c.user.optString("LastName"), "Email", c.user.optString("Email"), "PhoneNo", c.user.optString("PhoneNo"),
                "DialCode", c.user.optString("DialCode"), "Title", c.user.optString("Title"), "UserType", c.user.optString("UserType")),
                "car", car == null ? new JSONObject() : new JSONObject(car.toString()));
    }

    private Object updateProfile(Call c) throws Exception {
        if (c.s("FirstName").isEmpty() || c.s("LastName").isEmpty()) {
            throw new Store.Fail(400, "Please enter your first and last name");
        }
        c.user.put("FirstName", c.s("FirstName")).put("LastName", c.s("LastName"));
        if (!c.s("Title").isEmpty()) {
            c.user.put("Title", c.s("Title"));
        }
        return obj("Status", "true", "Message", "Your profile is saved", "FirstName", c.user.optString("FirstName"),
                "LastName", c.user.optString("LastName"), "email", c.user.optString("Email"),
                "dial_code", c.user.optString("DialCode"), "phone_number", c.user.optString("PhoneNo"));
    }

    /** Multipart: UserId, UpdatedBy and the picture as file part "ProfilePic"; answered in plain JSON. */
    private Object uploadImage(Call c) throws Exception {
        byte[] picture = c.files.get("ProfilePic");
        if (picture == null || picture.length == 0) {
            throw new Store.Fail(400, "Please choose a picture");
        }
        String name = c.id() + "-" + System.currentTimeMillis() + ".png";
        store.files.put(name, picture);
        c.user.put("ProfilePic", base + "files/" + name).put("PicCreatedDate", format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        c.plain = true;
        return ok("Your picture is saved");
    }

    /** Online needs a car; offline is refused during a ride. */
    private Object setAvailability(Call c) throws Exception {
        String status = c.s("Status").equals("1") ? "1" : "0";
        if (status.equals("1") && car(c.user) == null) {
            throw new Store.Fail(400, "Please choose a car first");
        }
        if (status.equals("0") && current(c.user) != null) {
            throw new Store.Fail(400, "You can't go offline during a ride");
        }
        c.user.put("Availability", status);
        if (!c.s("PushToken").isEmpty()) {
            c.user.put("PushToken", c.s("PushToken"));
        }
        return ok(status.equals("1") ? "You are online" : "You are offline");
    }

    /** What the driver owes: the commission on the rides he was paid for in cash. */
    private Object paymentDetails(Call c) throws Exception {
        double owed = 0;
        for (JSONObject booking : store.bookings.values()) {
            if (booking.optString("DriverId").equals(c.id()) && booking.optString("ByCash").equals("1")
                    && booking.optString("RideStatus").equals("4")) {
                owed += booking.getDouble("FinalPrice") * store.seed.getDouble("commissionPercent") / 100;
            }
        }
        return obj("Status", "true", "Message", owed > 0 ? "Commission due" : "No Payment", "TotalPayAmount", Store.money(Store.round2(owed)));
    }

    private Object activeRide(Call c) throws Exception {
        JSONObject booking = driversBooking(c, false);
        JSONObject rider = store.users.get(booking.optString("RiderId"));
        JSONObject card = rider == null ? null : rider.optJSONObject("Card");
        Object details = booking.optString("PaymentType").equals("2") && card != null
                ? obj("brand", card.optString("CardType"), "cardno", card.optString("Number")) : JSONObject.NULL;
        return new JSONArray().put(obj("PaidStatus", booking.optString("PaidStatus"), "PaymentType", booking.optString("PaymentType"),
                "PaymentDetails", details));
    }

    private Object callRider(Call c) throws Exception {
        JSONObject booking = driversBooking(c, false);
        JSONObject rider = store.users.get(booking.optString("RiderId"));
        if (!"23".contains(booking.optString("RideStatus")) || rider == null) {
            throw new Store.Fail(409, "The rider can't be called for this ride");
        }
        return obj("Status", "true", "MobileNumber", rider.optString("DialCode") + rider.optString("PhoneNo"));
    }

    /** The driver sets off for a pre-booking he accepted. */
    private Object startTrip(Call c) throws Exception {
        JSONObject booking = driversBooking(c, false);
        store.advance(booking, c.id(), Store.ON_THE_WAY);
        if (!c.s("Latitude").isEmpty()) {
            c.user.put("Latitude", c.s("Latitude")).put("Longitude", c.s("Longitude"));
        }
        store.push(booking.optString("RiderId"), "driver_on_the_way_notification", displayName(c.user) + " is on the way", new JSONObject());
        return ok("Your trip has started");
    }

    /** 2 accept, 3 reject (an open ride), 4 hand back (an accepted, not yet started ride). */
    private Object bookingStatus(Call c) throws Exception {
        JSONObject booking = driversBooking(c, true);
        String status = c.s("Status");
        if (status.equals("2")) {
            if (!booking.optString("RideStatus").equals("1") || !booking.optString("DriverId").isEmpty()) {
                throw new Store.Fail(409, "This ride is no longer available");
            }
            if (!ready(c.user, booking.getString("CarTypeId"), booking) && !booking.optString("BookingType").equals("2")) {
                throw new Store.Fail(409, "You can't take this ride now");
            }
            Store.status(booking, "2", "Accepted").put("DriverId", c.id()).put("DriverStatus", "0")
                    .put("AssignedAt", System.currentTimeMillis());
            if (booking.optString("BookingType").equals("1")) {
                store.push(booking.optString("RiderId"), "driver_accept_ride_notification", displayName(c.user) + " has accepted your ride",
                        acceptance(booking));
            } else {
                store.push(booking.optString("RiderId"), "preorder_driver_assigned", "A driver has taken your booking of "
                        + format(booking.getLong("When"), "dd-MM-yyyy HH:mm"), new JSONObject());
            }
            return ok("You have accepted the ride");
        }
        if (status.equals("3")) {
            if (!booking.optString("RideStatus").equals("1")) {
                throw new Store.Fail(409, "This ride is no longer open");
            }
            booking.getJSONArray("Rejected").put(c.id());
            return ok("You have declined the ride");
        }
        if (status.equals("4")) {
            if (!booking.optString("DriverId").equals(c.id()) || !booking.optString("RideStatus").equals("2")
                    || !booking.optString("DriverStatus").equals("0")) {
                throw new Store.Fail(409, "This ride can't be handed back now");
            }
            Store.status(booking, "1", "Booked").put("DriverId", "");
            booking.getJSONArray("Rejected").put(c.id());
            store.push(booking.optString("RiderId"), "driver_cancellation_preorder", "Your driver has cancelled; we are looking for another",
                    new JSONObject());
            return ok("You have handed the ride back");
        }
        throw new Store.Fail(400, "Unknown booking status");
    }

    private Object driverPreBookings(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject booking : store.bookings.values()) {
            boolean mine = booking.optString("DriverId").equals(c.id()) && "23".contains(booking.optString("RideStatus"));
            boolean open = booking.optString("RideStatus").equals("1") && serves(c.user, booking.optString("CarTypeId"))
                    && !rejected(booking, c.id());
            if (booking.optString("BookingType").equals("2") && (mine || open)) {
                list.put(row(booking, true, c.id()));
            }
        }
        return obj("List", list);
    }

    /** Completed rides by day between two dates ("dd-MM-yyyy", both included). */
    private Object sales(Call c) throws Exception {
        long from = c.s("StartDate").isEmpty() ? 0 : day(c.s("StartDate"));
        long to = c.s("EndDate").isEmpty() ? Long.MAX_VALUE : day(c.s("EndDate")) + 24 * 3600 * 1000L;
        Map<String, JSONObject> days = new LinkedHashMap<>();
        double total = 0;
        for (JSONObject booking : store.bookings.values()) {
            long paid = booking.optLong("PaidAt");
            if (!booking.optString("DriverId").equals(c.id()) || !booking.optString("RideStatus").equals("4") || paid < from || paid >= to) {
                continue;
            }
            double price = booking.getDouble("FinalPrice");
            total += price;
            String key = format(paid, "yyyy-MM-dd");
            JSONObject day = days.get(key);
            if (day == null) {
                day = obj("Date", format(paid, "dd-MM-yyyy"), "Total", "0.00", "Rides", new JSONArray());
                days.put(key, day);
            }
            day.put("Total", Store.money(day.getDouble("Total") + price));
            day.getJSONArray("Rides").put(obj("FinalPrice", booking.getString("FinalPrice"),
                    "BookingDateTime", format(booking.getLong("When"), "yyyy-MM-dd HH:mm:ss"), "PaymentType", booking.getString("PaymentType")));
        }
        JSONObject rides = new JSONObject();
        for (Map.Entry<String, JSONObject> day : days.entrySet()) {
            rides.put(day.getKey(), day.getValue());
        }
        return obj("daterange", c.s("StartDate") + " - " + c.s("EndDate"), "totalcost", Store.money(total), "rides", rides);
    }

    /** Approximate deductions on the driver's earnings for each kind of employment. */
    private Object deductions(Call c) throws Exception {
        double earned = 0;
        for (JSONObject booking : store.bookings.values()) {
            if (booking.optString("DriverId").equals(c.id()) && booking.optString("RideStatus").equals("4")) {
                earned += booking.getDouble("FinalPrice");
            }
        }
        JSONObject percent = store.seed.getJSONObject("deductionPercent");
        JSONObject reply = new JSONObject();
        for (String kind : new String[]{"company_owner", "self-employed", "employee"}) {
            reply.put(kind, obj("deductions", store.seed.getString("currency") + " "
                    + Store.money(Store.round2(earned * percent.getDouble(kind) / 100))));
        }
        return reply;
    }

    /** The driver's cars, each with the two other categories it may also serve. */
    private Object cars(Call c) throws Exception {
        if (!c.s("push_token").isEmpty()) {
            c.user.put("PushToken", c.s("push_token"));
        }
        JSONArray list = new JSONArray();
        JSONArray cars = c.user.optJSONArray("Cars");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            JSONObject others = new JSONObject();
            for (JSONObject type : store.carTypes.values()) {
                String id = type.getString("CarTypeId");
                if (!id.equals(car.getString("CarType"))) {
                    others.put(otherKey(id), obj("Visible", true, "CarTypeId", id, "CarTypeName", type.getString("CarType"),
                            "selected", contains(car.getJSONArray("OtherTypes"), id)));
                }
            }
            list.put(obj("Status", "1", "CarId", car.getString("CarId"), "PlateNumber", car.getString("PlateNumber"),
                    "Brand", car.getString("Brand"), "Model", car.getString("Model"), "Year", car.getString("Year"),
                    "CarType", car.getString("CarType"), "CarTypeName", typeName(car.getString("CarType")),
                    "SelectedCar", car.getString("SelectedCar"), "UserId", c.id(), "OtherCarTypes", others));
        }
        return list;
    }

    private static String otherKey(String carTypeId) {
        return carTypeId.equals("1") ? "Budget" : carTypeId.equals("2") ? "Luxury" : "Van";
    }

    /** With OtherCarTypes: the car serves another category or stops; without: it becomes the car in use. */
    private Object updateCar(Call c) throws Exception {
        JSONArray cars = c.user.optJSONArray("Cars");
        JSONObject car = null;
        for (int i = 0; cars != null && i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("CarId").equals(c.s("CarId"))) {
                car = cars.getJSONObject(i);
            }
        }
        if (car == null) {
            throw new Store.Fail(404, "This car is not yours");
        }
        if (current(c.user) != null) {
            throw new Store.Fail(400, "You can't change cars during a ride");
        }
        JSONObject other = c.in.optJSONObject("OtherCarTypes");
        if (other == null) {
            for (int i = 0; i < cars.length(); i++) {
                cars.getJSONObject(i).put("SelectedCar", cars.getJSONObject(i) == car ? "1" : "0");
            }
            return ok("Your car is activated");
        }
        String type = other.optString("CarTypeId");
        store.carType(type);
        JSONArray kept = new JSONArray();
        JSONArray types = car.getJSONArray("OtherTypes");
        for (int i = 0; i < types.length(); i++) {
            if (!types.getString(i).equals(type)) {
                kept.put(types.getString(i));
            }
        }
        if (other.optString("Status").equals("1") && !type.equals(car.getString("CarType"))) {
            kept.put(type);
        }
        car.put("OtherTypes", kept);
        return ok(other.optString("Status").equals("1") ? "The category is added" : "The category is removed");
    }

    private Object missedRide(Call c) throws Exception {
        c.in.put("BookingId", c.s("RideId"));
        JSONObject booking = driversBooking(c, true);
        if (booking.optString("RideStatus").equals("1") && !rejected(booking, c.id())) {
            booking.getJSONArray("Rejected").put(c.id());
            c.user.put("Missed", c.user.optInt("Missed") + 1);
        }
        return ok("Missed ride noted");
    }

    private Object driverLocation(Call c) throws Exception {
        latLng(c.s("Latitude"), c.s("Longitude"));
        c.user.put("Latitude", c.s("Latitude")).put("Longitude", c.s("Longitude")).put("Rotation", c.in.optDouble("Rotation", 0));
        if (!c.s("push_token").isEmpty()) {
            c.user.put("PushToken", c.s("push_token"));
        }
        return ok("Location saved");
    }

    // ---- look-ups ----

    /** The rider's booking named in the request (BookingId). */
    private JSONObject ridersBooking(Call c) throws Store.Fail {
        JSONObject booking = store.bookings.get(c.s("BookingId"));
        if (booking == null) {
            throw new Store.Fail(404, "Booking not found");
        }
        if (!booking.optString("RiderId").equals(c.id())) {
            throw new Store.Fail(403, "This booking is not yours");
        }
        return booking;
    }

    /** The driver's booking named in the request; an open one he could take too, when allowed. */
    private JSONObject driversBooking(Call c, boolean open) throws Store.Fail {
        JSONObject booking = store.bookings.get(c.s("BookingId"));
        if (booking == null) {
            throw new Store.Fail(404, "Booking not found");
        }
        boolean mine = booking.optString("DriverId").equals(c.id());
        boolean takeable = open && booking.optString("DriverId").isEmpty() && serves(c.user, booking.optString("CarTypeId"));
        if (!mine && !takeable) {
            throw new Store.Fail(403, "This ride is not assigned to you");
        }
        return booking;
    }

    /** The ride a user is on: a driver has it and it is under way (for now, or a pre-booking started). */
    private JSONObject current(JSONObject user) {
        JSONObject found = null;
        String key = user.optString("UserType").equals("3") ? "DriverId" : "RiderId";
        for (JSONObject booking : store.bookings.values()) {
            String status = booking.optString("RideStatus");
            boolean going = status.equals("3") || status.equals("2")
                    && (booking.optString("BookingType").equals("1") || !booking.optString("DriverStatus").equals("0"));
            if (booking.optString(key).equals(user.optString("UserId")) && going) {
                found = booking;
            }
        }
        return found;
    }

    private JSONObject car(JSONObject driver) throws JSONException {
        JSONArray cars = driver == null ? null : driver.optJSONArray("Cars");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            if (cars.getJSONObject(i).optString("SelectedCar").equals("1")) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean serves(JSONObject driver, String carTypeId) {
        try {
            JSONObject car = car(driver);
            return car != null && (car.getString("CarType").equals(carTypeId) || contains(car.getJSONArray("OtherTypes"), carTypeId));
        } catch (JSONException e) {
            return false;
        }
    }

    /** A driver who could take a ride of this category now: online, free, not turned it down. */
    private boolean ready(JSONObject driver, String carTypeId, JSONObject booking) {
        return driver.optString("UserType").equals("3") && driver.optString("Availability").equals("1")
                && !driver.optString("Deleted").equals("1") && serves(driver, carTypeId) && current(driver) == null
                && (booking == null || !rejected(booking, driver.optString("UserId")));
    }

    private static boolean rejected(JSONObject booking, String driverId) {
        return contains(booking.optJSONArray("Rejected"), driverId);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private String typeName(String carTypeId) {
        JSONObject type = store.carTypes.get(carTypeId);
        return type == null ? "" : type.optString("CarType");
    }

    private static String displayName(JSONObject user) {
        return user == null ? "" : (user.optString("FirstName") + " " + user.optString("LastName")).trim();
    }

    private static String rating(JSONObject driver) {
        int count = driver.optInt("RatingCount");
        return count == 0 ? "0.0" : String.format(Locale.US, "%.1f", driver.optDouble("RatingSum", 0) / count);
    }

    /**
     * A booking as the lists, details and ride screens read it (the union of their keys). Dates are
     * "dd-MM-yyyy HH:mm:ss", or "yyyy-MM-dd HH:mm:ss" on the driver's pre-booking screens; the action
     * buttons are those of the driver asking.
     */
    private JSONObject row(JSONObject b, boolean driverSide) throws JSONException {
        return row(b, driverSide, "");
    }

    private JSONObject row(JSONObject b, boolean driverSide, String viewer) throws JSONException {
        JSONObject rider = store.users.get(b.optString("RiderId"));
        JSONObject driver = store.users.get(b.optString("DriverId"));
        JSONObject car = car(driver);
        JSONObject plan = store.plans.get(b.optString("RentalPlanId"));
        String pattern = driverSide ? "yyyy-MM-dd HH:mm:ss" : "dd-MM-yyyy HH:mm:ss";
        boolean open = b.optString("RideStatus").equals("1") && b.optString("DriverId").isEmpty();
        boolean mineWaiting = !viewer.isEmpty() && b.optString("DriverId").equals(viewer) && b.optString("RideStatus").equals("2")
                && b.optString("DriverStatus").equals("0");
        boolean card = b.optString("PaymentType").equals("2");
        JSONObject row = obj("id", b.optString("BookingId"), "BookingId", b.optString("BookingId"), "BookingFrom", b.optString("BookingFrom"),
                "BookingType", b.optString("BookingType"), "TimeZone", TimeZone.getDefault().getID(),
                "PaymentStatus", b.optString("PaidStatus"), "PaidStatus", b.optString("PaidStatus"), "DiscountAmount", b.optString("DiscountAmount"),
                "BookingDateTime", format(b.getLong("When"), pattern), "BookingDateTimeFormat", format(b.getLong("When"), "dd MMM yyyy, HH:mm"),
                "PickupDateTime", format(b.getLong("When"), pattern), "PickupTime", time(b, "OnBoardAt", pattern),
                "DropTime", time(b, "FinishedAt", pattern), "PaymentDateTime", time(b, "PaidAt", pattern),
                "CancelledDateTime", time(b, "CancelledAt", pattern),
                "CarTypeId", b.optString("CarTypeId"), "CarType", typeName(b.optString("CarTypeId")),
                "CarTypeName", typeName(b.optString("CarTypeId")), "CanRefund", "false",
                "CarId", car == null ? "" : car.optString("CarId"), "Brand", car == null ? "" : car.optString("Brand"),
                "Model", car == null ? "" : car.optString("Model"), "PlateNumber", car == null ? "" : car.optString("PlateNumber"),
                "RiderId", b.optString("RiderId"), "RiderName", rider == null ? b.optString("GuestId") : displayName(rider),
                "RiderPhoneNo", rider == null ? "" : rider.optString("DialCode") + rider.optString("PhoneNo"),
                "StripeCustomerId", card ? b.optString("RiderId") : "", "isGuest", rider == null ? "1" : "0",
                "DriverId", b.optString("DriverId"), "DriverName", displayName(driver),
                "DriverPhoneNo", driver == null ? "" : driver.optString("DialCode") + driver.optString("PhoneNo"),
                "DriverProfilePic", driver == null ? base + "files/none.png" : driver.optString("ProfilePic"),
                "PickupLocation", b.optString("PickupLocation"), "PickupLatitude", b.optString("PickupLatitude"),
                "PickupLongitude", b.optString("PickupLongitude"), "DropLocation", b.optString("DropLocation"),
                "DropLatitude", b.optString("DropLatitude"), "DropLongitude", b.optString("DropLongitude"),
                "PickupPlaceId", b.optString("PickupPlaceId"), "DropPlaceId", b.optString("DropPlaceId"),
                "TotalKm", b.optString("TotalKm"), "TotalTime", b.optString("TotalTime"),
                "CancellationCharge", Store.money(store.seed.getDouble("cancellationFee")), "FinalPrice", b.optString("FinalPrice"),
                "TotalRidePrice", Store.money(b.optDouble("FinalPrice", 0) + b.optDouble("Tip", 0)), "Tax", b.optString("VAT"),
                "RidePrice", b.optString("RidePrice"), "PaymentType", b.optString("PaymentType"), "Payment", card ? "Card" : "Cash",
                "RideType", b.optString("RideType"), "RideHours", b.optString("RideHours"), "RentalPlanId", b.optString("RentalPlanId"),
                "RideStatus", b.optString("RideStatus"), "RideStatusName", b.optString("RideStatusName"),
                "DriverStatus", b.optString("DriverStatus"), "AssignedBy", b.optString("DriverId"), "AssignedByName", displayName(driver),
                "CancelledBy", b.optString("CancelledBy"), "CancelledByName", displayName(store.users.get(b.optString("CancelledBy"))),
                "TipAmount", b.optString("Tip"), "WaitingTime", "0", "ExtraKm", extraKm(b, plan), "CancelAmount", b.optString("CancelAmount"),
                "ByCash", b.optString("ByCash", "0"), "StripeChargeId", b.optString("StripeChargeId"), "DriverNotes", b.optString("DriverNotes"),
                "Booking_Code", b.optString("Booking_Code"), "booking_code", b.optString("Booking_Code"), "Rating", b.optString("Rating"),
                "AdditionalRef", obj("PlanBasePrice", plan == null ? "" : plan.getString("PlanBasePrice"),
                        "PlanIntervalPrice", plan == null ? "" : plan.getString("PlanIntervalPrice"),
                        "PlanKmPrice", plan == null ? "" : plan.getString("PlanKmPrice"), "PlanVat", plan == null ? "" : plan.getString("PlanVat"),
                        "PlanHour", plan == null ? "0" : plan.getString("FixedHour"), "PlanKm", plan == null ? "0" : plan.getString("FixedKm")),
                "actionbtns", obj("acceptorreject", String.valueOf(open && !rejected(b, viewer)), "cancel", String.valueOf(mineWaiting),
                        "starttrip", String.valueOf(mineWaiting)));
        if (!b.optString("GuestId").isEmpty()) {
            row.put("TicketNumber", b.optString("GuestId"));
        }
        row.put("OverAllDriverRating", driver == null ? "0.0" : rating(driver));   // the rider's rides list shows it per row
        return row;
    }

    private static String extraKm(JSONObject b, JSONObject plan) {
        if (plan == null || !b.optString("Finished").equals("true")) {
            return "0";
        }
        return String.format(Locale.US, "%.2f", Math.max(0, b.optDouble("TotalKm", 0) - plan.optDouble("FixedKm", 0)));
    }

    private static String time(JSONObject b, String key, String pattern) {
        return b.optLong(key) == 0 ? "" : format(b.optLong(key), pattern);
    }

    // ---- small helpers ----

    private static JSONObject ok(String message) {
        return obj("Status", "true", "Message", message);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static double[] latLng(String lat, String lng) throws Store.Fail {
        try {
            double[] p = {Double.parseDouble(lat), Double.parseDouble(lng)};
            if (Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180) {
                return p;
            }
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        throw new Store.Fail(400, "Please choose a place on the map");
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** A booking time as the app writes it ("dd-MM-yyyy HH:mm:ss", local time). */
    private static long time(String text) throws Store.Fail {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            format.setLenient(false);
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new Store.Fail(400, "Please choose a date and time");
        }
    }

    private static long day(String text) throws Store.Fail {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new Store.Fail(400, "Please choose the dates");
        }
    }

    private static Path seedFile() {
        return Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json");
    }
}
