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

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ErrorDialog;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.DriverLocationSender;
import com.valsario.Service.location.LocationCallback;
import com.valsario.Service.location.LocationService2;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as the listener for navigation items, API connection failures, map
 * readiness, view clicks, list item clicks, ResponseListener results and LocationCallback updates,
 * as well as several GoogleMap callback interfaces.
 *
 * Implements a long list of callback interfaces. The shown code uses the activity as a
 * ResponseListener, through responseListener, and as a LocationCallback, handed to
 * LocationService2 as its listener.
 *
 * The activity is its own navigation-drawer listener (registered in initViews2) and also takes
 * click, list-item, response and location callbacks.
 *
 * Besides its own methods, the activity is registered as the click listener for the pickup, drop,
 * marker, mic, input-mode and car-type controls in initViews, so all of them go through one
 * onClick entry point.
 *
 * Registered as the ResponseListener for its requests, so each reply comes back through onResponse
 * and is told apart only by callID.
 *
 * Registers itself as the listener for navigation items, map callbacks, clicks, list items and
 * location updates, so most screen events end up in this one object.
 *
 * Main rider screen: shows the map, the navigation drawer and the state of the current ride.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, View.OnClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, ResponseListener,
        GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener,
        LocationCallback {
    /**
     * Set from getApplicationContext in onCreate; being static, it is shared by every instance of
     * this activity.
     */
    private static Context appContext;
    /**
     * Static so that the dialog click listener in onResponse can reach it as
     * MainActivity.navigationView and re-check the first menu item.
     */
    public static NavigationView navigationView;
    /**
     * These static fields belong to the class rather than to one screen, so they outlive any
     * single instance; initViews2 replaces drawerToggle with a new toggle on every call.
     */
    /**
     * Static, so these hold whichever toolbar and action bar the latest call to init set, and they
     * are shared by every instance of the activity.
     */
    public static Toolbar toolbar;
    public static ActionBar actionBar;
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so every instance shares it. The trip-completed popup reads "Ratingride" and
     * "Ratingamount" from it, with "0" as the default, so it must be assigned before that popup's
     * OK button is tapped.
     */
    /**
     * Static so that clearSessionAndRestart can read and wipe it without an instance. It must be
     * assigned before that method or requestWithToken's runnable runs, or they throw
     * NullPointerException.
     */
    /**
     * Shared store that the 1006 branch clears, keeping only the remembered e-mail.
     */
    /**
     * Loaded in onCreate before any other step reads it. It is static, so all instances use the
     * same store.
     */
    /**
     * Static, so the same preferences are shared by every instance of this activity. It must be
     * assigned before requestRiderDetails runs, or the read throws and is swallowed by that
     * method's catch.
     */
    static SharedPreferences prefs;
    /**
     * Static and shared across instances; it is set to "PickUPstop" when a text-searched pickup is
     * applied.
     */
    /**
     * Shared by every instance because it is static. The shown code compares it with "PickUP",
     * "DropUP" and "STOP" to choose how error replies and car markers are handled.
     */
    /**
     * Static and shared by every instance; reloadHome clears it to an empty string before it
     * restarts the screen.
     */
    /**
     * Mode
     * Map State
     */
    /**
     * Static, so this mode string is shared by every instance of the activity and outlives any one
     * of them; showPickupMode sets it to "PickUP".
     */
    /**
     * Static and shared across instances; getLatLong reads it to decide between drop and pickup
     * ("DropUP" or "DropUPNew" means drop) and sets it to "STOP" after a pickup is resolved.
     */
    /**
     * Compared against "PickUP", "pickupstop" (case-insensitive), "PickUPstop", "STOP" and
     * "DropUP" to decide which point a 1008 reply confirms and which pin image is shown.
     */
    /**
     * Static, so the selection mode is shared by every instance in the process and outlives
     * activity recreation. The values compared in this file are "PickUP", "PickUPstop", "DropUP"
     * and "DropUPNew"; any other value, including the initial empty string, sends the lookup
     * callback to its inline pickup path.
     */
    /**
     * Read in onResume: "dropup" or "stop", in any case, selects the drop-up display; anything
     * else, including the empty default, selects pickup.
     */
    /**
     * Static mode that steers GeocodeTask and is set to "STOP" once a drop-off is confirmed; it
     * starts empty, so the drop-off branch is the default.
     */
    static String mode = "";
    String subLocality, locality, adminArea, subAdminArea, cityName;
    /**
     * Countrys Name
     */
    String countryName = "", country = "";
    String versionName;
    private GoogleApiClient apiClient;
    /**
     * Target of every camera move in this class; updateLocationUi, showDropUpMode and beginAddDrop
     * build a CameraPosition and hand it to this map.
     */
    // Map and UI containers
    private GoogleMap map;
    SupportMapFragment mapFragment;
    PackageInfo packageInfo;
    /**
     * Holds the current pickup and drop markers under the fixed keys "hashpickup" and "hashdrop",
     * so each helper can remove its previous marker before adding a new one.
     */
    /**
     * HashMap object to store markers by key
     */
    /*Selected drivers HashMap*/
    /**
     * Holds markers under string keys such as "hashpickup" and "hashdrop". An entry is removed
     * here whenever its marker is cleared, so a later lookup cannot return a stale marker.
     */
    HashMap<String, Marker> driverMarkersById = new HashMap<>();
    /**
     * Maps each car from the drivers broadcast to its markers on the map. The drivers receiver
     * uses it to decide whether a car is animated in place or treated as new, and entries are
     * removed along with their map marker.
     */
    /**
     * Keyed by car_id followed by driver_id, so car "7" with driver "2" is stored as "72". A later
     * marker for the same pair overwrites the map entry.
     */
    /*Selected Cars HashMap*/
    HashMap<String, Marker> carMarkers = new HashMap<>();
    /**
     * clearRoute empties this list only when both it and routeLine are non-null.
     */
    ArrayList pendingRoutePoints = null;

    FrameLayout frame_layout_main;
    RelativeLayout rootLayout, flPickup, flDrop, rl_drop, searchBoxLayout;
    LinearLayout frame_layout_main11, logoutLayout, emailLayout, carLayout, settingLayout, supportLayout, driverLayout, saveAddressLayout;
    StringBuilder addressBuilder;
    /**
     * etaText and helpLink are both bound to R.id.support_text, so they name the same TextView and
     * each new click listener replaces the last.
     */
    /**
     * TextView's instances
     */
    TextView pickup, dropup, tv_set_pickup_location, statusText, accountLoggedText, currentTripText, helpLink, carAvailabilityText,
            etaText, statusText2, descText, nameText, descriptionText, settingsItem, userIdText, actionBarTitle, descText2;
    /**
     * Bound to the login/register button; it is shown only in the guest or blocked drawer state.
     */
    Button btComfirt, confirmButton, btBudget, btBusiness, cancelRideButton;
    // Geocoding objects for address lookup
    Geocoder geocoder;
    private List<Address> addressList;

    ImageView bookingIcon, actionBarIcon, iv_pickup_marker, dropPinImage, editMap, input_by_text, driverImage, input_by_map;
    /**
     * View object
     */
    View rootView, footer, dshadow;
    /**
     * This is the drawer bound from R.id.drawer_layout and handed to the ActionBarDrawerToggle.
     */
    // Navigation drawer and dialog references
    DrawerLayout drawerLayout, drawerLayout2;

    MenuItem homeMenuItem, paymentMenuItem, currentRideMenuItem;

    /**
     * Reset to 0 whenever a drivers broadcast arrives with an empty list.
     */
    public int driverIndex;

    /**
     * An empty or null riderId means no signed-in user: it selects the guest drawer and the guest
     * name label.
     */
    /**
     * A non-empty value, together with a non-empty riderId, makes the header show
     * CryptoUtils.userName.
     */
    /**
     * Any non-empty reason puts the drawer in the guest state and makes the login button refuse
     * when the current-trip view is visible.
     */
    /**
     * A non-empty riderId makes both request builders send isGuest "0" with map coordinates. An
     * empty or null value sends isGuest "1" with guestLat/guestLong and the AppConstants current
     * coordinates.
     */
    /**
     * When equal to "fromsec" (case-insensitive), the drop-up methods toggle the bottom panel
     * instead of showing the drop box and footer.
     */
    /**
     * In the shown code this id is written only into the debug log line of updateDriverMarkers.
     */
    /**
     * A non-empty value makes the 1005 branch also read TicketNumber from a matching booking.
     */
    /**
     * Taken from the "ID" extra when present; if still empty, it is decrypted from the stored
     * "RIDER_ID" preference.
     */
    /**
     * Filled from the "GUEST_ID" extra or, failing that, the stored preference. While it stays
     * empty, onResume requests rider details and may open the rating screen.
     */
    String riderId = "", displayName = "", blockReason = "", fromScreen = "";
    String accessToken, deviceToken;
    /**
     * Set to 1 once a pickup chosen by text search has been applied.
     */
    /**
     * Compared with 1 in addCarMarker and with 2 in addDropMarker to decide whether a fresh pickup
     * or drop icon is drawn.
     */
    /**
     * Set to 2 by every drop path in this class: the drop marker in updateLocationUi,
     * showDropUpMode and beginAddDrop.
     */
    /**
     * Set to 1 when a pickup is known outside the pickup and stop modes, and to 2 when a drop
     * point exists; 2 wins because it is assigned last.
     */
    /**
     * Screen stage as set in this file: 0 at start, 1 once a pickup exists or is being edited, and
     * 2 while the drop is being edited from editMapDrop.
     */
    /**
     * Set to 2 once a drop-off marker has been placed.
     */
    int mapState = 0;

    /**
     * Set to this activity on every sendVolleyRequest call. The success callback forwards the raw
     * reply and request code here.
     */
    ResponseListener responseListener;

    /**
     * Drop location
     */
    // Pickup and destination location coordinates
    LatLng dropLatLng;
    /**
     * Pickup and drop LatLong value
     */
    /**
     * Stays null until getLatLong resolves a pickup; the booking screen opens only when both this
     * and dropLatLng are non-null.
     */
    LatLng pickupLatLng;
    LatLng lastLatLng;
    LatLng currentLatLng;
    /**
     * Holds the location used as the pickup when a 1008 reply arrives while rideActive is true; it
     * is then refreshed from currentLatLng.
     */
    LatLng currentLatLng2;
    private LatLng lastKnownLatLng;

    double currentLatitude, currentLongitude;
    /**
     * Set to true on every "visible_text" broadcast, even when there is no network.
     */
    /**
     * Cleared by showDropUpMode and beginAddDrop when they hide the driver and car panels.
     */
    /**
     * showPickupMode clears this flag each time the screen returns to pickup selection.
     */
    /**
     * When true, a 1008 reply commits the pending pickup or drop point; the DropUP branch sets it
     * back to false after using it.
     */
    /**
     * While true, the lookup callback starts no background geocoding, even in a selection mode.
     */
    boolean rideActive = false;
    /**
     * Width and height of the pin image in drop-up mode
     */
    /**
     * iconHeight is used as the width of the pin's FrameLayout.LayoutParams in showDropUpMode.
     */
    /**
     * Both sizes are set only by applyDensitySizes, and every case there gives the two fields
     * the same value.
     */
    int ratingRideId, markerHeight, iconHeight, attemptCount, markerWidth;
    /**
     * driverCount is the length of the last drivers array, and the three tiers come from
     * "driverscount_1" to "driverscount_3". All four are zero after an empty list.
     */
    int driverCount, driverCountTier1, driverCountTier2, driverCountTier3;

    /**
     * Removed and nulled-out in the markers map when the user re-edits the matching location.
     */
    Marker pickupMarker, dropMarker;
    Polyline routeLine;
    JSONObject businessDetails;
    JSONObject comfortDetails;
    JSONObject budgetDetails;
    /**
     * Set to true by beginAddDrop.
     */
    /**
     * showPickupMode sets this to true together with clearing rideActive.
     */
    /**
     * When true and a car is available, the 1007 branch shows the set-pickup label instead of
     * hiding the bottom panel.
     */
    /**
     * Set by the first back press and reset 2000 ms later; a second press inside that window
     * closes the task.
     */
    /**
     * Cleared when the drop is edited through editMapDrop.
     */
    boolean backPressedOnce = false, addingDrop = false;
    /**
     * Set to true only on the 1008 and 1010 error paths that switch the screen into the
     * service-not-available state.
     */
    /**
     * Cleared as soon as a 1008 reply arrives, before any parsing, so it resets even if that reply
     * fails to parse.
     */
    /**
     * When true, the next geocode result rebuilds the pick-up point from cameraTarget and sends
     * availability request "1"; that result then clears the flag.
     */
    boolean pendingRequest;
    boolean firstLoad = true;
    String locationName = "", favouriteName = "";

    /**
     * ProgressDialog object
     */
    ProgressDialog progressDialog, progressDialog2;
    Activity currentActivity;
    AlertDialog dialog;

    /**
     * Pickup address
     */
    /**
     * An empty editMode sends updateLocationUi down the path that wires the drop box to open
     * DropUpActivity. Any other value confirms the pickup marker and runs the availability check.
     */
    /**
     * dropLatitude/dropLongitude are parsed with Double.parseDouble when CryptoUtils.searchType is
     * "pick". Null throws NullPointerException and text that is not a number throws
     * NumberFormatException.
     */
    /**
     * Set to "EditMap" when the pickup box is tapped and the request layout is hidden.
     */
    String editMode = "", dropLatitude, dropLongitude, pickupAddress;
    /**
     * Set only for a "charge_notificationFailed" launch and passed on to the payment-decline and
     * rating screens; otherwise it stays empty.
     */
    String notificationFrom = "", totalAmount = "", stripeMessage = "";
    ProgressBar profilePicProgress;
    /**
     * Holds the LoginRequester built by requestWithToken. The posted runnable reads it later on
     * the UI thread, so a second call made before that runnable runs replaces it.
     */
    TokenCallback pendingTask;

    String tripStatus;
    String pickLatLongText = "";

    /**
     * When false, camera moves in a selection mode start no background geocoding.
     */
    /**
     * Set back to true whenever clearRoute removes a route.
     */
    private boolean autoLookup = true;
    /**
     * requestFlag keeps the last argument given to sendAvailabilityRequest; serviceFlag is set to
     * "1" on the search-type pickup path.
     */
    /**
     * Only filled when blockReason is non-empty and the booking carries a TicketNumber field.
     */
    /**
     * A value of "2" makes the 1008 branch skip all pickup, drop and marker handling after the
     * shared panel reset.
     */
    /**
     * Set to a single space when the pickup box is tapped.
     */
    /**
     * Compared with "1" to hold back the anonymous availability request in GeocodeTask.
     */
    String requestFlag = "", serviceFlag = "", ticketNumber = "";

    private FirebaseAnalytics mAnalytics;

    /**
     * When requestType is "drop" (case-insensitive), sendAvailabilityRequest switches mode to
     * "DropUP" before sending.
     */
    String requestType = "";
    String pickupPlaceId = "";
    String dropPlaceId = "";

    /**
     * Raw coordinate strings of the last pickup applied from text search, kept exactly as
     * received.
     */
    /**
     * Sent as Latitude/Longitude for guests in both request builders, in place of the map
     * coordinates.
     */
    // Coordinates of the last geocoded address
    String guestLat = "";
    /**
     * Filled from the geocoded Address rather than the camera target, so it can differ slightly
     * from pickupCoords.
     */
    String guestLong = "";

    PolylineOptions routeOverlay = null;
    /**
     * While false, applying a text-searched pickup also calls addCarMarker at the pickup position.
     */
    /**
     * Whether the pickup location has been set
     */
    /**
     * While false, the inline pickup lookup also places a car marker at the new pickup. Tapping
     * the pickup box resets it to false.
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

    /**
     * Receives every activity result after this class has handled its own request codes.
     */
    private LocationService2 driverTracker;

    String rideBookingId = "", driverId = "";
    /**
     * Numeric car category derived from the car type name: budget gives "1", business "2", comfort
     * "3", and any other name leaves the previous value.
     */
    String carType = "", carType2 = "";
    /**
     * Pickup and drop coordinates as "lat,long"
     */
    /**
     * Both strings are built by concatenation as "lat,long", e.g. 12.5 and 77.25 give
     * "12.5,77.25".
     */
    /**
     * Stored as "lat,lng" text, for example "48.1,11.5", and passed unchanged to openBookingScreen
     * and AppConstants.pickupLatLng.
     */
    /**
     * Pickup as "latitude,longitude", built from currentLatLng2 and also copied to
     * AppConstants.pickupLatLng.
     */
    /**
     * Holds the camera target as "lat,lng", for example 12.97 and 77.59 give "12.97,77.59".
     */
    String pickupCoords = "", dropCoords = "", paymentMode = "";

    ViewGroup rootView2;

    String comfortStatus, budgetStatus = "", businessStatus;
    String comfortTimeToReach = "", budgetTimeToReach = "", businessTimeToReach = "";

    /**
     * Only when this is 1 does a 1004 reply with an active ride open DriverMapActivity straight
     * away.
     */
    /**
     * Records which path made the last loadCurrentRide call: 1 for the drawer item, 0 for
     * onResume.
     */
    int launchMode = 0;

    int iconWidth;
    /**
     * LinearLayout instances
     */
    LinearLayout ll_pick_location;

    /**
     * Read by updateLocationUi and sendLocationRequest as the point under the centre pin, so it
     * must be non-null before they run.
     */
    // Current camera target
    private LatLng cameraTarget;

    View homeLayout;

    ImageView micimg, micimg1;
    ImageView actionbar_image;
    String user_token;
    Button editMapDrop;
    TextView actionbar_title;
    RelativeLayout rl;
    View contentView;
    Activity context;
    TextView driveravailable;
    DrawerLayout drawer;
    double curr_lat;
    double curr_lng;
    int isZone = 0;
    // State flags for tracking user interaction
    // tracks which field user clicked: "from" or "to"
    String activeField = "";
    /**
     * One-shot flag: onLocationChanged2 may re-center the camera only while it is true, and it is
     * reset to false after every update.
     */
    boolean isCall = false;
    String pickupLat = "";
    String pickupLng = "";
    String dropLatLngString = "";
    String fullName = "";

    int selectedPosition;
    String placeName;
    /**
     * Becomes true only at the end of onMapReady, once all map listeners are installed.
     */
    boolean dropSelected = false;

    // Track whether map was moved
    boolean awaitingFirstMove = true;
    /**
     * Dismissed before the location-settings result is acted on, so a stale prompt never stays on
     * screen.
     */
    AlertDialog activeDialog;

    String currentPage;
    TextView okButton;
    View headerView;
    String uniqueId;
    private FirebaseAnalytics analytics;
    int x;
    int y;

    TextView infoText;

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
                // The rating screen opens only when blockReason is empty and ratingRideId is
                // non-zero. With ratingRideId 0, or any block reason, the popup just closes and this
                // screen stays open.
                if (blockReason.isEmpty() && ratingRideId != 0) {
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
                addApi(Places.GEO_DATA_API).
                addApi(Places.PLACE_DETECTION_API).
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
                    footer.setVisibility(View.VISIBLE);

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
                            CryptoUtils.searchType = "pick";

                            // Malformed coordinates throw here, and the catch below ends the pick
                            // branch before any field or view is changed.
                            Double lat = Double.parseDouble(dropLatitude);
                            Double lng = Double.parseDouble(dropLongitude);

                            guestLat = dropLatitude;
                            guestLong = dropLongitude;

                            currentLatLng2 = new LatLng(lat, lng);
                            pickupLatLng = currentLatLng2;
                            pickup.setText(pickupAddress);
                            pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            pickup.setTextColor(getResources().getColor(R.color.black_color));

                            tv_set_pickup_location.setVisibility(View.GONE);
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
                            EventLogger.log("serviceavailnew1", "serviceavailnew1");

                            // The camera move waits 1000 ms. It targets the pickup at zoom 16.5
                            // with no tilt, and the result is passed to map.animateCamera. If map is still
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
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(build));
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
                            dropup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            dropup.setTextColor(getResources().getColor(R.color.black_color));
                            dropup.setText(pickupAddress);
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

                            // A car's main marker is stored under its id, "c" and its CarType
                            // (see updateDriverMarkers), e.g. "42c1".
                            Marker foundMarker = carMarkers.get(carid + "c" + feature.getString("CarType"));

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
                                // Its markers are keyed by the id plus "c" and the CarType (main
                                // marker) or plus "1" to "3" (category markers).
                                for (String key : new String[]{"c1", "c2", "c3", "1", "2", "3"}) {
                                    Marker toRemove = carMarkers.get(newCarIds.get(obs) + key);
                                    carMarkers.remove(newCarIds.get(obs) + key);
                                    if (toRemove != null) {
                                        toRemove.remove();
                                    }
                                }
                                newCarIds.remove(newCarIds.get(obs));
                                obs--;
                            }

                            // Reaching the last index of newCarIds ends the busy state set
                            // elsewhere.
                            if (newCarIds.size() - 1 == obs) {
                                driverUpdateInProgress = false;
                            }
                        }

                    } else {

                        // With no drivers, only ids and driverIndex are reset here; newCarIds is
                        // not touched on this path, and carMarkers is emptied by updateDriverMarkers.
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

    /*
     * Runs the rider's map screen. It draws pickup, drop and car markers on a GoogleMap, sends
     * parameter requests to the server, and turns failed replies into on-screen states. Requests take
     * one of two paths. requestWithToken wraps them in a LoginRequester that TokenGenerationActivity
     * runs with the stored Authorization value. sendVolleyRequest passes a successful reply to
     * responseListener, and on failure it decrypts the error body and branches on the request code.
     * The marker helpers share the driverMarkersById and carMarkers maps and the static mode string,
     * which the error handler also reads. clearSessionAndRestart is static and depends on the static
     * prefs and appContext fields being assigned before it runs.
     */

    /**
     * Sends a request only when the device is online; otherwise it shows the no-internet toast.
     * The actual work is a LoginRequester carrying the code, URL, params and progress flag, and
     * TokenGenerationActivity starts it on the UI thread. Any exception while building it is
     * printed and swallowed, so the caller gets no signal of failure.
     */
    private void requestWithToken(final HashMap<String, String> params,
                                  final int requestCode, String url,
                                  final boolean showProgress,
                                  String progressMessage) {

        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                pendingTask = new LoginRequester(this,
                        requestCode, showProgress, url, params);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the token task entirely when both riderId and blockReason are null
                        // or empty. A screen with neither value set never sends the request.
                        if ((riderId == null || riderId.length() == 0)
                                && (blockReason == null || blockReason.isEmpty())) {
                            return;
                        }

                        // Passes the Authorization string saved in prefs, or an empty string when
                        // none is stored, into the token task that runs pendingTask.
                        new TokenGenerationActivity(pendingTask)
                                .executeTokenTask(prefs.getString("Authorization", ""));
                    }
                });
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext().getResources().getString(
                                R.string.alert_interner),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVolleyRequest(
            final HashMap<String, String> params,
            final int requestCode,
            String url,
            final boolean showProgress,
            String progressMessage) {

        // Reassigned on every call, so all in-flight replies go to this activity's onResponse,
        // tagged with their own requestCode.
        responseListener = MainActivity.this;

        if (showProgress) {
            // Creates a new non-cancelable dialog on each call and overwrites the field.
            // dismissProgress can therefore only close the most recently created one.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(false);
            showProgress();
        }

        Request<String> strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (showProgress) {
                    // Closes the dialog before forwarding the reply, so onResponse runs with the
                    // progress indicator already gone.
                    dismissProgress();
                }

                // notify owners
                responseListener.onResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse == null) {
                        if (showProgress) {
                            dismissProgress();
                        }
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When error.networkResponse.statusCode equals 401, the activity hands control to
                    // SplashScreenActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. None
                    // of the request-code handling below runs in that case.
                    if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    String json;

                    String errorMessage = "";
                    // The error body is read as UTF-8 JSON whose "data" field is encrypted. It is
                    // decrypted with CryptoUtils and parsed a second time. A missing field or a
                    // failed decrypt throws into the outer catch, which does nothing but let the
                    // final dismissProgress run.
                    json = new String(
                            error.networkResponse.data, "utf-8");

                    JSONObject jsonObject = new JSONObject(json);

                    String jsonMsg = jsonObject.getString("data");

                    String jsonString = CryptoUtils.decrypt(jsonMsg);
                    JSONObject jsonObj = new JSONObject(jsonString);

                    // Picks the user-facing message by priority: "Error" first, then "Message",
                    // then "Errors". If none is present, errorMessage stays empty.
                    if (jsonObj.has("Error")) {

                        errorMessage = jsonObj.getString("Error");
                    } else if (jsonObj.has("Message")) {
                        errorMessage = jsonObj.getString("Message");
                    } else if (jsonObj.has("Errors")) {
                        errorMessage = jsonObj.getString("Errors");
                    }
                    // Code 1008 is handled only while mode is "PickUP". In any other mode this
                    // error produces no UI change apart from closing the progress dialog below.
                    if (requestCode == 1008) {
                        if (MainActivity.mode.equals("PickUP")) {
                            String messageType = "";
                            if (jsonObj.has("MessageType"))
                                messageType = jsonObj.getString("MessageType");
                            // A MessageType of "Distance" shows the restriction alert with the
                            // chosen message. Every other type, including a missing one, which
                            // leaves messageType empty, falls into the service-not-available
                            // layout.
                            if (messageType.equals("Distance")) {
                                showRestrictionAlert(errorMessage);
                            } else {
                                if (showProgress) {
                                    dismissProgress();
                                }

                                pendingRequest = true;
                                // getString throws when "Status" is absent. Because this sits
                                // outside the inner try, the exception skips the whole layout
                                // reset and lands in the outer catch.
                                String status = jsonObj.getString("Status");
                                try {

                                    if (pickupMarker != null) {
                                        pickupMarker.setVisible(false);
                                    }

                                    if (dropMarker != null) {
                                        dropMarker.setVisible(false);
                                    }
                                    rideActive = false;
                                    // Switches the screen to the service-not-available state:
                                    // pickup, drop, driver area and status text become visible,
                                    // and the status text shows the servicenotavailable string.
                                    flPickup.setVisibility(View.VISIBLE);
                                    flDrop.setVisibility(View.VISIBLE);
                                    driverLayout.setVisibility(View.VISIBLE);
                                    statusText2.setVisibility(View.VISIBLE);
                                    statusText2.setText(getResources()
                                            .getText(R.string.servicenotavailable));

                                    // Only signed-in riders, meaning riderId is non-empty, see the
                                    // contact text. It is assembled as desc_service, then
                                    // desc_service_email underlined in the primary colour, then
                                    // desc_service1, and rendered as HTML with clickable links.
                                    if (riderId != null && !riderId.equals("")) {
                                        emailLayout.setVisibility(View.VISIBLE);
                                        emailLayout.setClickable(false);
                                        String text = getResources().getString(R.string.desc_service) + "<font color="
                                                + getResources().getColor(R.color.colorPrimary) + ">" + "<u>"
                                                + getResources().getString(R.string.desc_service_email) + "</u>"
                                                + "</font>" + getResources().getString(R.string.desc_service1);
                                        descriptionText.setText(Html.fromHtml(text));
                                        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                                    if (mode.equals("DropUP")) {
                                        carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    } else {
                                        carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    }
                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    // The height argument of 90 is in pixels and applies to
                                    // driverLayout on every screen density. The DisplayMetrics
                                    // read just above does not affect it.
                                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                                    driverLayout.setLayoutParams(buttonLayoutParams);
                                    driverLayout.setGravity(Gravity.CENTER);
                                    if (routeLine != null) {
                                        routeLine.remove();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (requestCode == 1009) {
                        // Code 1009 always reads "Message", not the priority-chosen errorMessage.
                        // getString throws here when that key is absent, and the alert is then
                        // never shown.
                        String message = jsonObj.getString("Message");
                        showRestrictionAlert(message);
                        if (showProgress) {
                            dismissProgress();
                        }
                    } else if (requestCode == 1010) {
                        String messageType = "";
                        if (jsonObj.has("MessageType"))
                            messageType = jsonObj.getString("MessageType");
                        if (messageType.equals("Distance")) {
                            showRestrictionAlert(errorMessage);
                        } else {
                            if (showProgress) {
                                dismissProgress();
                            }
                            pendingRequest = true;
                            String status = jsonObj.getString("Status");
                            try {
                                if (pickupMarker != null) {
                                    pickupMarker.setVisible(false);
                                }

                                if (dropMarker != null) {
                                    dropMarker.setVisible(false);
                                }
                                rideActive = false;
                                ll_pick_location.setVisibility(View.GONE);
                                flPickup.setVisibility(View.VISIBLE);
                                flDrop.setVisibility(View.VISIBLE);
                                driverLayout.setVisibility(View.VISIBLE);
                                carLayout.setVisibility(View.VISIBLE);
                                statusText2.setVisibility(View.VISIBLE);
                                statusText2.setText(getResources().getText(
                                        R.string.servicenotavailable));

                                if (riderId != null && !riderId.equals("")) {
                                    emailLayout.setVisibility(View.VISIBLE);
                                    emailLayout.setClickable(false);
                                    String text = getResources().getString(R.string.desc_service) + "<font color="
                                            + getResources().getColor(R.color.colorPrimary) + ">" + "<u>"
                                            + getResources().getString(R.string.desc_service_email) + "</u>"
                                            + "</font>" + getResources().getString(R.string.desc_service1);
                                    descriptionText.setText(Html.fromHtml(text));
                                    descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                if (mode.equals("DropUP")) {
                                    carLayout.setBackgroundResource(R.drawable.drop_layout);
                                } else {
                                    carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    flDrop.setEnabled(false);
                                    confirmButton.setEnabled(false);
                                }
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                                driverLayout.setLayoutParams(buttonLayoutParams);
                                driverLayout.setGravity(Gravity.CENTER);

                                if (routeLine != null) {
                                    routeLine.remove();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                }
                // Runs on every error path that reaches here, including after exceptions. Calling
                // dismissProgress twice is harmless because it checks isShowing first.
                if (showProgress) {
                    dismissProgress();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Adding request to request queue
        ValsaRioApplication.getInstance().addToRequestQueue(strReq,
                "req_login");
    }

    // Haversine distance in metres; true when the two points are more than 10 m apart
    private boolean isWithinDistance(double lat1, double lon1, double lat2,
                                     double lon2) {
        boolean withIn = false;
        // The radius is in miles, and multiplying by 1609 converts the result to metres. For
        // example, points 0.0001 degrees of latitude apart give about 0.0069 miles, or roughly
        // 11.1 m, so the method returns true.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));

        int meterConversion = 1609;

        float dist = (float) (va2 * earthRadius * meterConversion);

        if (dist > 10) {
            withIn = true;
        } else {
            withIn = false;
        }
        return withIn;
    }

    /**
     * With state "inner" the point is treated as the pickup location and stored under
     * "hashpickup". Any other state draws a car icon chosen by driver_id and stores it in
     * carMarkers.
     */
    private void addCarMarker(LatLng point, String driver_id, String state,
                              String Head, String car_id) {

        MarkerOptions tempMarker = new MarkerOptions();
        tempMarker.position(point);
        if (state.equals("inner")) {
            applyDensitySizes();
            // A separate pickup icon is added only when mapState is 1 or Head is "00". It is
            // scaled to markerWidth wide by markerHeight tall, the sizes applyDensitySizes is
            // called to prepare just above.
            if (mapState == 1 || Head.equals("00")) {
                tempMarker.icon(BitmapDescriptorFactory
                        .fromBitmap(Bitmap
                                .createScaledBitmap((
                                                (BitmapDrawable) getResources().getDrawable(
                                                        R.drawable.ic_indicator_pin)).
                                                getBitmap(),
                                        markerWidth,
                                        markerHeight,
                                        false)));
                tempMarker.title("Pick Up");
                pickupMarker = map.addMarker(tempMarker);
            }

            clearRoute();

            // Before the new "hashpickup" marker is added, any earlier entry under that key is
            // removed from the map and from driverMarkersById. This keeps at most one stored
            // pickup marker.
            if (pickupMarker != null) {
                if (pickupMarker.isVisible()) {
                    pickupMarker.setVisible(false);
                    pickupMarker.remove();
                }
                Marker tempMarker1 = driverMarkersById
                        .get("hashpickup");
                if (tempMarker1 != null) {
                    tempMarker1.remove();
                    driverMarkersById.remove("hashpickup");
                }
            }
            Marker mkr = map
                    .addMarker(tempMarker);
            driverMarkersById.put("hashpickup", mkr);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int densityDpi = displayMetrics.densityDpi;
            Bitmap resizedBitmap = null;
            int screenLayout = getResources().getConfiguration().screenLayout;
            // Chooses the car icon size from the screen's density bucket. For example, 320, 360
            // and 400 through 640 give 35 by 66, while 340 and any unlisted density give 32 by 62.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 120
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: // 160 is baseline
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 240
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 260:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 280:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 300:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 320:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 340:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 360:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 400:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 420:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 440:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // 480
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 560:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // 640
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                default:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
            }
            // Only driver ids "1", "2" and "3" map to budgetcar, businesscar and comfortcar. Any
            // other id leaves resizedBitmap null when it is passed to BitmapDescriptorFactory.
            if (driver_id.equals("1")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.budgetcar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            } else if (driver_id.equals("2")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.businesscar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            } else if (driver_id.equals("3")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.comfortcar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            }
            tempMarker.icon(BitmapDescriptorFactory
                    .fromBitmap(resizedBitmap));
            tempMarker.flat(true);
            tempMarker.title(car_id + driver_id);
            // Head is parsed through BigDecimal, so a non-numeric value such as an empty string
            // throws NumberFormatException. That exception is not caught here, since the try
            // blocks below catch only JSONException.
            tempMarker.rotation(Float.valueOf(new BigDecimal(
                    Head).floatValue()));

            tempMarker.anchor(0.5f, 0.5f);

            // Both branches add the marker and record it in carMarkers under car_id plus
            // driver_id. The carObject built alongside it is local and goes nowhere else.
            if(mode.equals("STOP")){
                try {
                    Marker carMarker = map.addMarker(tempMarker);
                    JSONObject carObject = new JSONObject();

                    carObject.put("driver_id", driver_id);
                    carObject.put("car_id", car_id);
                    carObject.put("marker_id", carMarker.getId());
                    carObject.put("latitude_long", point);
                    carMarkers.put(car_id+driver_id, carMarker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Marker carMarker = map.addMarker(tempMarker);
                    JSONObject carObject = new JSONObject();

                    carObject.put("driver_id", driver_id);
                    carObject.put("car_id", car_id);
                    carObject.put("marker_id", carMarker.getId());
                    carObject.put("latitude_long", point);
                    carMarkers.put(car_id+driver_id, carMarker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors the pickup path for the destination. The flag icon is drawn only when mapState is 2
     * or zoom is "visiblepick", and the previous "hashdrop" entry is replaced with a marker built
     * from the same options.
     */
    private void addDropMarker(LatLng point, String zoom, String state) {
        MarkerOptions tempMarker = new MarkerOptions();
        tempMarker.position(point);
        if (state.equals("inner")) {
            applyDensitySizes();
        }
        // The flag bitmap is scaled to markerWidth by markerHeight. When state is not "inner",
        // those fields keep whatever values they already hold.
        if (mapState == 2 || zoom.equals("visiblepick")) {
            tempMarker.icon(BitmapDescriptorFactory
                    .fromBitmap(Bitmap
                            .createScaledBitmap((
                                            (BitmapDrawable) getResources().getDrawable(
                                                    R.drawable.flag_map)).
                                            getBitmap(),
                                    markerWidth,
                                    markerHeight,
                                    false)));
            tempMarker.title(getResources()
                    .getString(R.string.marker_head_dest));
            dropMarker = map.addMarker(tempMarker);
        }
        clearRoute();
        if (dropMarker != null) {

            if (dropMarker.isVisible()) {
                dropMarker.setVisible(false);
            }
            // Unlike the pickup path, remove() is called on the stored dropMarker whether or not isVisible()
            // returned true.
            dropMarker.remove();
            Marker tempMarker1 = driverMarkersById.get("hashdrop");
            if (tempMarker1 != null) {
                tempMarker1.remove();
                driverMarkersById.remove("hashdrop");
            }
        }

        Marker mkr = map.addMarker(tempMarker);
        driverMarkersById.put("hashdrop", mkr);
    }

    /**
     * Returns the static appContext field, which is null until it is assigned.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sets the three buttons to 14 sp only when the system font scale is at least 1.0. Smaller
     * scales leave their sizes unchanged. A NullPointerException from buttons not yet bound is
     * caught and printed.
     */
    private void applyFontSize() {
        float fontScale = getResources().getConfiguration().fontScale;

        boolean isNormal = (fontScale >= 1) ? true : false;
        if (isNormal) {
            try {
                btBudget.setTextSize(14);
                btComfirt.setTextSize(14);
                btBusiness.setTextSize(14);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the non-cancelable guest_dialog layout on a transparent window. Its ok_btn clears the
     * whole session and restarts the app, but only while a network connection is available.
     */
    private void showGuestDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View promptView = layoutInflater.inflate(R.layout.guest_dialog, null);
        final AlertDialog dialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(promptView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView okButton = (TextView) promptView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    // Cancels every notification this app has posted before wiping prefs and
                    // relaunching, so no stale notification survives the restart.
                    NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    dialog.dismiss();
                    clearSessionAndRestart();

                } else {
                    Toast.makeText(
                            MainActivity.this,
                            MainActivity.this.getApplicationContext().getResources().getString(
                                    R.string.alert_interner),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // Styles the message view and the neutral and positive buttons of the built dialog with
        // the bundled Helvetica asset, the primary colour, no all-caps, and a weight of 10.
        android.graphics.Typeface myTypeface = android.graphics.Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(myTypeface);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Catching every exception here also covers a progressDialog that was never created, where
     * isShowing would throw NullPointerException.
     */
    final void dismissProgress() {

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {
            // Ignore
        }
    }

    // start Location tracker service
    private void startLocationService() {

        // Starts the tracker at most once per activity instance. It is given this activity as both
        // its context and its LocationCallback listener. If start throws, driverTracker stays
        // assigned, so later calls do not retry.
        try {
            // start the Service if not already started
            if (driverTracker == null) {
                driverTracker = new LocationService2();
                driverTracker.setActivity(this);
                driverTracker.setCallback(this);
                driverTracker.startLocation();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Wipes every stored preference, including the Authorization value used by requestWithToken,
     * but first saves PREPOPULATE_EMAIL, or an empty string when it is blank, and writes it back.
     * It then launches SplashScreenActivity from the static appContext.
     */
    public static void clearSessionAndRestart() {
        String prepopulate_email = prefs.getString("PREPOPULATE_EMAIL", "");
        if (prepopulate_email != null) {
            if (prefs.getString("PREPOPULATE_EMAIL", "") != null &&
                    !prefs.getString("PREPOPULATE_EMAIL", "").equals("")) {
                prepopulate_email = prefs.getString("PREPOPULATE_EMAIL", "");
            } else {
                prepopulate_email = "";
            }
        } else {
            prepopulate_email = "";
        }
        // clear session
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("PREPOPULATE_EMAIL", prepopulate_email);
        // commit writes synchronously, so the cleared preferences are already saved when
        // SplashScreenActivity starts.
        editor.commit();
        // restart app
        Intent intent = new Intent(appContext, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        return;
    }

    /*
     * Drives the app's main screen and its navigation drawer. initViews2 binds the drawer views, shows
     * the app version, and builds one of two drawer states from riderId and blockReason: a guest or
     * blocked state with only support and a login/register button, or a signed-in state with settings
     * and logout. The two alert helpers show non-cancelable dialogs built from custom layouts,
     * reloadHome restarts this activity at the top of the task, and showProgress shows an already
     * assigned progress dialog. riderId, displayName and blockReason are shared state that initViews2
     * reads, so they must hold their final values before it runs.
     */

    /**
     * The dialog cannot be cancelled or dismissed from outside, and the OK button closes it only
     * when a network is present; offline, it shows a toast and the dialog stays open.
     */
    private void showGuestDialog2() {
        View promptView = LayoutInflater.from(MainActivity.this).inflate(R.layout.guest_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is shown before the message view and buttons are looked up, because an
        // AlertDialog builds its content views only when it is first shown.
        dialog.show();
        TextView okBtn = (TextView) promptView.findViewById(R.id.ok_btn);
        TextView tvTitel = (TextView) promptView.findViewById(R.id.tvTitel);
        TextView verifyEmailDesc = (TextView) promptView.findViewById(R.id.verifyEmailDesc);
        verifyEmailDesc.setText(getApplicationContext().getResources().getString(R.string.register_sucess));
        tvTitel.setText(getApplicationContext().getResources().getString(R.string.reg_success));
        tvTitel.setVisibility(View.VISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, EditPayment.class);

                    // "FROM" and "from" are separate extras, because Intent extra keys are
                    // case-sensitive.
                    intent.putExtra("RIDER_ID", riderId);
                    intent.putExtra("FROM", "ADDPAYMENT");
                    intent.putExtra("from", "REGISTRATION");
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This reaches the standard message view inside the dialog frame, not a view from the
        // inflated layout.
        TextView textView2 = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView2.setTypeface(face);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        // The positive button is widened to a weight of 10 within the button bar.
        positiveButtonLL.weight = 10;

        buttonPositive.setLayoutParams(positiveButtonLL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the restriction notice with the given reason as the sub-message; the OK button only
     * dismisses it.
     */
    final void showRestrictionAlert(String resion) {

        View promptView = LayoutInflater.from(MainActivity.this).inflate(R.layout.restriction_alert, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView messagetxt = (TextView) promptView.findViewById(R.id.messagetxt);
        TextView sub_messagetxt = (TextView) promptView.findViewById(R.id.sub_messagetxt);
        TextView okBtn = (TextView) promptView.findViewById(R.id.ok_btn);

        // A null or empty reason falls back to the default text: for example, passing "" shows
        // R.string.restriction_desc.
        if (resion != null && !resion.equals("")) {
            sub_messagetxt.setText(resion);
        } else {
            sub_messagetxt.setText(getResources().getString(R.string.restriction_desc));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView2 = (TextView) dialog.findViewById(android.R.id.message);
        textView2.setGravity(Gravity.CENTER);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView2.setTypeface(face);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
        // Centring the button and giving it a weight of 15 makes it fill the bar instead of
        // sitting at one edge.
        positiveButtonLL.gravity = Gravity.CENTER;
        positiveButtonLL.weight = 15;

        buttonPositive.setLayoutParams(positiveButtonLL);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Clears the static mode first, so it is reset even when there is no network and no restart
     * happens.
     */
    private void reloadHome() {
        mode = "";
        String appName = getString(R.string.app_name);

        if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

            String strHome = getString(R.string.nav_home);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("FROM", "home");
            intent.putExtra("ID", riderId);
            // The name comes from the static CryptoUtils.userName, not from the displayName field.
            intent.putExtra("NAME", CryptoUtils.userName);
            // With CLEAR_TOP, any activities above an existing MainActivity in the task are
            // removed. Under the standard launch mode, that instance is also recreated and
            // receives these extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects riderId, displayName and blockReason to be set before the call; the drawer state and
     * header text are taken from them once and are not refreshed later.
     */
    private void initViews2() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        cancelRideButton = (Button) findViewById(R.id.loginregister_btn);
        supportLayout = (LinearLayout) findViewById(R.id.support_layout);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_layout);
        etaText = (TextView) findViewById(R.id.support_text);
        statusText = (TextView) findViewById(R.id.version_text);
        drawerLayout2 = (DrawerLayout) findViewById(R.id.drawer_layout);
        helpLink = (TextView) findViewById(R.id.support_text);
        settingsItem = (TextView) findViewById(R.id.nav_settings);
        descText = (TextView) findViewById(R.id.nav_logout);

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, NewSettingActivity.class);
                    intent.putExtra("FROM", "Main");
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });

        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                startActivity(intent);
            }
        });

        descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    showLogoutDialog();
                } else {
                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

            }
        });

        statusText = (TextView) findViewById(R.id.version_text);
        try {
            // Any lookup failure is only logged, which leaves the version label unchanged. For
            // versionName "2.3" the label reads "Version 2.3 ".
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            int verCode = packageInfo.versionCode;
            statusText.setText("Version " + versionName + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        navigationView.setNavigationItemSelectedListener(this);
        // The toggle ties drawerLayout2 to the static toolbar and uses the two strings as
        // accessibility descriptions for the open and close actions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout2, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The cast needs menubaricon1 to be a bitmap drawable, or it throws ClassCastException.
        // The bitmap is scaled to 29 by 29 pixels before it replaces the toolbar's icon.
        Bitmap imagebitMap = ((BitmapDrawable) getResources().getDrawable(R.drawable.menubaricon1)).getBitmap();
        BitmapDrawable ob = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imagebitMap, 29, 29, true));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ob);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        // Every call adds another header view; the progress bar and the name views are then looked
        // up inside the header returned here.
        rootView = navigationView.inflateHeaderView(R.layout.nav_header);
        navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        profilePicProgress = (ProgressBar) rootView.findViewById(R.id.profile_pic_progress_main);

        // These three items are cached as fields; the guest branch below hides its items by
        // looking them up in the menu again.
        Menu menu = navigationView.getMenu();
        homeMenuItem = menu.findItem(R.id.nav_home);
        currentRideMenuItem = menu.findItem(R.id.nav_current_ride);
        paymentMenuItem = menu.findItem(R.id.nav_payment);

        // Guests and blocked accounts only get support and the login/register button
        if (riderId == null || riderId.length() == 0 || (blockReason != null && !blockReason.isEmpty())) {
            supportLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
                int verCode = packageInfo.versionCode;
                // In this branch the label is written again with a colon, so "2.3" shows as
                // "Version: 2.3 ".
                statusText.setText("Version: " + versionName + " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            etaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.help_url)));
                    startActivity(intent);
                }
            });
            accountLoggedText.setVisibility(View.GONE);
            cancelRideButton.setText(getResources().getString(R.string.head_login) + " | " + getResources().getString(R.string.header_register));
            cancelRideButton.setVisibility(View.VISIBLE);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_current_ride).setVisible(false);
            menu.findItem(R.id.nav_pre_booking).setVisible(false);
            menu.findItem(R.id.nav_booking).setVisible(false);
            menu.findItem(R.id.nav_payment).setVisible(false);
            menu.findItem(R.id.nav_lost_found).setVisible(false);
            menu.findItem(R.id.nav_contect_us).setVisible(false);
            menu.findItem(R.id.nav_settings).setVisible(false);
            menu.findItem(R.id.nav_logout).setVisible(false);
            menu.findItem(R.id.nav_help).setVisible(false);
        } else {
            // In the signed-in state, settings and logout are shown, the login button is hidden,
            // and updateMenuTitles is called.
            supportLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            accountLoggedText.setVisibility(View.VISIBLE);
            cancelRideButton.setVisibility(View.GONE);
            updateMenuTitles();
        }

        nameText = (TextView) rootView.findViewById(R.id.user_name);
        userIdText = (TextView) rootView.findViewById(R.id.user_name_id);

        // There are four cases. A non-empty displayName with a non-empty riderId shows
        // CryptoUtils.userName. A non-empty displayName with an empty riderId changes nothing. An
        // empty displayName with no riderId shows the guest label. An empty displayName with a
        // riderId leaves the header as inflated.
        if (!displayName.equals("")) {
            if (null != riderId && !riderId.equals("")) {
                nameText.setText(CryptoUtils.userName);
                userIdText.setVisibility(View.GONE);
            }
        } else if (null == riderId || riderId.equals("") || riderId.length() == 0) {
            nameText.setText(getResources().getString(R.string.guest_id));
            userIdText.setVisibility(View.GONE);
            // The block reason is stored in a view that has just been hidden, so it is not
            // visible.
            userIdText.setText(blockReason);
        }

        cancelRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is refused only when the current-trip view is visible and blockReason is
                // non-empty; in every other case the button opens LoginMobileActivity with FROM
                // set to "login".
                if (currentTripText.getVisibility() == View.VISIBLE) {
                    if (!blockReason.isEmpty()) {
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.cant_login), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, LoginMobileActivity.class);
                        intent.putExtra("FROM", "login");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginMobileActivity.class);
                    intent.putExtra("FROM", "login");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Nothing happens when progressDialog is null or already showing. Any exception from show,
     * such as a failure because the window has gone, is ignored, so no dialog appears and no error
     * is reported.
     */
    final void showProgress() {
        try {
            if ((null != progressDialog) && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /*
     * Drives the main screen's pickup and drop selection. updateLocationUi reads the static mode
     * string and the camera target to decide whether the point under the map's centre becomes the
     * pickup or the drop. It then updates panels, markers and the pickup/drop coordinate fields, and
     * opens the booking screen once both points exist. sendAvailabilityRequest and sendLocationRequest
     * build the same parameter map, pass its JSON text through CryptoUtils.encrypt and send it as a
     * single "data" field through sendVolleyRequest, with request codes 1008 and 1010. showDropUpMode
     * and beginAddDrop reset the ride panels, route and drop marker and set mode to "DropUP", which
     * sends the next updateLocationUi call down its drop branch.
     */
    // Location, drop-off and booking flow of the main screen: updating the UI from the
    // current position, sending availability and location requests, and switching the
    // screen into drop-up mode.
    // Members used here but declared elsewhere in this class:
    //   private void sendVolleyRequest(HashMap<String, String> params, int requestCode, String endpoint, boolean cancelable, String message)
    //   private void addCarMarker(LatLng position, String id, String title, String snippet, String icon)
    //   private void addDropMarker(LatLng position, String title, String snippet)
    //   public void openBookingScreen(String pickup, String dropup, String pickupCoords, String dropCoords)
    //   public void toggleBottomPanel()
    //   public void clearRoute()

    /**
     * Updates the pickup or drop location from the current camera target
     */
    public void updateLocationUi() {
        // The pickup branch runs only for "PickUP" or "PickUPstop". Any other mode, including
        // "DropUP" and "STOP", stores the camera target as the drop point in the else branch.
        if (mode.equals("PickUP") || mode.equals("PickUPstop")) {
            // The pickup text is saved before any branch rewrites it, because the search-type path
            // below restores it and passes it to openBookingScreen.
            String tempPickup = pickup.getText().toString();
            // A pickup text still equal to get_location means no address has been shown yet, so
            // only the wait Snackbar appears.
            if (!pickup.getText().toString().equals(getResources().getString(R.string.get_location))) {
                toggleBottomPanel();

                // If The edit mode is empty
                if (editMode.equals("")) {
                    Location pickLocation = new Location("");
                    pickLocation.setLatitude(cameraTarget.latitude);
                    pickLocation.setLongitude(cameraTarget.longitude);


                    // Hides the pickup layout and drop label and shows the drop box and footer, so
                    // the next tap goes to drop selection.
                    footer.setVisibility(View.VISIBLE);
                    toggleBottomPanel();
                    ll_pick_location.setVisibility(View.GONE);
                    tv_set_pickup_location.setVisibility(View.GONE);
                    flDrop.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.VISIBLE);
                    if (flDrop.getVisibility() == View.VISIBLE) {
                        // A new listener is set on every pass through this branch. Tapping needs a
                        // network connection; offline it only shows the no-internet toast.
                        flDrop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                                    // Drop state is cleared and mode set to "DropUP" before
                                    // DropUpActivity opens, so a later updateLocationUi call takes
                                    // the drop branch.
                                    CryptoUtils.dropStatus = "";
                                    CryptoUtils.dropDetail = "";
                                    mode = "DropUP";



                                    // Only when dropMarker exists is the "hashdrop" entry looked
                                    // up, given a remove() call and removed from driverMarkersById.
                                    if (dropMarker != null) {
                                        final Marker objectData = driverMarkersById.get("hashdrop");
                                        if (objectData != null) {
                                            objectData.remove();
                                            driverMarkersById.remove("hashdrop");
                                        }
                                    }


                                    confirmButton.setVisibility(View.VISIBLE);
                                    iv_pickup_marker.setVisibility(View.GONE);

                                    AppConstants.dropAddress = "";

                                    Intent intent = new Intent(MainActivity.this, DropUpActivity.class);
                                    // The set_drop_up_location placeholder is sent as an empty
                                    // location, so DropUpActivity receives "" rather than the
                                    // prompt text; a real address passes through unchanged.
                                    String loc = dropup.getText().toString().equals(getResources().getString(R.string.set_drop_up_location))?"":dropup.getText().toString();
                                    intent.putExtra("location",loc);

                                    intent.putExtra("country", countryName);
                                    intent.putExtra("from", "main");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    bookingIcon.setVisibility(View.VISIBLE);
                } else {
                    // Non-empty editMode path: confirm the pickup marker, then check service
                    // availability.
                    bookingIcon.setVisibility(View.VISIBLE);

                    // With a pickup marker present, visible panels get transparent backgrounds,
                    // the centre pin is hidden and the confirm button is enabled.
                    // IllegalArgumentException from these calls is printed and the method
                    // continues.
                    if (pickupMarker != null) {
                        if (ll_pick_location.getVisibility() == View.VISIBLE || frame_layout_main11.getVisibility() == View.VISIBLE) {

                            ll_pick_location.setBackgroundResource(android.R.color.transparent);
                            frame_layout_main11.setBackgroundResource(android.R.color.transparent);
                            tv_set_pickup_location.setVisibility(View.GONE);
                        } else {
                            if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                                driverLayout.setBackgroundResource(android.R.color.transparent);
                                carLayout.setBackgroundResource(android.R.color.transparent);
                            }
                        }

                        try {
                            iv_pickup_marker.setVisibility(View.GONE);
                            pickupMarker.remove();
                            confirmButton.setEnabled(true);
                            confirmButton.setVisibility(View.VISIBLE);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    flPickup.setEnabled(true);

                    {

                        // Online, this path also requires a real drop text and a visible search
                        // box. Offline, the else branch below takes the pickup from
                        // dropLatitude/dropLongitude without those checks.
                        flDrop.setVisibility(View.VISIBLE);
                        footer.setVisibility(View.VISIBLE);
                        if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                            //Do Service Availability checking request here

                            if (!dropup.getText().toString().equalsIgnoreCase(getResources().getString(R.string.set_drop_up_location)) && searchBoxLayout.getVisibility() == View.VISIBLE) {
                                // With searchType "pick", the strings dropLatitude/dropLongitude
                                // become the pickup point. For example "12.9" and "77.6" give
                                // pickupLatLng (12.9, 77.6) and pickupCoords "12.9,77.6".
                                if (CryptoUtils.searchType.equalsIgnoreCase("pick")) {
                                    try {

                                        Double lati = Double.parseDouble(dropLatitude);
                                        Double longi = Double.parseDouble(dropLongitude);
                                        pickup.setText(pickupAddress);
                                        pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                        pickup.setTextColor(getResources().getColor(R.color.black_color));


                                        pickupLatLng = new LatLng(lati, longi);
                                        pickupCoords = lati + "," + longi;
                                        pickupSet = true;


                                        addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                                        // The builder is fed pickupLatLng, 16.5f and 0f before build()
                                        // produces the CameraPosition that is passed to map.
                                        CameraPosition.Builder builder = new CameraPosition.Builder();
                                        builder.target(pickupLatLng);
                                        builder.zoom(16.5f);
                                        builder.tilt(0f);
                                        CameraPosition cameraPosition = builder.build();

                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        serviceFlag = "1";
                                        // Runs only after the pickup point and camera are set,
                                        // because a rider's request reads pickupLatLng.
                                        sendAvailabilityRequest("1");
                                        EventLogger.log("serviceavailnew2", "serviceavailnew2");
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // Any other searchType takes the pickup from the camera
                                        // target itself.
                                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                                        pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;


                                        sendAvailabilityRequest("1");
                                        EventLogger.log("serviceavailnew3", "serviceavailnew3");
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (!dropup.getText().toString().equals(getResources().getString(R.string.set_where_location))) {

                                    // openBookingScreen runs only when both pickupLatLng and
                                    // dropLatLng are non-null.
                                    if (pickupLatLng != null && dropLatLng != null) {
                                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);
                                    }

                                }

                            }
                        } else {
                            // No try block surrounds this parsing, so a null or non-numeric
                            // dropLatitude/dropLongitude throws out of updateLocationUi.
                            Double lati = Double.parseDouble(dropLatitude);
                            Double longi = Double.parseDouble(dropLongitude);
                            pickup.setText(pickupAddress);
                            pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            pickup.setTextColor(getResources().getColor(R.color.black_color));


                            pickupLatLng = new LatLng(lati, longi);
                            pickupCoords = lati + "," + longi;
                            pickupSet = true;


                            addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                            sendAvailabilityRequest("1");
                            EventLogger.log("serviceavailnew4", "serviceavailnew4");
                        }
                    }
                }
                // Runs after either editMode branch. In the non-empty editMode case, the pickup
                // point is set and an availability request sent a second time. With "pick", the
                // saved tempPickup text is restored.
                if (CryptoUtils.searchType.equalsIgnoreCase("pick")) {
                    try {


                        Double lati = Double.parseDouble(dropLatitude);
                        Double longi = Double.parseDouble(dropLongitude);
                        pickup.setText(tempPickup);
                        pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        pickup.setTextColor(getResources().getColor(R.color.black_color));


                        pickupLatLng = new LatLng(lati, longi);
                        pickupCoords = lati + "," + longi;
                        // Here availability is sent only while no drop is set.
                        if (dropLatLng == null && dropCoords.isEmpty()) {
                            sendAvailabilityRequest("1");
                            EventLogger.log("serviceavailnew5", "serviceavailnew5");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                        pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;
                        sendAvailabilityRequest("1");
                        EventLogger.log("serviceavailnew6", "serviceavailnew6");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
                flPickup.setEnabled(true);

                // Clearing searchType means the next call takes the camera-target path unless
                // searchType is set to "pick" again.
                CryptoUtils.searchType = "";
                if (editMode.equalsIgnoreCase("EditMap")) {

                }

                // Repeats the transparent-background step for the visible pickup or driver/car
                // panels whenever a pickup marker exists.
                if (pickupMarker != null) {
                    if (ll_pick_location.getVisibility() == View.VISIBLE || frame_layout_main11.getVisibility() == View.VISIBLE) {


                        ll_pick_location.setBackgroundResource(android.R.color.transparent);
                        frame_layout_main11.setBackgroundResource(android.R.color.transparent);
                    } else {
                        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                            driverLayout.setBackgroundResource(android.R.color.transparent);
                            carLayout.setBackgroundResource(android.R.color.transparent);
                        }
                    }
                }

                // Without a pickup point, the drop text resets to set_where_location. With both
                // points, the booking screen opens with the saved pickup text.
                if (pickupLatLng == null) {
                    dropup.setTextColor(getResources().getColor(R.color.black_color));
                    dropup.setText(getResources().getString(R.string.set_where_location));


                } else {
                    if (pickupLatLng != null && dropLatLng != null) {
                        openBookingScreen(tempPickup, dropup.getText().toString(), pickupCoords, dropCoords);
                    }

                }
            } else {
                Snackbar.make(frame_layout_main11, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // The drop branch needs a drop text that is neither get_location nor
            // set_drop_up_location. Either placeholder shows only the wait Snackbar.
            if (!dropup.getText().toString().equals(getResources().getString(R.string.get_location))) {
                if (!dropup.getText().toString().equalsIgnoreCase(getResources().getString(R.string.set_drop_up_location))) {
                    toggleBottomPanel();
                    // The camera target becomes the drop point; e.g. a target of (12.95, 77.61)
                    // gives dropCoords "12.95,77.61".
                    dropLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                    dropCoords = cameraTarget.latitude + "," + cameraTarget.longitude;

                    confirmButton.setVisibility(View.VISIBLE);
                    if (dropMarker != null) {
                        if (ll_pick_location.getVisibility() == View.VISIBLE || frame_layout_main11.getVisibility() == View.VISIBLE) {


                            ll_pick_location.setBackgroundResource(android.R.color.transparent);
                            frame_layout_main11.setBackgroundResource(android.R.color.transparent);

                        } else {
                            if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {


                                driverLayout.setBackgroundResource(android.R.color.transparent);
                                carLayout.setBackgroundResource(android.R.color.transparent);
                            }
                        }
                    }
                    // The drop marker is added with mapState 2. A NullPointerException from
                    // addDropMarker is printed and the flow still sets the drop status below.
                    try {
                        if (dropLatLng != null) {
                            mapState = 2;
                            addDropMarker(dropLatLng, "outer", "inner");

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // "DropDone" and mode "STOP" mark the drop as chosen. A later call still takes
                    // this drop branch, because "STOP" is not a pickup mode.
                    CryptoUtils.dropStatus = "DropDone";
                    mode = "STOP";
                    iv_pickup_marker.setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

                        // The booking screen opens only when online and with both points set;
                        // offline shows the no-internet toast.
                        if (pickupLatLng != null && dropLatLng != null) {
                            openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);

                        }
                    } else {
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(frame_layout_main11, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(frame_layout_main11, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Method for service availability checking
     **/
    public void sendAvailabilityRequest(final String val) {
        // The argument is stored before anything can fail, so requestFlag changes even when no
        // request is sent; every shown caller passes "1".
        requestFlag = val;
        try {
            // url
            String urlJsonObj = AppConstants.availabilityUrl;
            HashMap<String, String> params = new HashMap<>();


            if (requestType.equalsIgnoreCase("drop")) {

            }
            // Type, pickup city, country and language go into every request; the coordinate keys
            // below depend on riderId.
            params.put("Type", "1");
            params.put("PickupCity", cityName);
            params.put("PickupCountry", country);
            params.put("Language", AppConstants.language);
            // A rider sends pickupLatLng, which must be non-null. Otherwise the
            // NullPointerException reaches the catch below and nothing is sent.
            if (riderId != null && riderId.length() != 0 && !riderId.equals("")) {
                params.put("isGuest", "0");

                params.put("Latitude", String.valueOf(pickupLatLng.latitude));
                params.put("Longitude", String.valueOf(pickupLatLng.longitude));


            } else {
                // Guests send the AppConstants current coordinates plus guestLat/guestLong instead
                // of the pickup point.
                params.put("isGuest", "1");

                params.put("CurrentLatitude", String.valueOf(AppConstants.currentLatitude));
                params.put("CurrentLongitude", String.valueOf(AppConstants.currentLongitude));

                params.put("Latitude", String.valueOf(guestLat));
                params.put("Longitude", String.valueOf(guestLong));
            }
            // The map becomes a JSON object and its text goes through CryptoUtils.encrypt. The
            // outgoing params are then replaced by one "data" entry holding the result.
            JSONObject parms = new JSONObject(params);
            EventLogger.log("TestTag", "obj 2" + parms);
            String eString = parms.toString();
            String data = CryptoUtils.encrypt(eString);
            params = new HashMap<>();
            params.put("data", data);
            // requestType "drop" sets mode to "DropUP" just before sending, which sends
            // updateLocationUi's next call down the drop branch.
            if (requestType.equalsIgnoreCase("drop")) {
                mode = "DropUP";
            }
            // Same URL as sendLocationRequest but with request code 1008 instead of 1010. The
            // cancelable flag false and the loading text are passed to sendVolleyRequest.
            sendVolleyRequest(params, 1008, urlJsonObj, false, getResources().getString(R.string.loading));
        } catch (Exception e) {
            // Any exception while building the request is printed and the request is skipped.
            e.printStackTrace();
        }

    }

    /**
     * Update the screen to DropUp mode
     */
    public void showDropUpMode() {
        // Puts the screen into drop selection: shows the bottom panel, clears rideActive and hides
        // the driver and car panels with the status text.
        frame_layout_main11.setVisibility(View.VISIBLE);
        rideActive = false;

        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }

        // The route is cleared and mapState set to 2 before the old drop marker is handled.
        clearRoute();
        mapState = 2;
        // An existing drop marker is checked with isVisible(), given setVisible(false) when that returns true, then
        // remove(). The "hashdrop" entry gets remove() and is removed.
        if (dropMarker != null) {
            if (dropMarker.isVisible()) {
                dropMarker.setVisible(false);
            }
            dropMarker.remove();
            final Marker objectData = driverMarkersById.get("hashdrop");
            if (objectData != null) {
                objectData.remove();
                driverMarkersById.remove("hashdrop");
            }
        }
        confirmButton.setEnabled(true);
        flDrop.setEnabled(true);
        // Common drop-up layout (drop_layout background, drop label text, flag pin), applied
        // before branching on the confirm button.
        ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
        ll_pick_location.setVisibility(View.VISIBLE);

        tv_set_pickup_location.setVisibility(View.VISIBLE);
        dropPinImage.setVisibility(View.VISIBLE);
        tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
        iv_pickup_marker.setVisibility(View.VISIBLE);
        iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));

        // When confirmButton is visible, the panel is toggled and the pin given layout params of
        // iconHeight wide and wrap-content high. For example, 40 gives a pin 40 pixels wide.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            toggleBottomPanel();
            ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
            ll_pick_location.setVisibility(View.VISIBLE);
            iv_pickup_marker.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(iconHeight, FrameLayout.LayoutParams.WRAP_CONTENT);
            iv_pickup_marker.setLayoutParams(params1);
            iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
            tv_set_pickup_location.setVisibility(View.VISIBLE);
            tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
            dropPinImage.setVisibility(View.VISIBLE);
            mode = "DropUP";
        } else {
            try {

                // The camera moves to the drop point only when one is known; a
                // NullPointerException here is printed and the layout work continues.
                if (dropLatLng != null) {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(dropLatLng);
                    builder.zoom(16.5f);
                    builder.tilt(0f);
                    CameraPosition cameraPosition = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // "fromsec" toggles the bottom panel; any other value shows the drop box and footer
            // instead. Every branch of this method ends with mode "DropUP".
            if (fromScreen.equalsIgnoreCase("fromsec")) {
                toggleBottomPanel();
                ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
                frame_layout_main11.setVisibility(View.VISIBLE);
                ll_pick_location.setVisibility(View.VISIBLE);
                iv_pickup_marker.setVisibility(View.VISIBLE);
                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                tv_set_pickup_location.setVisibility(View.VISIBLE);
                tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                mode = "DropUP";
            } else {
                frame_layout_main11.setVisibility(View.VISIBLE);
                ll_pick_location.setVisibility(View.VISIBLE);
                flDrop.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                iv_pickup_marker.setVisibility(View.VISIBLE);
                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                tv_set_pickup_location.setVisibility(View.VISIBLE);
                tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                ll_pick_location.setBackgroundResource(R.drawable.drop_layout);

                mode = "DropUP";

            }
        }
    }

    /**
     * Send the current location for both rider and guest
     */
    public void sendLocationRequest() {
        // Same parameters, encoding and URL as sendAvailabilityRequest, except a rider's
        // coordinates come from cameraTarget and the request code is 1010. It leaves requestFlag
        // and mode unchanged.
        try {
            // url
            String urlJsonObj = AppConstants.availabilityUrl;
            HashMap<String, String> params = new HashMap<String, String>();
            if (requestType.equalsIgnoreCase("drop")) {

            }
            params.put("Type", "1");


            params.put("PickupCity", cityName);
            params.put("PickupCountry", country);
            params.put("Language", AppConstants.language);

            // Non-empty riderId sends isGuest "0"; a null cameraTarget here throws into the catch
            // below, so no request goes out.
            if (riderId != null && riderId.length() != 0 && !riderId.equals("")) {
                params.put("isGuest", "0");

                params.put("Latitude", String.valueOf(cameraTarget.latitude));
                params.put("Longitude", String.valueOf(cameraTarget.longitude));

            } else {
                // Guests send the AppConstants current coordinates and guestLat/guestLong, as in
                // sendAvailabilityRequest.
                params.put("isGuest", "1");


                params.put("CurrentLatitude", String.valueOf(AppConstants.currentLatitude));
                params.put("CurrentLongitude", String.valueOf(AppConstants.currentLongitude));


                params.put("Latitude", String.valueOf(guestLat));
                params.put("Longitude", String.valueOf(guestLong));


            }

            JSONObject parms = new JSONObject(params);

            String eString = parms.toString();
            String data = CryptoUtils.encrypt(eString);
            params = new HashMap<String, String>();
            params.put("data", data);
            EventLogger.log("TestTag","obj 1"+parms);
            // Only the single encoded "data" entry is sent, with request code 1010 and a
            // non-cancelable loading message.
            sendVolleyRequest(params, 1010, urlJsonObj, false, getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Update the camera to add drop location
     */
    public void beginAddDrop() {
        // addingDrop and mode are set first. The camera then moves to a known drop point, and
        // moves there again in the else branch below when confirmButton is hidden.
        addingDrop = true;
        mode = "DropUP";
        if (dropLatLng != null) {
            EventLogger.log("TestTag","add");
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(dropLatLng);
            builder.zoom(16.5f);
            builder.tilt(0f);
            CameraPosition cameraPosition = builder.build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }


        // Same reset as showDropUpMode: bottom panel shown, rideActive cleared, driver and car
        // panels hidden.
        frame_layout_main11.setVisibility(View.VISIBLE);
        rideActive = false;


        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }


        // Route cleared and mapState set to 2 before the existing drop marker and its "hashdrop"
        // entry are handled.
        clearRoute();

        mapState = 2;
        // The drop marker gets isVisible(), setVisible(false) when isVisible() is true, then remove(); the "hashdrop" entry gets
        // remove() and is removed.
        if (dropMarker != null) {
            if (dropMarker.isVisible()) {
                dropMarker.setVisible(false);
            }
            dropMarker.remove();
            final Marker objectData = driverMarkersById.get("hashdrop");
            if (objectData != null) {
                objectData.remove();
                driverMarkersById.remove("hashdrop");
            }

        }


        // Unlike showDropUpMode, this also shows the booking icon.
        bookingIcon.setVisibility(View.VISIBLE);

        confirmButton.setEnabled(true);
        flDrop.setEnabled(true);
        ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
        ll_pick_location.setVisibility(View.VISIBLE);

        tv_set_pickup_location.setVisibility(View.VISIBLE);
        tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
        dropPinImage.setVisibility(View.VISIBLE);
        iv_pickup_marker.setVisibility(View.VISIBLE);
        iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));

        // With confirmButton visible, the panel is toggled, and the bottom panel is shown, enabled
        // and given this activity as its click listener. Its taps then reach this class's onClick.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            tv_set_pickup_location.setVisibility(View.VISIBLE);
            tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
            dropPinImage.setVisibility(View.VISIBLE);
            toggleBottomPanel();
            frame_layout_main11.setVisibility(View.VISIBLE);


            if (frame_layout_main11.getVisibility() == View.VISIBLE) {
                frame_layout_main11.setEnabled(true);
                frame_layout_main11.setOnClickListener(this);
            }


        } else {
            try {

                // As in showDropUpMode, a known drop point moves the camera; a
                // NullPointerException is printed and ignored.
                if (dropLatLng != null) {
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(dropLatLng);
                    builder.zoom(16.5f);
                    builder.tilt(0f);
                    CameraPosition cameraPosition = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // "fromsec" toggles the panel without showing the drop box; otherwise the drop box and
            // footer are shown. Both paths set mode "DropUP" again.
            if (fromScreen.equalsIgnoreCase("fromsec")) {
                toggleBottomPanel();
                ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
                ll_pick_location.setVisibility(View.VISIBLE);
                iv_pickup_marker.setVisibility(View.VISIBLE);
                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                tv_set_pickup_location.setVisibility(View.VISIBLE);
                tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                mode = "DropUP";

            } else {
                // Shows the drop box and footer along with the flag pin and drop label, so drop
                // selection is visible without toggling the bottom panel.
                ll_pick_location.setVisibility(View.VISIBLE);
                flDrop.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                iv_pickup_marker.setVisibility(View.VISIBLE);
                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                tv_set_pickup_location.setVisibility(View.VISIBLE);
                tv_set_pickup_location.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                ll_pick_location.setBackgroundResource(R.drawable.drop_layout);
                mode = "DropUP";

            }
        }
    }

    /*
     * Switches the main map screen between states and keeps its markers in step with server data. It
     * puts the UI into pickup-selection mode, adds, replaces and removes per-driver marker groups in
     * carMarkers, slides a marker smoothly to a new position, shows a blocking location-service prompt
     * and posts an encoded app-info request. showPickupMode and animateMarker both work through the
     * shared map field, so map must be assigned before they run. Marker bookkeeping goes through
     * carMarkers and driverMarkersById, keyed by strings built from user ids plus suffixes; a replaced
     * marker is first looked up, passed to remove() and removed before addCarMarker adds its successor. The
     * static mode string and CryptoUtils.searchType hold the current screen state beyond this instance.
     */

    // Picks the marker icon size for the screen density
    public void applyDensitySizes() {

        // The switch below keys on the exact densityDpi value, so a device whose dpi matches no
        // case, for example 200, falls through to default and gets 80.
        DisplayMetrics densityMetrics = new DisplayMetrics();

        // getMetrics fills densityMetrics in place, and only its densityDpi is read afterwards.
        this.getWindowManager().getDefaultDisplay().getMetrics(densityMetrics);

        int mDensityDpi = densityMetrics.densityDpi;

        int screenSize = getResources().getConfiguration().screenLayout;

        // Sizes do not rise steadily with dpi: 260, 300 and 340 get 30 while 280 gets 50, so each
        // case has to be edited on its own rather than as a formula. The named constants are 120,
        // 160, 240, 320 and 480 dpi, so a 480 dpi phone gets 90 for both sizes.
        switch (mDensityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                markerHeight = 30;
                markerWidth = 30;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                markerHeight = 30;
                markerWidth = 30;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                markerHeight = 55;
                markerWidth = 55;
                break;
            case 260:
                markerHeight = 30;
                markerWidth = 30;
                break;
            case 280:
                markerHeight = 50;
                markerWidth = 50;
                break;
            case 300:
                markerHeight = 30;
                markerWidth = 30;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                markerHeight = 60;
                markerWidth = 60;
                break;
            case 340:
                markerHeight = 30;
                markerWidth = 30;
                break;
            case 360:
                markerHeight = 35;
                markerWidth = 35;
                break;
            case 400:
                markerHeight = 40;
                markerWidth = 40;
                break;
            case 420:
                markerHeight = 60;
                markerWidth = 60;
                break;
            case 440:
                markerHeight = 70;
                markerWidth = 70;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                markerHeight = 90;
                markerWidth = 90;
                break;
            case 560:
                markerHeight = 80;
                markerWidth = 80;
                break;
            case 640:
                markerHeight = 90;
                markerWidth = 90;
                break;
            default:
                markerHeight = 80;
                markerWidth = 80;
                break;
        }

    }

    /**
     * Resets the screen to choosing a pickup point. It moves the flags to pickup state, hides the
     * driver and car panels, clears any route and disposes of the old pickup marker and the
     * "hashpickup" entry. It then recentres the camera on pickupLatLng. Both branches end with
     * mode "PickUP" and the ic_indicator_pin image; only the non-"fromsec" path also reveals
     * flDrop and footer.
     */
    public void showPickupMode() {
        frame_layout_main11.setVisibility(View.VISIBLE);
        mode = "PickUP";
        addingDrop = true;
        rideActive = false;


        // statusText2 is hidden only when one of the two panels was visible; if both were already
        // gone, it keeps whatever visibility it had.
        if (driverLayout.getVisibility() == View.VISIBLE
                || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }
        // Set on every call alongside the static mode field, so the two always change together
        // here.
        CryptoUtils.searchType = "pick";
        // flDrop stays disabled in pickup mode, even when the else branch below makes it visible.
        flDrop.setEnabled(false);

        editMap.setEnabled(true);

        clearRoute();


        // The "hashpickup" entry is only looked at when pickupMarker exists; with a null
        // pickupMarker, any marker under that key in driverMarkersById is left as it is.
        if (pickupMarker != null) {
            if (pickupMarker.isVisible()) {
                pickupMarker.setVisible(false);
            }
            pickupMarker.remove();


            // "hashpickup" is a fixed key, so driverMarkersById holds this entry next to the
            // per-driver ones.
            Marker historyMarker = driverMarkersById.get("hashpickup");
            if (historyMarker != null) {
                historyMarker.remove();
                // Removing the key after calling remove() keeps the map from returning the same marker
                // on the next call.
                driverMarkersById.remove("hashpickup");
            }
        }


        tv_set_pickup_location.setVisibility(View.VISIBLE);
        ll_pick_location.setVisibility(View.VISIBLE);
        ll_pick_location.setBackgroundResource(R.drawable.pick_layout);

        try {
            // If map has not been assigned, the NullPointerException from this block is caught and
            // printed, so the rest of the UI switch still runs.
            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            cameraPosition.target(pickupLatLng);
            cameraPosition.zoom(16.5f);
            cameraPosition.tilt(0.0f);

            CameraPosition zoomPosition = cameraPosition.build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(zoomPosition));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // "fromsec" is compared ignoring case; that path leaves flDrop and footer as they
        // were, while the other path makes both visible.
        if (fromScreen.equalsIgnoreCase("fromsec")) {
            // In this branch showRequestLayout runs before the pin and label setup; in the else
            // branch it runs after them.
            showRequestLayout();
            ll_pick_location.setVisibility(View.VISIBLE);
            tv_set_pickup_location.setVisibility(View.VISIBLE);
            dropPinImage.setVisibility(View.VISIBLE);
            tv_set_pickup_location.setText(getResources().getString(R.string.set_pickup_location));
            ll_pick_location.setBackgroundResource(R.drawable.pick_layout);
            iv_pickup_marker.setVisibility(View.VISIBLE);
            iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
            mode = "PickUP";

        } else {
            ll_pick_location.setVisibility(View.VISIBLE);

            flDrop.setVisibility(View.VISIBLE);

            footer.setVisibility(View.VISIBLE);
            iv_pickup_marker.setVisibility(View.VISIBLE);
            iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));


            tv_set_pickup_location.setVisibility(View.VISIBLE);

            dropPinImage.setVisibility(View.VISIBLE);
            tv_set_pickup_location.setText(getResources().getString(R.string.set_pickup_location));
            showRequestLayout();
            ll_pick_location.setBackgroundResource(R.drawable.pick_layout);

            mode = "PickUP";

        }
    }


    /**
     * Keeps a single ProgressDialog in progressDialog2 and reuses it for every show. Hiding before
     * any dialog exists still creates one and dismisses it at once, so the field is non-null after
     * any call and a later show reuses that instance.
     */
    public void showProgress(boolean isShow) {
        if (isShow) {
            if (progressDialog2 == null) {
                progressDialog2 = CryptoUtils.createProgressDialog(this);
                progressDialog2.show();

            } else {
                progressDialog2.show();
            }
        } else {
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            } else {
                progressDialog2 = CryptoUtils.createProgressDialog(this);
                progressDialog2.dismiss();
            }
        }
    }


    // Moves the marker from its current position to toPosition over 900 ms
    public void animateMarker(LatLng toPosition, final boolean hideMarker, final Marker HISTOY_MARKER) {
        // new Handler() binds to the calling thread's Looper, so every frame runs on that thread;
        // Maps SDK markers must be moved on the main thread, so call this from there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The marker's position goes to a screen point and back through the projection, so this
        // start point needs map to be assigned.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(HISTOY_MARKER.getPosition()));
        final int duration = 900;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: 450 ms after start, t is 0.5, so a marker moving from latitude
                // 12.9700 to 12.9710 sits at 12.9705 on that frame.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));
                // Each axis is blended in a straight line between start and target, so the path is
                // linear in latitude and longitude rather than along a great circle.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;

                // A new LatLng is built every frame, since LatLng values are immutable.
                HISTOY_MARKER.setPosition(new LatLng(lat, lng));
                // The value passed to setRotation is computed from the fixed start and target, so it is the
                // same on every frame of one animation.
                HISTOY_MARKER.setRotation((float) computeBearing(startLatLng,
                        toPosition));
                // With a 900 ms span and 16 ms between posts, the loop runs about 56 frames. The
                // last frame calls setVisible with the opposite of hideMarker.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        HISTOY_MARKER.setVisible(false);

                    } else {
                        HISTOY_MARKER.setVisible(true);
                    }
                }
            }
        });
    }


    /**
     * Shows a prompt that cannot be cancelled; its only way out is the OK view, which dismisses it
     * and opens the system location settings.
     */
    public void showLocationServiceDialog() {
        // custom dialog
        final View dialog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.location_service_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialog_view);
        builder.setCancelable(false);
        TextView ok;

        TextView title, desc;

        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // These views are looked up on dialog_view, which was inflated in this method, so they
        // resolve without going through the dialog's own layout.
        ok = (dialog_view.findViewById(R.id.button_ok));
        title = dialog_view.findViewById(R.id.title);
        desc = dialog_view.findViewById(R.id.desc);
        title.setText(getResources().getString(R.string.location_service));
        desc.setText(getResources().getString(R.string.location_service_sub));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 tags this launch so its result can be told apart from other
                // activity results.
                startActivityForResult(intent, 1);
            }
        });
        TextView messageText = dialog.findViewById(android.R.id.message);
        // The font is loaded from assets every time the dialog is shown.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(font);


        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        // The cast needs the positive button's layout params to be LinearLayout.LayoutParams; a
        // weight of 10 lets the button take most of the spare width in its row.
        Button theButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) theButton.getLayoutParams();
        lParams.weight = 10;
        theButton.setLayoutParams(lParams);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


        // Together with setCancelable(false), neither the back key nor a touch outside closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Sends AppName and Language as one JSON object, passes its text through CryptoUtils.encrypt
     * and wraps the result as the single parameter "data".
     */
    public void postAppInfo(String name) {
        String post_app_url = AppConstants.postAppInfoUrl;
        String gcmCurrent = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.gcm_pref_gcmid), "");


        AppHelper.getUserTimeZone(currentActivity);

        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("AppName", name);
        jsonMap.put("Language", AppConstants.language);


        JSONObject jsonObject = new JSONObject(jsonMap);
        String jsonString = "";
        jsonString = jsonObject.toString();
        jsonString = CryptoUtils.encrypt(jsonString);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", jsonString);
        // 1001 marks this request among the others sent through requestWithToken.
        requestWithToken(params, 1001, post_app_url, false, "");
    }


    /*-------
     *
     * Camera  Listeners
     *
     -------*/
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        float zoom = cameraPosition.zoom;
        // cameraTarget is overwritten on every call, so it always holds the latest target handed
        // to onCameraChange.
        cameraTarget = cameraPosition.target;
    }


    // Marker keys are the user id followed by a marker type suffix
    public void updateDriverMarkers(ArrayList<LatLng> latlngs, ArrayList<String> vType, ArrayList<String> name, ArrayList<String> userId
            , ArrayList<String> drivratings, ArrayList<String> month, ArrayList<String> day, String delete) {
        // The arguments are parallel lists indexed by i. latlngs sets the loop length, so every
        // other list needs at least as many entries. Any exception, such as a short list or a null
        // delete, is swallowed by the catch and silently skips the remaining entries.
        try {
            // With delete "1", remove() is called on every marker in carMarkers, the map is then
            // emptied, and no new markers are added.
            if (delete.equals("1")) {

                // Each marker is fetched again by its key; that is the same marker that
                // entry.getValue() holds.
                for (Map.Entry<String, Marker> entry : carMarkers.entrySet()) {
                    String key = entry.getKey();
                    Marker marker = carMarkers.get(key);
                    marker.remove();
                }
                carMarkers.clear();
            } else {

                for (int i = 0; i < latlngs.size(); i++) {

                    // latValue feeds only the log line below; it does not position any marker.
                    final Double latValue = Double.valueOf(latlngs.get(i).latitude) + 0.0001;
                    EventLogger.log("TestTag", "i" + i + " " + latlngs.size() + " USER_ID " + riderId + " Selected " + month.get(i) + " " + latValue);


                    // Each vehicle type reads two flag lists: type "1" uses month and day, type
                    // "2" drivratings and day, and type "3" month and drivratings. A flag of "1"
                    // replaces that extra marker, "0" removes it, and any other value leaves it
                    // untouched.
                    if (vType.get(i).equals("1")) {

                        if (month.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {
                                // The key is userId plus "2", the same suffix passed as the type
                                // argument to addCarMarker below, so an old marker is dropped
                                // before its replacement goes in.
                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");

                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();
                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }

                            // Each extra marker is moved by its own small amount in both axes so
                            // none lands exactly on the driver's point. Suffix "2" moves by
                            // 0.00001, "1" by 0.00002 and "3" by 0.00003; for example, latitude
                            // 12.97000 becomes 12.97001 for suffix "2".
                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00001;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00001;

                            // The bare userId goes in here, while the main marker further down
                            // receives userId + "c".
                            addCarMarker(new LatLng(latValue1, lngValue1), "2", "outer", name.get(i), userId.get(i));
                        } else if (month.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }
                        }


                        if (day.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {
                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");

                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();
                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00003;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00003;

                            addCarMarker(new LatLng(latValue1, lngValue1), "3", "outer", name.get(i), userId.get(i));

                        } else if (day.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }
                        }

                        // The main vehicle marker is looked up as userId + "c" + type, for example
                        // "42c1" for user 42 with type "1", matching the userId + "c" and type "1"
                        // passed to addCarMarker below.
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c1");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.remove();
                                carMarkers.remove(userId.get(i).toString() + "c1");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");
                    }

                    // Type "2" follows the same pattern as type "1", but drivratings controls the
                    // suffix "1" marker in place of month.
                    if (vType.get(i).equals("2")) {
                        if (drivratings.get(i).equals("1")) {

                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "1");


                                }
                            }

                            // Suffix "1" markers sit 0.00002 off the reported point, between the
                            // "2" and "3" offsets.
                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00002;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00002;

                            addCarMarker(new LatLng(latValue1, lngValue1), "1", "outer", name.get(i), userId.get(i));


                        } else if (drivratings.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }
                        }


                        // The day flag is handled exactly as for type "1" and reuses the key
                        // suffix "3".
                        if (day.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00003;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00003;

                            addCarMarker(new LatLng(latValue1, lngValue1), "3", "outer", name.get(i), userId.get(i));


                        } else if (day.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }
                        }

                        // The main marker key here ends in "c2", so each vehicle type keeps its
                        // own main marker entry.
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c2");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.remove();
                                carMarkers.remove(userId.get(i).toString() + "c2");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");

                    }


                    // Type "3" combines the month and drivratings handling. A type outside "1" to
                    // "3" adds and removes nothing for that entry.
                    if (vType.get(i).equals("3")) {
                        if (month.get(i).equals("1")) {

                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00001;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00001;

                            addCarMarker(new LatLng(latValue1, lngValue1), "2", "outer", name.get(i), userId.get(i));


                        } else if (month.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }
                        }


                        // The same drivratings handling as type "2", with the same "1" suffix and
                        // 0.00002 offset.
                        if (drivratings.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00002;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00002;

                            addCarMarker(new LatLng(latValue1, lngValue1), "1", "outer", name.get(i), userId.get(i));


                        } else if (drivratings.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.remove();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }
                        }


                        // The main marker key for this type ends in "c3".
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c3");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.remove();
                                carMarkers.remove(userId.get(i).toString() + "c3");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");


                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Markers whose getTitle() value is "Pick Up" or the marker_head_dest string give no feedback; any
     * other value is shown in a short toast.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        if (marker.getTitle().equals("Pick Up") ||
                marker.getTitle().equals(getResources().getString(R.string.marker_head_dest))) {

        } else {
            Toast.makeText(MainActivity.this, "Selceted :" + marker.getTitle().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Drives a map-based trip screen: init sets up the action bar and terms link, then initViews binds
     * the layout views and sends most of their clicks to this activity's own onClick handler. Location
     * updates arrive through onLocationChanged2, which can re-center the map once per request, copies
     * the fix into the static AppConstants fields and passes it to DriverLocationSender. getLatLong
     * turns a typed place name into coordinates and fills either the pickup or the drop state,
     * depending on mode and activeField. Once both points are known, openBookingScreen starts
     * BookingScreen with the trip details in extras and in AppConstants. requestRideStatus sends an
     * encrypted status query together with user_token.
     */

    /**
     * Must run after drawerLayout and driverLayout have been assigned, because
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
                intent.putExtra("RIDE_ID", rideBookingId);
                intent.putExtra("DRIVER_ID", driverId);
                intent.putExtra("CAR_TYPE", carType);
                intent.putExtra("PICK_LAT_LONG", pickLatLongText);
                intent.putExtra("DROP_LAT_LONG", dropLatLngString);
                intent.putExtra("TICKET_NUMBER", ticketNumber);
                startActivity(intent);
            }
        });
        footer = findViewById(R.id.indicatiorLine);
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
        // driverLayout is looked up in onCreate, before init runs.
        driveravailable = (TextView) findViewById(R.id.carAvailabilityTV);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        bookingIcon = (ImageView) findViewById(R.id.iv_booking);
        dropPinImage = (ImageView) findViewById(R.id.iv_drop_pin);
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
            public void onDrawerOpened(@NonNull View drawerView) {
                // Do nothing
            }
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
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
            builder.zoom(16.5f);
            builder.tilt(0);
            CameraPosition position = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

            float currentZoomLevel = map.getCameraPosition().zoom;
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
        intent.putExtra("guestLat", guestLat);
        intent.putExtra("guestLong", guestLong);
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
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater mInflater = getLayoutInflater();
        LinearLayout mCustomView = (LinearLayout) mInflater.inflate(R.layout.main_actionbar, null);
        actionbar_image = (ImageView) mCustomView.findViewById(R.id.iv);
        actionbar_image.setVisibility(View.VISIBLE);
        actionbar_title = (TextView) mCustomView.findViewById(R.id.textView);
        actionbar_title.setTypeface(null, Typeface.NORMAL);
        actionbar_title.setVisibility(View.GONE);
        AppConstants.userType = "Rider";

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
        actionBar.setDisplayHomeAsUpEnabled(true);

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

                // Drop mode wins if either mode or activeField marks the drop field; otherwise the
                // result is treated as the pickup.
                if (mode.equals("DropUP") || mode.equals("DropUPNew") || activeField.equals("to")) {

                    dropLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // For a match at 48.1, 11.5 this gives "48.1,11.5", the format
                    // openBookingScreen passes on as dropLatLng.
                    dropCoords = location.getLatitude() + "," + location.getLongitude();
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
                    EventLogger.log("serviceavailnew7", "serviceavailnew7");
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(dropLatLng.latitude, dropLatLng.longitude));
                    builder.zoom(16.5f);
                    builder.tilt(0);
                    CameraPosition position = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    addDropMarker(dropLatLng, "outer", "inner");
                    // Resolving the second of the two points is what opens the booking screen;
                    // resolving only one just updates the map and the text.
                    if (pickupLatLng != null && dropLatLng != null)
                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);

                } else {
                    pickupLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    pickupCoords = location.getLatitude() + "," + location.getLongitude();
                    AppConstants.pickupLatLng = pickupCoords;
                    pickup.setText(placeName);
                    ll_pick_location.setVisibility(View.GONE);
                    frame_layout_main11.setVisibility(View.GONE);
                    tv_set_pickup_location.setVisibility(View.GONE);
                    iv_pickup_marker.setVisibility(View.GONE);
                    editMapDrop.setVisibility(View.VISIBLE);
                    // Setting mode to "STOP" means the next lookup still goes to the drop branch
                    // only if activeField is "to".
                    mode = "STOP";
                    sendAvailabilityRequest("1");
                    EventLogger.log("serviceavailnew8", "serviceavailnew8");
                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(new LatLng(pickupLatLng.latitude, pickupLatLng.longitude));
                    builder.zoom(16.5f);
                    builder.tilt(0);
                    CameraPosition position = builder.build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                    // The pickup gets a car marker while the drop branch adds a drop marker; both
                    // are placed after the camera has moved to the point.
                    addCarMarker(pickupLatLng, "inner", "inner", "0", "");
                    if (pickupLatLng != null && dropLatLng != null)
                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);
                }
                // Returned only for matches in the listed countries.
                return new LatLng(location.getLatitude(), location.getLongitude());

            }
            // Reached for matches outside the listed countries: the map still centers on the
            // match, but no pickup or drop state changes.
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.zoom(16.5f);
            builder.tilt(0);
            CameraPosition position = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            float currentZoomLevel = map.getCameraPosition().zoom;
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

        params.put("RiderId", riderId);
        int arr[] = {1, 2, 3};

        // The statuses are sent as an int array with the values 1, 2 and 3, which JSONObject turns
        // into a JSON array inside the encrypted payload.
        params.put("Status", arr);
        params.put("Language", AppConstants.language);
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

    /*
     * Handles every network reply for the rider's main map screen in one callback and picks the work
     * by the numeric call ID. The replies cover an app version check, profile details, the rider's
     * current ride and bookings, clearing stored data and restarting at the splash screen, confirming
     * a pickup or drop point, car availability per category, and a restriction check. Each reply is
     * JSON whose "data" field is passed through CryptoUtils.decrypt and parsed again. The result is
     * written into the activity's fields and views, so later replies and screens rely on state such as
     * mode, rideActive, pickupLatLng and dropLatLng.
     */

    @Override
    public void onResponse(String response, int callID) {
        prefs.edit();
        try {
            // Parses the raw reply once, so a body that is not JSON throws JSONException to the
            // outer catch before any branch runs.
            new JSONObject(response);


            // The inner try catches JSONException and NullPointerException from the branches that
            // have no try of their own; fields and views already changed before the failure keep
            // their new values.
            try {
                if (callID == 1001) {
                    // Offers an update when the server reports a newer app version
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The decrypted payload is a JSON array, and only its first element is
                            // read.
                            String authData = CryptoUtils.decrypt(String.valueOf(jsonObject.getString("data")));
                            JSONArray jsonArray = new JSONArray(authData);
                            JSONObject object = jsonArray.getJSONObject(0);
                            String s_appName = object.getString("AppName");
                            String s_version = object.getString("Version");
                            String s_build = object.getString("Build");
                            String s_size = object.getString("Size");

                            // Both version strings are split on literal dots (the dot is escaped
                            // because split takes a regex) and compared number by number from the
                            // left.
                            String[] split1 = versionName.split("\\.");
                            String[] split2 = s_version.split("\\.");

                            // Example: local "1.2.9" against server "1.3.0" gives 1 = 1, then 2 <
                            // 3, so the dialog shows; "1.4.0" against "1.3.5" stops at 4 > 3 with
                            // no dialog; equal versions run the whole loop and show nothing.
                            for (int i = 0; i < split1.length; i++) {
                                // A non-numeric segment, or a server version with fewer segments
                                // than the local one, throws here and is caught below, so no
                                // dialog is shown.
                                int spl1 = Integer.parseInt(split1[i]);
                                int spl2 = Integer.parseInt(split2[i]);

                                // The first differing segment decides; the break stops later, less
                                // significant segments from overriding it.
                                if (spl1 < spl2) {
                                    showAppUpdateDialog(s_size);
                                    break;
                                }
                                if (spl1 > spl2) {
                                    break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1003) {
                    if (response.length() > 0) {
                        // The reply is trimmed first, so surrounding whitespace does not break the
                        // JSON parse.
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String authData = CryptoUtils.decrypt(String.valueOf(jsonObject.getString("data")));

                        JSONObject object = new JSONObject(authData);
                        String status = object.getString("Status");
                        // Status "1" means success, "2" opens an ErrorDialog with an empty
                        // message, and any other value shows an HTML message dialog.
                        if (status.equalsIgnoreCase("1")) {
                            // The display name is stored both in the static
                            // CryptoUtils.userName and in this activity's field.
                            CryptoUtils.userName = displayName = object.getString("DisplayName");

                            // The name label is only updated when a rider id is known (neither
                            // null nor empty).
                            if (!(riderId == null || riderId.equals(""))) {
                                nameText.setText(CryptoUtils.userName);
                            }

                            AppConstants.email = object.getString("Email");
                            String profilePic = object.getString("ProfilePic");
                            String firstName = object.getString("FirstName");
                            String lastName = object.getString("LastName");
                            // Joined with a single space, so for example "Ana" and "Lopez" give
                            // "Ana Lopez".
                            fullName = firstName + " " + lastName;

                        } else if (status.equalsIgnoreCase("2")) {
                            new ErrorDialog(getApplicationContext(), this, "");
                        } else {
                            AppHelper.showHtmlMessageDialog(currentActivity, "");
                        }
                    }
                } else if (callID == 1004) {
                    if (response.length() > 0) {
                        JSONObject newObj = new JSONObject(response);
                        String authData = CryptoUtils.decrypt(newObj.getString("data"));
                        JSONObject authObject = new JSONObject(authData);
                        String message = authObject.optString("Message");
                        String statusString = authObject.optString("Status");


                        // Status is read with optString, so a missing Status is "" and falls
                        // through to the generic dialog branch below.
                        if (statusString.equalsIgnoreCase("false")) {
                            currentTripText.setVisibility(View.GONE);
                            Toast.makeText(this, authObject.getString("Message"), Toast.LENGTH_LONG).show();

                        } else if (statusString.equalsIgnoreCase("true")) {
                            // A "true" status means there is an ongoing ride, so the current-trip
                            // link is shown and the ride details are saved for later use.
                            currentTripText.setVisibility(View.VISIBLE);

                            JSONObject result = authObject.getJSONObject("result");


                            // RideDetails and CarDetails are both required; if either is missing,
                            // getJSONObject throws and the inner catch skips the rest, leaving the
                            // trip link visible.
                            JSONObject rideDetails = result.getJSONObject("RideDetails");
                            JSONObject carDetails = result.getJSONObject("CarDetails");
                            rideBookingId = rideDetails.getString("BookingId");
                            driverId = rideDetails.getString("DriverId");

                            String pickLatitude = rideDetails.getString("PickupLatitude");
                            String pickLongitude = rideDetails.getString("PickupLongitude");
                            // Stored as "latitude,longitude", for example "12.97,77.59", which is
                            // the format passed on as PICK_LAT_LONG.
                            pickLatLongText = pickLatitude + "," + pickLongitude;

                            String dropLatitude = rideDetails.getString("DropLatitude");
                            String dropLongitude = rideDetails.getString("DropLongitude");
                            dropLatLngString = dropLatitude + "," + dropLongitude;


                            carType = carDetails.getString("CarType");

                            // The type name is matched against localized string resources without
                            // regard to case, so the mapping follows the app's current language
                            // strings.
                            if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                                carType2 = "1";
                            } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                                carType2 = "2";
                            } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                                carType2 = "3";
                            }

                            if (launchMode == 1) {

                                // Every ride value is passed as an extra, so DriverMapActivity
                                // gets what it needs from the intent rather than from this
                                // activity's fields.
                                Intent intent = new Intent(this, DriverMapActivity.class);
                                intent.putExtra("FROM", "MAIN");
                                intent.putExtra("RIDE_ID", rideBookingId);
                                intent.putExtra("DRIVER_ID", driverId);
                                intent.putExtra("CAR_TYPE", carType2);
                                intent.putExtra("PICK_LAT_LONG", pickLatLongText);
                                intent.putExtra("DROP_LAT_LONG", dropLatLngString);
                                startActivity(intent);
                            }

                        } else {
                            // Any status other than "true" or "false" shows the server message in
                            // a dialog that cannot be dismissed without pressing OK.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Pressing OK also re-checks the first navigation menu item,
                                    // so the drawer again shows that entry as selected.
                                    MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                                }
                            });
                            builder.setCancelable(false);


                            AlertDialog alert = builder.create();
                            alert.show();
                            // The message view is looked up only after show(), because an
                            // AlertDialog builds its views at that point.
                            TextView messageText = alert.findViewById(android.R.id.message);
                            messageText.setTypeface(Typeface.createFromAsset(
                                    getAssets(), "font/helvetica.ttf"));

                            // The positive button exists only after show(), so its styling has to
                            // come after that call as well.
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));


                        }
                    }
                } else if (callID == 1005) {
                    if (response.length() > 0) {
                        try {
                            JSONObject newObj = new JSONObject(response);
                            String authData = CryptoUtils.decrypt(newObj.getString("data"));
                            // Unlike the other calls, this decrypted payload is a JSON array of
                            // bookings.
                            JSONArray bookings = new JSONArray(authData);
                            EventLogger.log("pre", "preeeeeeeeeee " + bookings);
                            // An empty list hides the current-trip link; a non-empty list with no
                            // booking of type "1" leaves the link as it was.
                            if (bookings.length() == 0) {
                                currentTripText.setVisibility(View.GONE);
                            }
                            if (bookings.length() > 0) {
                                // Every booking with BookingType "1" overwrites the stored ride
                                // fields, so the last matching entry in the array wins.
                                for (int i = 0; i < bookings.length(); i++) {
                                    JSONObject booking = bookings.getJSONObject(i);
                                    // Unlike the 1004 branch, a match here only stores the ride
                                    // details and shows the link, and never opens
                                    // DriverMapActivity.
                                    if (booking.getString("BookingType").equals("1")) {
                                        currentTripText.setVisibility(View.VISIBLE);
                                        rideBookingId = booking.getString("BookingId");
                                        driverId = booking.getString("DriverId");
                                        pickLatLongText = booking.getString("PickupLatitude") + ","
                                                + booking.getString("PickupLongitude");
                                        dropLatLngString = booking.getString("DropLatitude") + ","
                                                + booking.getString("DropLongitude");
                                        carType = booking.getString("CarType");
                                        if (!blockReason.isEmpty() && booking.has("TicketNumber")) {
                                            ticketNumber = booking.getString("TicketNumber");
                                        }
                                        if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                                            carType2 = "1";
                                        } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                                            carType2 = "2";
                                        } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                                            carType2 = "3";
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1006) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            String authData = CryptoUtils.decrypt(jsonObject.getString("data"));
                            JSONObject object = new JSONObject(authData);
                            String status = object.getString("Status");
                            String message = object.optString("Message");
                            if (status.equalsIgnoreCase("true")) {
                                // Clears the stored preferences except the remembered e-mail and restarts the app
                                String savedEmail = prefs.getString("PREPOPULATE_EMAIL", "") != null
                                        && !prefs.getString("PREPOPULATE_EMAIL", "").equals("")
                                        ? prefs.getString("PREPOPULATE_EMAIL", "") : "";
                                SharedPreferences.Editor editor = prefs.edit();
                                // clear() and the following putString go into the same editor, so
                                // the remembered e-mail survives while every other key is removed.
                                editor.clear();
                                editor.putString("PREPOPULATE_EMAIL", savedEmail);
                                // commit() writes to disk synchronously, so the cleared store is
                                // in place before the activities finish and the splash screen
                                // starts.
                                editor.commit();
                                // finishAffinity is called directly on newer platforms and through
                                // ActivityCompat otherwise, so every activity of this task is
                                // closed before the restart.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    finishAffinity();
                                } else {
                                    ActivityCompat.finishAffinity(this);
                                }
                                Intent intent = new Intent(this, SplashScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (status.equalsIgnoreCase("false")) {
                                // A "false" status shows the server message in an ErrorDialog, and
                                // other values show it as HTML.
                                new ErrorDialog(getApplicationContext(), this, message);
                            } else {
                                AppHelper.showHtmlMessageDialog(this, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1008) {
                    try {
                        pendingRequest = false;
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String encryptedData = jsonObject.getString("data");
                        String data = CryptoUtils.decrypt(encryptedData);
                        JSONObject object1 = new JSONObject(data);
                        String status = object1.getString("Status");
                        String message = object1.optString("Message");

                        // If the driver or car panel is open, the screen goes back to the pickup
                        // layout, with the pin image chosen by mode.
                        if (driverLayout.getVisibility()== View.VISIBLE|| carLayout.getVisibility()==View.VISIBLE){
                            driverLayout.setVisibility(View.GONE);
                            carLayout.setVisibility(View.GONE);
                            statusText2.setVisibility(View.GONE);
                            ll_pick_location.setVisibility(View.VISIBLE);
                            iv_pickup_marker.setVisibility(View.VISIBLE);
                            frame_layout_main11.setVisibility(View.VISIBLE);
                            if (mode.equals("PickUP")) {
                                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
                            }
                            else {
                                iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                            }

                        }
                        // The e-mail panel is always hidden once this reply arrives, whether the
                        // request succeeded or not.
                        if (emailLayout.getVisibility() == View.VISIBLE) {
                            emailLayout.setVisibility(View.GONE);
                        }
                        if (!requestFlag.equals("2")) {
                            // In pickup mode the address is accepted whatever the status; in the
                            // pickup-stop mode it needs status "true".
                            if ((mode == "PickUP" || (mode.toLowerCase().equals("pickupstop") && status.equals("true")))) {

                                // The country and city found for the pending point become the
                                // committed ones.
                                country = countryName;
                                cityName = locality;
                                // With rideActive set, the pickup comes from currentLatLng2 and
                                // the booking panel is enabled; without it, only the address text
                                // and drop box are updated from the camera target.
                                if (rideActive) {
                                    pickupLatLng = currentLatLng2;
                                    pickupCoords = currentLatLng2.latitude + "," + currentLatLng2.longitude;
                                    AppConstants.pickupLatLng = pickupCoords;
                                    if (pickupMarker != null) {
                                        // Whichever panel group is on screen gets a transparent
                                        // background, but only when a pickup marker exists.
                                        if (ll_pick_location.getVisibility() == View.VISIBLE || frame_layout_main11.getVisibility() == View.VISIBLE) {
                                            ll_pick_location.setBackgroundResource(android.R.color.transparent);
                                            frame_layout_main11.setBackgroundResource(android.R.color.transparent);
                                        } else if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                                            driverLayout.setBackgroundResource(android.R.color.transparent);
                                            carLayout.setBackgroundResource(android.R.color.transparent);
                                        }
                                    }
                                    // currentLatLng2 is refreshed only after it has been used as
                                    // the pickup, so this reply still commits the location that
                                    // was pending.
                                    if (currentLatLng != null) {
                                        currentLatLng2 = currentLatLng;
                                    }
                                    editMap.setEnabled(true);
                                    confirmButton.setVisibility(View.VISIBLE);
                                    confirmButton.setEnabled(true);
                                    flDrop.setEnabled(true);
                                    bookingIcon.setVisibility(View.VISIBLE);
                                    if (pickupLatLng != null) {
                                        CameraPosition.Builder builder = new CameraPosition.Builder();
                                        builder.target(pickupLatLng);
                                        builder.zoom((float) 16.5);
                                        builder.tilt(0);
                                        CameraPosition cameraPosition = builder.build();
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }
                                    pickup.setText(pickupAddress);
                                    pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    pickup.setTextColor(getResources().getColor(R.color.black_color));
                                    // When both pickup and drop are known, the booking screen
                                    // opens with the shown addresses and both "lat,lng" strings.
                                    if ((pickupLatLng != null && dropLatLng != null)) {
                                        openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);
                                    }
                                } else {
                                    // Uses the map camera target and the address built so far;
                                    // addressBuilder is trimmed so leading or trailing spaces do
                                    // not reach the label.
                                    AppConstants.pickupLatLng = cameraTarget.latitude + "," + cameraTarget.longitude;
                                    pickup.setText(addressBuilder.toString().trim());
                                    pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    pickup.setTextColor(getResources().getColor(R.color.black_color));
                                    flDrop.setEnabled(true);
                                }
                            } else if (mode.equals("DropUP") && status.equals("true")) {

                                // A drop point is only committed while rideActive is true, and the
                                // flag is cleared so a repeated reply does not commit it twice.
                                if (rideActive) {
                                    rideActive = false;
                                    // The destination strings must parse as numbers; a
                                    // NumberFormatException is caught by the catch at the end of
                                    // this branch.
                                    Double latitude2 = Double.parseDouble(dropLatitude);
                                    Double longitude2 = Double.parseDouble(dropLongitude);
                                    dropLatLng = new LatLng(latitude2, longitude2);
                                    dropCoords = latitude2 + "," + longitude2;
                                    setDropLocation();
                                }
                            } else {
                                // Any other mode, or a failed pickup-stop or drop check, hides the
                                // bottom panel.
                                frame_layout_main11.setVisibility(View.GONE);

                            }
                            try {
                                if (!(mode.equals("PickUP") || mode.equals("PickUPstop") || mode.equals("STOP")) && pickupLatLng != null) {
                                    mapState = 1;
                                    if (!pickupSet && mode.equals("PickUP")) {
                                        addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                                    }
                                }

                                // Whenever a drop point is known, its marker is added and mapState
                                // becomes 2, whatever the mode.
                                if (dropLatLng != null) {
                                    mapState = 2;
                                    addDropMarker(dropLatLng, "outer", "inner");
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callID == 1010) {
                    // The e-mail panel is hidden even when the method returns early just below.
                    if (emailLayout.getVisibility() == View.VISIBLE) {
                        emailLayout.setVisibility(View.GONE);
                    }
                    // When a pickup marker exists the method returns at once, so the panel reset
                    // below only runs when there is no pickup marker.
                    if (pickupMarker != null) {
                        pickupMarker.isVisible();
                        return;
                    }
                    carLayout.setVisibility(View.GONE);
                    statusText2.setVisibility(View.GONE);
                    ll_pick_location.setVisibility(View.VISIBLE);
                    iv_pickup_marker.setVisibility(View.VISIBLE);
                    frame_layout_main11.setVisibility(View.VISIBLE);
                    if (mode.equals("PickUP")) {
                        iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
                    } else {
                        iv_pickup_marker.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                    }
                } else if (callID == 1007) {


                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String json1 = jsonObject.getString("data");
                        String json = CryptoUtils.decrypt(json1);
                        JSONObject object = new JSONObject(json);

                        // Each category block is optional; comfort is read with getString, so a
                        // missing Status or TimeToReach there throws to this branch's catch, while
                        // budget and business use optString and default to "".
                        if (object.has("comfort")) {
                            comfortDetails = object.getJSONObject("comfort");
                            comfortStatus = comfortDetails.getString("Status");
                            comfortTimeToReach = comfortDetails.getString("TimeToReach");
                        }
                        if (object.has("budget")) {
                            budgetDetails = object.getJSONObject("budget");
                            budgetStatus = budgetDetails.optString("Status");
                            budgetTimeToReach = budgetDetails.optString("TimeToReach");
                        }
                        if (object.has("business")) {
                            businessDetails = object.getJSONObject("business");
                            businessStatus = businessDetails.optString("Status");
                            businessTimeToReach = businessDetails.optString("TimeToReach");
                        }
                        String _carCategoryStatus = "";
                        // The selected category uses the same codes as carType2: "1" budget, "2"
                        // business, "3" comfort.
                        if (AppConstants.selectedCarType.equalsIgnoreCase("1")) {
                            if (budgetStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = budgetTimeToReach;
                            } else if (budgetStatus.equalsIgnoreCase("false") || budgetStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        } else if (AppConstants.selectedCarType.equalsIgnoreCase("2")) {
                            if (businessStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = businessTimeToReach;
                            } else if (businessStatus.equalsIgnoreCase("false") || businessStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        } else if (AppConstants.selectedCarType.equalsIgnoreCase("3")) {
                            if (comfortStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = comfortTimeToReach;
                            } else if (comfortStatus.equalsIgnoreCase("false") || comfortStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        }
                        // An empty result, for example from an unknown category code or an
                        // unrecognised status, hides the progress indicator at once without
                        // changing the panels.
                        if (!(_carCategoryStatus.equals(""))) {

                            // The result is compared with the same not-available string to tell
                            // that message apart from a real time to reach.
                            if (_carCategoryStatus.toString().equalsIgnoreCase(getResources().getString(R.string.msg_car_not_available))) {


                                // While the edit-map image is visible the layout is left alone;
                                // otherwise the bottom panel is hidden and the pickup layout is
                                // centred.
                                if (editMap.getVisibility() == View.VISIBLE) {

                                } else {
                                    frame_layout_main11.setVisibility(View.GONE);
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int density = metrics.densityDpi;
                                    ll_pick_location.setGravity(Gravity.CENTER);


                                }


                            } else {
                                // Nothing changes while the driver panel is visible; otherwise the
                                // set-pickup label or the bottom panel is updated.
                                if (driverLayout.getVisibility() == View.VISIBLE) {

                                } else {
                                    // With no pickup address yet and the edit-map image hidden,
                                    // the rider is asked to set a pickup location.
                                    if (AppConstants.pickupAddress.equalsIgnoreCase("") && editMap.getVisibility() != View.VISIBLE) {
                                        tv_set_pickup_location.setVisibility(View.VISIBLE);
                                        tv_set_pickup_location.setText(getResources().getString(R.string.set_pick_location));
                                    } else {
                                        if (addingDrop) {

                                            if (tv_set_pickup_location.getVisibility() != View.VISIBLE) {
                                                tv_set_pickup_location.setVisibility(View.VISIBLE);
                                                tv_set_pickup_location.setText(getResources().getString(R.string.set_pick_location));
                                            }
                                        } else {
                                            frame_layout_main11.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            }

                            // After a real result the progress indicator stays up for another 2000
                            // ms before it is hidden.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showProgress(false);
                                }
                            }, 2000);
                        } else {
                            showProgress(false);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callID == 1009) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            String authData = CryptoUtils.decrypt(jsonObject.getString("data"));
                            JSONObject object = new JSONObject(authData);
                            String status = object.getString("Status");
                            String message = object.optString("Message");
                            // A "true" status needs no action; "false" shows the restriction
                            // alert, and any other value shows the server message as HTML.
                            if (status.equalsIgnoreCase("true")) {

                            } else if (status.equalsIgnoreCase("false")) {
                                showRestrictionAlert("");
                            } else {
                                AppHelper.showHtmlMessageDialog(this, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors and null references inside the branches are only printed, so no
                // error reaches the user from this point.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // Reached when the raw reply is not valid JSON, or when prefs is still null at the
            // first line of the method.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /*
     * Drives the main map screen: once the map is ready it points the camera at a last known device
     * location, and every time the camera callback fires it looks up an address for the camera target.
     * The static mode string picks the path. In the four selection modes a background GeocodeTask
     * runs; otherwise the pickup field is filled inline, but only while it is empty. Taps on the
     * pickup and drop boxes clear the matching marker and route, set mode and mapState, and open
     * PickUpActivity or DropUpActivity. Results from location settings and speech recognition come
     * back through onActivityResult. Fields such as cameraTarget, pickupLatLng and driverMarkersById
     * are shared between these callbacks, so onMapReady must run before any handler that touches map.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because every later step and every click handler reaches the map through
        // this field.
        map = googleMap;
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnCameraChangeListener(this);

        // Only with location permissions granted
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // Configure map UI settings
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.setMaxZoomPreference(20.4f);
        map.setBuildingsEnabled(false);

        // Get last known location for initial camera position
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing true limits the choice to providers that are currently enabled.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(bestProvider);
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }

        // A provider can have no cached fix, for example right after boot, and then this first
        // camera move is skipped.
        if (location != null) {
            // Set camera to last known location
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.zoom(16.5f);
            builder.tilt(0);
            CameraPosition cameraPosition = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            float zoomLevel = map.getCameraPosition().zoom;

        }

        Location closestLocation = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);

            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller accuracy value means a tighter fix, so the loop keeps the provider
                // reading with the lowest reported accuracy radius.
                if (closestLocation == null || l.getAccuracy() < closestLocation.getAccuracy()) {
                    closestLocation = l;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(AppConstants.currentLatitude, AppConstants.currentLongitude));
        builder.zoom(16.5f);
        builder.tilt(0);
        CameraPosition cameraPosition = builder.build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        float zoomLevel = map.getCameraPosition().zoom;

        // Reposition a built-in map control, found by view id, to the top
        View location_button = ((View) mapFragment.getView().
                findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) location_button.getLayoutParams();
        // RelativeLayout.TRUE is -1 and ~(-1) is 0, which clears the bottom-alignment rule so that
        // the top-alignment rule below can take effect.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ~RelativeLayout.TRUE);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The margins that follow are raw pixels passed as left, top, right, bottom. Only the top
        // and right offsets change with screen density: 230/30 at xhigh, 270/25 at xxhigh, 360/30
        // at xxxhigh and above, and 270/25 for every other density, including anything below
        // xhigh.
        int deviceDpi = metrics.densityDpi;
        if (deviceDpi == DisplayMetrics.DENSITY_XHIGH) {
            rl.setMargins(0, 230, 30, 0);
        } else if (deviceDpi == DisplayMetrics.DENSITY_XXHIGH) {
            rl.setMargins(0, 270, 25, 0);
        } else if (deviceDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            rl.setMargins(0, 360, 30, 0);
        } else {
            rl.setMargins(0, 270, 25, 0);
        }

        // Look up the address of the camera target
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                try {
                    // In a selection mode the lookup is handed to a background task. In any other
                    // mode it runs inline, and only to fill an empty pickup field.
                    if (mode.equals("PickUP") || mode.equals("PickUPstop") || mode.equals("DropUP") || mode.equals("DropUPNew")) {
                        if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                            // A target at exactly 0 latitude or 0 longitude is treated as no
                            // position yet and is skipped.
                            if (cameraTarget.latitude != 0 && cameraTarget.longitude != 0) {
                                if (!rideActive && autoLookup) {
                                    // SERIAL_EXECUTOR runs lookups one at a time, so they do not
                                    // overwrite each other's shared address fields.
                                    new GeocodeTask(cameraTarget.latitude, cameraTarget.longitude).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }
                            }
                        } else {
                            // Without a network no lookup is attempted; the user only gets a short
                            // toast.
                            Toast.makeText(MainActivity.this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // Runs only while the pickup field is blank, so an address that is already
                        // shown is never overwritten by a later camera move.
                        if (pickup.getText().toString().trim().length() == 0) {
                            try {
                                // Locale.ENGLISH fixes the language of the returned address
                                // regardless of the device locale. At most one result is
                                // requested.
                                geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                                addressList = geocoder.getFromLocation(cameraTarget.latitude, cameraTarget.longitude, 1);
                                addressBuilder = new StringBuilder();

                                if (Geocoder.isPresent() && addressList.size() > 0) {
                                    Address returnAddress = addressList.get(0);

                                    locality = returnAddress.getLocality();
                                    countryName = returnAddress.getCountryName();
                                    // The country is also published through AppConstants, and it
                                    // is later passed as the "country" extra when the pickup and
                                    // drop screens are opened.
                                    AppConstants.countryName = countryName;
                                    country = countryName;
                                    adminArea = returnAddress.getAdminArea();
                                    subAdminArea = returnAddress.getSubAdminArea();
                                    String countryCode = returnAddress.getCountryCode();
                                    String zipcode = returnAddress.getPostalCode();

                                    // Lines are joined with null lines skipped. For example, "12
                                    // Main St", "Springfield" and "IL" build "12 Main St,
                                    // Springfield, IL ", which trim turns into "12 Main St,
                                    // Springfield, IL".
                                    addressBuilder.append(returnAddress.getAddressLine(0) + ", ");
                                    if (returnAddress.getAddressLine(1) != null) {
                                        addressBuilder.append(returnAddress.getAddressLine(1) + ", ");
                                    }
                                    if (returnAddress.getAddressLine(2) != null) {
                                        addressBuilder.append(returnAddress.getAddressLine(2) + " ");
                                    }
                                    if (returnAddress.getAddressLine(3) != null) {
                                        addressBuilder.append("" + returnAddress.getAddressLine(3));
                                    }

                                    guestLat = String.valueOf(returnAddress.getLatitude());
                                    guestLong = String.valueOf(returnAddress.getLongitude());
                                    pickup.setText(addressBuilder.toString().trim());
                                    // Pickup is taken from the camera target, not from the
                                    // geocoded point, so the pin position wins over the address
                                    // position.
                                    pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;
                                    pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);

                                    dropup.setHint(getResources().getString(R.string.set_where_location));
                                    dropup.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                                    if (pickupLatLng != null) {

                                        // Moving to stage 1 marks that a pickup now exists.
                                        mapState = 1;
                                        if (!pickupSet) {
                                            addCarMarker(pickupLatLng, "inner", "inner", "0", "");
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // When the geocoder fails with an I/O error, placeholder hints
                                // replace any address.
                                pickup.setHint(getResources().getString(R.string.headtappin));
                                dropup.setHint(getResources().getString(R.string.set_where_location));
                                dropup.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any other exception, such as cameraTarget not yet being set, is printed and
                    // swallowed, so the map callback never throws.
                    e.printStackTrace();
                }


            }
        });


        // Camera listener: remember the current camera target
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Reads the target from the map itself rather than from the passed position. This
                // field is the only source of the lookup callback's coordinates.
                cameraTarget = map.getCameraPosition().target;
                // In modes other than "PickUP" the flag is never cleared here, so the panel is
                // re-enabled on every call.
                if (awaitingFirstMove) {
                    frame_layout_main11.setEnabled(true);
                }

                if (mode.equals("PickUP") && awaitingFirstMove) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    awaitingFirstMove = false;
                }
            }
        });

        // Marks that the map, its listeners and the control placement are all in place.
        dropSelected = true;
    }


    // Animate the bottom panel's visibility change, then hide it
    public void toggleBottomPanel() {
        // The new state is decided from the current visibility: a visible panel means this call
        // closes it.
        boolean close = (frame_layout_main11.getVisibility() == View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Fade(0));
            transition.setInterpolator(close ? new FastOutLinearInInterpolator() : new LinearOutSlowInInterpolator());
            // The transition is started on rootView2 before the visibility change, so that change
            // is what gets animated. One of the two objects is chosen depending on close.
            TransitionManager.beginDelayedTransition(rootView2, transition);
        }

        frame_layout_main11.setVisibility(close ? View.INVISIBLE : View.VISIBLE);

        if (frame_layout_main11.getVisibility() == View.VISIBLE) {
            frame_layout_main11.setEnabled(true);
            frame_layout_main11.setOnClickListener(this);
        }

        frame_layout_main11.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the return from location settings. The service starts if GPS or
        // network location is now on; otherwise the settings prompt is shown again.
        if (requestCode == 1) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                startLocationService();
            } else {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                showLocationServiceDialog();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = result.get(0);
            spokenText = spokenText.trim();

            getLatLong(spokenText);

        }

        // Runs for every request code, including 1 and 100, so the tracker also sees results
        // already handled above.
        driverTracker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; it is only closed, and the exit logic is not
        // touched.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (backPressedOnce) {
                // Older releases go through ActivityCompat, which gives the same task-wide finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(this);
                }
            }
            backPressedOnce = true;

            Snackbar snackbar = Snackbar
                    .make(dshadow, "Please click BACK again to exit", Snackbar.LENGTH_LONG);
            snackbar.show();

            // The 2000 ms delay matches the window in which a second press counts as an exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        }
    }

    @Override
    public void onClick(View view) {
        Snackbar snackbar;
        switch (view.getId()) {

            case R.id.micimg:
                // The label text decides which field the voice input fills. When it shows the
                // pick-location prompt, the speech is for the pickup; otherwise it is for the
                // drop.
                if (tv_set_pickup_location.getText().toString().equals(getResources().getString(R.string.set_pick_location))) {
                    activeField = "from";
                    startVoiceSearch("from");

                } else {
                    activeField = "to";
                    startVoiceSearch("to");
                }

                break;

            case R.id.micimg1:

                // Voice input for the drop is allowed only once a real pickup exists: the text is
                // not the get-location placeholder and pickupLatLng is set.
                if (!pickup.getText().toString().trim().equals(getResources().getString(R.string.get_location)) && pickupLatLng != null) {
                    startVoiceSearch("to");
                    activeField = "to";
                }

                break;

            case R.id.editMap:
                reloadHome();
                break;

            case R.id.ll_pick_location:
                // Both fields must hold something other than the get-location placeholder before
                // the request UI is shown.
                if (!dropup.getText().toString().equals(getResources().getString(R.string.get_location)) &&
                        !pickup.getText().toString().equals(getResources().getString(R.string.get_location))) {
                    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

                        ll_pick_location.setVisibility(View.GONE);
                        tv_set_pickup_location.setVisibility(View.GONE);
                        iv_pickup_marker.setVisibility(View.GONE);
                        // With no drop yet the screen stays at stage 1 before updateLocationUi
                        // runs.
                        if (dropLatLng == null) {
                            mapState = 1;
                        }
                        updateLocationUi();

                    } else {
                        Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.rl_pickup_box:
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    try {
                        // The mode is set before anything else so that camera moves from here on
                        // go through the background lookup path.
                        mode = "PickUP";
                        frame_layout_main11.setVisibility(View.GONE);
                        flPickup.setEnabled(true);
                        flDrop.setEnabled(true);
                        if (pickupLatLng != null) {
                            // An existing pickup invalidates the drawn route, so the route is
                            // cleared and its marker removed, together with the "hashpickup"
                            // entry.
                            clearRoute();
                            mapState = 1;
                            if (pickupMarker != null) {
                                if (pickupMarker.isVisible()) {
                                    pickupMarker.setVisible(false);
                                }
                                pickupMarker.remove();
                                Marker locationMarker = driverMarkersById.get("hashpickup");
                                if (locationMarker != null) {
                                    locationMarker.remove();
                                    driverMarkersById.remove("hashpickup");
                                }
                            }
                        }

                        confirmButton.setEnabled(false);
                        // The old pickup is kept in currentLatLng before pickupSet is reset.
                        currentLatLng = pickupLatLng;
                        iv_pickup_marker.setVisibility(View.GONE);
                        pickupSet = false;
                        serviceFlag = " ";
                        // The current pickup text and country are passed along; "from"="main"
                        // tells the picker which screen opened it.
                        Intent activityIntent = new Intent(MainActivity.this, PickUpActivity.class);
                        activityIntent.putExtra("locname", pickup.getText().toString());
                        activityIntent.putExtra("country", countryName);
                        activityIntent.putExtra("from", "main");
                        startActivity(activityIntent);

                        confirmButton.setEnabled(false);
                        if (!dropup.getText().toString().equals(getResources().getString(R.string.get_location)) || !dropup.getText().
                                toString().equals(getResources().getString(R.string.set_where_location))) {

                            if (ll_pick_location.getVisibility() != View.VISIBLE) {
                                // Marks that the pickup edit started while the request layout was
                                // hidden.
                                fromScreen = "fromsec";
                            }

                            hideRequestLayout();
                            editMode = "EditMap";
                            if (mode.equals("PickUP")) {

                                if (frame_layout_main11.getVisibility() != View.VISIBLE) {
                                    ll_pick_location.setBackgroundResource(R.drawable.pick_layout);
                                }
                                if (pickupLatLng != null) {
                                    // Re-centres on the old pickup using the same camera settings
                                    // as onMapReady.
                                    CameraPosition.Builder builder = new CameraPosition.Builder();
                                    builder.target(pickupLatLng);
                                    builder.zoom(16.5f);
                                    builder.tilt(0);
                                    CameraPosition cameraPosition = builder.build();
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    footer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mode = "PickUP";
                                toggleBottomPanel();
                                if (pickupLatLng != null) {
                                    CameraPosition.Builder builder = new CameraPosition.Builder();
                                    builder.target(pickupLatLng);
                                    builder.zoom(16.5f);
                                    builder.tilt(0);
                                    CameraPosition cameraPosition = builder.build();
                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                            }
                        } else {
                            tv_set_pickup_location.setText(getResources().getString(R.string.set_pick_location));
                            snackbar = Snackbar
                                    .make(frame_layout_main11, "Please wait for Location..", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.rl_drop_box:
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    // A drop can be chosen only while the pick layout is visible; otherwise the
                    // tap is ignored.
                    if (ll_pick_location.getVisibility() == View.VISIBLE) {
                        // Both CryptoUtils tokens are cleared whenever the drop is about to
                        // change.
                        CryptoUtils.pickupToken = "";
                        CryptoUtils.dropToken = "";
                        mode = "DropUP";
                        if (dropMarker != null) {
                            Marker locationMarker = driverMarkersById.get("hashdrop");
                            if (locationMarker != null) {
                                locationMarker.remove();
                                driverMarkersById.remove("hashdrop");
                            }
                        }
                        iv_pickup_marker.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        AppConstants.dropAddress = "";
                        Intent activityIntent = new Intent(
                                MainActivity.this, DropUpActivity.class);
                        // The placeholder text is sent as an empty string, so the drop picker
                        // opens blank rather than pre-filled with the prompt.
                        activityIntent.putExtra("location", !dropup.getText().toString().
                                equals(getResources().getString(R.string.set_where_location)) ? dropup.getText().toString() : "");
                        activityIntent.putExtra("country", countryName);
                        activityIntent.putExtra("from", "main");
                        startActivity(activityIntent);

                    }

                } else {
                    Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.editMapDrop:
                // Editing the drop needs a pickup that is not the get-location placeholder;
                // otherwise the tap does nothing.
                if (!pickup.getText().toString().trim().equals(getResources().getString(R.string.get_location))) {


                    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                        addingDrop = false;
                        mode = "DropUP";

                        CryptoUtils.pickupToken = "";
                        CryptoUtils.dropToken = "";
                        mapState = 2;
                        try {
                            // The previous drop is saved before the route and marker are cleared,
                            // so it stays available after the edit starts.
                            lastLatLng = dropLatLng;
                            clearRoute();

                            if (dropMarker != null) {

                                if (dropMarker.isVisible()) {
                                    dropMarker.setVisible(false);
                                }
                                dropMarker.remove();
                                Marker locationMarker = driverMarkersById.get("hashdrop");
                                if (locationMarker != null) {
                                    locationMarker.remove();
                                    driverMarkersById.remove("hashdrop");
                                }
                            }
                            iv_pickup_marker.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.VISIBLE);

                            AppConstants.dropAddress = "";
                            Intent activityIntent = new Intent(
                                    MainActivity.this, DropUpActivity.class);
                            activityIntent.putExtra("location", !dropup.getText().toString().
                                    equals(getResources().getString(R.string.set_where_location)) ? dropup.getText().toString() : "");
                            activityIntent.putExtra("country", countryName);
                            activityIntent.putExtra("from", "main");
                            startActivity(activityIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /*
     * Hosts the rider's home screen with the map, the navigation drawer and the state of the current
     * ride. On creation it resolves the rider's identity and settings from intent extras and the
     * shared preferences, wires up the map fragment and views, and reacts to whatever notification or
     * screen launched it. Drawer selections lead to other activities, a browser, an email chooser or a
     * server request. Each server request goes through requestWithToken with a numeric code (1004 for
     * the current ride, 1006 for logout), and its JSON payload is encrypted and sent under a single
     * "data" key. Much of the state is shared through static AppConstants fields and the "prefs"
     * store, so the order of the steps in onCreate and onResume matters.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_main);
	// A static flag, so other screens can see that the rider reached this page.
	AppConstants.currentPage="DifPage";
	appContext = getApplicationContext();
	currentActivity = this;

	// The steps below read and write this store, so it must be opened before startLocationService
	// and the identity lookups.
	prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

	startLocationService();

	// Remember the login country code, or restore it when it is not set
	if(!AppConstants.loginCountryCode.equalsIgnoreCase("")){
	    // commit writes synchronously, so the value is on disk before later reads.
	    prefs.edit().putString("AppLoginCountrycode",AppConstants.loginCountryCode).commit();
	}
	else{
	    AppConstants.loginCountryCode = prefs.getString("AppLoginCountrycode","");
	}
	// A non-null extra overrides the field. The value is logged even when it is still empty.
	if(getIntent().getStringExtra("GUEST_ID")!=null)	blockReason=getIntent().getStringExtra("GUEST_ID");
	EventLogger.log("GUEST_ID",blockReason);

	// Falls back to the stored value when the extra was missing or empty.
	if(blockReason.equals(""))	blockReason = prefs.getString("GUEST_ID","");
	if(getIntent().getStringExtra("ID")!=null)	riderId = getIntent().getStringExtra("ID");
	// The name goes into both the field and the static CryptoUtils.userName in one assignment.
	if(getIntent().getStringExtra("NAME")!=null)	displayName=CryptoUtils.userName = getIntent().getStringExtra("NAME");

	if(riderId.equals(""))	riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));

	// Built only after riderId is fully resolved, so the device parameters carry the final id.
	AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);

	analytics = FirebaseAnalytics.getInstance(this);

	Bundle bundle = new Bundle();
	bundle.putString("item_id", riderId);
	bundle.putString("item_name", "Testing");
	bundle.putString("content_type", "image");
	analytics.logEvent("select_content", bundle);

	// Parsed from the stored "Ratingride" id, where the default "0" gives 0. A non-numeric stored
	// value would throw here. Zero lets the payment-decline screen open below; a non-zero value
	// sends cash riders to the rating screen in onResume.
	ratingRideId = Integer.parseInt(prefs.getString("Ratingride","0"));

	AppHelper.readAndroidId(this);

	// Time Format
	String timeFormat=prefs.getString("time_format","");
	// Normalises the stored format: "12" in any case stays "12"; any other value, empty included,
	// becomes "24". For example, "24h" is stored as "24".
	if(!timeFormat.equalsIgnoreCase("")){
	    if (timeFormat.equalsIgnoreCase("12")) {
		prefs.edit().putString("time_format", "12").commit();
	    }else {
		prefs.edit().putString("time_format", "24").commit();
	    }
	}else{
	    prefs.edit().putString("time_format", "24").commit();

	}

	CryptoUtils.APPVIEW_MODE = "";
	// The dialog is created once and hidden right away; later code shows or dismisses it.
	progressDialog2 = CryptoUtils.createProgressDialog(MainActivity.this);
	showProgress(false);

	driverLayout =(LinearLayout)findViewById(R.id.no_texti_available);
	statusText2 = (TextView)findViewById(R.id.notexi);
	emailLayout = (LinearLayout)findViewById(R.id.layout_no_service_availPage);
	descriptionText = (TextView)findViewById(R.id.tvEmailClick);
	okButton = (TextView)findViewById(R.id.ok_btnNoservice);
	carLayout = (LinearLayout)findViewById(R.id.no_texti);
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	rootView2 = (ViewGroup) findViewById(R.id.viewGroup);


	// Runs after the view lookups above, so those fields are already assigned.
	init();
	okButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		emailLayout.setVisibility(View.GONE);
	    }
	});

	mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	// Registers this activity, which implements the map callback interface, to receive the map
	// once it is ready.
	mapFragment.getMapAsync(this);
	// The API client is built only once for each instance; onStop relies on it being set here.
	if (apiClient == null) {
	    apiClient = buildGoogleApiClient();
	}

	// Check for notification message
	notificationFrom =getIntent().getStringExtra("FROM");
	totalAmount="";
	// A notification launch shows a dialog chosen by alert_type. An empty MESSAGE shows nothing.
	if (notificationFrom != null && notificationFrom.equals("notification")) {
	    if (!getIntent().getStringExtra("MESSAGE").equals("")) {
		if (getIntent().getStringExtra("alert_type").equals("rider_cancel_ride_notification")) {
		    AppHelper.showDriverNotesDialog(this, getIntent().getStringExtra("MESSAGE"), getResources().getString(R.string.failed));
		} else if (getIntent().getStringExtra("alert_type").equals("ride_finish_notification")) {
		    showGuestDialog();
		} else if (getIntent().getStringExtra("alert_type").equals("driver_cancellation_preorder")) {
		    AppHelper.showDriverNotesDialog(this,getIntent().getStringExtra("MESSAGE"),getResources().getString(R.string.driver_cancellation));
		} else if (getIntent().getStringExtra("alert_type").equals("rider_not_show_up")) {
		    AppHelper.showDriverNotesDialog(this, getIntent().getStringExtra("MESSAGE"), getResources().getString(R.string.noshowup));
		}else {
		    // Unknown alert types fall back to showing the message as HTML.
		    AppHelper.showHtmlMessageDialog(this, getIntent().getStringExtra("MESSAGE"));
		}
	    }

	} else{
	    if(notificationFrom!=null && notificationFrom.equals("charge_notificationFailed")) {

		// The amount and message are kept in fields so onResume can pass them to the rating
		// screen.
		totalAmount= getIntent().getExtras().getString("TOTAL_AMOUNT");
		stripeMessage= getIntent().getExtras().getString("StripeMessage");
		// The decline screen opens only when no rating id is stored (ratingRideId 0).
		if (ratingRideId==0) {
		    Intent intent_Ride = new Intent(MainActivity.this, PaymentdeclineActivity.class);
		    intent_Ride.putExtra("NOTIFY", "charge_notificationFailed");
		    intent_Ride.putExtra("TOTAL_AMOUNT", totalAmount);
		    intent_Ride.putExtra("StripeMessage", stripeMessage);
		    startActivity(intent_Ride);
		}
	    }
	    else if(this.notificationFrom !=null && notificationFrom.equals("REGISTRATION")) {
		if((AppConstants.nextScreen.equals("true"))) {
		    // The flag is changed to "home" before the dialog shows, so the dialog appears only
		    // once.
		    AppConstants.nextScreen="home";
		    showGuestDialog2();
		}

	    }else if(notificationFrom !=null && notificationFrom.equals("Mainpage")){

		showTripCompletedPopup();

	    }else if(notificationFrom !=null && !notificationFrom.equals("visible")
			&&  !notificationFrom.equals("visiblepick")) {
		AppConstants.pendingPage="";
	    }
	}

	applyFontSize();

	// Get app version number
	try {
	    // If the version lookup fails, the stack trace is printed and versionName stays null.
	    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    versionName = packageInfo.versionName;
	    int versionCode = packageInfo.versionCode;

	} catch (Exception e) {
	    e.printStackTrace();
	}

	// App info is posted only when online; offline, a toast is shown instead.
	if(NetworkUtils.isNetworkConnected(MainActivity.this)){
	    try {
		postAppInfo("android_rider");

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	else
	{
	    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	}

	AppConstants.rideFlag="1";
	showPickLayout();
	// Reset to "card" on every creation. onResume's rating redirect needs "cash".
	AppConstants.paymentType="card";

	driverImage =(ImageView)findViewById(R.id.btn_refresh_assets);

	// Reloads the home screen
	driverImage.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v) {

		String _refresh = getString(R.string.app_name);
		// Reloads this screen with CLEAR_TOP and FROM "home", reusing the resolved riderId, so
		// onCreate's "home" branch clears pendingPage.
		if(NetworkUtils.isNetworkConnected( MainActivity.this)){

		    currentPage = "Home";
		    _refresh = getString(R.string.nav_home);

		    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		    intent.putExtra("FROM", "home");
		    intent.putExtra("ID", riderId);
		    intent.putExtra("NAME", CryptoUtils.userName);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);

		}
		else
		{
		    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	    }
	});
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Releases the progress dialog and the receivers that onResume registered.
	dismissProgress();
	unregisterReceiver(locationTextReceiver);
	unregisterReceiver(visibilityReceiver);
	if (driverTracker != null)
	    driverTracker.stopLocation();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

	int id = item.getItemId();
	String pageName = getString(R.string.app_name);

	// Every network-dependent item shows the same no-internet toast when offline; only help opens
	// without a connectivity check.
	if (id == R.id.nav_current_ride) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Marks this as a drawer-triggered load before sending the request.
		launchMode=1;
		loadCurrentRide();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_booking) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		Intent bookingIntent = new Intent(this, MyRideFragmentActivity.class);
		bookingIntent.putExtra("RIDER_ID", riderId);
		bookingIntent.putExtra("FROM", "Main");
		// Opens the bookings list with Bookingtype "1" and the rider id.
		bookingIntent.putExtra("Bookingtype", "1");
		startActivity(bookingIntent);
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_pre_booking) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		requestRideStatus();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_help) {
	    // Opens the help URL from resources in an external browser.
	    String url = getResources().getString(R.string.help_url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	} else if (id == R.id.nav_payment) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this))
	    {
		// The payment page is shown through showFragment with a null fragment argument.
		showFragment(null, getString(R.string.nav_payment));
	    }
	    else
	    {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_settings) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		Intent terms = new Intent(this, NewSettingActivity.class);
		terms.putExtra("FROM", "Main");
		startActivity(terms);
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_lost_found) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Opens an email chooser addressed to support, with the lost-and-found subject filled in.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			"mailto", "help@rides.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nav_lost_and_found_place_holder));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_contect_us) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			"mailto", "help@rides.example", null));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));

	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_logout) {
	    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		// Only asks for confirmation here; the logout request is sent from the dialog's OK button.
		showLogoutDialog();
	    } else {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }

	} else if (id == R.id.nav_home)
	{
	    if (NetworkUtils.isNetworkConnected(MainActivity.this))
	    {
		pageName = getString(R.string.nav_home);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("FROM", "home");
		intent.putExtra("ID", riderId);
		intent.putExtra("NAME", CryptoUtils.userName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	    }
	    else
	    {
		Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	    }
	}



	// Closes the drawer after any item is chosen. Returning true marks the selection as handled.
	drawerLayout2.closeDrawer(Gravity.START);

	return true;
    }




    @Override
    protected void onPause() {
	super.onPause();
	try {

	    // Undoes onResume's registration. The exception is swallowed because unregistering a
	    // receiver that is not registered throws.
	    unregisterReceiver(driversReceiver);
	} catch(Exception e) {

	}
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
				    int[] grantResults) {
	switch (requestCode) {
	    // Code 100 reads the first result and returns without acting on it.
	    case 100 : {
		if (grantResults.length > 0) {
		    int result = grantResults[0];
		}
		return;
	    }

	    case 1: {
		// Code 1 is passed on to driverTracker.
		driverTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
		break;
	    }
	}
    }

    @Override
    protected void onResume() {

	super.onResume();
	if(AppConstants.resumeRefresh)
	{
	    // One-shot flag: it is cleared before the redraw, so the refresh happens once for each
	    // time it is set.
	    AppConstants.resumeRefresh=false;
	    if (mode.toLowerCase().equals("dropup") || mode.toLowerCase().equals("stop"))
	    {
		showDropUpMode();
	    }
	    else
	    {
		showPickupMode();
	    }

	}

	LocationManager manager = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );

	Menu menu = navigationView.getMenu();
	// Re-checks the first drawer item on every resume.
	menu.getItem(0).setChecked(true);

	try {
		// The receivers are registered on each resume. visibilityReceiver listens for both "visible"
		// and "visiblepick". Registration errors are ignored.
		IntentFilter filter=new IntentFilter("com.mydata");
		AppHelper.registerOwnReceiver(this, driversReceiver, filter);

		IntentFilter filterhome=new IntentFilter("visible");
		AppHelper.registerOwnReceiver(this, visibilityReceiver, filterhome);
		IntentFilter filterhomepick=new IntentFilter("visiblepick");
		AppHelper.registerOwnReceiver(this, visibilityReceiver, filterhomepick);

		IntentFilter filterText=new IntentFilter("visible_text");
		AppHelper.registerOwnReceiver(this, locationTextReceiver, filterText);

	}
	catch(Exception e){
	}


	// Rider details are requested only while blockReason is empty.
	if(blockReason.isEmpty()){

	    requestRiderDetails();

	}
	if(blockReason.isEmpty()) {
	    // With cash payment and a stored rating id, this opens the rating screen with the stored
	    // id and amount plus the charge data from onCreate, then finishes this activity.
	    if (AppConstants.paymentType.equals("cash") && ratingRideId != 0) {
		Intent intent_Rate = new Intent(MainActivity.this, NewRatingRideActivity.class);
		intent_Rate.putExtra("FROM", "Mainpage");
		intent_Rate.putExtra("Ride_id", prefs.getString("Ratingride", "0"));
		intent_Rate.putExtra("Ratingamount", prefs.getString("Ratingamount", "0"));
		intent_Rate.putExtra("total_pay", totalAmount);
		intent_Rate.putExtra("StripeMessage", stripeMessage);
		startActivity(intent_Rate);
		finish();
	    }
	}
	// Refreshes the current ride on every resume when online, tagged with launchMode 0.
	if(NetworkUtils.isNetworkConnected(MainActivity.this)) {
	    launchMode=0;
	    loadCurrentRide();
	}
	else{
	    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
	}

    }



    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
	apiClient.disconnect();
    }

    public void showLogoutDialog() {

	LayoutInflater inflater = LayoutInflater.from(this);
	final AlertDialog dialog;
	// The dialog is built from a custom layout and cannot be cancelled by back or by touching
	// outside, so only OK or Cancel closes it.
	View prompt = inflater.inflate(R.layout.logout_screen, null);
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	alertDialog.setView(prompt);
	alertDialog.setCancelable(false);
	dialog = alertDialog.create();
	// A transparent window background lets the layout's own shape show.
	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	dialog.show();

	TextView ok = (TextView) prompt.findViewById(R.id.ok_btn);
	TextView cancel = (TextView) prompt.findViewById(R.id.cancel_btn);

	ok.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// Connectivity is checked again at click time; when offline, the dialog stays open and a
		// toast appears.
		if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
		    dialog.dismiss();
		    String url = AppConstants.logoutUrl;
		    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		    // The push token is read from the default preferences, not the app's named store, and
		    // is empty if never saved.
		    String token = sharedpreferences.getString(getResources().getString(R.string.gcm_pref_gcmid), "");
		    String deviceID = AppHelper.readAndroidId(currentActivity);


		    // The payload carries the rider id, token, device id, fixed "rider" and platform "2"
		    // values, and the environment and language. It is serialised to JSON, encrypted, and
		    // sent under "data" with request code 1006.
		    HashMap<String,String> postservice=new HashMap<String, String>();
		    postservice.put("rider_id",riderId);
		    postservice.put("push_token",token);
		    postservice.put("deviceID",deviceID);
		    postservice.put("login_type","rider");
		    postservice.put("PlatForm", "2");
		    postservice.put("environment",AppConstants.environment);
		    postservice.put("Language",AppConstants.language);

		    postservice.put("u_unique_id",uniqueId);
		    postservice.put("user_type","rider");
		    String data= CryptoUtils.encrypt(new JSONObject(postservice).toString());

		    HashMap<String,String> postInfo=new HashMap<String, String>();
		    postInfo.put("data",data);
		    requestWithToken(postInfo, 1006, url, true,accessToken);
		} else {
		    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	    }
	});
	cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
		// Cancel puts the check back on the first item, since the logout item had been selected.
		Menu menu = navigationView.getMenu();
		menu.getItem(0).setChecked(true);
	    }
	});

	// Styling is applied after show(), when the dialog's views exist.
	TextView Msg = (TextView) dialog.findViewById(android.R.id.message);
	Msg.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
	Button b2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) b2.getLayoutParams();
	// Weight 10 gives the positive button most of the row width.
	layoutParams2.weight = 10;
	b2.setLayoutParams(layoutParams2);
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
	dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
	dialog.setCanceledOnTouchOutside(false);
    }

    public void clearRoute() {
	try {
	    // Runs only when both routeLine and pendingRoutePoints exist. It hides routeOverlay,
	    // removes routeLine and empties the points. Exceptions are only printed.
	    if (routeLine != null && pendingRoutePoints != null) {
		autoLookup=true;
		routeOverlay.visible(false);
		routeLine.remove();
		pendingRoutePoints.clear();
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}

    }

    public void updateMenuTitles() {

	// The three items must already be assigned; their titles are reloaded from the current
	// resources.
	homeMenuItem.setTitle(getResources().getString(R.string.nav_home));
	currentRideMenuItem.setTitle(getResources().getString(R.string.nav_current_ride));
	paymentMenuItem.setTitle(getResources().getString(R.string.nav_payment));
    }

    public void loadCurrentRide()
    {
	String url =AppConstants.currentRideUrl;

	// Both a null and an empty id are recovered from the encrypted "RIDER_ID" preference.
	if (riderId == null) {
	    riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));
	} else if (riderId.equals("")) {
	    riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID",""));
	}

	// The payload holds the user id, language, unique id and user type, encrypted into the single
	// "data" field.
	HashMap<String,String> postservice=new HashMap<String, String>();
	postservice.put("UserId",riderId);
	postservice.put("Language",AppConstants.language);
	postservice.put("u_unique_id",uniqueId);
	postservice.put("user_type","rider");
	String data= CryptoUtils.encrypt(new JSONObject(postservice).toString());

	HashMap<String,String> postInfo=new HashMap<String, String>();
	postInfo.put("data",data);
	// Request code 1004 identifies the current-ride reply in the shared response path.
	requestWithToken(postInfo, 1004, url, true,accessToken);
    }

    /*
     * Drives a rider's booking map screen: the rider sets pick-up and drop-off points on a Google map,
     * each point is turned into an address by a background reverse-geocoding task, and rider details
     * are fetched with an encrypted, token-bearing request. The static mode string is the main shared
     * state: "PickUP" and "PickUPstop" make the geocoder update the pick-up text, and every other
     * value updates the drop-off text. pendingRequest, pickupLatLng, dropLatLng and cameraTarget
     * decide which panels show and which follow-up requests go out. The geocoder writes its results
     * into activity fields, and these are read back when its result is delivered on the UI thread.
     */

    /**
     * Loads the rider id from preferences only when the field is null or empty. It then
     * JSON-encodes and encrypts the user id, unique id, user type "rider" and language, and hands
     * the result as a single "data" field to requestWithToken with request code 1003. Any failure,
     * including a decrypt or encrypt error, is printed and the request is skipped.
     */
    public void requestRiderDetails() {
        try {
            if (riderId == null) {
                riderId = CryptoUtils.decrypt(MainActivity.prefs.getString("RIDER_ID", ""));
            } else {
                if (riderId.equals("")) {
                    riderId = CryptoUtils.decrypt(MainActivity.prefs.getString("RIDER_ID", ""));
                }
            }
            String url = AppConstants.riderDetailsUrl;
            ArrayList<BasicNameValuePair> idParams = new ArrayList<>();
            idParams.add(new BasicNameValuePair("rider_id", riderId));
            HashMap<String, String> params = new HashMap<>();
            params.put("UserId", this.riderId);
            params.put("u_unique_id", this.uniqueId);
            params.put("user_type", "rider");
            params.put("Language", AppConstants.language);
            JSONObject json = new JSONObject(params);
            String data = CryptoUtils.encrypt(json.toString());
            HashMap<String, String> verifyFields = new HashMap<String, String>();
            verifyFields.put("data", data);
            requestWithToken(verifyFields, 1003, url, false, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns on the pick-up/drop-off input view and hides the centre and text-entry icons. The
     * bottom panel is only enabled once the camera target is known.
     */
    public void showPickLayout() {
        if (cameraTarget == null) {
            frame_layout_main11.setEnabled(false);
        } else {
            frame_layout_main11.setEnabled(true);
        }
        pickup.setVisibility(View.VISIBLE);
        dropup.setVisibility(View.VISIBLE);
        searchBoxLayout.setVisibility(View.VISIBLE);
        input_by_map.setVisibility(View.INVISIBLE);
        input_by_text.setVisibility(View.INVISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        ll_pick_location.setGravity(Gravity.CENTER);
        ll_pick_location.setBackgroundResource(R.drawable.pick_layout);
        frame_layout_main11.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /** Opens the rider's payment methods, as the settings' payment line does (its one caller passes no fragment). */
    public void showFragment(Fragment fragment, String tag) {
        Intent payment = new Intent(this, EditPayment.class);
        payment.putExtra("RIDER_ID", riderId);
        payment.putExtra("FROM", "ADDPAYMENT");
        startActivity(payment);
    }

    public void showRequestLayout() {
        frame_layout_main11.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the dropLatitude and dropLongitude strings, which GeocodeTask's constructor writes. A
     * missing or non-numeric value throws NumberFormatException here, because that exception is
     * not caught. For example, "12.97" and "77.59" give dropCoords "12.97,77.59".
     */
    public void setDropLocation() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Double diffLati = Double.parseDouble(dropLatitude);
        Double diffLongi = Double.parseDouble(dropLongitude);
        dropup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dropup.setTextColor(getResources().getColor(R.color.black_color));
        dropup.setText(pickupAddress);
        dropLatLng = new LatLng(diffLati, diffLongi);
        dropCoords = diffLati + "," + diffLongi;
        try {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(dropLatLng);
            builder.zoom(16.5f);
            builder.tilt(0.0f);
            CameraPosition position = builder.build();
            // A NullPointerException, such as when the map is not ready yet, only skips the camera
            // move, and the rest of the method still runs.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // The booking screen opens only with network access and both points set. Setting mode to
        // "STOP" means later geocode results fill the drop-off text and match no case in
        // onPostExecute.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (pickupLatLng != null && dropLatLng != null) {
                openBookingScreen(pickup.getText().toString(), dropup.getText().toString(), pickupCoords, dropCoords);

            }
            confirmButton.setVisibility(View.VISIBLE);
            bookingIcon.setVisibility(View.VISIBLE);
            flDrop.setEnabled(false);
            mode = "STOP";
        } else {
            Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
        try {
            if (dropLatLng != null) {
                mapState = 2;
                addDropMarker(dropLatLng, "outer", "inner");
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void hideRequestLayout() {
        frame_layout_main11.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // Reverse-geocodes a position and fills in the pick-up or drop-off address fields.
    private class GeocodeTask extends AsyncTask<String, Void, String> {

        double latitude, longitude;

        /**
         * Every run overwrites dropLatitude and dropLongitude, whatever the mode, so
         * setDropLocation always parses the most recent geocoded point.
         */
        public GeocodeTask(double lati, double longi) {
            this.latitude = lati;
            this.longitude = longi;
            dropLatitude = String.valueOf(latitude);
            dropLongitude = String.valueOf(longitude);
        }

        @Override
        protected void onPreExecute() {
            // Shows a placeholder while the lookup runs. Only "PickUP" and "PickUPstop" target the
            // pick-up text, and every other mode targets the drop-off text.
            if (mode.equals("PickUP") || mode.equals("PickUPstop")) {
                pickup.setText(getResources().getString(R.string.get_location));
                pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                pickup.setTextColor(getResources().getColor(R.color.black_color));
            } else {
                dropup.setText(getResources().getString(R.string.get_location));
                dropup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                dropup.setTextColor(getResources().getColor(R.color.black_color));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                // Asks for at most one address. If this throws IOException, addressList is
                // cleared and addressBuilder keeps the value from the previous run, because the
                // builder is only reset after this call.
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                addressBuilder = new StringBuilder();
                if (geocoder.isPresent() && addressList.size() > 0) {
                    Address returnedAddress = addressList.get(0);
                    locality = returnedAddress.getLocality();
                    countryName = returnedAddress.getCountryName();
                    AppConstants.countryName = countryName;
                    country = countryName;
                    adminArea = returnedAddress.getAdminArea();
                    subAdminArea = returnedAddress.getSubAdminArea();
                    returnedAddress.getCountryCode();
                    returnedAddress.getPostalCode();
                    // Joins up to four address lines with ", ", and the result is trimmed only
                    // when shown. For example, lines "A" and "B" with the rest null build "A, B,
                    // ", which is displayed as "A, B,".
                    addressBuilder.append(returnedAddress.getAddressLine(0) + ", ");
                    if (returnedAddress.getAddressLine(1) != null)
                        addressBuilder.append(returnedAddress.getAddressLine(1) + ", ");
                    if (returnedAddress.getAddressLine(2) != null)
                        addressBuilder.append(returnedAddress.getAddressLine(2) + " " + "");
                    if (returnedAddress.getAddressLine(3) != null)
                        addressBuilder.append("" + returnedAddress.getAddressLine(3));
                }


            } catch (IOException e) {
                addressList = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String locationName) {
            try {
                // Sends the location request only in "PickUP" mode with no pending request. A
                // NullPointerException here returns early and skips every UI update below.
                if (mode.equals("PickUP")) {
                    if (!pendingRequest) {
                        sendLocationRequest();
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return;
            }
            try {
                flPickup.setVisibility(View.VISIBLE);
                if (pickupLatLng == null) {
                    ll_pick_location.setVisibility(View.VISIBLE);
                }
                if (!pendingRequest) {
                    driverLayout.setVisibility(View.GONE);
                    carLayout.setVisibility(View.GONE);
                    statusText2.setVisibility(View.GONE);
                    ll_pick_location.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(true);
                    flDrop.setEnabled(true);
                }

                // Uses up the pending flag and rebuilds the pick-up point from cameraTarget, then
                // asks for availability "1". If cameraTarget is null, the outer catch ends the
                // method before the address text is updated.
                if (pendingRequest) {
                    pendingRequest = false;
                    pickupLatLng = null;
                    if (pickupLatLng == null) {
                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                        sendAvailabilityRequest("1");
                        EventLogger.log("serviceavailnew10", "serviceavailnew10");
                        flDrop.setEnabled(true);
                    }
                }
                // Throws when the lookup found no address, and the outer catch then skips all the
                // mode-specific text updates.
                String complete_address = addressList.get(0).getAddressLine(0) + addressList.get(0).getAddressLine(1) + addressList.get(0).getAddressLine(2) + "," + addressList.get(0).getAddressLine(3);
                switch (mode) {
                    case "PickUP":
                        guestLat = String.valueOf(addressList.get(0).getLatitude());
                        guestLong = String.valueOf(addressList.get(0).getLongitude());
                        pickup.setText(addressBuilder.toString().trim());
                        pickup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        pickup.setTextColor(getResources().getColor(R.color.black_color));

                        // The city comes from the admin area, except when the country is "India",
                        // where the sub-admin area is used instead. For example, a result in India
                        // with sub-admin area "X" sets cityName to "X".
                        if (!countryName.equals("India")) {
                            cityName = adminArea;
                            country = countryName;

                        } else {
                            cityName = subAdminArea;
                            country = countryName;
                        }
                        // Sends availability request "2" only for a rider with no id whose
                        // serviceFlag is not "1".
                        if ((riderId == null || riderId.length() == 0 || riderId.equals("")) && !serviceFlag.equals("1")) {
                            sendAvailabilityRequest("2");
                            EventLogger.log("serviceavailnew", "serviceavailnew");
                        }
                        break;
                    case "DropUP":
                        dropup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        dropup.setTextColor(getResources().getColor(R.color.black_color));
                        dropup.setText(addressBuilder.toString().trim());
                        break;

                    // "PickUPstop" refreshes only the city and country and leaves the pick-up text
                    // unchanged.
                    case "PickUPstop":
                        if (!countryName.equals("India")) {
                            cityName = adminArea;
                            country = countryName;
                        } else {
                            cityName = subAdminArea;
                            country = countryName;
                        }
                        break;
                }

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Returning false leaves the map's default marker-click behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }
}
