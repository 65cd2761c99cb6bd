package com.valsario;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.i_2;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public class BookingScreen extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener, ResponseListener {
    i_2 pickUpMarker = null;
    i_2 dropMarker3 = null;
    LatLng pickupLatLng, dropLatLng;
    private GoogleMap map;
    String bookingMode;
    SharedPreferences preferences;
    String riderId;
    public String rideType = "", paymentMethod = "", bookingType, ridePrice;
    String budgetAddress = "", luxuryAddress = "", endTime = "";
    int rentalHours = 0;
    String rentalPlanId = null;
    String driverNotes = "";
    public String bookingDate2 = "";
    boolean isRequestPending = false;
    public String extraInfo = "";
    int mapMode = 0;
    String paymentType = "", paymentDetail = "";
    TextView cardButton, cashLabel, cardOption, cardSubtitle, bookButton;
    TextView hourOption, distanceText, bookingStatusText;
    LinearLayout defaultHourLayout, addressRow;
    TextView budgetLabel, extraText, bookButton2;
    LinearLayout dateRow;
    private Marker pickupMarker2;
    private Marker dropMarker;
    HashMap<String, String> requestParams;
    LatLng currentLocation;


    @Override
    public void onMapReady(GoogleMap mapReady) {
        map = mapReady;

        if (ContextCompat
                .checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            map.j(true);
        }
        map.g().a(true);
        map.g().d(false);
        map.g().c(false);
        map.g().b(false);
        map.g().e(false);

        map.i(20.4f);

        map.h(false);
        DisplayMetrics dm_1 = getResources().getDisplayMetrics();
        int screenWidth_1 = dm_1.widthPixels;
        int screenHeight_1 = dm_1.heightPixels / 5;

        final LocationManager locationManager_1 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        Location location = locationManager_1.getLastKnownLocation(locationManager_1
                .getBestProvider(criteria, true));
        // Every exception in this block is swallowed by the catch below, so storeRoute, the camera
        // moves and both map listeners still run even when setup fails partway.
        try {
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            // Keeps the fix with the smallest accuracy radius across enabled providers; providers
            // with no cached fix are skipped, so bestLocation stays null when none has one.
            Location bestLocation = null;
            for (String provider : providers) {
                Location currentLocation = mLocationManager.getLastKnownLocation(provider);
                if (currentLocation == null) {
                    continue;
                }
                if (bestLocation == null || currentLocation.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = currentLocation;
                }
            }

            // The string is split on commas: the first field is parsed as latitude and the second
            // as longitude. A value with no comma or a bad number throws, and the catch below
            // leaves pickupLatLng as it was.
            String[] currentLocationList = AppConstants.e1.split(",");
            String pickup_lat = currentLocationList[0];
            String pickup_lon = currentLocationList[1];
            double plat = Double.parseDouble(pickup_lat);
            double plon = Double.parseDouble(pickup_lon);
            pickupLatLng = new LatLng(plat, plon);

            String[] currentLocationList1 = AppConstants.f1.split(",");
            String drop_lat = currentLocationList1[0];
            String drop_lon = currentLocationList1[1];
            double plat2 = Double.parseDouble(drop_lat);
            double plon2 = Double.parseDouble(drop_lon);
            dropLatLng = new LatLng(plat2, plon2);
            // A missing "from" extra makes getStringExtra return null and throws here, skipping
            // all booking setup below.
            if (getIntent().getStringExtra("from").equals("prebook")
                    || getIntent().getStringExtra("from").equals("booking")
                    || getIntent().getStringExtra("from").equals("bookingRegister")
                    || getIntent().getStringExtra("from").equals("guestLogin")) {
                // The flag is overwritten before the dialog is shown, so the registration dialog
                // appears once for each time it is set to "true".
                if (bookingMode.equals("bookingRegister") && AppConstants.o1.equals("true")) {
                    AppConstants.o1 = "home";
                    showRegistrationSuccessDialog();
                }

                if (AppConstants.Q0.equals("1")) {
                    showBudgetTaxi();
                } else if (AppConstants.Q0.equals("2")) {
                    refreshBookingView();
                } else if (AppConstants.Q0.equals("3")) {
                    showVanTaxi();
                }
                if (bookingMode.equals("booking") || bookingMode.equals("bookingRegister")) {
                    bookingType = AppConstants.W0;
                    if (bookingType.equals("pre-time")) {
                        updateBookingType("true");
                    }
                    paymentMethod = AppConstants.m1;
                    rideType = AppConstants.V0;
                    bookingDate2 = AppConstants.Y0;
                    AppConstants.Y0 = "";

                    // On-time is chosen only when the status text is not already selected and the
                    // stored text for the current car type is non-empty: budgetAddress for 1,
                    // luxuryAddress for 2, endTime for 3. Otherwise the booking becomes pre-time.
                    if (bookingStatusText.isSelected()) {
                        updateBookingType("true");
                    } else if (budgetAddress.equals("") && budgetAddress.length() == 0
                            && AppConstants.Q0.equals("1")) {
                        updateBookingType("true");
                    } else if (luxuryAddress.equals("") && luxuryAddress.length() == 0
                            && AppConstants.Q0.equals("2")) {
                        updateBookingType("true");
                    } else if (endTime.equals("") && endTime.length() == 0
                            && AppConstants.Q0.equals("3")) {
                        updateBookingType("true");
                    } else {
                        selectOnTime();
                    }
                    submitBooking2();
                } else {
                    bookingType = "pre-time";
                    paymentMethod = AppConstants.X0;
                    rideType = AppConstants.V0;
                    bookingStatusText.performClick();
                }
                // This runs after either branch, so an empty budgetAddress forces pre-time even
                // for car types 2 and 3.
                if (budgetAddress.equals("") && budgetAddress.length() == 0) {
                    updateBookingType("true");
                }
                if (paymentType.equals("1")) {
                    if (AppConstants.Q0.equals("1")) {
                        bookButton.setText(getResources().getString(R.string.budgettaxi));
                    } else if (AppConstants.Q0.equals("2")) {
                        bookButton.setText(getResources().getString(R.string.luxurytaxi));
                    } else if (AppConstants.Q0.equals("3")) {
                        bookButton.setText(getResources().getString(R.string.vantaxi));
                    }
                    cashLabel.setVisibility(View.VISIBLE);
                    cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                    cardSubtitle.setVisibility(View.VISIBLE);
                    cardOption.performClick();
                } else {
                    cardButton.performClick();
                    cashLabel.setVisibility(View.GONE);
                }

                // Only "kilometer", ignoring case, keeps distance pricing with zero hours. Any
                // other value is rewritten to "hour" and restores hours and plan id from shared
                // state.
                if (rideType.equalsIgnoreCase("kilometer")) {
                    rentalHours = 0;
                    hourOption.setSelected(true);
                    hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
                } else {
                    rentalHours = AppConstants.Z0;
                    rentalPlanId = AppConstants.b1;
                    rideType = "hour";
                    distanceText.setText(rentalHours + getResources().getString(R.string.new_hour));
                    addressRow.setVisibility(View.VISIBLE);
                    defaultHourLayout.setVisibility(View.GONE);
                    hourOption.setSelected(false);
                    hourOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                    hourOption.setTextColor(getResources().getColor(R.color.black_color));

                    postRiderSession();
                    if (!bookingMode.equals("booking") && !bookingMode.equals("bookingRegister")) {
                        updateBookingDateTime();
                    }
                    submitBooking2();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When both points are set, the second camera move replaces the first, so the view ends
        // centred on the drop point.
        storeRoute(pickupLatLng, dropLatLng);
        if (pickupLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(pickupLatLng);
            builder.e(18f);
            builder.d(0.0f);
            CameraPosition cameraPosition = builder.build();
            map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        if (dropLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(dropLatLng);
            builder.e(18f);
            builder.d(0.0f);
            CameraPosition cameraPosition = builder.build();
            map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                // Resets the shared value that booking modes read into paymentMethod before this
                // screen is left for the pickup or drop editor.
                AppConstants.m1 = "card";
                if (arg0.a().equals("m1")) {
                    Intent pickupIntent = new Intent(MainActivity.getAppContext(), PickUpActivity.class);
                    pickupIntent.putExtra("locname", "" + AppConstants.R0);
                    pickupIntent.putExtra("country", AppConstants.a1);
                    pickupIntent.putExtra("from", bookingMode);
                    startActivity(pickupIntent);
                    finish();
                } else {
                    Intent dropIntent = new Intent(MainActivity.getAppContext(), DropUpActivity.class);
                    dropIntent.putExtra("location", "" + AppConstants.U0);
                    dropIntent.putExtra("country", AppConstants.a1);
                    dropIntent.putExtra("from", bookingMode);
                    startActivity(dropIntent);
                    finish();
                }
                return false;
            }
        });

        mapReady.l(new GoogleMap.b() {
            @Override
            public void a() {
                // Move the marker anchors depending on where the markers sit on screen
                if (pickupMarker2 != null) {
                    // Both markers use the same thresholds, 160 dp across and 80 dp down,
                    // converted to pixels. Below 160 dp the first value is 0.0, otherwise 1.0.
                    // Below 80 dp the second is 0.1, otherwise 1.1.
                    Point drop_point = map.f().c(pickupLatLng);
                    pickupMarker2.f(drop_point.x < dpToPx(getApplicationContext(), 160.0f) ? 0.0f : 1.0f,
                            drop_point.y < dpToPx(getApplicationContext(), 80.0f) ? 0.1f : 1.1f);
                }
                if (dropMarker != null) {
                    Point drop_point = map.f().c(dropLatLng);
                    dropMarker.f(drop_point.x >= dpToPx(getApplicationContext(), 160.0f) ? 1.0f : 0.0f,
                            drop_point.y >= dpToPx(getApplicationContext(), 80.0f) ? 1.1f : 0.1f);
                }
            }
        });

    }

    public void submitBooking() {

        // The booking type always follows the date row's visibility here, overriding whatever
        // earlier code set.
        if (dateRow.getVisibility() == View.VISIBLE) {
            bookingType = "pre-time";
        } else {
            bookingType = "on_time";
        }
        String serviceUrl = AppConstants.J;
        // bookingDate2 must hold at least three dash-separated fields in month, day, year order.
        // Fewer throws, and nothing in this method catches it.
        String[] date_str = bookingDate2.split("-");
        String mon, day, year;
        mon = zeroPad(date_str[0]);
        day = zeroPad(date_str[1]);
        year = date_str[2];
        String booking_date = mon + "-" + day + "-" + year;

        String[] sourceLocationList = AppConstants.e1.split(",");
        String pickup_lat = sourceLocationList[0];
        String pickup_lon = sourceLocationList[1];
        String[] destLocationList = AppConstants.f1.split(",");
        String drop_lat = destLocationList[0];
        String drop_lon = destLocationList[1];
        requestParams = new HashMap<String, String>();
        AppHelper.setLanguageFromLocale();
        requestParams.put("RiderId", riderId);
        requestParams.put("PickupLocation", AppConstants.R0);
        requestParams.put("DropLocation", AppConstants.U0);
        requestParams.put("PickupLatitude", pickup_lat);
        requestParams.put("DropLatitude", drop_lat);
        requestParams.put("PickupLongitude", pickup_lon);
        requestParams.put("DropLongitude", drop_lon);
        requestParams.put("PickupPlaceId", AppConstants.S0);
        requestParams.put("DropPlaceId", AppConstants.T0);
        // Any value other than "pre-time" is sent as "1", so "on_time" and "on-time" produce the
        // same request.
        requestParams.put("BookingType", bookingType.equals("pre-time") ? "2" : "1");  // 1 onTime 2 PreTime
        requestParams.put("CarTypeId", AppConstants.Q0);
        requestParams.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");  // 2 kilometer, 1 otherwise
        // Sends an empty plan id for kilometer rides; otherwise rentalPlanId, which is null until
        // an hourly ride restores it from shared state.
        requestParams.put("RentalPlanId", rideType.equals("kilometer") ? "" : rentalPlanId);
        requestParams.put("hour", String.valueOf(rentalHours));
        requestParams.put("PaymentType", paymentType);  //1 cash 2 card
        requestParams.put("BookingDateTime", booking_date);
        requestParams.put("RidePrice", ridePrice);
        // Stores the ride choices back into shared state so a later visit to this screen restores
        // them. A paymentType other than "1" or "2" leaves X0 unchanged.
        AppConstants.s = ridePrice;
        AppConstants.V0 = rideType;
        AppConstants.Z0 = rentalHours;
        AppConstants.b1 = rentalPlanId;
        if (!paymentType.equals("") && paymentType.equals("1")) {
            AppConstants.X0 = "cash";
        } else {
            if (!paymentType.equals("") && paymentType.equals("2")) {
                AppConstants.X0 = "card";
            }
        }
        requestParams.put("BookingFrom", "1");
        requestParams.put("DriverNotes", driverNotes);
        requestParams.put("Language", AppConstants.b);
        requestParams.put("environment", AppConstants.P0);
        requestParams.put("Platform", "2");

        // The whole parameter map is serialized to JSON and encrypted, and the request carries it
        // only as the single "data" field.
        JSONObject json = new JSONObject(requestParams);
        String encrypted = CryptoUtils.encrypt(json.toString());
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("data", encrypted);
        String authStr = "" + json;


        sendRequest2(reqMap, 1002, serviceUrl, true);
    }

    /**
     * Only "pre-time" is compared elsewhere, so this spelling still counts as on-time when
     * submitted. Empty address or time strings leave their labels unchanged.
     */
    public void selectOnTime() {
        bookingType = "on-time";

        bookingStatusText.setEnabled(true);
        bookingStatusText.setSelected(true);
        if (!budgetAddress.equals("") && budgetAddress.length() != 0) {
            budgetLabel.setText(budgetAddress);
        }
        if (!luxuryAddress.equals("") && luxuryAddress.length() != 0) {
            extraText.setText(luxuryAddress);
        }
        if (!endTime.equals("") && endTime.length() != 0) {
            bookButton2.setText(endTime);
        }
        bookingStatusText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        bookingStatusText.setTextColor(getResources().getColor(R.color.dark_gray));

        if (currentLocation != null) {
            // mapMode is set before the marker is added.
            mapMode = 2;
            addDropMarker(currentLocation, "outer", "inner");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any resultCode. Without a network connection the session post is not retried
        // and isRequestPending stays as it was.
        if (requestCode == 101) {
            if (NetworkUtils.isNetworkConnected(this)) {
                isRequestPending = true;
                postRiderSession();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Clears the pickup and drop names that submitBooking sends as PickupLocation and
            // DropLocation, so MainActivity starts without them.
            AppConstants.m1 = "card";
            AppConstants.U0 = "";
            AppConstants.R0 = "";

            Intent activityChange = new Intent(BookingScreen.this, MainActivity.class);
            activityChange.putExtra("FROM", "booking");
            activityChange.putExtra("ID", riderId);
            activityChange.putExtra("NAME", CryptoUtils.riderName);
            // If MainActivity is already in the task, the activities above it are removed instead
            // of stacking a new copy.
            activityChange.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityChange);
            // An exception before this point is dropped, and the screen then stays open.
            finish();
        } catch (Exception ignored) {
        }
    }
}
