/*
 * Main rider map screen of a taxi app. It keeps pickup and drop coordinates, labels, driver counts
 * and car markers in fields that its broadcast receivers fill in. One receiver switches between
 * pickup and drop entry. Another applies a place chosen by text search, geocodes it to find city
 * and country, asks for service availability and recentres the camera. A third parses a JSON list
 * of nearby drivers and moves, adds or removes car markers keyed by car id. Dialogs handle trip
 * completion and forced app updates, and voice input is launched through the platform speech
 * recognizer.
 */
package com.valsario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.h_2;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Common.SearchState;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;
import com.valsario.Service.location.LocationService2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the listener for navigation items, API connection failures, map
 * readiness, view clicks, list item clicks, ResponseListener results and LocationCallback updates,
 * as well as several GoogleMap callback interfaces.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, View.OnClickListener,
        GoogleMap.c_2, GoogleMap.a, ResponseListener, GoogleMap.d, AdapterView.OnItemClickListener,
        LocationCallback {
    private static Context appContext;
    public static NavigationView navigationView;
    public static Toolbar toolbar;
    public static ActionBar actionBar;
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so every instance shares it. The trip-completed popup reads "Ratingride" and
     * "Ratingamount" from it, with "0" as the default, so it must be assigned before that popup's
     * OK button is tapped.
     */
    static SharedPreferences prefs;
    /**
     * Static and shared across instances; it is set to "PickUPstop" when a text-searched pickup is
     * applied.
     */
    static String mode = "";
    String subLocality, locality, adminArea, subAdminArea, cityName;
    String countryName = "", country = "";
    String versionName;
    private GoogleApiClient apiClient;
    private GoogleMap map;
    SupportMapFragment mapFragment;
    PackageInfo packageInfo;
    HashMap<String, Marker> driverMarkersById = new HashMap<>();
    /**
     * Maps each CarId from the drivers broadcast to its marker on the map. The drivers receiver
     * uses it to decide whether a car is animated in place or treated as new, and entries are
     * removed along with their map marker.
     */
    HashMap<String, Marker> carMarkers = new HashMap<>();
    ArrayList pendingRoutePoints = null;

    FrameLayout bottomLayout;
    RelativeLayout rootLayout, pickupBox, dropBox, dropTextBox, searchBoxLayout;
    LinearLayout bottomPanel, logoutLayout, emailLayout, carLayout, settingLayout, supportLayout, driverLayout, saveAddressLayout;
    StringBuilder addressBuilder;
    TextView pickupText, dropText, dropLabel, statusText, accountInfoText, currentTripText, helpLink, carAvailabilityText,
            etaText, statusText2, descText, nameText, descriptionText, settingsItem, userIdText, actionBarTitle, descText2;
    Button bookButton, confirmButton, budgetButton, businessButton, cancelRideButton;
    Geocoder geocoder;
    private List<Address> addressList;

    ImageView bookingIcon, actionBarIcon, pinImage, dropPinImage, editMapImage, inputByTextIcon, driverImage, centerIcon;
    View rootView, footerView, divider;
    DrawerLayout drawerLayout, drawerLayout2;

    MenuItem homeMenuItem, paymentMenuItem, currentRideMenuItem;

    /**
     * Reset to 0 whenever a drivers broadcast arrives with an empty list.
     */
    public int driverIndex;

    String riderId = "", displayName = "", blockReason = "", fromScreen = "";
    String accessToken, deviceToken;
    /**
     * Set to 1 once a pickup chosen by text search has been applied.
     */
    int mapState = 0;

    ResponseListener mapOwnerListener;

    LatLng dropLatLng;
    LatLng pickupLatLng;
    LatLng lastLatLng;
    LatLng currentLatLng;
    LatLng currentLatLng2;
    private LatLng lastKnownLatLng;

    double currentLatitude, currentLongitude;
    /**
     * Set to true on every "visible_text" broadcast, even when there is no network.
     */
    boolean rideActive = false;
    int pageIndex, markerHeight, iconHeight, attemptCount, markerHeight2;
    /**
     * driverCount is the length of the last drivers array, and the three tiers come from
     * "driverscount_1" to "driverscount_3". All four are zero after an empty list.
     */
    int driverCount, driverCountTier1, driverCountTier2, driverCountTier3;

    Marker pickupMarker, dropMarker;
    h_2 mapMarkerHolder;
    JSONObject businessDetails;
    JSONObject comfortDetails;
    JSONObject budgetDetails;
    boolean backPressedOnce = false, addingDrop = false;
    boolean pendingRequest;
    boolean firstLoad = true;
    String locationName = "", favouriteName = "";

    ProgressDialog progressDialog, progressDialog2;
    Activity activity;
    Activity currentActivity;
    AlertDialog dialog;

    String editMode = "", dropLatitude, dropLongitude, pickupAddress;
    String notificationFrom = "", totalAmount = "", stripeMessage = "";
    ProgressBar profilePicProgress;
    RequestTask pendingTask;

    String tripStatus;
    String pickLatLongText = "";

    private boolean autoLookup = true;
    String requestFlag = "", serviceFlag = "", ticketNumber = "";

    private FirebaseAnalytics mAnalytics;

    String requestType = "";
    String pickupPlaceId = "";
    String dropPlaceId = "";

    /**
     * Raw coordinate strings of the last pickup applied from text search, kept exactly as
     * received.
     */
    String guestLat = "";
    String guestLong = "";

    com.google.android.gms.maps.model.i_2 routeOverlay = null;
    /**
     * While false, applying a text-searched pickup also calls addCarMarker at the pickup position.
     */
    boolean pickupSet = false;
    boolean addingPickup = false;

    /**
     * Ids of cars that had no marker when they were first reported. The list grows across
     * broadcasts and is pruned of ids missing from the latest list.
     */
    ArrayList<String> newCarIds = new ArrayList<>();

    /**
     * While true, incoming drivers broadcasts are ignored entirely. The prune loop clears it when
     * it reaches the last index of newCarIds.
     */
    boolean driverUpdateInProgress = false;

    private LocationService2 driverTracker;

    String rideBookingId = "", driverId = "";
    String carType = "", carType2 = "";
    String pickupCoords = "", dropCoords = "", paymentMode = "";

    ViewGroup rootView2;

    String comfortStatus, budgetStatus, businessStatus;
    String comfortTimeToReach = "", budgetTimeToReach = "", businessTimeToReach = "";

    int launchMode = 0;

    static {
        new ArrayList<>();
    }

    /**
     * Shows a non-cancellable popup. Its OK button either moves on to the rating screen or only
     * closes the popup.
     */
    private void showTripCompletedPopup() {
        // Get the layout inflater
        LayoutInflater inflaterOpt = LayoutInflater.from(this);

        @SuppressLint("InflateParams") final View layout = inflaterOpt.inflate(R.layout.trip_completed_popup, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(false);
        final AlertDialog tripCompletedPopupDialog = builder.create();
        // The transparent window background leaves only the inflated layout visible.
        tripCompletedPopupDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        tripCompletedPopupDialog.show();

        TextView okButton = layout.findViewById(R.id.ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating screen opens only when blockReason is empty and pageIndex is
                // non-zero. With pageIndex 0, or any block reason, the popup just closes and this
                // screen stays open.
                if (blockReason.isEmpty() && pageIndex != 0) {
                    Intent searchPop = new Intent(MainActivity.this,
                            NewRatingRideActivity.class);
                    searchPop.putExtra("FROM", "Mainpage");
                    searchPop.putExtra("Ride_id", MainActivity.prefs.getString("Ratingride", "0"));
                    searchPop.putExtra("Ratingamount", MainActivity.prefs.getString("Ratingamount", "0"));
                    searchPop.putExtra("total_pay", totalAmount);
                    searchPop.putExtra("StripeMessage", stripeMessage);
                    startActivity(searchPop);
                    // Closes this activity so it is not left under the rating screen.
                    finish();
                }

                // Runs in both branches, so the popup is always dismissed on tap.
                tripCompletedPopupDialog.dismiss();
            }
        });

        tripCompletedPopupDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Forces an update: the dialog cannot be cancelled, and its only action opens the store
     * listing and closes this screen.
     */
    private void showAppUpdateDialog(String appSize) {
        // Get the layout inflater
        LayoutInflater inflaterOpt = LayoutInflater.from(this);

        @SuppressLint("InflateParams") final View layout = inflaterOpt.inflate(R.layout.app_update_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        TextView app_update = layout.findViewById(R.id.app_update);
        TextView dwnd_size = layout.findViewById(R.id.dwnd_size);
        String dwnd = getResources().getString(R.string.dwnd_size);
        // The label and size are joined with one space. For example, appSize "12 MB" gives the
        // localized label followed by " 12 MB".
        String size = dwnd + " " + appSize;
        dwnd_size.setText(size);

        app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Opens the listing with ACTION_VIEW, so any app that can handle that URI may
                // receive it. finish follows so the outdated screen does not remain.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.valsario.Riderlive&hl=en")));

                finish();
            }
        });

        TextView textView = alertDialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(),
                "font/helvetica.ttf");
        textView.setTypeface(face);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        // A weight of 10 makes the positive button take most of its LinearLayout row. The cast
        // assumes the button's parent is a LinearLayout.
        positiveButtonLL.weight = 10;
        positiveButton.setLayoutParams(positiveButtonLL);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void startVoiceSearch(String from) {
        // Only the exact string "from" selects the pickup prompt; any other value selects the drop
        // prompt. The prompt is kept in tripStatus.
        if (from.equals("from")) {
            tripStatus = getResources().getString(R.string.google_pickup_message);
        } else {
            tripStatus = getResources().getString(R.string.google_drop_message);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, tripStatus);

        try {
            // The recognizer result comes back under request code 100. If no app can handle speech
            // recognition, the exception is swallowed and nothing happens.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Initial bearing in degrees (0-360) from the first point to the second.
    private double computeBearing(LatLng latLng, LatLng latLng2) {
        // d approximates pi and converts degrees to radians through *d/180. Only the first
        // latitude, the second latitude and the longitude difference are needed by the formula.
        double d = 3.14159;
        double latitude = (latLng.latitude * d) / 180.0;
        double longitude = (latLng.longitude * d) / 180.0;
        double latitude2 = (latLng2.latitude * d) / 180.0;
        double deltaLongitude = ((latLng2.longitude * d) / 180.0) - longitude;
        // atan2 returns -180 to 180; adding 360 and taking the remainder maps that to 0 to 360, so
        // -90 becomes 270. Example: from (0,0) to (0,1) the first atan2 argument is sin(delta) > 0
        // and the second is 0, giving 90, due east. From (0,0) to (1,0) delta is 0, giving 0, due
        // north.
        return (Math.toDegrees(Math.atan2(Math.sin(deltaLongitude) * Math.cos(latitude2), (Math.cos(latitude) * Math.sin(latitude2)) - (Math.sin(latitude) * Math.cos(latitude2) * Math.cos(deltaLongitude)))) + 360.0) % 360.0;
    }

    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle, and this
     * activity also receives connection failures.
     */
    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(MainActivity.this).
                addApi(com.google.android.gms.location.q.h_2.c).
                addApi(com.google.android.gms.location.q.h_2.d).
                enableAutoManage(MainActivity.this, MainActivity.this).
                build();
    }

    // Switches to drop or pickup entry mode.
    BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "visible" starts drop entry only when online. It clears dropPlaceId first so an
            // earlier place id is not carried into the new drop. Actions other than the two
            // handled here are ignored.
            if (action.equals("visible")) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    dropPlaceId = "";
                    beginAddDrop();
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals("visiblepick")) {
                // Pickup entry has no connectivity check; it only clears the old pickup place id
                // before showing pickup mode.
                pickupPlaceId = "";
                showPickupMode();
            }
        }
    };

    // Applies a place chosen by text search as pickup or drop location.
    BroadcastReceiver locationTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "visible_text" action is handled.
            if (action.equals("visible_text")) {
                rideActive = true;
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

                    // The "lati", "longi" and "name" extras go into dropLatitude, dropLongitude
                    // and pickupAddress whichever end is being set. The pick branch later reads
                    // them as pickup values.
                    dropLatitude = intent.getExtras().getString("lati");
                    dropLongitude = intent.getExtras().getString("longi");
                    pickupAddress = intent.getExtras().getString("name");
                    footerView.setVisibility(View.VISIBLE);

                    try {
                        // The English locale keeps country names comparable with the literal
                        // "India" below. The coordinates are reverse geocoded to one result, the
                        // name is forward geocoded to up to three, and the area fields come from
                        // the first forward result.
                        geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                        addressList = geocoder.getFromLocation(Double.valueOf(dropLatitude), Double.valueOf(dropLongitude), 1);
                        List<Address> addresses = geocoder.getFromLocationName(pickupAddress, 3);

                        addressBuilder = new StringBuilder();
                        if (Geocoder.isPresent() && addressList.size() > 0) {
                            Address query = addresses.get(0);
                            locality = query.getLocality();
                            adminArea = query.getAdminArea();
                            subAdminArea = query.getSubAdminArea();
                            countryName = query.getCountryName();

                            AppConstants.countryName = countryName;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // "pick" and "drop" are matched case-insensitively. Any other value skips both
                    // branches, with only the geocoding above taking effect.
                    requestType = intent.getExtras().getString("from");

                    try {

                        if (requestType.equalsIgnoreCase("pick")) {
                            pickupPlaceId = intent.getExtras().getString("pickplaceid");
                            SearchState.pickSource = "pick";

                            // Malformed coordinates throw here, and the catch below ends the pick
                            // branch before any field or view is changed.
                            Double lat = Double.parseDouble(dropLatitude);
                            Double lng = Double.parseDouble(dropLongitude);

                            guestLat = dropLatitude;
                            guestLong = dropLongitude;

                            currentLatLng2 = new LatLng(lat, lng);
                            pickupLatLng = currentLatLng2;
                            pickupText.setText(pickupAddress);
                            pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            pickupText.setTextColor(getResources().getColor(R.color.black_color));

                            dropLabel.setVisibility(View.GONE);
                            cityName = locality;
                            mode = "PickUPstop";

                            country = countryName;

                            // Outside India the city is the admin area. In India it is the
                            // sub-admin area, or the locality when that is null. For example,
                            // country "India" with a null sub-admin area gives cityName =
                            // locality.
                            if (!country.equals("India")) {
                                cityName = adminArea;
                                country = countryName;
                            } else {
                                cityName = subAdminArea == null ? locality : subAdminArea;
                                country = countryName;
                            }

                            // Cleared after being copied, so a later search whose geocoding fails
                            // does not reuse this search's values.
                            locality = "";
                            countryName = "";

                            AppConstants.countryName = country;

                            if (pickupLatLng != null) {
                                mapState = 1;
                                // The inner marker is added only the first time, while pickupSet
                                // is still false.
                                if (!pickupSet) addCarMarker(pickupLatLng, "inner", "inner", "0", "");
                            }

                            // The availability request and the analytics event fire on every
                            // text-searched pickup.
                            sendAvailabilityRequest("1");
                            EventLogger.logEvent("serviceavailnew1", "serviceavailnew1");

                            // The camera move waits 1000 ms. It targets the pickup at zoom 16.5
                            // with no tilt, and the result is passed to map.c. If map is still
                            // null, the NullPointerException is caught and the camera stays where
                            // it is.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        CameraPosition.Builder builder = new CameraPosition.Builder();
                                        builder.target(pickupLatLng);
                                        builder.zoom(16.5F);
                                        builder.tilt(0.0F);

                                        CameraPosition build = builder.build();
                                        map.c(CameraUpdateFactory.newCameraPosition(build));
                                    } catch (NullPointerException npe) {
                                        npe.printStackTrace();
                                    }
                                }
                            }, 1000);

                        } else if (requestType.equalsIgnoreCase("drop")) {
                            // The drop branch stores the place id and styles the drop text as
                            // normal black before calling setDropLocation, so that call sees the
                            // new label and coordinates already in place.
                            dropPlaceId = intent.getExtras().getString("dropplaceid");
                            dropText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            dropText.setTextColor(getResources().getColor(R.color.black_color));
                            dropText.setText(pickupAddress);
                            setDropLocation();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // Updates the car markers from the broadcast list of nearby drivers.
    BroadcastReceiver driversReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String driversInfo;
            // The payload under "some_msg" is JSON with a "drivers" array, "homeMsg" and
            // "driverscount_1" to "driverscount_3". Each driver carries CarId, Latitude,
            // Longitude, Rotation, CarType, SelectedBudget, SelectedLuxury and SelectedVan.
            driversInfo = intent.getStringExtra("some_msg");
            try {
                if (driverUpdateInProgress) {

                } else {
                    // Holds the car ids in this broadcast, without duplicates.
                    ArrayList<String> ids = new ArrayList<>();

                    JSONObject jsonResponse = new JSONObject(driversInfo);
                    JSONArray jsonArray = jsonResponse.getJSONArray("drivers");
                    carAvailabilityText = findViewById(R.id.carAvailabilityTV);
                    if (jsonResponse.getString("homeMsg") != null) {
                        carAvailabilityText.setText(jsonResponse.getString("homeMsg"));
                    }
                    if (jsonArray.length() == 0) {
                        driverCount = 0;
                        driverCountTier1 = 0;
                        driverCountTier2 = 0;
                        driverCountTier3 = 0;
                    }

                    if (jsonArray.length() > 0) {
                        driverCount = jsonArray.length();
                        // For example, three drivers with "driverscount_1" = "2" give driverCount
                        // 3 and driverCountTier1 2. The tier strings must parse as integers.
                        driverCountTier1 = Integer.valueOf(jsonResponse.getString("driverscount_1"));
                        driverCountTier2 = Integer.valueOf(jsonResponse.getString("driverscount_2"));
                        driverCountTier3 = Integer.valueOf(jsonResponse.getString("driverscount_3"));

                        JSONObject featureCollection = new JSONObject();
                        featureCollection.put("data", jsonArray);

                        ArrayList<LatLng> tempLatlng = new ArrayList<>();
                        ArrayList<String> iconCode = new ArrayList<>();
                        ArrayList<String> rotation = new ArrayList<>();
                        ArrayList<String> carIds = new ArrayList<>();

                        ArrayList<String> budget = new ArrayList<>();
                        ArrayList<String> luxury = new ArrayList<>();
                        ArrayList<String> van = new ArrayList<>();

                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject feature = jsonArray.getJSONObject(a);
                            String carid = feature.getString("CarId");

                            if (!ids.contains(carid)) {
                                ids.add(carid);
                            }

                            double currentLat = feature.getDouble("Latitude");
                            double currentLng = feature.getDouble("Longitude");

                            Marker foundMarker = carMarkers.get(carid);

                            // A known car is animated to its new position only when
                            // isWithinDistance approves the jump; otherwise its marker stays where
                            // it was.
                            if (foundMarker != null) {
                                boolean isAllowed = isWithinDistance(foundMarker.getPosition().latitude, foundMarker.getPosition().longitude, currentLat, currentLng);

                                if (isAllowed) {
                                    LatLng newPosition = new LatLng(currentLat, currentLng);
                                    animateMarker(newPosition, false, foundMarker);
                                }

                            } else {
                                // A car with no marker is queued in newCarIds. Its fields go into
                                // parallel lists at the same index, so position, type, rotation
                                // and flags stay aligned for updateDriverMarkers.
                                newCarIds.add(carid);

                                tempLatlng.add(new LatLng(feature.getDouble("Latitude"), feature.getDouble("Longitude")));

                                rotation.add(feature.getString("Rotation"));
                                iconCode.add(feature.getString("CarType"));
                                carIds.add(feature.getString("CarId"));

                                budget.add(feature.getString("SelectedBudget"));
                                luxury.add(feature.getString("SelectedLuxury"));
                                van.add(feature.getString("SelectedVan"));
                            }

                        }

                        // Only cars without a marker are passed, in the parallel lists, with mode
                        // "2". The empty-list path below passes nulls with mode "1".
                        updateDriverMarkers(tempLatlng, iconCode, rotation, carIds, budget, luxury, van, "2");

                        // Drop markers of cars that are no longer in the list
                        for (int obs = 0; obs < newCarIds.size(); obs++) {
                            // A queued id that is missing from this broadcast has its marker taken
                            // off the map and out of carMarkers, and the id itself is dropped from
                            // newCarIds.
                            if (!ids.contains(newCarIds.get(obs))) {
                                ids.remove(newCarIds.get(obs));
                                Marker toRemove = carMarkers.get(newCarIds.get(obs));
                                carMarkers.remove(newCarIds.get(obs));
                                newCarIds.remove(newCarIds.get(obs));
                                if (toRemove != null) {
                                    toRemove.remove();
                                }
                            }

                            // Reaching the last index of newCarIds ends the busy state set
                            // elsewhere.
                            if (newCarIds.size() - 1 == obs) {
                                driverUpdateInProgress = false;
                            }
                        }

                    } else {

                        // With no drivers, only ids and driverIndex are reset here; carMarkers and
                        // newCarIds are not touched on this path.
                        ids.clear();
                        driverIndex = 0;
                        ArrayList<LatLng> tempLatlng = null;
                        ArrayList<String> iconCode = null;
                        ArrayList<String> rotation = null;
                        ArrayList<String> carIds = null;

                        ArrayList<String> budget = null;
                        ArrayList<String> luxury = null;
                        ArrayList<String> van = null;
                        updateDriverMarkers(tempLatlng, iconCode, rotation, carIds, budget, luxury, van, "1");

                    }
                }
            } catch (JSONException e) {
                // A JSON error stops processing partway through, so markers handled earlier in the
                // same broadcast keep their updates.
                e.printStackTrace();
            }

        }
    };
}
