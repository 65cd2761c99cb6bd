/*
 * Drives a map-based trip screen: init sets up the action bar and terms link, then initViews binds
 * the layout views and sends most of their clicks to this activity's own onClick handler. Location
 * updates arrive through onLocationChanged2, which can re-center the map once per request, copies
 * the fix into the static AppConstants fields and passes it to DriverLocationSender. getLatLong
 * turns a typed place name into coordinates and fills either the pickup or the drop state,
 * depending on mode and ActiveView. Once both points are known, openBookingScreen starts
 * BookingScreen with the trip details in extras and in AppConstants. requestRideStatus sends an
 * encrypted status query together with user_token.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.DriverLocationSender;
import com.valsario.Service.location.LocationCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Besides its own methods, the activity is registered as the click listener for the pickup, drop,
 * marker, mic, input-mode and car-type controls in initViews, so all of them go through one
 * onClick entry point.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, f_2.c,
        com.google.android.gms.maps.e, View.OnClickListener, GoogleMap.c_2, GoogleMap.a, ResponseListener,
        GoogleMap.d,
        AdapterView.OnItemClickListener, LocationCallback {
    /**
     * Static, so these hold whichever toolbar and action bar the latest call to init set, and they
     * are shared by every instance of the activity.
     */
    public static Toolbar toolbar;
    public static ActionBar actionBar;
    /**
     * Static and shared across instances; getLatLong reads it to decide between drop and pickup
     * ("DropUP" or "DropUPNew" means drop) and sets it to "STOP" after a pickup is resolved.
     */
    static String mode = "";
    TextView tv_set_pickup_location;
    ImageView iv_pickup_marker;
    ImageView micimg, micimg1;
    ImageView actionbar_image;
    LinearLayout ll_pick_location;
    DrawerLayout drawerLayout;
    Button btBudget;
    TextView carAvailabilityText;
    Button btBusiness, btComfirt;
    TextView currentTripText;
    ImageView editMap;
    String user_token;
    /**
     * Stays null until getLatLong resolves a pickup; the booking screen opens only when both this
     * and drop_LatLng are non-null.
     */
    LatLng pickUp_LatLng;
    LatLng drop_LatLng;
    Button editMapDrop;
    FrameLayout frame_layout_main;
    TextView actionbar_title;
    RelativeLayout rl;
    View contentView;
    View footer;
    Activity context;
    LinearLayout frame_layout_main11;
    TextView driveravailable;
    DrawerLayout drawer;
    TextView pickup;
    ProgressDialog progressDialog;
    RelativeLayout flPickup, flDrop, rl_drop;
    View dshadow;
    LinearLayout driverLayout;
    double curr_lat;
    RelativeLayout searchBoxLayout;
    double curr_lng;
    TextView dropup;
    ImageView input_by_text;
    private GoogleMap googleMap;
    TextView accountLoggedText;
    ImageView input_by_map;
    String riderID = "";
    int isZone = 0;
    String countryName = "";
    String ActiveView = "";
    /**
     * One-shot flag: onLocationChanged2 may re-center the camera only while it is true, and it is
     * reset to false after every update.
     */
    boolean isCall = false;
    /**
     * Stored as "lat,lng" text, for example "48.1,11.5", and passed unchanged to openBookingScreen
     * and AppConstants.pickupLatLng.
     */
    String pickupCoords = "";
    String dropupCoords = "";
    String pickupLat = "";
    String pickupLng = "";
    String rideID = "";
    String driverId = "";
    String latLngPick = "";
    String carType = "";
    String latLngDrop = "";
    String ticketNumber = "";
    String guest_latitude = "";
    String guest_longitude = "";
    String fullName = "";

    /**
     * Must run after drawerLayout, driveravailable and driverLayout have been assigned, because
     * this method attaches listeners to them without looking them up itself; init therefore calls
     * initViews2 before it.
     */
    public void initViews() {

        carAvailabilityText = (TextView) findViewById(R.id.carAvailabilityTV);
        currentTripText = (TextView) findViewById(R.id.tvMycurrentTrip);
        currentTripText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read from the trip fields at click time, so if no trip data has
                // been stored the driver map receives the empty-string defaults.
                Intent intent = new Intent(MainActivity.this, DriverMapActivity.class);
                intent.putExtra("FROM", "MAIN");
                intent.putExtra("RIDE_ID", rideID);
                intent.putExtra("DRIVER_ID", driverId);
                intent.putExtra("CAR_TYPE", carType);
                intent.putExtra("PICK_LAT_LONG", latLngPick);
                intent.putExtra("DROP_LAT_LONG", latLngDrop);
                intent.putExtra("TICKET_NUMBER", ticketNumber);
                startActivity(intent);
            }
        });
        footer = (View) findViewById(R.id.indicatiorLine);
        pickup = (TextView) findViewById(R.id.tv_pick_up_address);
        pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        pickup.setTextColor(getResources().getColor(R.color.black_color));
        // setSelected(true) is what starts marquee scrolling of long addresses in a TextView whose
        // layout asks for marquee ellipsizing.
        pickup.setSelected(true);
        dropup = (TextView) findViewById(R.id.tv_drop_address);
        dropup.setSelected(true);


        flPickup = (RelativeLayout) findViewById(R.id.rl_pickup_box);
        flDrop = (RelativeLayout) findViewById(R.id.rl_drop_box);
        rl_drop = (RelativeLayout) findViewById(R.id.rl_text_drop_box);
        dshadow = findViewById(R.id.divider);

        searchBoxLayout = (RelativeLayout) findViewById(R.id.rl_location_search_box);
        iv_pickup_marker = (ImageView) findViewById(R.id.iv_pick_up_marker);
        micimg = (ImageView) findViewById(R.id.micimg);
        micimg1 = (ImageView) findViewById(R.id.micimg1);
        tv_set_pickup_location = (TextView) findViewById(R.id.tv_set_pickup_location);
        ll_pick_location = (LinearLayout) findViewById(R.id.ll_pick_location);
        // The pick-location row starts hidden and disabled while the "set pickup" prompt is shown;
        // getLatLong hides both again once a place has been chosen.
        ll_pick_location.setVisibility(View.GONE);
        ll_pick_location.setEnabled(false);
        tv_set_pickup_location.setVisibility(View.VISIBLE);
        frame_layout_main11 = (LinearLayout) findViewById(R.id.new_layout);
        rl = (RelativeLayout) findViewById(R.id.rl_location_search_box);
        rl.setVisibility(View.GONE);
        input_by_text = (ImageView) findViewById(R.id.input_by_text);
        input_by_map = (ImageView) findViewById(R.id.input_by_map);
        input_by_text.setOnClickListener(this);
        input_by_map.setOnClickListener(this);
        micimg.setOnClickListener(this);
        micimg1.setOnClickListener(this);
        editMap = (ImageView) findViewById(R.id.editMap);
        editMapDrop = (Button) findViewById(R.id.editMapDrop);
        editMap.setEnabled(true);
        editMapDrop.setEnabled(true);
        flDrop.setEnabled(true);
        frame_layout_main = (FrameLayout) findViewById(R.id.bottom_layout);
        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_up);
        AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_out_up);
        iv_pickup_marker.setOnClickListener(this);
        ll_pick_location.setOnClickListener(this);
        flPickup.setOnClickListener(this);
        flPickup.setEnabled(true);
        flDrop.setOnClickListener(this);

        btBudget = (Button) findViewById(R.id.btBudget);
        btBusiness = (Button) findViewById(R.id.btBusiness);
        btComfirt = (Button) findViewById(R.id.btComfirt);


        btBudget.setOnClickListener(this);
        btBusiness.setOnClickListener(this);
        btComfirt.setOnClickListener(this);


        editMap.setOnClickListener(this);
        editMapDrop.setOnClickListener(this);
        // These two views are not looked up in this method, so calling initViews before they are
        // assigned throws a NullPointerException here.
        driveravailable.setOnClickListener(this);
        driverLayout.setOnClickListener(this);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Hide the soft keyboard whenever the drawer changes state
                try {
                    // Exceptions are swallowed so that a failure to hide the keyboard never breaks
                    // drawer handling.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
            }
            @Override
            public void a(@NonNull View drawerView) {
                // Do nothing
            }
            @Override
            public void b(@NonNull View drawerView) {
                // Do nothing
            }
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Do nothing
            }
        });
    }

    @Override
    public void onLocationChanged2(Location location) {
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();

        if (NetworkUtils.hasInternetCapability(MainActivity.this))
            if (isZone == 0 && dropup.getText().toString().equals(getResources().getString(R.string.get_location))) {

            } else {
                int dlen = dropup.getText().toString().length();

            }
        // Two Location objects are built only so that distanceTo can give the straight-line
        // distance in metres between the new fix and the stored current point.
        Location locationA = new Location("");
        locationA.setLatitude(latitude);
        locationA.setLongitude(longitude);
        Location locationB = new Location("");
        locationB.setLatitude(curr_lat);
        locationB.setLongitude(curr_lng);
        float distance = locationA.distanceTo(locationB);

        // Re-center the camera only when requested and the position moved at least 100 m
        if (isCall && distance >= 100) {
            // The camera moves only when a re-center was requested and the new fix is at least 100
            // m from the stored point; for example, 80 m leaves the map where it is, and 150 m
            // moves it.
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(latitude, longitude));
            builder.e(16.5f);
            builder.d(0);
            CameraPosition position = builder.build();
            googleMap.c(CameraUpdateFactory.newCameraPosition(position));

            float currentZoomLevel = googleMap.e().d;
        }

        // Reset whether or not the camera moved, so a single request causes at most one re-center
        // attempt.
        isCall = false;

        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            try {
                // The current and last coordinates both receive the same fix; the bearing is
                // updated only when the fix carries one, so otherwise the previous bearing stays.
                AppConstants.currentLatitude = latitude;
                AppConstants.currentLongitude = longitude;
                AppConstants.lastLatitude = latitude;
                AppConstants.lastLongitude = longitude;
                if (location.hasBearing()) {
                    AppConstants.bearing = location.getBearing();
                }
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    // The DriverLocationSender is created and not kept; the coordinates are passed
                    // as strings made by concatenating with "".
                    new DriverLocationSender(getApplicationContext(), "" + location.getLatitude(), "" + location.getLongitude());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the trip both into the intent extras and into the static AppConstants fields, so the
     * pickup and drop values remain available after this screen starts BookingScreen.
     */
    public void openBookingScreen(String pickupAddress, String DropAddress, String pickLatlng, String dropLatlng) {
        Intent intent = new Intent(MainActivity.this, BookingScreen.class);

        intent.putExtra("from", "home");
        intent.putExtra("pickup", pickupAddress);
        intent.putExtra("dropup", DropAddress);
        intent.putExtra("picklatlng", pickLatlng);
        intent.putExtra("droplatlng", dropLatlng);
        intent.putExtra("guestLat", guest_latitude);
        intent.putExtra("guestLong", guest_longitude);
        // fullName starts as "", so this check only skips the extra if the field has been set to
        // null somewhere.
        if (fullName != null) {
            intent.putExtra("firstNameLastName", fullName);
        }
        AppConstants.pickupLatLng = pickLatlng;
        AppConstants.dropLatLng = dropLatlng;
        AppConstants.pickupAddress = pickupAddress;
        AppConstants.dropAddress = DropAddress;
        AppConstants.pickupLat = pickupLat;
        AppConstants.pickupLng = pickupLng;
        startActivity(intent);
    }

    public void init() {
        // Order matters: the toolbar must be installed with setSupportActionBar before the custom
        // view is applied, and initViews2 must run before initViews.
        context = this;
        getSupportFragmentManager();
        actionBar = getSupportActionBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fetched again because setSupportActionBar replaces the action bar, which makes the
        // reference obtained before that call out of date.
        actionBar = getSupportActionBar();
        actionBar.E(0);
        actionBar.w(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = (LayoutInflater) getLayoutInflater();
        LinearLayout mCustomView = (LinearLayout) mInflater.inflate(R.layout.main_actionbar, null);
        actionbar_image = (ImageView) mCustomView.findViewById(R.id.iv);
        actionbar_image.setVisibility(View.VISIBLE);
        actionbar_title = (TextView) mCustomView.findViewById(com.stripe.android.R.id.textView);
        actionbar_title.setTypeface(null, Typeface.NORMAL);
        actionbar_title.setVisibility(View.GONE);
        AppConstants.userType = "Driver";

        String topTitle1 = getResources().getString(R.string.head_title1);
        String topTitle2 = getResources().getString(R.string.head_title2);

        // The two title halves are joined into HTML markup, with the first part in italics and the
        // second in bold, and then rendered through Html.fromHtml.
        String formattedTitle = "<i>" + topTitle1 + "</i><b>" + topTitle2 + "</b>";
        actionbar_title.setText(Html.fromHtml(formattedTitle));


        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        actionBar.setCustomView(mCustomView, p);
        actionBar.v(true);

        accountLoggedText = (TextView) findViewById(R.id.bottomtext);
        accountLoggedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms URL from string resources in whatever app handles ACTION_VIEW
                // for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.termcondition_url)));
                startActivity(i);
            }
        });
        initViews2();
        initViews();
    }

    /**
     * Returns coordinates only when the place resolves to one of the listed countries; otherwise
     * it just moves the camera and returns null. It also returns null when an error occurs, which
     * it reports with a "Please Try Again" toast.
     */
    public LatLng getLatLong(String placeName) {
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            // Up to five matches are requested, but only the first is used. An empty result list
            // makes get(0) throw, and so does a match without a country name at trim(), so both
            // cases end in the catch block.
            List address = geocoder.getFromLocationName(placeName, 5);
            if (address == null) {
                return null;
            }
            Address location = (Address) address.get(0);
            location.getLatitude();
            location.getLongitude();
            countryName = location.getCountryName().trim();
            AppConstants.countryName = countryName;
            // Only places in the served countries are taken as pickup or drop; others just move the camera
            if (countryName.equalsIgnoreCase("Germany") || countryName.equalsIgnoreCase("Deutschland") ||
                    countryName.equalsIgnoreCase("France") || countryName.equalsIgnoreCase("Frankreich") ||
                    countryName.equalsIgnoreCase("Austria") || countryName.equalsIgnoreCase("Österreich") ||
                    countryName.equalsIgnoreCase("Italy") || countryName.equalsIgnoreCase("Italien")
                    || countryName.equalsIgnoreCase("Lichtenstein") || countryName.equalsIgnoreCase("Liechtenstein") ||
                    countryName.equalsIgnoreCase("Switzerland") || countryName.equalsIgnoreCase("Schweiz") ||
                    countryName.equalsIgnoreCase("India") || countryName.equalsIgnoreCase("Indien")) {

                // Drop mode wins if either mode or ActiveView marks the drop field; otherwise the
                // result is treated as the pickup.
                if (mode.equals("DropUP") || mode.equals("DropUPNew") || ActiveView.equals("to")) {

                    drop_LatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // For a match at 48.1, 11.5 this gives "48.1,11.5", the format
                    // openBookingScreen passes on as dropLatLng.
                    dropupCoords = location.getLatitude() + "," + location.getLongitude();
                    dropup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    dropup.setTextColor(getResources().getColor(R.color.black_color));
                    dropup.setText(placeName);

                    ll_pick_location.setVisibility(View.GONE);
                    frame_layout_main11.setVisibility(View.GONE);
                    tv_set_pickup_location.setVisibility(View.GONE);
                    iv_pickup_marker.setVisibility(View.GONE);
                    editMapDrop.setVisibility(View.VISIBLE);
                    // The availability check is sent for both the drop and the pickup branch, each
                    // with argument "1", and each logs its own event name.
                    sendAvailabilityRequest("1");
                    EventLogger.logEvent("serviceavailnew7", "serviceavailnew7");
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(drop_LatLng.latitude, drop_LatLng.longitude));
                    builder.e(16.5f);
                    builder.d(0);
                    CameraPosition position = builder.build();
                    googleMap.c(CameraUpdateFactory.newCameraPosition(position));
                    addDropMarker(drop_LatLng, "outer", "inner");
                    // Resolving the second of the two points is what opens the booking screen;
                    // resolving only one just updates the map and the text.
                    if (pickUp_LatLng != null && drop_LatLng != null)
                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropupCoords);

                } else {
                    pickUp_LatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    pickupCoords = location.getLatitude() + "," + location.getLongitude();
                    AppConstants.pickupLatLng = pickupCoords;
                    pickup.setText(placeName);
                    ll_pick_location.setVisibility(View.GONE);
                    frame_layout_main11.setVisibility(View.GONE);
                    tv_set_pickup_location.setVisibility(View.GONE);
                    iv_pickup_marker.setVisibility(View.GONE);
                    editMapDrop.setVisibility(View.VISIBLE);
                    // Setting mode to "STOP" means the next lookup still goes to the drop branch
                    // only if ActiveView is "to".
                    mode = "STOP";
                    sendAvailabilityRequest("1");
                    EventLogger.logEvent("serviceavailnew8", "serviceavailnew8");
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(pickUp_LatLng.latitude, pickUp_LatLng.longitude));
                    builder.e(16.5f);
                    builder.d(0);
                    CameraPosition position = builder.build();
                    googleMap.c(CameraUpdateFactory.newCameraPosition(position));
                    // The pickup gets a car marker while the drop branch adds a drop marker; both
                    // are placed after the camera has moved to the point.
                    addCarMarker(pickUp_LatLng, "inner", "inner", "0", "");
                    if (pickUp_LatLng != null && drop_LatLng != null)
                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropupCoords);
                }
                // Returned only for matches in the listed countries.
                return new LatLng(location.getLatitude(), location.getLongitude());

            }
            // Reached for matches outside the listed countries: the map still centers on the
            // match, but no pickup or drop state changes.
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.e(16.5f);
            builder.d(0);
            CameraPosition position = builder.build();
            googleMap.c(CameraUpdateFactory.newCameraPosition(position));
            float currentZoomLevel = googleMap.e().d;
        } catch (Exception e) {
            Toast.makeText(this, "Please Try Again", Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Builds a plain parameter map, converts it to JSON, encrypts the JSON string and sends it as
     * the single "data" field, so the server receives one encrypted value and not separate keys.
     */
    public void requestRideStatus() {
        String url = AppConstants.rideStatusUrl;

        HashMap params = new HashMap<>();

        params.put("RiderId", riderID);
        int arr[] = {1, 2, 3};

        // The statuses are sent as an int array with the values 1, 2 and 3, which JSONObject turns
        // into a JSON array inside the encrypted payload.
        params.put("Status", arr);
        params.put("Language", AppConstants.languageCode);
        params.put("plateform", "android");
        params.put("user_type", "rider");

        JSONObject object = new JSONObject(params);
        String enResponse = CryptoUtils.encrypt(object.toString());
        HashMap<String, String> finalparams = new HashMap<>();
        finalparams.put("data", enResponse);

        // 1005 is passed along as the request code with the token-authenticated request;
        // user_token must already be set or the call carries null.
        requestWithToken(finalparams, 1005, url, true, user_token);

    }
}
