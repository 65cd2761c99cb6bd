package com.valsario.Classes;

import android.location.Location;

/**
 * Settings, server addresses and the state the screens share through static fields.
 * Every address comes from the system property "valsario.api" (default http://127.0.0.1:8080/),
 * read once when this class is loaded: set the property before the app first touches it.
 */
public class AppConstants {

    // ---- settings ----

    /** The app server, ending with "/". Every endpoint below is built from it. */
    public static String baseUrl = withSlash(System.getProperty("valsario.api", "http://127.0.0.1:8080/"));
    /** The directions services live behind the same setting, under the paths of the real services. */
    public static String googleDirectionsUrl = baseUrl + "maps/api/directions/json";
    public static String mapboxDirectionsUrl = baseUrl + "directions/v5/mapbox/driving/";
    /** Key sent to the directions service. */
    public static String mapsApiKey = "valsario-directions-key";

    /** Name of the app's SharedPreferences file. */
    public static String prefsName = "ValsaRioPrefs";
    /** Language code sent with every request ("en", "de"); see AppHelper.setLanguageFromLocale. */
    public static String language = "en";
    /** Environment sent with some requests. */
    public static String environment = "production";
    /** Value of the "Application" header; AppHelper.buildDeviceInfoParams builds it. */
    public static String applicationHeader = "";

    /** User modes, as UserModeTask answers them and userType holds them. */
    public static String riderType = "Rider";
    public static String driverType = "Driver";

    /** Intent extra names for the booking time and mode. */
    public static String bookingTimeKey = "BOOKING_TIME";
    public static String bookingModeKey = "BOOKING_MODE";

    /** Used when a reply carries no coordinates or no driver id. */
    public static double defaultLatitude = 52.520008;
    public static double defaultLongitude = 13.404954;
    public static String defaultDriverId = "0";

    // ---- web pages opened in the browser: prefix + language + suffix ----

    public static String registerUrlEn = baseUrl + "web/";
    public static String registerUrlOther = baseUrl + "web/";
    public static String registerUrlSuffix = "/driver-signup";
    public static String forgotPasswordUrl = baseUrl + "web/";
    public static String forgotPasswordSuffix = "/forgot-password";

    // ---- endpoints (POST, form field "data") ----

    public static String tokenUrl = baseUrl + "api/token";
    public static String otpUrl = baseUrl + "api/otp/send";
    public static String verifyOtpUrl = baseUrl + "api/otp/verify";
    public static String loginUrl = baseUrl + "api/driver/login";
    public static String logoutUrl = baseUrl + "api/logout";
    public static String pushTokenUrl = baseUrl + "api/push-token";
    public static String postAppInfoUrl = baseUrl + "api/app/info";
    public static String deleteProfileUrl = baseUrl + "api/profile/delete";
    public static String emailOtpUrl = baseUrl + "api/email/otp";
    public static String resendVerificationUrl = baseUrl + "api/email/resend";
    public static String changeEmailUrl = baseUrl + "api/email/change";

    // rider
    public static String riderDetailsUrl = baseUrl + "api/rider/details";
    public static String riderSessionUrl = baseUrl + "api/rider/session";
    public static String availabilityUrl = baseUrl + "api/rider/availability";
    public static String pickupDetailsUrl = baseUrl + "api/rider/pickup-check";
    public static String currentRideUrl = baseUrl + "api/rider/current-ride";
    public static String driverAcceptStatusUrl = baseUrl + "api/rider/accept-status";
    public static String fetchRideUrl = baseUrl + "api/rider/ride";
    public static String ratingUrl = baseUrl + "api/rider/rating";
    public static String addTipUrl = baseUrl + "api/rider/tip";
    public static String locationUrl = baseUrl + "api/rider/driver-location";

    // bookings
    public static String bookingUrl = baseUrl + "api/booking/prices";
    public static String preBookingUrl = baseUrl + "api/booking/create";
    public static String guestPreBookingUrl = baseUrl + "api/booking/create-guest";
    public static String bookingListUrl = baseUrl + "api/booking/list";
    public static String PREBOOKING_DETAILS_URL = baseUrl + "api/booking/details";
    public static String UPDATE_PREBOOKING_URL = baseUrl + "api/booking/update";
    public static String RENTAL_PLANS_URL = baseUrl + "api/rental-plans";
    public static String CAR_TYPES_URL = baseUrl + "api/car-types";
    public static String rideStatusUrl = baseUrl + "api/ride/status";
    public static String cancelRideUrl = baseUrl + "api/ride/cancel";

