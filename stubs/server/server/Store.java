// Replacement backend (a stand-in) for the app's server: its data, seeded from stubs/server/seed.json, and its rules.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Users, bookings, codes, sessions and queued pushes, in memory; and the rules they move by. */
final class Store {
    /** A refusal: HTTP status and the message the app shows (plus keys some screens read). */
    static final class Fail extends Exception {
        final int status;
        final JSONObject extra;

        Fail(int status, String message) {
            this(status, message, new JSONObject());
        }

        Fail(int status, String message, JSONObject extra) {
            super(message);
            this.status = status;
            this.extra = extra;
        }
    }

    /** A code sent by SMS or e-mail. */
    static final class Code {
        final String value;
        final String target;
        final long expires = System.currentTimeMillis() + 10 * 60 * 1000;
        int attempts;
        boolean verified;

        Code(String value, String target) {
            this.value = value;
            this.target = target;
        }
    }

    static final int MAX_ATTEMPTS = 3;
    // the Type texts of RideActivity's status steps (R.string.status_*)
    static final String ON_THE_WAY = "Driver on the way";
    static final String ARRIVED = "Arrived at pickup";
    static final String ON_BOARD = "Rider on board";
    static final String FINISHED = "Ride finished";

    final JSONObject seed;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> carTypes = new LinkedHashMap<>();
    final Map<String, JSONObject> plans = new LinkedHashMap<>();
    final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    /** SMS codes by phone (dial code and number, digits only), e-mail codes by user id. */
    final Map<String, Code> phoneCodes = new HashMap<>();
    final Map<String, Code> emailCodes = new HashMap<>();
    /** Per-request tokens: token -> {user id, expiry millis}. */
    final Map<String, String[]> tokens = new HashMap<>();
    /** Live logins: session id -> user id. */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Place ids learnt from requests that sent them with their coordinates: id -> {lat, lng}. */
    final Map<String, double[]> places = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextBooking = 1001;

    Store(Path seedFile) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("UserId"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("carTypes");
        for (int i = 0; i < list.length(); i++) {
            carTypes.put(list.getJSONObject(i).getString("CarTypeId"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("rentalPlans");
        for (int i = 0; i < list.length(); i++) {
            plans.put(list.getJSONObject(i).getString("RentalPlanId"), list.getJSONObject(i));
        }
    }

    // ---- codes ----

    static String phoneKey(String dialCode, String phoneNo) {
        return (dialCode == null ? "" : dialCode.replaceAll("\\D", ""))
                + (phoneNo == null ? "" : phoneNo.replaceAll("\\D", "").replaceFirst("^0+(?!$)", ""));
    }

    Code issue(Map<String, Code> codes, String key, String target, int digits) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            value.append(random.nextInt(10));
        }
        Code code = new Code(value.toString(), target);
        codes.put(key, code);
        return code;
    }

    /** Checks a code the user typed; a wrong one counts, and the third wrong one spends the code. */
    Code check(Map<String, Code> codes, String key, String typed) throws Fail {
        Code code = codes.get(key);
        if (code == null) {
            throw new Fail(400, "Please request a code first");
        }
        if (code.expires < System.currentTimeMillis()) {
            codes.remove(key);
            throw new Fail(400, "The code has expired, please request a new one");
        }
        if (typed == null || !typed.trim().equals(code.value)) {
            if (++code.attempts >= MAX_ATTEMPTS) {
                codes.remove(key);
                throw new Fail(400, "Too many wrong codes, please request a new one");
            }
            throw new Fail(400, "Invalid code");
        }
        code.verified = true;
        return code;
    }

    // ---- prices ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    JSONObject carType(String id) throws Fail {
        JSONObject type = carTypes.get(id);
        if (type == null) {
            throw new Fail(400, "Please choose a car category");
        }
        return type;
    }

    /** The rental plan of a car type: the one asked for if it is that type's, else its first. */
    JSONObject plan(String carTypeId, String planId) throws Fail {
        JSONObject plan = plans.get(planId);
        if (plan != null && plan.optString("CarTypeId").equals(carTypeId)) {
            return plan;
        }
        for (JSONObject p : plans.values()) {
            if (p.optString("CarTypeId").equals(carTypeId)) {
                return p;
            }
        }
        throw new Fail(400, "No rental plan for this category");
    }

