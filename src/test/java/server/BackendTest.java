// Tests of the replacement backend (a stand-in for the app's server) in stubs/server.
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The replacement backend's rules that the jobs rest on: SMS codes, the order of a ride, prices. */
public class BackendTest {
    private Backend backend;
    private int status;

    @Before
    public void start() {
        Billing.paid = false;
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** POSTs the fields as the app does (form field data = CryptoUtils cipher) and decrypts the reply. */
    private String post(String path, String login, String token, Object... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (login != null) {
            http.setRequestProperty("Authorization", CryptoUtils.authorizationPrefix + login);
        }
        if (token != null) {
            http.setRequestProperty("Token", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(CryptoUtils.encrypt(body.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        status = http.getResponseCode();
        try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
            return CryptoUtils.decrypt(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data"));
        }
    }

    /** A call on behalf of a logged-in user: token step first, then the request with that token. */
    private String call(String path, String login, Object... fields) throws Exception {
        String token = new JSONObject(post("api/token", login, null)).getString("Token");
        return post(path, login, token, fields);
    }

    private JSONObject obj(String json) throws Exception {
        return new JSONObject(json);
    }

    /** Each endpoint URL of AppConstants reaches a route (an answer in the data envelope, refusals included). */
    @Test
    public void everyEndpointOfTheAppIsServed() throws Exception {
        for (Field field : AppConstants.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().matches(".*(Url|URL)$")
                    && field.get(null) instanceof String && ((String) field.get(null)).startsWith(AppConstants.baseUrl + "api/")) {
                String path = ((String) field.get(null)).substring(AppConstants.baseUrl.length());
                try {
                    post(path, null, null);
                } catch (org.json.JSONException notServed) {
                    throw new AssertionError(field.getName() + " " + path + " is not served", notServed);
                }
            }
        }
    }

    @Test
    public void theDriverLogsInOnlyWithTheSmsCodeHeWasSent() throws Exception {
        Object[] phone = {"DialCode", "+41", "PhoneNo", "0791234567", "UserType", "3", "Type", "login"};
        post("api/otp/send", null, null, "DialCode", "+41", "PhoneNo", "0700000000", "UserType", "3");
        assertEquals(404, status);

        assertEquals("true", obj(post("api/otp/send", null, null, phone)).getString("Status"));
        String code = backend.otpFor("+41", "791234567");
        assertEquals(6, code.length());
        String login = obj(post("api/driver/login", null, null, "Email", "driver@valsario.test", "Password", "Drive-2024",
                "UserType", "3", "PhoneNo", "791234567")).getString("Error");
        assertEquals(403, status);
        assertEquals("Please verify your mobile number first", login);

        String wrong = code.equals("000000") ? "111111" : "000000";
        post("api/otp/verify", null, null, "DialCode", "+41", "PhoneNo", "0791234567", "UserType", "3", "Code", wrong);
        assertEquals(400, status);
        assertEquals("true", obj(post("api/otp/verify", null, null, "DialCode", "+41", "PhoneNo", "0791234567", "UserType", "3",
                "Code", code)).getString("Status"));

        post("api/driver/login", null, null, "Email", "driver@valsario.test", "Password", "wrong", "UserType", "3", "PhoneNo", "791234567");
        assertEquals(400, status);
        String jwt = obj(post("api/driver/login", null, null, "Email", "driver@valsario.test", "Password", "Drive-2024",
                "UserType", "3", "PhoneNo", "791234567")).getString("token");
        JSONObject claims = obj(new String(java.util.Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8));
        assertEquals("101", claims.getString("UserId"));
        assertEquals("3", claims.getString("UserType"));
        assertEquals("Marco", obj(call("api/driver/details", jwt, "UserId", "101")).getString("FirstName"));

        // a token serves one request only; without one, or without the login, the answer is 401
        String token = obj(post("api/token", jwt, null)).getString("Token");
        post("api/driver/details", jwt, token);
        assertEquals(200, status);
        post("api/driver/details", jwt, token);
        assertEquals(401, status);
        post("api/token", "not-a-token", null);
        assertEquals(401, status);
    }

    @Test
    public void thirdWrongCodeSpendsIt() throws Exception {
        post("api/otp/send", null, null, "DialCode", "+41", "PhoneNo", "791234567", "UserType", "3");
        String code = backend.otpFor("+41", "791234567");
        String wrong = code.equals("000000") ? "111111" : "000000";
        for (int i = 0; i < 3; i++) {
            post("api/otp/verify", null, null, "DialCode", "+41", "PhoneNo", "791234567", "Code", wrong);
            assertEquals(400, status);
        }
        post("api/otp/verify", null, null, "DialCode", "+41", "PhoneNo", "791234567", "Code", code);
        assertEquals(400, status);
        assertEquals(null, backend.otpFor("+41", "791234567"));
    }

    @Test
    public void pricesFollowDistanceAndFares() throws Exception {
        // Zurich HB -> Zurich airport: about 9.3 km in a straight line
        JSONArray prices = new JSONArray(post("api/booking/prices", null, null, "PickupLatitude", "47.3779", "PickupLongitude", "8.5403",
                "DropLatitude", "47.4504", "DropLongitude", "8.5618", "RideType", "2"));
        assertEquals(3, prices.length());
        double km = Store.km(47.3779, 8.5403, 47.4504, 8.5618);
        assertTrue(km > 8 && km < 9);
        JSONObject budget = prices.getJSONObject(0);
        assertEquals("1", budget.getString("CarTypeId"));
        double net = Store.round2(6.0 + km * 2.8);
        assertEquals(Store.money(net), budget.getString("TripPrice"));
        assertEquals(Store.money(Store.round2(net + Store.round2(net * 8.1 / 100))), budget.getString("RidePrice"));
        // the seed's driver is online with a Budget car, a few metres from the pickup; nobody drives Business
        assertEquals("1 min", budget.getString("TimeToReach"));
        assertEquals("", prices.getJSONObject(1).getString("TimeToReach"));
        JSONObject comfort = prices.getJSONObject(2);
        assertEquals("10", comfort.getJSONObject("discount").getString("percentage"));
        assertTrue(comfort.getDouble("RidePriceWithDiscount") < comfort.getDouble("RidePrice"));
        // the rental plan prices by the plan, not the distance
        JSONArray rental = new JSONArray(post("api/booking/prices", null, null, "PickupLatitude", "47.3779", "PickupLongitude", "8.5403",
                "DropLatitude", "47.4504", "DropLongitude", "8.5618", "RideType", "1", "RentalPlanId", "11"));
        assertEquals("90.00", rental.getJSONObject(0).getString("TripPrice"));
    }

    @Test
    public void aRideGoesThroughItsStepsInOrderOnly() throws Exception {
        String rider = backend.signIn("201");
        String driver = backend.signIn("101");
        assertEquals("true", obj(call("api/driver/availability", driver, "Status", "1")).getString("Status"));
        JSONObject booked = obj(call("api/booking/create", rider, "PickupLatitude", "47.3779", "PickupLongitude", "8.5403",
                "DropLatitude", "47.4504", "DropLongitude", "8.5618", "PickupLocation", "Zurich HB", "DropLocation", "Airport",
                "CarTypeId", "1", "RideType", "2", "BookingType", "1", "PaymentType", "1"));
        assertEquals("false", booked.getString("AllowPreBooking"));
        String id = booked.getString("RideId");
        List<Map<String, String>> offers = backend.takePushes(backend.pushTokenOf("101"));
        assertEquals(1, offers.size());
        assertEquals("new_ride_notification", obj(offers.get(0).get("aps")).getString("notify_type"));
        assertEquals("1", obj(call("api/rider/accept-status", rider, "BookingId", id, "UserId", "201")).getString("RideStatus"));

        String arrived = "Arrived at pickup";
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "Driver on the way");
        assertEquals(403, status);
        assertEquals("true", obj(call("api/driver/booking-status", driver, "BookingId", id, "DriverId", "101", "Status", "2")).getString("Status"));
        JSONObject accepted = obj(backend.takePushes(backend.pushTokenOf("201")).get(0).get("aps"));
        assertEquals("driver_accept_ride_notification", accepted.getString("notify_type"));
        assertEquals(id, accepted.getString("ride_id"));
        assertEquals("2", obj(call("api/rider/accept-status", rider, "BookingId", id, "UserId", "201")).getString("RideStatus"));

        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", arrived);
        assertEquals(409, status);
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "Driver on the way", "Latitude", "47.378", "Longitude", "8.54");
        assertEquals(200, status);
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "Rider on board");
        assertEquals(409, status);
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", arrived);
        String code = backend.booking(id).getString("Booking_Code");
        assertEquals(code, obj(backend.takePushes(backend.pushTokenOf("201")).get(1).get("aps")).getString("Booking_Code"));
        JSONObject onBoard = obj(call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "Rider on board"));
        assertEquals("3", onBoard.getJSONObject("result").getString("RideStatus"));
        call("api/ride/cancel", rider, "BookingId", id, "UserId", "201");
        assertEquals(409, status);
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "cash");
        assertEquals(409, status);

        JSONObject finished = obj(call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "Ride finished",
                "total_km", "10,5"));
        assertEquals(Store.money(Store.round2(Store.round2(6.0 + 10.5 * 2.8) * 1.081)), finished.getJSONObject("result").getString("paid_total"));
        // card: the billing stand-in declines; cash is then collected
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "credit");
        assertEquals(402, status);
        assertEquals("failed", backend.booking(id).getString("PaidStatus"));
        JSONObject paid = obj(call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "cash"));
        assertEquals("4", paid.getJSONObject("result").getString("RideStatus"));
        assertFalse(paid.getBoolean("Secure"));
        call("api/ride/status", driver, "BookingId", id, "DriverId", "101", "Type", "cash");
        assertEquals(409, status);
        assertEquals("true", obj(call("api/rider/rating", rider, "BookingId", id, "RiderId", "201", "Rating", "4.50")).getString("Status"));
        call("api/rider/rating", rider, "BookingId", id, "RiderId", "201", "Rating", "4.50");
        assertEquals(400, status);
        assertEquals("4.5", obj(call("api/driver/details", driver, "UserId", "101")).getString("DriverRating"));
    }
}