    // payments
    public static String SAVE_PAYMENT_METHOD_URL = baseUrl + "api/payment/save-method";
    public static String SET_DEFAULT_PAYMENT_URL = baseUrl + "api/payment/set-default";
    public static String GET_DEFAULT_PAYMENT_URL = baseUrl + "api/payment/get-default";
    public static String CARD_DETAILS_URL = baseUrl + "api/payment/card";
    public static String UPDATE_CARD_URL = baseUrl + "api/payment/card/update";

    // driver
    public static String profileUrl = baseUrl + "api/driver/details";
    public static String driverProfileUrl = baseUrl + "api/driver/profile";
    public static String updateProfileUrl = baseUrl + "api/driver/profile/update";
    public static String uploadImageUrl = baseUrl + "api/driver/upload-image";
    public static String API_URL = baseUrl + "api/driver/availability";
    public static String paymentDetailsUrl = baseUrl + "api/driver/payment-details";
    public static String activeRideUrl = baseUrl + "api/driver/active-ride";
    public static String callPassengerUrl = baseUrl + "api/driver/call-rider";
    public static String startTripUrl = baseUrl + "api/driver/start-trip";
    public static String bookingDetailsUrl = baseUrl + "api/driver/booking-details";
    public static String bookingStatusUrl = baseUrl + "api/driver/booking-status";
    public static String preBookingListUrl = baseUrl + "api/driver/prebookings";
    public static String SALES_URL = baseUrl + "api/driver/sales";
    public static String deductionsUrl = baseUrl + "api/driver/deductions";
    public static String LOAD_CARS_URL = baseUrl + "api/driver/cars";
    public static String UPDATE_CAR_URL = baseUrl + "api/driver/cars/update";
    public static String missedRideUrl = baseUrl + "api/driver/missed-ride";
    public static String driverUpdateUrl = baseUrl + "api/driver/location";

    // ---- session ----

    public static String userType = "";
    public static String loginType = "";
    /** The token the last token request returned. */
    public static String currentToken = "";
    /** The driver's login token, the Authorization fallback of the token request. */
    public static String driverToken = "";
    /** The device's push (FCM) token. */
    public static String pushToken = "";
    /** The login token (LoginActivity) and the push token as the rider's copy (RegistrationIntentService). */
    public static String sessionToken = "";
    public static String deviceId = "";
    public static String driverId = "";
    public static String email = "";
    public static String countryName = "";
    public static String countryCode = "";
    public static String loginCountryCode = "";
    public static String actionBarTitle = "";

    // ---- location ----

    public static double currentLatitude;
    public static double currentLongitude;
    public static double lastLatitude;
    public static double lastLongitude;
    public static float bearing;
    public static Location currentLocation;
    /** The position of the driver a rider is tracking. */
    public static Double driverLatitude;
    public static Double driverLongitude;
    public static String reachTime = "";

    // ---- booking in progress ----

    public static String pickupAddress = "";
    public static String dropAddress = "";
    public static String pickupLatLng = "";
    public static String dropLatLng = "";
    public static String pickupLat = "";
    public static String pickupLng = "";
    public static String pickupPlaceId = "";
    public static String dropPlaceId = "";
    public static String selectedCarType = "";
    public static String carCategory = "";
    public static String carType = "";
    public static String ridePrice = "";
    public static String rideType = "";
    public static int rentalHours;
    public static String rentalPlanId = "";
    public static String paymentMethod = "";
    public static String paymentType = "";
    public static String cardAdded = "no";
    public static String bookingType = "";
    public static String bookingDate = "";
    public static String preBookingTime = "";
    public static String selectedCardId = "";
    public static String selectedCardNumber = "";
    public static String riderFirstName = "";
    public static String riderLastName = "";

    // ---- screen flow flags ----

    public static String nextScreen = "";
    public static String currentPage = "";
    public static String pendingBooking = "";
    public static String pendingEvent = "";
    public static String pendingPage = "";
    public static String rideFlag = "";
    public static String timerStatus = "";
    public static String rideAcceptStatus = "";
    public static String rideStarted = "false";
    public static String ringerMode = "";
    public static int notificationFlag;
    public static boolean resumeRefresh;
    public static boolean refreshCurrentRides;
    public static boolean searchingDriver;
    public static boolean bookingCancelled;
    public static boolean rideCancelled;
    public static boolean rideStatusChanged;
    public static boolean driverArrived;
    public static boolean driverOnTheWay;
    public static boolean isRideInProgress;

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