    /**
     * The price of a ride: by kilometre (RideType "2": base + km fare) or by rental plan (RideType "1":
     * plan price, extra kilometres and started extra hours), plus VAT, less the category's discount.
     */
    JSONObject quote(String carTypeId, String rideType, String planId, double km, double hours) throws Fail, JSONException {
        JSONObject type = carType(carTypeId);
        double net;
        double vatPercent;
        if ("1".equals(rideType)) {
            JSONObject plan = plan(carTypeId, planId);
            double extraKm = Math.max(0, km - plan.getDouble("FixedKm"));
            double extraHours = Math.max(0, Math.ceil(hours - plan.getDouble("FixedHour")));
            net = plan.getDouble("PlanBasePrice") + extraKm * plan.getDouble("PlanKmPrice") + extraHours * plan.getDouble("PlanIntervalPrice");
            vatPercent = plan.getDouble("PlanVat");
        } else {
            net = type.getDouble("base") + km * type.getDouble("km");
            vatPercent = type.getDouble("vat");
        }
        net = round2(net);
        double vat = round2(net * vatPercent / 100);
        double total = round2(net + vat);
        double discount = round2(total * type.getDouble("discount") / 100);
        return new JSONObject().put("TripPrice", money(net)).put("VAT", money(vat)).put("RidePrice", money(total))
                .put("percentage", type.getString("discount")).put("amount", money(discount))
                .put("RidePriceWithDiscount", money(total - discount)).put("km", km);
    }

    // ---- rides ----

    /**
     * Moves a ride one step on for its driver, in the only order there is: accepted (RideStatus 2,
     * DriverStatus 0) -> on the way (2/1) -> arrived (2/2) -> rider on board (3) -> finished (still 3,
     * Finished "true", until paid).
     */
    void advance(JSONObject booking, String driverId, String step) throws Fail, JSONException {
        if (!booking.optString("DriverId").equals(driverId)) {
            throw new Fail(403, "This ride is not assigned to you");
        }
        String ride = booking.optString("RideStatus");
        String driver = booking.optString("DriverStatus");
        boolean ok;
        switch (step) {
            case ON_THE_WAY:
                ok = ride.equals("2") && driver.equals("0");
                break;
            case ARRIVED:
                ok = ride.equals("2") && driver.equals("1");
                break;
            case ON_BOARD:
                ok = ride.equals("2") && driver.equals("2");
                break;
            case FINISHED:
                ok = ride.equals("3") && !booking.optString("PaidStatus").equals("Paid");
                break;
            default:
                throw new Fail(400, "Unknown ride status");
        }
        if (!ok) {
            throw new Fail(409, "\"" + step + "\" is not possible now (ride: " + booking.optString("RideStatusName") + ")");
        }
        long now = System.currentTimeMillis();
        switch (step) {
            case ON_THE_WAY:
                booking.put("DriverStatus", "1");
                break;
            case ARRIVED:
                booking.put("DriverStatus", "2").put("ArrivedAt", now);
                break;
            case ON_BOARD:
                status(booking, "3", "On board").put("OnBoardAt", now);
                break;
            default:
                booking.put("Finished", "true").put("FinishedAt", now);
        }
    }

    static JSONObject status(JSONObject booking, String rideStatus, String name) throws JSONException {
        return booking.put("RideStatus", rideStatus).put("RideStatusName", name);
    }

    // ---- pushes ----

    /** Queues a push for a user's device: the data message the app's messaging service reads. */
    void push(String userId, String notifyType, String alert, JSONObject keys) throws JSONException {
        JSONObject user = users.get(userId);
        String token = user == null ? "" : user.optString("PushToken");
        if (token.isEmpty()) {
            return;
        }
        JSONObject aps = new JSONObject(keys.toString()).put("alert", alert).put("notify_type", notifyType)
                .put("sound", notifyType.equals("new_ride_notification") ? "DriverAppSound.mp3" : "default");
        Map<String, String> data = new HashMap<>();
        data.put("aps", aps.toString());
        pushes.computeIfAbsent(token, k -> new ArrayList<>()).add(data);
    }
}
