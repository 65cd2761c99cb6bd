/*
 * Runs the driver's side of one booked ride, from heading to the pickup through arrival, code
 * check and drop-off to payment, while keeping the map route and drawer header current. Each
 * request is JSON encrypted with CryptoUtils and passed to sendRequest, and onResponse branches on
 * its numeric code. LocationReceiver writes the shared AppConstants coordinates and lets
 * calculateDistance mark arrival near the pickup. Ride progress is kept in the slider label and in
 * the btnName, TRIPSTATUS and driverTime preference keys, with distance flags in the "MyPref"
 * store. onCreate assigns views and preferences before init runs, and onResume reloads the
 * booking, whose 1002 reply rebuilds the slider.
 */
package com.valsario;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.turf.TurfMeasurement;
import com.squareup.picasso.Picasso;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.CalculateKmService;
import com.valsario.Service.LocationService;
import com.valsario.Service.LocationUpdatesService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Drives the driver through the ride stages. The slide button's label is the state: GO, then
 * Arrived, then Start ride, then Finish. Each branch sets the label that the next tap will match.
 *
 * NewApi is suppressed because checkSelfPermission and requestPermissions are called on the
 * Activity itself. Those calls exist only from API 23.
 *
 * Driver-side ride screen. It sends ride status, cancel, distance and rating requests through
 * sendRequest, and updates the map route, the action bar and the navigation drawer.
 *
 * Shows a driver's active ride and handles every server reply for it in onResponse, keyed by
 * request code.
 *
 * Screen for an ongoing ride. It holds the map, the start slider, the drawer menu and the
 * complete/no-show checkboxes. It handles view clicks, server responses and drawer selections.
 *
 * Driver-side screen for one ride. The slider label holds the ride state, and the same step is
 * persisted under btnName in appPrefs.
 */
@SuppressLint("NewApi")
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener {

    /**
     * Static, so one Toolbar reference is shared by every instance of this class and outlives the
     * activity; init assigns it and passes it to setSupportActionBar and to the drawer toggle.
     */
    public static Toolbar toolbar;
    /**
     * Static as well; onCreate assigns it through this, inflates the drawer header into it, and
     * init registers this activity as its item listener.
     */
    public static NavigationView navigationView;
    /**
     * Created in init, where it is added to drawerLayout as a listener and synced so the toolbar
     * shows the drawer's current state.
     */
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * These header labels are looked up in init and overwritten with the selected car's brand,
     * plate and type by the 1009 and 1011 replies.
     */
    public static TextView carNameText;
    public static TextView carNumberText;
    /**
     * Shows an opening parenthesis followed by the decrypted driverating preference; init sets it
     * from the drawer header view.
     */
    public static TextView navDistanceText;
    public static TextView carTypeText;
    /**
     * Receives the decrypted DRIVER_FNAME preference in init.
     */
    public static TextView driverNameText;

    /**
     * Editor for appPrefs; each block of writes takes a fresh edit() and commits it synchronously,
     * so the stored ride step is on disk before the next step starts.
     */
    SharedPreferences.Editor rideEditor;
    AlertDialog alertDialog;
    TextView pickupText;
    String uploadToken;
    RequestQueue imageUploadQueue;
    String headerUniqueId;
    RelativeLayout dropBoxLayout;
    /**
     * The main slider; the text of its TextView is compared against the btnGO, btnArrived,
     * btnStartride and btnFinish strings to pick what the next slide or tap does.
     */
    SlideView slideButton;
    ImageView navigationImage;
    LinearLayout buttonLayout;
    ImageView arrowImage;
    ImageView pinImage;
    CircleImageView driverPhoto;
    /**
     * Read once in onCreate from the best enabled provider, and only when a location permission is
     * granted.
     */
    private Location lastLocation;
    CircleImageView customerPhoto;
    SimpleDateFormat dateFormat;
    Button actionButton;
    ImageView logoImage;
    TextView navNameText;
    TextView headerText;
    ProgressDialog progressDialog;
    DrawerLayout drawerLayout;
    Dialog rideDialog;
    View headerView;
    GradientDrawable backgroundDrawable;
    TextView statusText;
    LinearLayout actionLayout;
    LatLng pickupLatLng;
    ImageView carImage;
    LatLng dropLatLng;
    ImageView paymentIcon;
    LatLng driverLatLng;
    LatLng currentLatLng;
    /**
     * The route polyline now on the map; RouteFetchTask removes it before adding a new one, so
     * this field holds at most one drawn route.
     */
    Polyline routeLine;
    String encodedImage;
    ImageView refreshAssetsButton;
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private boolean serviceBound;
    String logoString;
    /**
     * Registered in onResume for the local location broadcast and unregistered in onDestroy.
     */
    private LocationReceiver locationReceiver;
    Thread pollThread;
    /**
     * Every activity lifecycle callback below forwards to this view, as MapView requires.
     */
    private MapView mapView;
    SwitchCompat onlineSwitch;
    /**
     * Null until onMapReady; drawRouteToDestination and moveCameraToBounds dereference it, so
     * route drawing must not run before the map is ready.
     */
    private MapboxMap mapboxMap;
    float currentBearing;
    private PermissionsManager permissionsManager;
    float previousBearing;
    /**
     * Set by enableLocationComponent once location permission is granted; it stays null otherwise.
     */
    private LocationComponent locationComponent;
    float speed;
    /**
     * Booking id taken from the 1002 reply's BookingId and sent with the status, rating, distance
     * and call requests.
     */
    String bookingId;
    private SlideView onlineSlideView;
    ActionBar actionBar;
    float accuracy;
    /**
     * Car type id from the 1009 or 1011 reply; "1", "2" and "3" set AppConstants.carType and the
     * upper-case header label.
     */
    String carTypeId;
    ImageView callImage;
    /**
     * Set to this at the start of init; several request builders pass it to AppHelper and dialog
     * builders, so they need init to have run.
     */
    Activity activity;
    String customerName;
    /**
     * The FROM extra, or "" when absent; "ORDER_DETAIL" changes where a confirmed cancel leads and
     * "MAPBOX" lets calculateDistance advance the ride without the 50 m check.
     */
    String fromScreen = "";
    Button cancelButton;
    /**
     * The DRIVER_ID intent extra, sent as the driver id with most requests and passed back to
     * DriverLoggedin.
     */
    String driverId;
    LinearLayout detailsLayout;
    MenuItem homeMenuItem;
    protected LocationManager locationManager;
    MenuItem currentRideMenuItem;
    LinearLayout dialogLinearLayout;
    /**
     * Set only by requestLocation's catch, to AppConstants.defaultLatitude and defaultLongitude.
     */
    protected double latitude;
    MenuItem paymentMenuItem;
    LinearLayout bottomLayout;
    CardView rideCard;
    protected double longitude;
    CircleImageView profileImage;
    /**
     * Start point for the navigation intent and the directions request; drawRouteToDestination
     * resets it from AppConstants.currentLongitude and currentLatitude each time it runs.
     */
    Point originPoint;
    /**
     * The single pending step timer; each new one cancels the previous, and onDestroy cancels the
     * last.
     */
    CountDownTimer countDownTimer;
    CircleImageView navProfileImage;
    /**
     * End point for navigation and the directions request; picked from the pickup or drop
     * coordinates the first time and replaced by later drawRouteToDestination calls.
     */
    Point destinationPoint;
    PackageInfo packageInfo;
    CircleImageView riderImage;
    BitmapDrawable markerDrawable;
    TextView dropText;
    ProgressBar progressBar;
    SymbolLayer destinationSymbolLayer;
    TextView bottomText;
    /**
     * Decrypted DRIVER_ID preference, read in onCreate; sendActiveStatusRequest sends this value
     * instead of driverId.
     */
    String assignedDriverId;
    ProgressBar loadingBar;
    GeoJsonSource destinationSource;
    TextView distanceText;
    String uniqueId;
    JSONObject rideJson;
    TextView pickupView;
    boolean driverDelivered;
    androidx.appcompat.app.AlertDialog amountDialog;
    TextView feeText;
    ImageView menuImage;
    androidx.appcompat.app.AlertDialog otpDialog;
    TextView cancelView;
    TextView paymentText;
    ImageView backImage;
    /**
     * Permissions the profile photo tap asks for; each tap appends CAMERA and both storage
     * permissions, and filterValidStrings keeps only those not yet granted.
     */
    private ArrayList<String> pendingRequests = new ArrayList<>();
    androidx.appcompat.app.AlertDialog cancelDialog;
    TextView fromView;
    TextView etaText;
    androidx.appcompat.app.AlertDialog cardTimerDialog;
    TextView ratingText;
    TextView subtitleText;
    androidx.appcompat.app.AlertDialog paymentDialog;
    TextView nameView;
    TextView logoutText;
    TextView earningText;
    TextView supportText;
    Timer timer;
    TextView addressText;
    TextView categoryView;
    CheckBox cashCheckBox;
    /**
     * Boolean.valueOf of ShowArriveBtn from the 1002 reply, so only "true" in any letter case
     * gives true; it helps pick the restored slider state.
     */
    Boolean hasPaid;
    /**
     * The app-wide preferences file named by AppConstants.prefsName; it holds the ride step keys,
     * the encrypted profile data and the authTokenDriver value that sendRequest reads.
     */
    SharedPreferences appPrefs;
    TextView timeText;
    CheckBox calledCheckBox;
    TextView ratingView;
    SharedPreferences userPrefs;
    CheckBox notFoundCheckBox;
    TextView cardDetailsText;
    ResponseListener rideListener;
    String currentTime;
    ProgressDialog loadingDialog;
    AlertDialog confirmAlert;
    /**
     * sendStatusUpdate adds a Rating parameter only when this equals "finished", ignoring case;
     * its initial value is a single space.
     */
    String separator = " ";
    /**
     * isGuest from the rider details; "1" shows the guest label plus the display name instead of
     * the rider's name.
     */
    String isGuest = "";
    String driverAddress = "";
    String customerEmail = "";
    String cardNumber = "";
    /**
     * Rider picture URL from RiderProfilePic; when non-empty, the details dialog loads it with
     * Glide.
     */
    String photoUrl = "";
    /**
     * Sent as Rating by sendRatingUpdate, which first replaces null or "" with "0", and by
     * sendStatusUpdate when separator is "finished".
     */
    String extraNotes = "";
    /**
     * The ridestatus extra; it is only forwarded to MapActivityKotlin with the navigation intents.
     */
    String rideStatus = "";
    String isRideStarted = "false";
    String driverStatus = "";
    String driverNote = "";
    String carState = "";
    String pickupAddress = "";
    String dropAddress = "";
    String dropLat = "";
    String dropLng = "";
    String rideDistance = "";
    String rideDuration = "";
    String customerId = "";
    String customerPhone = "";
    String customerRating = "";
    String vehicleNumber = "";
    String vehicleModel = "";
    String routePolyline = "";
    Bitmap destinationIconBitmap = null;
    String estimatedTime = "";
    /**
     * Decrypted availability preference; "1" tints the drawer status icon green and anything else
     * red. The 1011 reply brings it in step with the server.
     */
    String availability = "0";
    boolean isWaiting = false;
    /**
     * Set by sendRatingUpdate to the type sent, "cash" or "credit", then by the 1014 reply to
     * PaidStatus. The payment poll stops on "Paid" or "failed", and the 1005 reply resends a cash
     * rating when it is "failed".
     */
    String lastStatus = "";
    String tripId = "";
    /**
     * Permissions still to ask for, rebuilt by filterValidStrings on each profile photo tap;
     * request code 107 carries them.
     */
    private ArrayList<String> permissionList = new ArrayList<>();
    /**
     * The oriented bitmap from the last image pick; cleared before each chooser opens and uploaded
     * when not null.
     */
    Bitmap capturedImage = null;
    File imageFile = null;
    File compressedFile = null;
    Uri imageUri = null;
    /**
     * Profile picture bitmap: PictureLoadTask decodes it from profileImageBase64, and
     * ProfileImageDownloadTask replaces it with the downloaded image.
     */
    Bitmap profileBitmap = null;
    String imagePath = "";
    boolean isImageSelected = false;
    double destLatitude = 0.0;
    double destLongitude = 0.0;
    String waitingTime = "";
    /**
     * Whether the GPS provider was enabled at the last check; the GO step reads it right after
     * checkLocationSettings.
     */
    private boolean gpsEnabled = false;
    /**
     * Bound LocationUpdatesService, or null while unbound.
     */
    private LocationUpdatesService locationService = null;
    String tollAmount = "";
    String discountAmount = "";
    String taxAmount = "";
    String baseFare = "";
    String totalFare = "";
    String currencySymbol = "";
    String promoCode = "";
    /**
     * Binding callbacks for LocationUpdatesService; onStart binds and onStop unbinds, so this
     * connects once per visible period of the screen.
     */
    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service's binder to be a LocationUpdatesService.LocalBinder;
            // any other binder type throws ClassCastException here.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            serviceBound = true;

            // Updates are requested only with fine location permission; otherwise the request code
            // 34 prompt is shown and its result handler starts the updates.
            if (!hasLocationPermission()) {
                requestLocationPermission();
            } else {
                try {
                    // Any exception from starting updates is swallowed, leaving the service bound
                    // but not updating.
                    locationService.requestLocationUpdates();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the connection is lost unexpectedly; a normal unbind in
            // onStop does not reach it, which is why onStop clears serviceBound itself.
            locationService = null;
            serviceBound = false;
        }
    };

    public RideActivity() {
        new Timer();
        new ArrayList<>();
    }

    /**
     * Refreshes gpsEnabled and, when GPS is on, reinstalls the details dialog listener; GPS off
     * shows the settings prompt. From API 23 requestLocation does this after a permission check,
     * and when the permission is missing it only asks for it, leaving gpsEnabled at its previous
     * value for the caller to read.
     */
    private void checkLocationSettings() {
        if (Build.VERSION.SDK_INT < 23) {
            try {
                // Below API 23 location permission is granted at install, so the provider can be
                // read directly.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsEnabled) {
                    setupDetailsDialog();
                    setupDetailsDialog();
                } else {
                    // GPS off leaves gpsEnabled false, so the GO step that called this skips
                    // navigation and stores nothing.
                    showLocationSettingsDialog();
                }
            } catch (Exception e) {
            }
        } else {
            // API 23 and above go through the runtime permission check first.
            requestLocation();
        }
    }

    /**
     * Builds the shared result dialog from common_dialog. type selects the look: "No Booking" and
     * "No Payment" show the message as the title with an icon, "400" shows the plain message, and
     * anything else shows the rider no-show title above the message. The 1013 reply passes its
     * Status string, and the 1010 reply passes "No Payment".
     */
    final void showRideDialog(String message, String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false); // Prevent canceling when clicking outside
        View dialogView = getLayoutInflater().inflate(R.layout.common_dialog, null);
        builder.setView(dialogView);

        CardView cardLayout = dialogView.findViewById(R.id.cardlayout);
        LinearLayout layout = dialogView.findViewById(R.id.linerlayout);
        ImageView iconView = dialogView.findViewById(R.id.dig_img);
        TextView messageText = dialogView.findViewById(R.id.msg_text);
        TextView headText = dialogView.findViewById(R.id.head_text);
        TextView titleText = dialogView.findViewById(R.id.title_text);
        TextView messageText1 = dialogView.findViewById(R.id.msg_text1);
        Button okButton = dialogView.findViewById(R.id.ok_btn);

        // Layout params are in pixels, so the icon is 250 by 250 px whatever the screen density.
        iconView.getLayoutParams().height = 250;
        iconView.getLayoutParams().width = 250;
        // Message and head text start hidden; only the "400" and fallback branches show the
        // message again.
        messageText.setVisibility(View.GONE);
        headText.setVisibility(View.GONE);
        titleText.setAllCaps(true);
        titleText.setTextSize(18);
        titleText.setTextColor(getResources().getColor(R.color.dark_gray));

        // The type strings are compared case-sensitively here, while the OK handler below checks
        // "true" ignoring case.
        if (type.equals("No Booking")) {
            messageText.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
            titleText.setText(message);
            iconView.setImageResource(R.drawable.no_booking);
        } else if (type.equals("No Payment")) {
            messageText.setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
            titleText.setText(message);
            iconView.setImageResource(R.drawable.no_payment);
        } else if (type.equals("400")) {
            titleText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
            layout.setBackgroundColor(getColor(R.color.WHITE));
        } else {
            titleText.setText(getString(R.string.ridernoshowup));
            iconView.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
            layout.setBackgroundColor(getColor(R.color.WHITE));
        }

        // Only "true" and "400" do anything beyond dismissing. "true" goes back to DriverLoggedin
        // with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above it if it is already in
        // the task. driverId is sent under both ID and DRIVER_ID, with FROM set to
        // "ordercompleted". "400" calls registerPushToken(true).
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(RideActivity.this, DriverLoggedin.class);
                    intent.putExtra("ID", driverId);
                    intent.putExtra("DRIVER_ID", driverId);
                    intent.putExtra("FROM", "ordercompleted");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (type.equals("400")) {
                    registerPushToken(true);
                }
                confirmAlert.dismiss();
            }
        });

        // Kept in confirmAlert so the OK handler can dismiss it; showTransactionDialog also
        // dismisses this field when it is set.
        confirmAlert = builder.create();
        // The transparent window background lets the rounded card layout show without the default
        // dialog frame.
        confirmAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmAlert.show();
    }

    /**
     * Resolves the file path of the picked image for decodeFile: a gallery result's content URI is
     * looked up in MediaStore, and a result with no URI is read from the profile.png file.
     */
    private String getPathFromIntent(Intent data) {
        // No data means the image came from the camera
        if (data == null || data.getData() == null) {
            // getProfileImageUri rebuilds the same profile.png path that createImageChooserIntent
            // passed to the camera as EXTRA_OUTPUT.
            return getProfileImageUri().getPath();
        }
        return getPathFromUri(data.getData());
    }

    /**
     * Queries the DATA column of the media row for uri and returns the path in its first row; the
     * caller then decodes the file at that path.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    String arrivedTime;
    private SlideView secondarySlider;

    float destLat, destLng;

    Dialog detailsDialog;
    ImageView arrivalImage;
    TextView driverNoteView;
    TextView titleText;
    String carModel;
    String bookingDateTime = "";

    float pickupLat, pickupLng;

    SharedPreferences.Editor prefsEditor;

    String driverNote2 = "", customerName2, tripStatus;
    String carTypeIdValue = "", isCash = "";

    boolean isCardPayment;
    SharedPreferences locationPrefs;

    /**
     * Gives slideButton a tap handler that runs the same GO, Arrived, Start ride and Finish steps
     * as the slide listener in setupSlideButton; the one difference is that the Arrived step here
     * does not open the code dialog, which waits for the next tap on Start ride.
     */
    private void setupActionButton() {
        this.slideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Without a network connection no step runs and only a toast appears.
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {

                    // Marks a step in progress; startOnboardNavigation returns early unless this
                    // is true, and each step timer clears it when it finishes.
                    isActionBusy = true;
                    // GO step: open turn-by-turn navigation to the pickup, report the driver on
                    // the way, and after 12 s switch to Arrived.
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {

                        // checkLocationSettings refreshes gpsEnabled first, so a driver with GPS
                        // off gets the settings prompt and nothing else happens.
                        checkLocationSettings();

                        if (gpsEnabled) {
                            try {

                                // AppConstants.currentLongitude and currentLatitude are the last
                                // fix written by LocationReceiver.
                                if (originPoint == null) {
                                    originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                                }
                                if (destinationPoint == null) {
                                    // Inside the GO branch the label equals btnGO, so this
                                    // startride test holds only if the startride and btnGO strings
                                    // have the same text; otherwise the pickup becomes the
                                    // destination.
                                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                                        destinationPoint = Point.fromLngLat(destLng, destLat);
                                    } else {
                                        destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                                    }
                                }
                                // Draws the pickup marker and route and sets the action bar title;
                                // since destinationPoint is now set, this call also replaces it
                                // with the pickup coordinates.
                                drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                                // MapActivityKotlin receives every value as a string; the driver
                                // id goes under the key DIVER_ID as written.
                                Intent intent = new Intent(RideActivity.this, MapActivityKotlin.class);
                                intent.putExtra("ORIGIN_LAT", originPoint.latitude() + "");
                                intent.putExtra("ORIGIN_LNG", originPoint.longitude() + "");
                                intent.putExtra("DESTINATION_LAT", destinationPoint.latitude() + "");
                                intent.putExtra("DESTINATION_LNG", destinationPoint.longitude() + "");
                                intent.putExtra("DIVER_ID", driverId + "");
                                intent.putExtra("RIDE_DETAILS", rideDetails + "");
                                intent.putExtra("ridestatus", rideStatus + "");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Google map not found please install google map first to show navigation", Toast.LENGTH_SHORT).show();
                            }

                            // driverTime stores the step start in epoch milliseconds, btnName the
                            // step name and TRIPSTATUS "start"; commit writes them synchronously
                            // before the request goes out.
                            rideEditor = appPrefs.edit();
                            rideEditor.putLong("driverTime", System.currentTimeMillis());
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("TRIPSTATUS", "start");
                            rideEditor.commit();
                            // Reports the on-the-way status as request 1003 with the driver's
                            // current coordinates.
                            sendStatusUpdate(getResources().getString(R.string.status_deriveronway), "Yes");
                            // Any earlier step timer is cancelled so its onFinish cannot overwrite
                            // the label set by this one.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // After the delay, switch the button to its next state
                            countDownTimer = new CountDownTimer(12000, 10000) {
                                @Override
                                public void onFinish() {
                                    isActionBusy = false;
                                    if (!isCardPayment) {
                                        arrivalImage.setVisibility(View.GONE);

                                        try {
                                            // Read into tripStatus only; any exception is ignored.
                                            tripStatus = appPrefs.getString("TRIPSTATUS", "");
                                        } catch (Exception e) {
                                        }

                                        slideButton.setEnabled(true);
                                        slideButton.setVisibility(View.GONE);
                                        // destArrived comes from the Destarrived extra; when it is
                                        // set the secondary slider stays hidden.
                                        if (!destArrived) {
                                            secondarySlider.setVisibility(View.VISIBLE);
                                        }
                                        // Setting the text while the slider is hidden still
                                        // changes the state that the next slide or location fix
                                        // will match.
                                        slideButton.setText(getResources().getString(R.string.btnArrived));
                                        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));

                                    } else {
                                        // With isCardPayment true the label stays GO and the
                                        // pickup route is drawn again, so a later slide repeats
                                        // the GO step.
                                        isActionBusy = false;
                                        arrivalImage.setVisibility(View.VISIBLE);
                                        slideButton.setEnabled(true);
                                        slideButton.setVisibility(View.GONE);
                                        if (!destArrived) {
                                            secondarySlider.setVisibility(View.VISIBLE);
                                        }
                                        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                        slideButton.setText(getResources().getString(R.string.btnGO));
                                        addressText.setText(pickupAddress);
                                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                                    }

                                    // btnName becomes "arrived" and driverTime is reset to 0 to
                                    // mark that no timed step is running.
                                    rideEditor = appPrefs.edit();
                                    rideEditor.putLong("driverTime", 0);
                                    rideEditor.putString("btnName", "arrived");
                                    rideEditor.commit();
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }
                            }.start();

                        }

                    } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                        // Arrived step: report arrival, start the late-booking check, relabel to
                        // Start ride and switch the pin and title to the pickup.
                        isActionBusy = false;

                        arrivalImage.setVisibility(View.VISIBLE);
                        // Sent as request 1003 without coordinates, since sendStatusUpdate adds
                        // them only for the on-the-way status.
                        sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");
                        rideEditor = appPrefs.edit();
                        rideEditor.putString("btnName", "startride");
                        rideEditor.commit();
                        // startArrivalTimer acts only for pre-bookings; it checks every 10 s and
                        // reloads the booking 15 minutes after the booked time.
                        startArrivalTimer();
                        slideButton.setText(getResources().getString(R.string.btnStartride));
                        slideButton.setVisibility(View.VISIBLE);
                        secondarySlider.setVisibility(View.GONE);
                        addressText.setText(pickupAddress);
                        pinImage.setImageResource(R.drawable.ic_indicator_pin);
                        // The title passed here is the btnArrived string, which
                        // drawRouteToDestination shows in bold in the action bar.
                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));

                    } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnStartride))) {
                        // Start ride step: the rider's code must match bookingCode before
                        // startOnboardNavigation runs.
                        showOtpDialog();
                    } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                        // Finish step: stop any payment poll, send the travelled distance, then
                        // stop the distance service.
                        Handler handler = RideActivity.this.handler;
                        if (handler != null) {
                            handler.removeCallbacks(handlerTask);
                        }

                        // arrivedTime receives the ARRIVED value from the "MyPref" store.
                        arrivedTime = locationPrefs.getString("ARRIVED", "");

                        // finishRide sends request 1005 with the total distance; its reply leads
                        // to the amount dialog or the card payment flow.
                        finishRide();

                        // A missing start flag reads as true, so the distance service is also
                        // stopped when the flag was never written; both flags are then set false.
                        if (locationPrefs.getBoolean("start", true)) {
                            stopService(new Intent(RideActivity.this, CalculateKmService.class));
                            prefsEditor.putBoolean("start", false);
                            prefsEditor.putBoolean("save", false);
                            prefsEditor.commit();
                        }

                    }
                } else {
                    Toast.makeText(RideActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true below API 23.
     */
    private boolean hasPermission(String permission)
    {
        // Inside this branch SDK_INT is at least 23, so the result comes from checkSelfPermission
        // alone.
        if (isMarshmallowOrLater()) {
            return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        return true;
    }

    /**
     * Hides progressDialog if it is showing; any exception from dismissing is ignored, so teardown
     * paths can call it freely.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Installs the tap handler on callImage. Each tap builds a new full-screen dialog from
     * new_activity_ride_dialog and fills it from fields the 1002 reply set, so before that reply
     * it shows layout defaults or empty text. Calling this again only replaces the listener.
     */
    private void setupDetailsDialog() {
        this.callImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The AppTheme style makes this Dialog fill the screen like an activity.
                detailsDialog = new Dialog(RideActivity.this, R.style.AppTheme);
                detailsDialog.setContentView(R.layout.new_activity_ride_dialog);
                subtitleText = (TextView) detailsDialog.findViewById(R.id.value_bookingno);
                pickupView = (TextView) detailsDialog.findViewById(R.id.value_pickup);
                distanceText = (TextView) detailsDialog.findViewById(R.id.value_ordertype);
                fromView = (TextView) detailsDialog.findViewById(R.id.value_from);
                categoryView = (TextView) detailsDialog.findViewById(R.id.value_category);
                driverNoteView = (TextView) detailsDialog.findViewById(R.id.value_driver_note);
                nameView = (TextView) detailsDialog.findViewById(R.id.tvName);
                profileImage = (CircleImageView) detailsDialog.findViewById(R.id.user_profile_pic);
                driverPhoto = (CircleImageView) detailsDialog.findViewById(R.id.driver_pic_default);

                ratingView = (TextView) detailsDialog.findViewById(R.id.tvRating);
                cardDetailsText = (TextView) detailsDialog.findViewById(R.id.tvCreditCardDetails);
                cancelView = (TextView) detailsDialog.findViewById(R.id.btnCancel);
                dropBoxLayout = (RelativeLayout) detailsDialog.findViewById(R.id.rl_drop_box);
                carImage = (ImageView) detailsDialog.findViewById(R.id.indicatiorLine);
                dropText = (TextView) detailsDialog.findViewById(R.id.value_to);
                pickupText = (TextView) detailsDialog.findViewById(R.id.value_ridetype);
                ImageView ivBack = detailsDialog.findViewById(R.id.back_img);
                // bookingId is null until the 1002 reply arrives.
                subtitleText.setText(bookingId);

                // bookingDateTime arrives as dd-MM-yyyy HH:mm:ss; the date part is shown as
                // dd-MM-yyyy and the time in the 12 or 24 hour format chosen below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");

                // carModel holds the time_format preference; "12" selects hh:mm, so a booking at
                // 14:30:00 shows 02:30 with no AM or PM marker, while any other value shows 14:30.
                if (!carModel.equalsIgnoreCase("")) {
                    if (carModel.equalsIgnoreCase("12")) {
                        dateFormat = new SimpleDateFormat("hh:mm");
                    } else {
                        dateFormat = new SimpleDateFormat("HH:mm");
                    }
                } else {
                    dateFormat = new SimpleDateFormat("HH:mm");
                }
                // A missing or differently shaped bookingDateTime fails to parse; the trace is
                // printed and the pickup time keeps its layout text.
                try {
                    Date date = simpleDateFormat.parse(bookingDateTime);
                    pickupView.setText(simpleDateFormat1.format(date) + ", " + dateFormat.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // bookingStatus is the for_now or head_prebooking string once the 1002 reply has
                // normalised it.
                distanceText.setText(bookingStatus);
                if (pickupAddress != null) {
                    fromView.setText(pickupAddress);
                }
//Driver note
                String st = "";

                // getColor returns a packed ARGB int, which is written in decimal into the font
                // tag around the driver note.
                st = "<font color=" + getResources().getColor(R.color.blue_map) + ">" + driverNote2 + "</font>";

                driverNoteView.setText(Html.fromHtml(st));
                // LinkMovementMethod makes any links in the note tappable.
                driverNoteView.setMovementMethod(LinkMovementMethod.getInstance());

                if (dropAddress != null) {
                    dropText.setText(dropAddress);
                }

                if (isGuest != null && isGuest.equals("1")) {
                    nameView.setText(getResources().getString(R.string.guest_id) + ": " + customerName2);
                } else {
                    nameView.setText(customerName2);
                }
                // The 1002 reply stores RiderRating in driverAddress, so this view shows the
                // rider's rating.
                ratingView.setText(driverAddress);

                // PaymentType "1" means cash; otherwise the card number from the Payment object is
                // shown when one was stored.
                if (isCash.equals("1")) {
                    cardDetailsText.setText(getResources().getString(R.string.cash));
                } else {
                    if (cardNumber.toString() != null && !cardNumber.toString().equals("")) {
                        cardDetailsText.setText(cardNumber);
                    }
                }

                // driverPhoto becomes visible in the listener's onResourceReady callback, and
                // right away when there is no photo URL. Both callbacks return false.
                if (photoUrl != null && !photoUrl.toString().equals("")) {
                    RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(photoUrl.toString());
                    request.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            driverPhoto.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
                    // The Glide request loads into profileImage; driverPhoto is a separate view
                    // whose visibility is the only thing changed.
                    request.into(profileImage);

                } else {
                    driverPhoto.setVisibility(View.VISIBLE);
                }
                // carTypeLabel (RideType) "2" selects the per-km label. Any other value,
                // including empty, selects per-hour.
                if (carTypeLabel.equalsIgnoreCase("2")) {
                    pickupText.setText(getResources().getString(R.string.perkm));
                } else {
                    pickupText.setText(getResources().getString(R.string.perhour));
                }
                // CarTypeId 1, 2 and 3 select the Budget, Luxury and Van labels; any other value
                // leaves the layout text.
                if (carTypeIdValue.equalsIgnoreCase("1")) {
                    categoryView.setText(Html.fromHtml("<b>Budget</b>"));
                } else if (carTypeIdValue.equalsIgnoreCase("2")) {
                    categoryView.setText(Html.fromHtml("<b>Luxury </b>"));
                } else if (carTypeIdValue.equalsIgnoreCase("3")) {
                    categoryView.setText(Html.fromHtml("<b>Van</b>"));
                }

                // On the Finish step the ride can no longer be cancelled from here, and the drop
                // box and its line are shown.
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                    cancelView.setVisibility(View.GONE);
                    dropBoxLayout.setVisibility(View.VISIBLE);
                    carImage.setVisibility(View.VISIBLE);
                }

                cancelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // bookingStatus is "" until the 1002 reply, so a tap before then does
                            // nothing; afterwards it is the for_now or prebooking text, both of
                            // which open the cancel dialog.
                            if (!bookingStatus.equals("")) {
                                if ((bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) || (bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.head_prebooking))) || (bookingStatus.equalsIgnoreCase("1")) || (bookingStatus.equalsIgnoreCase("2"))) {
                                    showCancelRideDialog();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                ivBack.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        detailsDialog.dismiss();
                    }
                });

                // show() runs after every field has been set, so the dialog appears already
                // filled.
                detailsDialog.show();
            }
        });
    }

    /**
     * The paid_total value from the 1005 reply, shown in the amount, success, transaction and
     * failed-card dialogs.
     */
    String fareAmount = "";
    /**
     * The rider's number from the 1012 reply, which makePhoneCall and the call permission results
     * dial.
     */
    String riderPhone = "";
    /**
     * The RIDE_DETAILS extra: "card" or "credit", in any case, selects the card flow and anything
     * else the cash flow. A failed card payment in the 1014 reply sets it to "cash", and onCreate
     * calls equalsIgnoreCase on it, so the extra must be present.
     */
    String rideDetails = "";

    /**
     * Shows the custom logout confirmation. OK sends an encrypted logout request as 1001, whose
     * reply clears the app preferences and returns to the splash screen; Cancel only closes the
     * dialog.
     */
    private void showLogoutDialog() {

        final View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.logout_screen,
                null);
        AlertDialog.Builder adb1 = new AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        final AlertDialog dialog = adb1.create();
        // Transparent window background so only the custom logout_screen layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        TextView okBtn = customMaps.findViewById(R.id.ok_btn);
        TextView cancelBtn = customMaps.findViewById(R.id.cancel_btn);
        TextView txtverify_email = customMaps.findViewById(R.id.verifyEmailDesc);
        txtverify_email.setText(getResources().getString(R.string.alert_logout1driver));

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkConnected(RideActivity.this)) {

                    // The online switch, when present, is shown as off before the request goes
                    // out.
                    if (onlineSwitch != null) {
                        onlineSwitch.setChecked(false);
                    }

                    String url = AppConstants.logoutUrl;
                    AppHelper.readAndroidId(RideActivity.this.activity);
                    HashMap<String, Object> value = new HashMap<>();
                    // Only the platform value "2" goes in the payload; sendRequest supplies the
                    // auth token.
                    value.put("PlatForm", "2");
                    String data = new JSONObject(value).toString();
                    String encryptData = CryptoUtils.encrypt(data);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("data", encryptData);
                    // Request 1001 with a progress dialog showing the loading text.
                    sendRequest(
                            params, 1001,
                            url,
                            true,
                            getResources().getString(R.string.loading));

                } else {
                    Toast.makeText(RideActivity.this, RideActivity.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        TextView textView = dialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        // increase width of positive button
        Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);
        // center align text of positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    // Decrypts the stored profile image in the background.
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        public ProfileImageTask(String url) {

        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            try {
                // Decrypts the profimages preference into profileImageBase64 on a background
                // thread; nothing is returned, so readers take the field after the task has run. A
                // failure prints the trace and leaves the field unchanged.
                profileImageBase64 = CryptoUtils.decrypt(appPrefs.getString("profimages",""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);

        }
    }

    /**
     * Reads the EXIF orientation tag of the file at path and returns a bitmap turned to match; a
     * missing tag counts as ORIENTATION_NORMAL. ExifInterface throws IOException when the file
     * cannot be read, which the caller catches.
     */
    public static Bitmap correctImageOrientation(Bitmap srtBitmap, String path)
            throws IOException {
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        // For example ORIENTATION_ROTATE_90 returns a copy rotated 90 degrees, turning a 4000 by
        // 3000 bitmap into 3000 by 4000. Transpose, transverse, normal and undefined return the
        // input unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                srtBitmap = rotateBitmap(srtBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                srtBitmap = rotateBitmap(srtBitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                srtBitmap = rotateBitmap(srtBitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                srtBitmap = flipBitmap(srtBitmap, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                srtBitmap = flipBitmap(srtBitmap, false, true);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
        }

        return srtBitmap;
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering on; createBitmap sizes
     * it to the rotated bounds, so 90 and 270 swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Shows the four-field code dialog. Typing in any field rebuilds enteredOtp from all four,
     * focus moves forward as each field fills and back on delete in an empty field, and Submit
     * compares the result with bookingCode from the 1002 reply.
     */
    private void showOtpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.activity_otp_popup, null);
        builder.setView(view);
        // Kept in alertDialog so the Submit and Cancel handlers can dismiss it.
        alertDialog = builder.create();
        // SOFT_INPUT_STATE_HIDDEN stops the window from raising the keyboard itself; the forced
        // toggle below shows it once the first field has focus.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        alertDialog.show();

        // Initialize buttons and EditTexts inside the OTP dialog
        TextView btnSubmitOtp = view.findViewById(R.id.btnSubmitOtp);
        TextView btnCancelOtp = view.findViewById(R.id.cancel_action);
        EditText otp1 = view.findViewById(R.id.otp1);
        EditText otp2 = view.findViewById(R.id.otp2);
        EditText otp3 = view.findViewById(R.id.otp3);
        EditText otp4 = view.findViewById(R.id.otp4);

        btnSubmitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit passes only with exactly four characters equal to bookingCode; a null
                // bookingCode, before the 1002 reply, fails the equals check and shows the toast.
                if(enteredOtp.length()==4 && enteredOtp.equals(bookingCode)) {
                    alertDialog.dismiss();
                    // startOnboardNavigation relies on isActionBusy, which the Start ride tap or
                    // slide set to true.
                    startOnboardNavigation();

                }else{
                    Toast.makeText(RideActivity.this, "Please enter the correct otp", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancelOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the slider keeps the Start ride label so the next
                // tap or slide reopens it.
                alertDialog.dismiss();
            }
        });

        otp1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, while focus moves
        // between the fields.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Each link moves focus from a field to the next once it holds text; otp4 has no next
        // field.
        linkOtpFields(otp1, otp2);
        linkOtpFields(otp2, otp3);
        linkOtpFields(otp3, otp4);

        // The four watchers all rebuild enteredOtp the same way, so the code stays current
        // whichever field changes. For example 1, 2, 3 and 4 typed in order give "1234"; each part
        // is trimmed, so a cleared middle field shortens the code.
        otp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();
                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() +  otp3.getText().toString().trim() +  otp4.getText().toString().trim();

                enteredOtp.length();

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Backspace on an empty field moves focus back to the previous one
        otp4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp4.getText().toString().length() == 0) {
                        otp3.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);
                    }
                }
                // Returning false leaves the key unconsumed, so the delete still reaches the
                // field.
                return false;
            }
        });
        otp3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp3.getText().toString().length() == 0) {
                        otp2.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);

                    }
                }
                return false;
            }
        });
        otp2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (otp2.getText().toString().length() == 0) {
                        otp1.requestFocus();
                        linkOtpFields(otp1, otp2);
                        linkOtpFields(otp2, otp3);
                        linkOtpFields(otp3, otp4);
                    }
                }
                return false;
            }
        });
    }
    /**
     * Adds a watcher that moves focus to nextField and shows its cursor as soon as currentField
     * holds any text.
     */
    private void linkOtpFields(final EditText currentField, final EditText nextField) {
        currentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentField.getText().toString().length() > 0) {
                    currentField.clearFocus(); // Remove focus
                    nextField.requestFocus(); // Request focus on nextField
                    nextField.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Concatenation of the four code fields, rebuilt by their watchers.
     */
    String enteredOtp = "";
    /**
     * The Booking_Code from the 1002 reply; null until then.
     */
    String bookingCode;

    /**
     * Shows the fare collection dialog after the 1005 reply. Card rides show the charge wording
     * and cash rides the cash-collected wording; the action button sends sendRatingUpdate with
     * "credit" or "cash" as request 1008, whose reply decides whether the ride is complete.
     */
    private void showAmountDialog() {

        View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.new_custom_alert_amount,
                null);
        androidx.appcompat.app.AlertDialog.Builder adb1 = new androidx.appcompat.app.AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        // Kept in amountDialog so onPause and onDestroy can cancel it.
        amountDialog = adb1.create();
        amountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        amountDialog.show();
        TextView message_title = customMaps.findViewById(R.id.payment_method);
        TextView amount = customMaps.findViewById(R.id.val_regular_price);
        ImageView valpaymentImage = customMaps.findViewById(R.id.payment_img);
        ImageView close = customMaps.findViewById(R.id.close);
        LinearLayout cash_card_received = customMaps.findViewById(R.id.cash_card_received);
        actionButton = customMaps.findViewById(R.id.val_button_text);
        // fareAmount is paid_total from the 1005 reply; when it is empty the layout's amount
        // stays.
        if (!fareAmount.equals("")) {
            amount.setText(fareAmount);
        }
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            message_title.setText(getResources().getString(R.string.req_credit_card));
            valpaymentImage.setImageResource(R.drawable.card);
            actionButton.setText(getResources().getString(R.string.charge_credit));
        } else {
            message_title.setText(getResources().getString(R.string.req_cash));
            valpaymentImage.setImageResource(R.drawable.money_payment);
            actionButton.setText(getResources().getString(R.string.cash_collected));

        }

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                amountDialog.dismiss();
            }
        });

        // The button leaves the dialog open; onPause and onDestroy cancel it when the screen goes
        // away after the 1008 reply.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The type sent also becomes lastStatus, which later 1005 and poll handling read.
                if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
                    sendRatingUpdate("credit",true);
                } else {
                    sendRatingUpdate("cash",true);
                }
            }
        });

        TextView textView = amountDialog.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positiveBtn = amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);

        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(getResources().getColor(R.color.colorPrimary));
        amountDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        amountDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Shows the transaction dialog. The 1008 reply calls it with "false" when the ride is not yet
     * complete, showing a close icon and the total fare. Its OK button resends a cash rating when
     * its text is the cash_collected string, and with done "true" returns to DriverLoggedin.
     */
    private void showTransactionDialog(final String done) {

        View customMaps = LayoutInflater.from(RideActivity.this).inflate(R.layout.transaction_declined,
                null);
        androidx.appcompat.app.AlertDialog.Builder adb1 = new androidx.appcompat.app.AlertDialog.Builder(RideActivity.this);
        adb1.setView(customMaps);
        adb1.setCancelable(false);
        // Kept in alertDialog2 so onPause and onDestroy can cancel it.
        alertDialog2 = adb1.create();
        alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog2.show();
        TextView amount = customMaps.findViewById(R.id.val_regular_price);
        ImageView transaction_status = customMaps.findViewById(R.id.imageview);
        final Button ok_btn = customMaps.findViewById(R.id.val_button_text);
        // Both payment kinds show the total fare text; only the cash case tints the close icon red
        // with MULTIPLY.
        if (done.equals("false")) {

            if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
                transaction_status.setImageResource(R.drawable.ic_close);
                amount.setText(getResources().getString(R.string.tot_price) + " " + fareAmount);
            } else {

                amount.setText(getResources().getString(R.string.tot_price) + " " + fareAmount);
                transaction_status.setImageResource(R.drawable.ic_close);
                transaction_status.setColorFilter(ContextCompat.getColor(RideActivity.this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (confirmAlert != null) {
                    confirmAlert.dismiss();
                }
                // ok_btn's text comes from the layout, since this method does not set it.
                if (ok_btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.cash_collected))) {
                    sendRatingUpdate("cash",true);
                } else if (done.equals("true")) {
                    Intent history = new Intent(RideActivity.this, DriverLoggedin.class);
                    history.putExtra("ID", driverId);
                    history.putExtra("DRIVER_ID", driverId);
                    history.putExtra("FROM", "ordercompleted");
                    history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(history);
                }
            }
        });

        TextView textView = alertDialog2.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(tf);

        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positiveBtn = alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams positiveBtnLP = (LinearLayout.LayoutParams) positiveBtn.getLayoutParams();
        positiveBtnLP.weight = 10;
        positiveBtn.setLayoutParams(positiveBtnLP);

        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog2.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.colorPrimary));

        alertDialog2.setCanceledOnTouchOutside(false);

    }

    /**
     * Last transaction dialog, cancelled in onPause and onDestroy.
     */
    androidx.appcompat.app.AlertDialog alertDialog2;

    /**
     * Dials riderPhone straight away when CALL_PHONE is granted; otherwise it asks with request
     * code 456, whose result handler dials the same field.
     */
    private void makePhoneCall() {

        try {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Returns right after asking; the call is placed from onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 456);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials at once, without the dialer confirmation that ACTION_DIAL would
            // show.
            intent.setData(Uri.parse("tel:" + riderPhone));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Permission-checked form of the GPS check: without fine location it asks with code 111 and
     * returns, and the result handler repeats the provider check.
     */
    private void requestLocation() {
        try {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                return;
            }
            // Only the GPS provider decides gpsEnabled; the network provider result is not kept.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled) {
                setupDetailsDialog();
            } else {
                showLocationSettingsDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception leaves gpsEnabled unchanged and sets latitude and longitude to the
            // AppConstants defaults.
            latitude = AppConstants.defaultLatitude;
            longitude = AppConstants.defaultLongitude;

        }

    }

    /**
     * Asks for fine location with request code 34; the result handler starts location updates on
     * grant or opens the app's settings page on denial, then continues into the code 111 handling.
     */
    private void requestLocationPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(RideActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Ask for permission...
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                34
        );
        mapView.onStart();
    }
    /**
     * Prompts to open the system location settings; Cancel does nothing, and the GPS check repeats
     * on the next onResume.
     */
    private void showLocationSettingsDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
    /**
     * Shows progressDialog unless it is already showing; any exception from showing is ignored.
     */
    private void showProgressDialog() {

        try {
            if (!progressDialog.isShowing()) {
                if ((progressDialog != null)) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    //<editor-fold desc="Views">
    LinearLayout callLayout;
    View navHeaderView;
    CircleImageView badgeImage;
    CircleImageView profileImage2;
    CircleImageView profileImage3;
    ImageView callImage2;
    ImageView statusImage;
    //</editor-fold>

    //<editor-fold desc="Strings">
    String customerMobile;
    String driverFirstName;
    //</editor-fold>

    String profilePicUrl = "";
    String profileImageBase64;

    /**
     * Sends the travelled distance with status_ridefinished as request 1005. A card ride, unless
     * customerEmail is "failed", also shows the card timer dialog and sends without the progress
     * dialog; cash rides, and card rides marked failed, send with the progress dialog.
     */
    private void finishRide() {
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            if (!customerEmail.equals("failed")) {
                // The timer dialog stays until the 1008 or 1014 reply dismisses it or the driver
                // closes it.
                showCreditCardTimer();
                sendTravelledKm(getApplicationContext().getResources().getString(R.string.status_ridefinished), "Yes", false);
            } else {
                sendTravelledKm(getApplicationContext().getResources().getString(R.string.status_ridefinished), "Yes", true);
            }
        } else {
            sendTravelledKm(getApplicationContext().getResources().getString(R.string.status_ridefinished), "Yes", true);
        }
    }

    /**
     * Sends the no-show report as request 1013: the selected reason numbers, the driver and ride
     * ids and the current position. The reply's Status and Message go to showRideDialog.
     */
    private void updateRideStatus(JSONArray status) {
        String url = AppConstants.rideStatusUrl;
        AppHelper.readAndroidId(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            AppHelper.setLanguageFromLocale();
            // The JSONArray is embedded as a JSON array, so the first and third reasons checked
            // send [1,3].
            jsonObject.put("Status", status);
            jsonObject.put("DriverId", driverId);
            jsonObject.put("RideId", bookingId);
            // AppConstants.currentLocation must be set; if it is null the exception is swallowed
            // below and no request is sent.
            jsonObject.put("Latitude", "" + AppConstants.currentLocation.getLatitude());
            jsonObject.put("Longitude", "" + AppConstants.currentLocation.getLongitude());
            String encrypted = CryptoUtils.encrypt(jsonObject.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("data", encrypted);
            sendRequest(params, 1013, url, true, getResources().getString(R.string.loading));

        } catch (Exception e) {
        }
    }

    /**
     * Shows a blocking loading dialog, then ImageUploadCallback uploads image to uploadImageUrl
     * once TokenGenerationActivity has fetched a token from the stored authTokenDriver.
     */
    private void uploadProfileImage(Bitmap image) {
        String url = AppConstants.uploadImageUrl;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ImageUploadCallback callback = new ImageUploadCallback(this, url, image);
        TokenGenerationActivity tokenTask = new TokenGenerationActivity(callback);
        tokenTask.executeTokenTask(appPrefs.getString("authTokenDriver", ""));
    }

    /**
     * Runs only after appPrefs, navigationView, drawerLayout, navHeaderView, arrowImage,
     * cancelButton, arrivalImage and secondarySlider have been
     * assigned. This method dereferences all of them without assigning them, so a null one throws
     * here.
     */
    private void init() {

        // activity must be set before anything that passes it to AppHelper or dialog builders.
        activity = this;

        getSupportFragmentManager();
        actionBar = getSupportActionBar();

        // The toolbar becomes the support action bar, so the getSupportActionBar call below
        // returns the toolbar-backed bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppConstants.userType = "Driver";
        // Names are stored encrypted; CryptoUtils.decrypt turns the DRIVER_FNAME value back into
        // text.
        driverFirstName = CryptoUtils.decrypt(appPrefs.getString("DRIVER_FNAME", ""));
        appPrefs.getString("DRIVER_LNAME", "");

        actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM replaces the default title with the custom main_actionbar view.
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.main_actionbar, null);

        logoImage = (ImageView) view.findViewById(R.id.iv);
        logoImage.setVisibility(View.VISIBLE);

        // Pixel sizes: the logo is 400 by 70 px on every density.
        logoImage.getLayoutParams().height = 70;
        logoImage.getLayoutParams().width = 400;

        // An "en" language setting picks the English logo; any other value picks the other one.
        if (AppConstants.language.equalsIgnoreCase("en")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ytenglish));
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ytgerman));
        }

        // main_actionbar must hold a TextView with this id for this lookup to find the
        // view.
        ratingText = (TextView) view.findViewById(R.id.textView);
        ratingText.setTextColor(getResources().getColor(R.color.colorWhite));
        ratingText.setTypeface(null, Typeface.BOLD);
        ratingText.setVisibility(View.GONE);
        ratingText.setTextSize(13);

        String part1 = getResources().getString(R.string.head_title1);
        String part2 = getResources().getString(R.string.head_title2);
        getResources().getString(R.string.head_title_driver_info);
        AppConstants.userType = getResources().getString(R.string.login_title);

        String title_namer = "<i>" + part1 + "</i><b>" + part2 + AppConstants.userType.toUpperCase() + "</b>";
        String next = "<b>" + part1 + part2 + " " + AppConstants.userType.toUpperCase() + "</b>";

        // The text is the head_title1 and head_title2 strings joined, a space and the upper-cased
        // login_title; with "A", "B" and "driver" it reads AB DRIVER in bold. The view itself
        // stays hidden.
        ratingText.setText(Html.fromHtml(next));

        // WRAP_CONTENT with Gravity.CENTER centres the custom view in the bar.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar.setDisplayShowCustomEnabled(true);

        //<editor-fold desc="Navigation Drawer">
        navigationView.setNavigationItemSelectedListener(this);

        // The toggle ties the drawer to the toolbar's home button; syncState then draws the
        // indicator for the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The menu icon is scaled to 32 by 32 px and replaces the home-as-up indicator.
        BitmapDrawable menu_icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.menubaricon));
        Bitmap bitmap = menu_icon.getBitmap();
        Bitmap bmpNew = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bmpNew);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setHomeAsUpIndicator(bmpDrawable);

        // A null tint list keeps the menu icons' own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        Menu menu = navigationView.getMenu();
        homeMenuItem = menu.findItem(R.id.nav_home);
        currentRideMenuItem = menu.findItem(R.id.nav_current_ride);
        paymentMenuItem = menu.findItem(R.id.nav_payment);
        // updateNavigationMenu needs the three menu items found just above.
        updateNavigationMenu();

        //</editor-fold>

        badgeImage = (CircleImageView) navHeaderView.findViewById(R.id.proguserimage);

        // The arrow toggles the extra details panel and flips its own icon to match.
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailsLayout.getVisibility() == View.VISIBLE) {
                    detailsLayout.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.ic_arrow_up);
                } else {
                    arrowImage.setImageResource(R.drawable.ic_arrow_down);
                    detailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        badgeImage.setVisibility(View.GONE);

        // These views live in the header inflated in onCreate, so init must run after that
        // inflation.
        progressBar = (ProgressBar) navHeaderView.findViewById(R.id.progressBar);
        statusImage = (ImageView) navHeaderView.findViewById(R.id.status_img);
        carNameText = (TextView) navHeaderView.findViewById(R.id.tv_carname);
        carNumberText = (TextView) navHeaderView.findViewById(R.id.tv_carnum);
        carTypeText = (TextView) navHeaderView.findViewById(R.id.tv_cartype);
        profileImage2 = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.driver_pic);
        profileImage3 = (CircleImageView) findViewById(R.id.driver_pic1);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        addressText = (TextView) findViewById(R.id.location);
        navDistanceText = (TextView) navHeaderView.findViewById(R.id.tv_rating_rider);
        driverNameText = (TextView) navHeaderView.findViewById(R.id.val_text_name);
        driverNameText.setText(driverFirstName);
        // The driver's rating is shown after an opening parenthesis, decrypted from driverating.
        navDistanceText.setText("(" + CryptoUtils.decrypt(appPrefs.getString("driverating", "")));

        // Availability "1" shows green; any other value shows red.
        availability = CryptoUtils.decrypt(appPrefs.getString("availability", ""));
        if (availability.equals("1")) {
            statusImage.setColorFilter(getResources().getColor(R.color.green1), PorterDuff.Mode.SRC_IN);
        } else {
            statusImage.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        }
        AppHelper.setLanguageFromLocale();
        paymentText = (TextView) findViewById(R.id.value_payment);

        headerText = (TextView) findViewById(R.id.value_passenger);

        callImage2 = (ImageView) findViewById(R.id.imgCall);
        paymentIcon = (ImageView) findViewById(R.id.imgPaymentOption);
        callImage2.setOnClickListener(this);

        //Slider Button
        slideButton = (SlideView) findViewById(R.id.btnArrived);
        // The stored btnName shows first, but the label is forced to GO a few lines below, so the
        // step after a restart comes from the 1002 reply rather than from this value.
        slideButton.setText(appPrefs.getString("btnName", ""));

        callLayout = (LinearLayout) findViewById(R.id.calllayout);
        callLayout.setOnClickListener(this);
        paymentIcon.setOnClickListener(this);
        headerText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The main slider starts hidden; the 1002 reply decides which slider is visible.
        arrivalImage.setVisibility(View.GONE);
        slideButton.setVisibility(View.GONE);

        if (!destArrived) {
            secondarySlider.setVisibility(View.VISIBLE);
        }

        slideButton.setText(getResources().getString(R.string.btnGO));
        slideButton.setEnabled(true);
        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));

        // Decodes profileImageBase64 as it stands when init runs.
        new PictureLoadTask(profileImageBase64).execute();

        if (!profilePicUrl.equals("")) {
            Picasso.with(this).load(profilePicUrl).into(profileImage2);
        }
        // A tap on the drawer photo asks, with request code 107, for the camera and storage
        // permissions still missing; with none missing it clears the old capture and opens the
        // image chooser with request code 200.
        profileImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRequests.add(Manifest.permission.CAMERA);
                pendingRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                pendingRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList = filterValidStrings(pendingRequests);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionList.size() > 0) {
                        requestPermissions(permissionList.toArray(new String[permissionList.size()]), 107);
                    } else {
                        // The old profile.png is deleted so the camera writes a fresh file.
                        deleteTempFile();
                        capturedImage = null;
                        imagePath = null;
                        // Result code 200 is handled in onActivityResult, which orients and
                        // uploads the image.
                        startActivityForResult(createImageChooserIntent(), 200);
                    }
                } else {
                    deleteTempFile();
                    capturedImage = null;
                    imagePath = null;
                    startActivityForResult(createImageChooserIntent(), 200);
                }
            }
        });
    }

    /**
     * Replaces the destination marker. The old layer and source are removed through the style
     * callback, then a 30 by 30 px icon is registered under destination-icon-id with a new empty
     * GeoJSON source and a symbol layer; drawRouteToDestination then puts the point into that
     * source.
     */
    private void showDestinationMarker(Style style, String slide) {

        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                style.removeLayer("destination-symbol-layer-id");
                style.removeSource("destination-source-id");
            }
        });

        slideButton.getTextView().getText().toString();

        // The marker_head_dest title selects the flag; every other title, including pickup and
        // arrived, selects the pin.
        if (slide.equals(getResources().getString(R.string.marker_head_dest))) {
            markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.flag_map);
        } else {
            markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_indicator_pin);
        }

        destinationIconBitmap = Bitmap.createScaledBitmap(markerDrawable.getBitmap(), 30, 30, true);
        // addImage with the same id replaces the earlier icon bitmap.
        style.addImage("destination-icon-id", destinationIconBitmap);

        destinationSource = new GeoJsonSource("destination-source-id");
        style.addSource(destinationSource);

        // Overlap and placement are both allowed so other symbols do not hide the destination
        // icon.
        destinationSymbolLayer = new SymbolLayer("destination-symbol-layer-id", "destination-source-id");
        destinationSymbolLayer.withProperties(
                PropertyFactory.iconImage("destination-icon-id"),
                PropertyFactory.iconAllowOverlap(Boolean.TRUE),
                PropertyFactory.iconIgnorePlacement(Boolean.TRUE)
        );
        style.addLayer(destinationSymbolLayer);
    }

    /**
     * Animates the camera to fit bounds over duration ms, passing the four padding entries to
     * newLatLngBounds in array order. RouteFetchTask passes {50, 500, 50, 335} with 1000 ms.
     */
    private void moveCameraToBounds(LatLngBounds bounds, int duration, int[] padding) {
        int top = padding[0];
        int left = padding[1];
        int right = padding[2];
        int bottom = padding[3];
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, top, left, right, bottom), duration);
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23, the first level with runtime
     * permissions.
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Confirms a cancel. Yes stops the distance service when its flag says it runs, stops the
     * payment poll and sends request 1004, leaving the dialog open until the reply; No just closes
     * it.
     */
    private void showCancelRideDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.ride_cancel_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        RelativeLayout yesLayout = (RelativeLayout) dialogView.findViewById(R.id.yes);
        RelativeLayout noLayout = (RelativeLayout) dialogView.findViewById(R.id.no);
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop distance tracking if it is still running
                if (locationPrefs.getBoolean("start", true)) {
                    stopService(new Intent(RideActivity.this, CalculateKmService.class));
                    prefsEditor.putBoolean("start", false);
                    prefsEditor.putBoolean("save", false);
                    prefsEditor.commit();
                }
                if (handler != null) {
                    handler.removeCallbacks(handlerTask);
                }
                // The 1004 reply clears btnName and offers to leave the screen.
                sendCancelRequest(getResources().getString(R.string.status_canceltrip), "Yes");
            }
        });
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(android.R.id.message))
                .setTypeface(Typeface.createFromAsset(getAssets(), "font/helvetica.ttf"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.weight = 10.0F;
        positiveButton.setLayoutParams(layoutParams);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the progress dialog when asked, then passes params, requestCode and url to a
     * RequestCallback with this activity as the listener. Offline it hides the dialog and shows a
     * toast. Every exception is swallowed, so a failure before sending leaves no trace.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String url, boolean showProgress,
            String message) {
        try {
            // progressDialog is created in onCreate, so this must not run before then.
            if (showProgress && !progressDialog.isShowing()) {
                progressDialog.setMessage(message);
                showProgressDialog();
            }
            if (NetworkUtils.isNetworkConnected(this)) {
                // The call runs once a fresh auth token has been fetched
                RequestCallback callback = new RequestCallback(this, url, showProgress, requestCode, params);
                new TokenGenerationActivity(callback).executeTokenTask(appPrefs.getString("authTokenDriver", ""));
            } else {
                if (showProgress) {
                    dismissProgress();
                }
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.alert_interner),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses ContextCompat, so it works on every API level without a version guard.
     */
    private boolean hasLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the driver id, unique id, push token and language as request 1002. Its reply carries
     * the active booking, so this also reloads the ride and rebuilds the slider state;
     * showProgress decides whether the loading dialog appears.
     */
    private void registerPushToken(boolean showProgress) {
        String url = AppConstants.pushTokenUrl;
        AppHelper.readAndroidId(activity);
        HashMap<String, String> values = new HashMap<>();
        AppHelper.setLanguageFromLocale();
        values.put("UserId", driverId);
        values.put("user_type", "driver");
        values.put("u_unique_id", uniqueId);
        values.put("PushToken", AppConstants.pushToken);
        values.put("type_id", driverId);
        values.put("Language", AppConstants.language);
        String encrypted = CryptoUtils.encrypt(new JSONObject(values).toString());

        HashMap<String, String> params = new HashMap<>();
        params.put("data", encrypted);
        sendRequest(params, 1002, url, showProgress, activity.getResources().getString(R.string.loading));
    }

    /**
     * With location permission granted, the map's location puck is turned on and the camera
     * follows it; otherwise the Mapbox PermissionsManager asks, reporting through
     * onExplanationNeeded and onPermissionResult.
     */
    private void enableLocationComponent(Style style) {
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(this, style);
            locationComponent.setLocationComponentEnabled(true);
            // TRACKING makes the camera follow the device position.
            locationComponent.setCameraMode(CameraMode.TRACKING);
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    String feedback = "";

    TextView infoText;
    String dropAddress2;

    /**
     * File object for profile.png in the app's external files directory, set by
     * getProfileImageUri.
     */
    File profileFile;
    /**
     * Distance from TRAVELLED_KM plus kmIncrement, before sendTravelledKm divides it by 1000.
     */
    double travelledKm;
    /**
     * Added to the stored distance before the division by 1000.
     */
    double kmIncrement;

    /**
     * Builds the cancel request 1004: ride id, driver id, Status "3", action "Cancel", the reason
     * and its value, device id, position and push token, encrypted as one data field and sent with
     * the progress dialog.
     */
    private void sendCancelRequest(String reason, String otherReason) {
        boolean address = true;
        // When pushToken is empty, the push token is reloaded from preferences, defaulting to
        // "" if none was saved.
        if (AppConstants.pushToken.equals(""))
            AppConstants.pushToken = appPrefs.getString("GCMID", "");
        String url = AppConstants.cancelRideUrl;

        String deviceId = AppHelper.readAndroidId(activity);

        // dropAddress2 is reused to hold the booking id sent as RideId.
        dropAddress2 = bookingId;
        String reasonType = "Cancel";
        String status = "3";
        HashMap<String, String> params = new HashMap<>();

        AppHelper.setLanguageFromLocale();

        params.put("RideId", dropAddress2);
        params.put("DriverId", driverId);
        params.put("Status", status);
        params.put("action", reasonType);
        params.put("button_name", reason);
        params.put("button_value", otherReason);
        params.put("deviceID", deviceId);
        params.put("user_type", "driver");
        params.put("u_unique_id", uniqueId);
        // Position is the last fix from LocationReceiver, as decimal strings.
        params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
        params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
        params.put("PushToken", AppConstants.pushToken);
        params.put("Language", AppConstants.language);
        params.put("platform", "android");

        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);

        int responseid = 1004;
        sendRequest(params1, responseid, url, address, getResources().getString(com.valsario.Driverlive.R.string.loading));

    }

    /**
     * Returns a new list of the permissions not yet granted, in input order; below API 23
     * hasPermission is true for all, so the result is empty. Duplicates in the input stay
     * duplicated.
     */
    private ArrayList<String> filterValidStrings(ArrayList<String> listToFilter) {
        ArrayList<String> listBeforeFilter = listToFilter;
        ArrayList<String> listAfterFilter = new ArrayList<>();
        for (String permission : listBeforeFilter) {
            if (!hasPermission(permission)) {
                listAfterFilter.add(permission);
            }
        }
        return listAfterFilter;
    }

    /**
     * Sends a ride status change as request 1003. Only the on-the-way status carries coordinates;
     * the reply's RideStatus "4" ends the ride and returns to DriverLoggedin.
     */
    private void sendStatusUpdate(String requestType, String reason) {
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        HashMap<String, String> params = new HashMap<>();

        AppHelper.setLanguageFromLocale();

        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);

        if (requestType.equalsIgnoreCase(getResources().getString(com.valsario.Driverlive.R.string.status_deriveronway))) {
            if (String.valueOf(latitude).equals("0")) {
                params.put("Latitude", String.valueOf(latitude));
                params.put("Longitude", String.valueOf(longitude));
            } else {
                params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
                params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
            }
        }
        // Type carries the localized status string itself, such as the status_arrivedatpickup
        // text.
        params.put("Type", requestType);
        params.put("deviceID", deviceId);
        params.put("PushToken", AppConstants.pushToken);

        if (separator.equalsIgnoreCase("finished")) {
            params.put("Rating", extraNotes);
        }
        params.put("user_type", "driver");
        params.put("u_unique_id", uniqueId);
        params.put("Language", AppConstants.language);
        params.put("platform", "android");

        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);
        int responseid = 1003;
        sendRequest(params1, responseid, url, true, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    /**
     * preScale by -1 mirrors along the chosen axis, and createBitmap places the result back in
     * view, so the size is unchanged.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Sends the payment confirmation as request 1008 with Type "cash" or "credit", which also
     * becomes lastStatus. The progressDialog parameter hides the field of the same name and only
     * decides whether the loading dialog shows.
     */
    final void sendRatingUpdate(String requestType, boolean progressDialog) {
        lastStatus = requestType;
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        HashMap<String, String> params = new HashMap<>();

        AppHelper.setLanguageFromLocale();

        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);
        // Callers pass "cash" or "credit", so the on-the-way coordinate branch is not taken from
        // the calls in this class.
        if (requestType.equalsIgnoreCase(getResources().getString(com.valsario.Driverlive.R.string.status_deriveronway))) {
            params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
            params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
        }
        params.put("Type", requestType);
        params.put("deviceID", deviceId);
        params.put("PushToken", AppConstants.pushToken);

        // The default "0" is written back to extraNotes, so later status updates send it too.
        if (extraNotes == null || extraNotes.equals("")) {
            extraNotes = "0";
        }
        params.put("Rating", extraNotes);

        params.put("user_type", "driver");
        params.put("u_unique_id", uniqueId);
        params.put("Language", AppConstants.language);
        params.put("platform", "android");

        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);
        int responseid = 1008;
        sendRequest(params1, responseid, url, progressDialog, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    File externalDir;
    Uri photoUri;

    /**
     * Returns a file URI for profile.png in the app's external files directory, setting
     * profileFile and photoUri; when that directory is unavailable, the previous photoUri,
     * possibly null, is returned.
     */
    private Uri getProfileImageUri() {

        if ((externalDir = this.getExternalFilesDir("")) != null) {
            profileFile = new File(externalDir.getPath(), "profile.png");
            photoUri = Uri.fromFile(profileFile);

        }

        return photoUri;
    }

    /**
     * Sends the ride distance as request 1005 with the given status text and button value. The
     * TRAVELLED_KM string is read from "MyPref", an empty value counts as 0, and a non-numeric one
     * throws NumberFormatException out of this method.
     */
    private void sendTravelledKm(String kmType, String paymentType, boolean progressDialog) {
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        String travelledKmPrefVal = locationPrefs.getString("TRAVELLED_KM", "");
        if (travelledKmPrefVal == null || travelledKmPrefVal.length() == 0) {
            travelledKm = 0;
        } else {
            travelledKm = Double.parseDouble(travelledKmPrefVal);
        }
        // The stored total plus kmIncrement is kept in travelledKm and then divided by 1000 for
        // sending. For example, a stored "12345.6" with an increment of 0 gives 12.3456, formatted
        // "#.##" as "12.35", with a point as the separator in every locale.
        travelledKm = travelledKm + kmIncrement;
        double travelledKm1 = travelledKm / 1000;
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String fineKm = df.format(travelledKm1);

        HashMap<String, String> params = new HashMap<>();
        AppHelper.setLanguageFromLocale();

        params.put("BookingId", bookingId);
        params.put("DriverId", driverId);
        params.put("Type", kmType);
        // finishRide passes "Yes" here.
        params.put("button_value", paymentType);
        params.put("deviceID", deviceId);
        params.put("user_type", "driver");
        params.put("u_unique_id", uniqueId);
        params.put("PushToken", AppConstants.pushToken);
        params.put("total_km", fineKm);
        params.put("Language", AppConstants.language);
        params.put("platform", "android");

        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);
        int responseid = 1005;
        sendRequest(params1, responseid, url, progressDialog, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    /**
     * Public wrapper over getPathFromIntent.
     */
    public String getIntentValue(Intent intent) {

        return getPathFromIntent(intent);

    }

    /**
     * Asks for the driver's profile as request 1011 with no progress dialog; the reply refreshes
     * the drawer header, the availability colour, the stored name and rating and the profile
     * picture.
     */
    public void requestUserDetails() {
        try {
            String url = AppConstants.profileUrl;
            String deviceId = AppHelper.readAndroidId(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("UserId", driverId);
            JSONObject jsonObject = new JSONObject(params);
            CryptoUtils.signPayloadForDevice(deviceId, jsonObject.toString());
            String data = CryptoUtils.encrypt(jsonObject.toString());
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("data", data);

            // Runs without a progress dialog and signs the request before encrypting it.
            sendRequest(params1, 1011, url, false, getResources().getString(com.valsario.Driverlive.R.string.loading));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the payment label and icon from rideDetails, then the header name: the guest label and
     * display name for guests, else feedback when it is non-null.
     */
    public void updatePaymentDisplay() {
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_card));
            paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_card_payment);
        } else {
            paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_cash));
            paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_pay_in_vehicle);
        }

        if (isGuest != null && isGuest.equals("1")) {
            headerText.setText(getResources().getString(com.valsario.Driverlive.R.string.guest_id) + ": " + customerName2);
        } else if (feedback != null) {
            headerText.setText(feedback);
        }
    }

    /**
     * Asks for the driver's payment settings as request 1010, whose reply opens PaymentActivity
     * when TotalPayAmount is above 0 and shows the No Payment dialog otherwise.
     */
    public void fetchDriverConfig() {
        try {
            Context context = this;
            if (NetworkUtils.isNetworkConnected(context)) {
                String url = AppConstants.paymentDetailsUrl;
                String deviceId = AppHelper.readAndroidId(this);
                HashMap<String, String> params = new HashMap<>();
                params.put("DriverId", driverId);
                params.put("Language", AppConstants.language);
                params.put("deviceID", deviceId);
                params.put("user_type", "driver");
                params.put("u_unique_id", uniqueId);
                params.put("Platform", "2");
                params.put("environment", AppConstants.environment);

                JSONObject jsonObject = new JSONObject(params);
                String jsonString = jsonObject.toString();
                String data = CryptoUtils.encrypt(jsonString);
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("data", data);
                int responseid = 1010;
                sendRequest(params1, responseid, url, true, getResources().getString(com.valsario.Driverlive.R.string.loading));

            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenLayout = getResources().getConfiguration().screenLayout;
    }

    /**
     * Builds the image source chooser: one camera intent per activity that can capture, each told
     * to write profile.png, and one intent per gallery activity. The documents UI, if listed, or
     * else the last intent becomes the main entry and the rest are extra entries. With one camera
     * app and gallery apps including DocumentsActivity, the chooser shows the documents UI plus
     * the camera and the other gallery apps.
     */
    public Intent createImageChooserIntent() {
        Uri outputFileUri = getProfileImageUri();

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            ActivityInfo activityInfo = res.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // A null URI leaves the camera app to return its own result, which getPathFromIntent
            // then resolves.
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntents.add(intent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            ActivityInfo activityInfo = res.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            String intentClass = intent.getComponent().getClassName();
            if (intentClass.equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // The main intent is removed so it is not listed twice.
        allIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    /**
     * Asks for the booking's payment status as request 1014 without a progress dialog. The payment
     * poll thread calls this on each tick until lastStatus is Paid or failed; the reply sets
     * lastStatus from PaidStatus.
     */
    public void sendActiveStatusRequest() {
        String url = AppConstants.activeRideUrl;

        // JSONObject wraps the int array as the JSON array [2,3,4].
        int[] status = new int[]{2, 3, 4};

        HashMap<String, Object> params = new HashMap<>();
        // assignedDriverId is the id decrypted from preferences, not the DRIVER_ID extra.
        params.put("DriverId", assignedDriverId);
        params.put("Status", status);
        params.put("Language", AppConstants.language);
        params.put("plateform", "android");

        params.put("BookingId", bookingId);

        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);
        int responseid = 1014;
        sendRequest(params1, responseid, url, false, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    /**
     * Looks for the CalculateKmService class name in the running services list; onResume starts
     * the service when this returns false.
     */
    public boolean isCalculateKmServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Returns true at the first running CalculateKmService, else false; the caller starts it.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.valsario.Service.CalculateKmService".equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a note from the booking with a centred custom title and a single OK button that only
     * dismisses.
     */
    public void showDriverMessageDialog(String message) {

        AlertDialog.Builder bookingAlert = new AlertDialog.Builder(activity, com.valsario.Driverlive.R.style.CustomAlertDialog);

        TextView title = new TextView(activity);
        title.setText(getResources().getString(com.valsario.Driverlive.R.string.driver_message));
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        bookingAlert.setCustomTitle(title);
        bookingAlert.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(com.valsario.Driverlive.R.string.head_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = bookingAlert.create();
        alert.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        // The message view exists only once show() has run, which is why the styling follows
        // show().
        messageText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/helvetica.ttf"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button btnOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOk.getLayoutParams();
        // Weight 15 and centre gravity widen the OK button and centre it in the button bar.
        params.weight = 15.0f;
        params.gravity = Gravity.CENTER;
        btnOk.setLayoutParams(params);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorPrimary));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorPrimary));
    }

    /**
     * Points the map at a new destination. originPoint becomes the last fix; destinationPoint
     * becomes (longi, lati) when already set, or is picked by label when null. It then replaces
     * the marker, starts RouteFetchTask, sets the action bar title to ride in bold and hides the
     * progress dialog. For example the GO step passes the pickup coordinates and the title_pickup
     * string.
     */
    public void drawRouteToDestination(float lati, float longi, String ride) {
        // Point.fromLngLat takes longitude first.
        originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
        if (originPoint == null) {
            originPoint = Point.fromLngLat(locationComponent.getLastKnownLocation().getLongitude(),
                    locationComponent.getLastKnownLocation().getLatitude());
        }
        // Replacement happens only for an existing point; the first call picks its point below by
        // label and does not use lati and longi.
        if (destinationPoint != null) {
            //Update destination point here
            destinationPoint = Point.fromLngLat(longi, lati);
        }
        // Label startride sends the route to the drop point; any other label to the pickup.
        if (destinationPoint == null) {
            if (slideButton.getTextView().getText().toString().equals(
                    getResources().getString(com.valsario.Driverlive.R.string.startride))) {
                destinationPoint = Point.fromLngLat(destLng, destLat);
            } else {
                destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
            }
        }

        // Both map steps need a loaded style and are skipped until it loads, but mapboxMap itself
        // must already be set.
        if (mapboxMap.getStyle() != null) {
            //destination marker coming here
            showDestinationMarker(mapboxMap.getStyle(), ride);
        }

        if (mapboxMap.getStyle() != null) {
            // The marker point is written into the source that showDestinationMarker just added.
            GeoJsonSource currentDestinationSource = (GeoJsonSource) mapboxMap.getStyle().getSource("destination-source-id");
            if (currentDestinationSource != null) {
                currentDestinationSource.setGeoJson(Feature.fromGeometry(destinationPoint));
            }
        }

        // RouteFetchTask reads originPoint and destinationPoint when it runs in the background, so
        // later changes to them can affect this route.
        RouteFetchTask route = new RouteFetchTask("");
        route.execute();
        // Re-enables the secondary navigation slider for the new destination.
        secondarySlider.setEnabled(true);

        LayoutInflater inflater2 = getLayoutInflater();
        // A fresh main_actionbar view replaces the one set in init, so ratingText now points to
        // this new view.
        LinearLayout v = (LinearLayout) inflater2.inflate(com.valsario.Driverlive.R.layout.main_actionbar, null);
        ratingText = (TextView) v.findViewById(com.valsario.Driverlive.R.id.textView);
        ratingText.setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorWhite));
        ratingText.setTypeface(null, Typeface.BOLD);
        // actionBarTitle is set to login_title, while the bar itself shows ride.
        AppConstants.actionBarTitle = getResources().getString(com.valsario.Driverlive.R.string.login_title);
        String currentRide = "<b>" + ride + "</b>";
        ratingText.setText(Html.fromHtml(currentRide));
        ratingText.setTextSize(13);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(v, params);
        actionBar.setDisplayShowCustomEnabled(true);
        dismissProgress();
    }

    /**
     * Shows the card processing dialog while the charge runs; its close icon dismisses it, and the
     * 1008 and 1014 replies dismiss it when a result arrives.
     */
    public void showCreditCardTimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(com.valsario.Driverlive.R.layout.activity_creditcard_timer_screen, null);

        Log.d("TestTag", "open");
        builder.setView(convertView);
        cardTimerDialog = builder.create();
        cardTimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView cancel = (ImageView) convertView.findViewById(com.valsario.Driverlive.R.id.close);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardTimerDialog.dismiss();
            }
        });

        cardTimerDialog.show();
    }

    /**
     * Hides the Current Ride entry and resets the titles of the three stored menu items from
     * resources, so they follow the current language.
     */
    public void updateNavigationMenu() {
        // Hide Current Ride menu item at navigation drawer
        navigationView.getMenu().findItem(com.valsario.Driverlive.R.id.nav_current_ride).setVisible(false);

        // Reset menu item titles at navigation drawer
        homeMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_home));
        currentRideMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_current_ride));
        paymentMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_payment_driver));
    }

    /**
     * Booking type text: "" until the 1002 reply, then the for_now string for instant rides or the
     * head_prebooking string otherwise.
     */
    String bookingStatus = "";
    /**
     * RiderNoShowUp from the 1002 reply; "true" shows the no-show panel and keeps
     * startArrivalTimer from starting.
     */
    String isNowRide = "false";

    /**
     * True when the Destarrived extra was present; startOnboardNavigation resets it to false.
     */
    Boolean destArrived = false;
    // Data
    ArrayList<LatLng> routePoints;
    // Handlers
    Handler handler;
    /**
     * Payment poll task posted on handler; set by the 1008 reply when Secure is true and removed
     * by the Finish step, the cancel dialog, the complete button, the failed-card dialog and
     * onDestroy.
     */
    Runnable handlerTask;
    // Utilities
    Timer pollTimer;
    // State
    boolean isActionBusy;

    /**
     * Installs the slide-complete listener that drives the ride steps. It matches
     * setupActionButton except that the Arrived step here opens the code dialog at once, so one
     * slide goes from arrival straight to the code check.
     */
    public void setupSlideButton() {
        slideButton.setOnSlideCompleteListener(new SlideView.OnSlideListener() {

            @Override
            public void onSlideComplete(SlideView slideView) {
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    isActionBusy = true;
                    // If GO
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                        // A GPS-off result shows the settings prompt and ends the step with no
                        // state change.
                        checkLocationSettings();

                        if (gpsEnabled) {
                            try {

                                if (originPoint == null) {
                                    originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                                }
                                if (destinationPoint == null) {
                                    // Destination based on label
                                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                                        destinationPoint = Point.fromLngLat(destLng, destLat);
                                    } else {
                                        destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                                    }
                                }

                                // Draws the pickup route before navigation opens.
                                drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));

                                Intent intent = new Intent(RideActivity.this, MapActivityKotlin.class);
                                intent.putExtra("ORIGIN_LAT", "" + originPoint.latitude());
                                intent.putExtra("ORIGIN_LNG", "" + originPoint.longitude());
                                intent.putExtra("DESTINATION_LAT", "" + destinationPoint.latitude());
                                intent.putExtra("DESTINATION_LNG", "" + destinationPoint.longitude());
                                intent.putExtra("DIVER_ID", "" + driverId);
                                intent.putExtra("RIDE_DETAILS", "" + rideDetails);
                                intent.putExtra("ridestatus", ""+rideStatus);
                                startActivity(intent);

                            } catch (ActivityNotFoundException ane) {
                                ane.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Google map not found please install google map first to show navigation", Toast.LENGTH_SHORT).show();
                            }

                            // The state writes run even when navigation failed to open.
                            rideEditor = appPrefs.edit();
                            rideEditor.putLong("driverTime", System.currentTimeMillis());
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("TRIPSTATUS", "start");
                            rideEditor.commit();

                            // Notify
                            sendStatusUpdate(getResources().getString(R.string.status_deriveronway), "Yes");
                            // Cancelling first keeps a single pending step timer.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // Countdown
                            countDownTimer = new CountDownTimer(12000, 10000) {
                                public void onTick(long millisUntilFinished) {
                                    // Not needed
                                }
                                // About 12 s after the slide the label moves to Arrived, with the
                                // same card and non-card handling as the tap path.
                                public void onFinish() {
                                    isActionBusy = false;
                                    if (!isCardPayment) {
                                        arrivalImage.setVisibility(View.GONE);

                                        try {
                                            tripStatus = appPrefs.getString("TRIPSTATUS", "");
                                        } catch (Exception e) {
                                        }

                                        slideButton.setEnabled(true);
                                        slideButton.setVisibility(View.GONE);
                                        if (!destArrived) {
                                            secondarySlider.setVisibility(View.VISIBLE);
                                        }
                                        slideButton.setText(getResources().getString(R.string.btnArrived));
                                        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                    } else {
                                        isActionBusy = false;
                                        arrivalImage.setVisibility(View.VISIBLE);
                                        slideButton.setEnabled(true);
                                        slideButton.setVisibility(View.GONE);
                                        if (!destArrived) {
                                            secondarySlider.setVisibility(View.VISIBLE);
                                        }
                                        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                        slideButton.setText(getResources().getString(R.string.btnGO));

                                        addressText.setText(pickupAddress);
                                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                                    }

                                    // btnName "arrived" and a zero driverTime mark the timed step
                                    // as done.
                                    rideEditor = appPrefs.edit();
                                    rideEditor.putLong("driverTime", 0);
                                    rideEditor.putString("btnName", "arrived");
                                    rideEditor.commit();
                                }
                            }.start();
                        }
                    }
                    // If ARRIVED
                    else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                        isActionBusy = false;
                        arrivalImage.setVisibility(View.VISIBLE);
                        // Arrival is reported as request 1003 without coordinates.
                        sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");

                        rideEditor = appPrefs.edit();
                        rideEditor.putString("btnName", "startride");
                        rideEditor.commit();

                        startArrivalTimer();

                        slideButton.setText(getResources().getString(R.string.btnStartride));
                        // The code dialog opens straight after arrival; its Cancel keeps the Start
                        // ride label so a later slide reopens it.
                        showOtpDialog();

                        slideButton.setVisibility(View.VISIBLE);
                        secondarySlider.setVisibility(View.GONE);
                        addressText.setText(pickupAddress);
                        pinImage.setImageResource(R.drawable.ic_indicator_pin);
                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));
                    }
                    // Start ride
                    else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnStartride))) {
                        showOtpDialog();
                    }
                    else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                        // Stops the payment poll before the finish request.
                        if (handler != null) {
                            handler.removeCallbacks(handlerTask);
                        }
                        arrivedTime = locationPrefs.getString("ARRIVED", "");
                        // finishRide picks the card or cash path from rideDetails.
                        finishRide();

                        // The distance service is stopped after finishRide has read the total for
                        // the request.
                        if (locationPrefs.getBoolean("start", true)) {
                            stopService(new Intent(RideActivity.this, CalculateKmService.class));
                            prefsEditor.putBoolean("start", false);
                            prefsEditor.putBoolean("save", false);
                            prefsEditor.commit();
                        }
                    }
                } else {
                    Toast.makeText(RideActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the map, hides attribution and logo, and loads the streets style. After the style
     * loads it enables the location puck and installs the secondary slider listener, which opens
     * navigation and changes no ride state.
     */
    @Override
    public void onMapReady(MapboxMap map) {
        mapboxMap = map;
        readScreenMetrics();

        mapboxMap.getUiSettings().setAttributionEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);

        mapboxMap.setStyle(
                "mapbox://styles/mapbox/streets-v11",
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        enableLocationComponent(style);
                        secondarySlider.setOnSlideCompleteListener(new SlideView.OnSlideListener() {
                            @Override
                            public void onSlideComplete(SlideView slideView) {
                                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                                    try {
                                        // Navigation falls back to the last fix and to the pickup
                                        // or drop point when these are still unset.
                                        if (originPoint == null) {
                                            originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                                        }
                                        if (destinationPoint == null) {
                                            // Destination based on label
                                            if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                                                destinationPoint = Point.fromLngLat(destLng, destLat);
                                            } else {
                                                destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                                            }
                                        }
                                        Intent intent = new Intent(RideActivity.this, MapActivityKotlin.class);
                                        intent.putExtra("ORIGIN_LAT", "" + originPoint.latitude());
                                        intent.putExtra("ORIGIN_LNG", "" + originPoint.longitude());
                                        intent.putExtra("DESTINATION_LAT", "" + destinationPoint.latitude());
                                        intent.putExtra("DESTINATION_LNG", "" + destinationPoint.longitude());
                                        intent.putExtra("DIVER_ID", "" + driverId);
                                        intent.putExtra("RIDE_DETAILS", "" + rideDetails);
                                        intent.putExtra("ridestatus", ""+rideStatus);
                                        // The same extras as the main GO step, so
                                        // MapActivityKotlin gets one format from both sliders.
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        // Any failure while starting navigation falls back to
                                        // registerPushToken(true).
                                        registerPushToken(true);
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
        );

    }

    /**
     * Starts the ride after a correct code: reports the rider on board, stores btnName startride,
     * draws and opens navigation to the drop point, and 12 s later relabels the slider Finish. It
     * returns early when no step is in progress, and resets destArrived so the secondary slider
     * shows again.
     */
    public void startOnboardNavigation() {
        destArrived = false;

        if (!isActionBusy) {
            return;
        }
        // Change button
        addressText.setText(dropAddress);
        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
        // Sent as request 1003 without coordinates.
        sendStatusUpdate(getResources().getString(R.string.status_rideronboard), "Yes");

        rideEditor = appPrefs.edit();
        rideEditor.putLong("driverTime", System.currentTimeMillis());
        // btnName stays "startride" until the timer below writes "finish".
        rideEditor.putString("btnName", "startride");
        rideEditor.putString("TRIPSTATUS", "start");
        rideEditor.commit();

        try {
            if (originPoint == null) {
                originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
            }
            // The label is still Start ride here, so a null destination becomes the pickup;
            // drawRouteToDestination below then replaces it with the drop point, so the navigation
            // intent carries the drop coordinates.
            if (destinationPoint == null) {
                // Destination based on label
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                    destinationPoint = Point.fromLngLat(destLng, destLat);
                } else {
                    destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                }
            }

            // The flag pin shows that the drop is now the target.
            pinImage.setImageResource(R.drawable.flag_map);
            drawRouteToDestination(destLat, destLng, getResources().getString(R.string.marker_head_dest));

            Intent intent = new Intent(RideActivity.this, MapActivityKotlin.class);
            intent.putExtra("ORIGIN_LAT", "" + originPoint.latitude());
            intent.putExtra("ORIGIN_LNG", "" + originPoint.longitude());
            intent.putExtra("DESTINATION_LAT", "" + destinationPoint.latitude());
            intent.putExtra("DESTINATION_LNG", "" + destinationPoint.longitude());
            intent.putExtra("DIVER_ID", "" + driverId);
            intent.putExtra("RIDE_DETAILS", "" + rideDetails);
            intent.putExtra("ridestatus", ""+rideStatus);
            startActivity(intent);

        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
            Toast.makeText(getApplicationContext(), "Google map not found please install google map first to show navigation", Toast.LENGTH_SHORT).show();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Start countdown timer
        countDownTimer = new CountDownTimer(12000, 1000) {
            // With a 1000 ms interval the empty onTick runs about once a second over the 12 s.
            public void onTick(long millisUntilFinished) {
                // Not needed
            }
            // Shows the Finish slider, writes btnName "finish" and a zero driverTime, and sets
            // AppConstants.rideStarted to "true".
            public void onFinish() {
                isActionBusy = false;
                arrivalImage.setVisibility(View.GONE);

                addressText.setText(dropAddress);

                try {
                    tripStatus = appPrefs.getString("TRIPSTATUS", "");
                } catch (Exception e) {
                }

                slideButton.setVisibility(View.VISIBLE);
                if (!destArrived) {
                    secondarySlider.setVisibility(View.VISIBLE);
                }
                slideButton.setEnabled(true);
                slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                slideButton.setText(getResources().getString(R.string.btnFinish));

                rideEditor = appPrefs.edit();
                rideEditor.putString("btnName", "finish");
                rideEditor.putLong("driverTime", 0);
                rideEditor.commit();
                AppConstants.rideStarted = "true";

                // currentLatLng now points at the drop.
                currentLatLng = dropLatLng;

                // Stored route points are cleared before the route is fetched again.
                if (routePoints != null && routePoints.size() != 0) {
                    routePoints.clear();
                }

                refreshRoute();
            }
        }.start();
    }

    /**
     * Redraws the route from the current position to the drop point.
     */
    private void refreshRoute() {
        // Uses the drop coordinates and marker_head_dest, so the flag marker is drawn.
        drawRouteToDestination(destLat, destLng, getResources().getString(R.string.marker_head_dest));
    }

    /**
     * Late-booking check: when the booking type is neither "1" nor the for_now text, the no-show
     * panel is hidden and isNowRide is "false", it starts a timer that every 10 s compares the
     * booked time of day with now; 15 minutes or more past the booking it stops and reloads the
     * booking through registerPushToken(false). Any exception is ignored.
     */
    public void startArrivalTimer(){
        try {
            if (!bookingStatus.equalsIgnoreCase("1") && !bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) {
                // Timer
                if (pollTimer != null) {
                    // Cancels any earlier check so only one timer runs.
                    pollTimer.cancel();
                }

                // isNowRide is the RiderNoShowUp value; "false" lets the check start. The field
                // also starts as "false", so a check can start before the first 1002 reply.
                if (bottomLayout.getVisibility() != View.VISIBLE && isNowRide.equals("false")) {
                    pollTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {

                            try {
                                // Takes the time part after the space, for example 14:30:00 from
                                // the booking date and time.
                                String rtime = bookingDateTime.split(" ")[1];
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                                Date dt = null;
                                try {
                                    dt = sdf.parse(rtime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Both times are reduced to hh:mm a, dropping seconds and the
                                // date, so 14:30:00 becomes 02:30 PM.
                                SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");

                                String bkTime = sdfs.format(dt);

                                DateTimeFormatter formatter = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault());
                                }

                                Date curDt = Calendar.getInstance().getTime();
                                SimpleDateFormat sdft = new SimpleDateFormat("hh:mm a");
                                String currTime = sdft.format(curDt);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Duration.between gives now minus booking time. With a
                                    // booking at 02:30 PM and now 02:46 PM, minutes is 16, which
                                    // reaches 15 and triggers the reload.
                                    Duration duration = Duration.between(LocalTime.parse(bkTime, formatter), LocalTime.parse(currTime, formatter));
                                    long hours = duration.toHours();
                                    // toMinutes is the total minutes, so 1 h 20 min gives 80, not
                                    // 20.
                                    long minutes = duration.toMinutes();
                                    if (minutes >= 15) {
                                        pollTimer.cancel();
                                        // The timer runs on its own thread, so the request is
                                        // posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                registerPushToken(false);
                                            }
                                        });
                                    }
                                    String result = String.format("%02d:%02d", hours, minutes);
                                } else {

                                    // Below API 26 the same minute difference comes from
                                    // subtracting the parsed Date values in milliseconds and
                                    // dividing by 60000.
                                    Date d1 = null;
                                    try {
                                        d1 = sdft.parse(bkTime);
                                        Date d2 = sdft.parse(currTime);

                                        long diff = d2.getTime() - d1.getTime();
                                        long diffSeconds = diff / 1000;
                                        long diffMinutes = diff / (60 * 1000);
                                        long diffHours = diff / (60 * 60 * 1000);

                                        if (diffMinutes >= 15) {
                                            pollTimer.cancel();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    registerPushToken(false);
                                                }
                                            });
                                        }
                                    } catch (ParseException e) {
                                    }
                                }

                            } catch (Exception e) {
                            }

                        }
                    };
                    // First run at once, then every 10000 ms on the Timer's background thread.
                    pollTimer.schedule(timerTask, 0, 10000);
                }
            }
        }catch (Exception e){
        }

    }

    /**
     * Note icon shown when the booking has driver notes; tapping it shows them.
     */
    ImageView driverImage;
    CardView cardView;
    /**
     * The result object of the last 1005 or 1006 reply.
     */
    JSONObject responseJson;
    boolean isUpdatingStatus;
    TextView driverNameTv;
    TextView headerText2;
    String rideTime = "";
    String carTypeName = "";
    String activeCarTypeName = "";
    /**
     * RideType from the 1002 reply; "2" means per-km, anything else hourly.
     */
    String carTypeLabel = "";
    String riderName = "";
    String availability2;
    /**
     * When true, the next car list reply opens ActiveCarList instead of filling the header.
     */
    boolean isPaymentPending;
    /**
     * Date of the stored profile picture, compared with the 1011 reply to decide on a new
     * download.
     */
    String picCreatedDate;
    /**
     * Card brand from the booking or the payment status reply.
     */
    String gatewayBrand;

    /**
     * Handles every server reply by request code. Most replies wrap an encrypted JSON string under
     * data, which is decrypted and parsed before use. Codes 1001 to 1009, 1012 and 1013 are
     * handled inside the first try; 1010, 1011, 1007 and 1014 follow after it.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        try {

            JSONObject jsonObj = new JSONObject(response);
            // A reply that is not JSON or has no data field throws here, which skips every branch
            // of this try; the 1010, 1011, 1007 and 1014 blocks below still run.
            CryptoUtils.decrypt(jsonObj.getString("data"));

            // 1001, logout reply.
            if (requestCode == 1001) {
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String status = jsonRootObject.getString("Status");
                        String message = jsonRootObject.getString("Message");
                        if (status.equalsIgnoreCase("true")) {
                            // Status "true" clears every key in the app preferences file,
                            // including the stored auth token and ride step, stops LocationService
                            // and opens the splash screen.
                            appPrefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = appPrefs.edit();
                            prefsEditor.clear();
                            prefsEditor.commit();
                            stopService(new Intent(RideActivity.this, LocationService.class));
                            Intent intent = new Intent(this, SplashScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        else if (status.equalsIgnoreCase("false")) {
                            // Status "false" shows the server message; OK opens the login screen
                            // and closes this one.
                            AlertDialog dialog = new AlertDialog.Builder(RideActivity.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setCancelable(false).create();
                            dialog.show();
                            Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                            layoutParams.weight = 10;
                            btnPositive.setLayoutParams(layoutParams);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        } else {
                            // Any other status shows the message as HTML through AppHelper.
                            AppHelper.showHtmlMessageDialog(RideActivity.this.activity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 1002) {
                // 1002 carries the active booking. It sets the no-show layout, then on Status
                // "true" reads the booking, restores the slider step from RideStatus, DriverStatus
                // and ShowArriveBtn, and fills the rider and payment views. A missing field throws
                // and skips the rest, which the catch reports.
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String status = jsonRootObject.getString("Status");
                        // RiderNoShowUp "true" swaps the ride card and action row for the no-show
                        // panel with the reason checkboxes.
                        isNowRide=jsonRootObject.getString("RiderNoShowUp");
                        if(isNowRide.equals("true"))
                        {
                            cardView.setVisibility(View.GONE);
                            actionLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }else{
                            cardView.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                        // A non-true Status shows the Status text itself, and OK closes this
                        // screen.
                        if (!status.equalsIgnoreCase("true")) {
                            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                                .setMessage(status)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                }).setCancelable(false).create();
                            dialog.show();
                            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                            layoutParams.weight = 10;
                            btnPositive.setLayoutParams(layoutParams);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        } else if (status.equalsIgnoreCase("true")) {
                            JSONObject data = jsonRootObject.getJSONObject("result");
                            String status1 = data.getString("Status");

                            // BookingDateTime is read by the details dialog and by
                            // startArrivalTimer.
                            bookingDateTime = data.getString("BookingDateTime").toString();
                            driverStatus = data.getString("DriverStatus");
                            driverNote = data.getString("DriverNotes");

                            // The note icon shows only when DriverNotes is not empty.
                            if (!driverNote.equals("")) {
                                driverImage.setVisibility(View.VISIBLE);
                            } else {
                                if (driverNote.equals("")) {
                                    driverImage.setVisibility(View.GONE);
                                }
                            }

                            driverImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDriverMessageDialog(driverNote);
                                }
                            });

                            pickupAddress = data.getString("PickupLocation").toString();
                            dropAddress = data.getString("DropLocation").toString();
                            // Float.parseFloat throws on a non-numeric coordinate, which ends this
                            // block through the catch below.
                            pickupLat = Float.parseFloat(data.getString("PickupLatitude").toString());
                            pickupLng = Float.parseFloat(data.getString("PickupLongitude").toString());
                            destLat = Float.parseFloat(data.getString("DropLatitude").toString());
                            destLng = Float.parseFloat(data.getString("DropLongitude").toString());

                            pickupLatLng = new LatLng(pickupLat, pickupLng);
                            dropLatLng = new LatLng(destLat, destLng);

                            bookingId = data.getString("BookingId").toString();
                            // Booking_Code is the value the rider's four-field code is checked
                            // against.
                            bookingCode = data.getString("Booking_Code").toString();
                            carTypeIdValue = data.getString("CarTypeId").toString();
                            // Boolean.valueOf gives true only for "true" in any letter case; any
                            // other text gives false.
                            hasPaid = Boolean.valueOf(data.getString("ShowArriveBtn"));

                            // PaymentType "1" is cash and "2" card; other values leave the payment
                            // text unchanged.
                            isCash = data.getString("PaymentType").toString();
                            if (isCash.equalsIgnoreCase("1")) {
                                paymentText.setText(getResources().getString((R.string.cash_payment)));
                            } else if (isCash.equalsIgnoreCase("2")) {
                                paymentText.setText(getResources().getString((R.string.card_payment)));
                            }

                            driverNote2 = data.getString("DriverNotes").toString();
                            String km = data.getString("TotalKm").toString();
                            String time = data.getString("TotalTime").toString();

                            bookingStatus = data.getString("BookingType").toString();

                            // BookingType "1" becomes the for_now text; any other value becomes
                            // the head_prebooking text unless it already equals for_now.
                            if (bookingStatus.equalsIgnoreCase("1")) {
                                bookingStatus = getApplicationContext().getResources().getString(R.string.for_now);
                            } else {
                                if (!bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) {
                                    bookingStatus = getApplicationContext().getResources().getString(R.string.head_prebooking);
                                } else {
                                    bookingStatus = getApplicationContext().getResources().getString(R.string.for_now);
                                }

                            }

                            // RideType "2" is per-km; other values are treated as hourly below.
                            carTypeLabel = data.getString("RideType").toString();
                            data.getString("BookingType");
                            // This local rideStatus hides the field of the same name for the rest
                            // of the block.
                            int rideStatus = Integer.parseInt(data.get("RideStatus").toString());

                            // Restores the step. Ride status 2 with DriverStatus "1" and
                            // ShowArriveBtn true hides the slider with the Arrived label; 2, "0"
                            // and false shows GO and the pickup route; 2, "1" and false hides the
                            // slider with Arrived; 2 and "2" shows Start ride and calls
                            // startArrivalTimer; 3 shows Finish with the drop route. Any other
                            // mix, such as 2, "0" and true, leaves the slider as it was. The
                            // single & evaluates every operand.
                            if ((rideStatus == 2) & (driverStatus.equals("1")) & (hasPaid.equals(true))) {
                                arrivalImage.setVisibility(View.GONE);
                                slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                slideButton.setText(getResources().getString((R.string.btnArrived)));
                                String driverState = "";
                                try {
                                    driverState = appPrefs.getString("TRIPSTATUS", "");
                                } catch (Exception e) {

                                }
                                slideButton.setVisibility(View.GONE);
                                if(!destArrived)
                                {
                                    secondarySlider.setVisibility(View.VISIBLE);
                                }
                                addressText.setText(pickupAddress);
                                // currentLatLng records which point the driver is heading to.
                                currentLatLng = pickupLatLng;
                            } else {
                                if ((rideStatus == 2) & (driverStatus.equals("0")) & (hasPaid.equals(false))) {
                                    arrivalImage.setVisibility(View.GONE);
                                    addressText.setText(pickupAddress);
                                    slideButton.setText(getResources().getString((R.string.btnGO)));
                                    String driverState = "";
                                    try {
                                        driverState = appPrefs.getString("TRIPSTATUS", "");
                                    } catch (Exception e) {

                                    }
                                    slideButton.setVisibility(View.VISIBLE);
                                    secondarySlider.setVisibility(View.GONE);
                                    slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                    currentLatLng = pickupLatLng;
                                    pinImage.setImageResource(R.drawable.ic_indicator_pin);
                                    // Draws the pickup route with the pickup title.
                                    drawRouteToDestination(pickupLat, pickupLng, getResources().getString((R.string.title_pickup)));
                                } else {
                                    if ((rideStatus == 2) & (driverStatus.equals("1")) & (hasPaid.equals(false))) {
                                        arrivalImage.setVisibility(View.GONE);
                                        addressText.setText(pickupAddress);
                                        slideButton.setText(getResources().getString((R.string.btnArrived)));
                                        String driverState = "";
                                        try {
                                            driverState = appPrefs.getString("TRIPSTATUS", "");
                                        } catch (Exception e) {

                                        }
                                        if(!destArrived)
                                        {
                                            secondarySlider.setVisibility(View.VISIBLE);
                                        }

                                        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                        slideButton.setVisibility(View.GONE);
                                        currentLatLng = pickupLatLng;
                                        pinImage.setImageResource(R.drawable.ic_indicator_pin);
                                    } else {
                                        if ((rideStatus == 2) & (driverStatus.equals("2"))) {
                                            // The progress dialog shown here is hidden again at
                                            // the end of drawRouteToDestination below.
                                            showProgressDialog();
                                            arrivalImage.setVisibility(View.VISIBLE);
                                            addressText.setText(pickupAddress);
                                            slideButton.setVisibility(View.VISIBLE);
                                            secondarySlider.setVisibility(View.GONE);
                                            startArrivalTimer();
                                            slideButton.setText(getResources().getString((R.string.btnStartride)));
                                            slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                            currentLatLng = dropLatLng;
                                            pinImage.setImageResource(R.drawable.ic_indicator_pin);
                                            // The btnArrived title is shown in bold on the action
                                            // bar.
                                            drawRouteToDestination(pickupLat, pickupLng, getResources().getString((R.string.btnArrived)));
                                        } else {

                                            // Status 3 means the rider is on board and the driver
                                            // heads for the drop.
                                            if (rideStatus == 3) {
                                                addressText.setText(dropAddress);
                                                arrivalImage.setVisibility(View.GONE);
                                                String driverState = "";
                                                try {
                                                    driverState = appPrefs.getString("TRIPSTATUS", "");
                                                } catch (Exception e) {

                                                }
                                                slideButton.setText(getResources().getString((R.string.btnFinish)));
                                                slideButton.setVisibility(View.VISIBLE);
                                                secondarySlider.setVisibility(View.GONE);

                                                // distance in meters from the current location to the drop point
                                                Point origin = Point.fromLngLat(destLng,destLat);
                                                // TurfMeasurement.distance returns metres between
                                                // the last fix and the drop; truncated to int, 80.7
                                                // m becomes 80, which is within 100 m and hides the
                                                // secondary slider.
                                                double dist = TurfMeasurement.distance(Point.fromLngLat(AppConstants.currentLocation.getLongitude(), AppConstants.currentLocation.getLatitude()),
                                                    origin, "meters");
                                                int distance = (int)dist;
                                                if(!destArrived)
                                                {
                                                    secondarySlider.setVisibility(View.VISIBLE);
                                                }
                                                // This check runs after the destArrived check, so
                                                // being within 100 m hides the slider even if it was
                                                // just shown.
                                                if(distance <= 100)
                                                {
                                                    secondarySlider.setVisibility(View.GONE);
                                                }
                                                slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                                currentLatLng = dropLatLng;
                                                // rideStarted "true" is the shared flag that the
                                                // ride is under way; the 1008 completion resets it
                                                // to "false".
                                                AppConstants.rideStarted="true";

                                                if (routePoints != null) {
                                                    if (routePoints.size() != 0) {
                                                        routePoints.clear();
                                                    }
                                                }
                                                pinImage.setImageResource(R.drawable.flag_map);
                                                // Setting destinationPoint first means
                                                // drawRouteToDestination replaces it with the same
                                                // drop point.
                                                destinationPoint = Point.fromLngLat(destLng, destLat);
                                                drawRouteToDestination(destLat, destLng, getResources().getString((R.string.marker_head_dest)));
                                            }
                                        }
                                    }
                                }
                            }

                            // For non-per-km rides RideHours and AdditionalRef must be present; a
                            // missing one throws, and the rider details below are then not read.
                            if (!carTypeLabel
                                .equalsIgnoreCase("2")) {
                                String hours=data.getString("RideHours");
                                JSONObject rideOption = data.getJSONObject("AdditionalRef");
                                String durationTimeTv;
                                // RideHours "1" selects the singular hour word; any other value
                                // the plural.
                                if(hours.equals("1"))
                                {
                                     durationTimeTv = rideOption.getString("PlanHour") + " "
                                        + getApplicationContext().getResources().getString(R.string.head_hours_one) + " " + "("
                                        + getApplicationContext().getResources()
                                        .getString(R.string.km)
                                        + rideOption.getString("PlanKm") + "  km" + " )";
                                }else{
                                     durationTimeTv = rideOption.getString("PlanHour") + " "
                                        + getApplicationContext().getResources().getString(R.string.head_hour) + " " + "("
                                        + getApplicationContext().getResources()
                                        .getString(R.string.km)
                                        + rideOption.getString("PlanKm") + "  km" + " )";
                                }

                            }

                            // Payment is optional; when present its brand is kept.
                            if(data.has("Payment")) {
                                JSONObject cardObject = data.getJSONObject("Payment");
                                gatewayBrand = cardObject.getString("brand");
                            }
                            JSONObject riderDetails = data.getJSONObject("RiderDetails");
                            riderName = riderDetails.getString("FirstName").toString()+" "+riderDetails.getString("LastName").toString();
                            // DialCode and PhoneNo are joined without a separator.
                            String phoneNumber = riderDetails.getString("DialCode").toString()+ riderDetails.getString("PhoneNo").toString();
                            driverNote2 = data.getString("DriverNotes").toString();
                            driverAddress = data.getString("RiderRating").toString();
                            customerName2 = riderDetails.getString("DisplayName").toString();
                            isGuest = riderDetails.getString("isGuest").toString();
                            // Card payment requires the Payment object; its cardno is shown in the
                            // details dialog.
                            if(isCash.equals("2"))
                            {
                                cardNumber = data.getJSONObject("Payment").getString("cardno");
                            }
                            // Guests show the guest label and display name; others the first and
                            // last name.
                            if ((isGuest != null) && (isGuest.equals("1"))) {
                                headerText.setText(getResources().getString(R.string.guest_id) + ": " + customerName2);
                            } else {
                                headerText.setText(riderName);
                            }

                            photoUrl=riderDetails.getString("RiderProfilePic").toString();

                            // updatePaymentDisplay sets the payment label and icon and the header
                            // text again.
                            updatePaymentDisplay();

                            // Looked up in the activity's own layout and set to the rider rating.
                            TextView ratingCount = findViewById(R.id.tv_rating_rider);

                            ratingCount.setText(driverAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 1003) {
                // 1003, status update reply. The slider is re-enabled only when no step is in
                // progress.
                if(!isActionBusy)
                    slideButton.setEnabled(true);
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        isUpdatingStatus = false;
                        String msg = rootJson.getString("Message");
                        // RideStatus "4" means the ride is complete: btnName is cleared and
                        // DriverLoggedin opens in order-completed mode.
                        tripStatus = rootJson.getJSONObject("result").getString("RideStatus");
                        // ride completed
                        if (tripStatus.equalsIgnoreCase("4")) {
                            rideEditor = appPrefs.edit();
                            rideEditor.putLong("driverTime", 0);
                            rideEditor.putString("btnName", "");
                            rideEditor.commit();
                            Intent drivermain = new Intent(this, DriverLoggedin.class);
                            drivermain.putExtra("ID", driverId);
                            drivermain.putExtra("DRIVER_ID", driverId);
                            drivermain.putExtra("FROM", "ordercompleted");
                            drivermain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(drivermain);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 1004) {
                // 1004, cancel reply: Status "true" clears the stored ride step and shows the
                // server message; OK closes the details dialog if it is showing, then opens the
                // order detail screen when fromScreen is ORDER_DETAIL or just closes this screen.
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String status = jsonRootObject.getString("Status");
                        String message = jsonRootObject.getString("Message");
                        if (status.equalsIgnoreCase("true")) {

                            rideEditor  = appPrefs
                                .edit();
                            rideEditor.putLong("driverTime", 0);
                            rideEditor.putString("btnName", "");
                            rideEditor.commit();

                            Activity activity2 = RideActivity.this.activity;
                            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity2)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // detailsDialog is created by a callImage tap, so it must
                                        // exist before this check runs.
                                        if(detailsDialog.isShowing())
                                        {
                                            detailsDialog.dismiss();
                                        }
                                        if(fromScreen.equalsIgnoreCase("ORDER_DETAIL"))
                                        {
                                            dialog.cancel();
                                            openOrderDetail();
                                        }
                                        else{
                                            dialog.cancel();
                                            finish();
                                        }
                                    }
                                }).setCancelable(false).create();
                            dialog.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.CENTER);
                            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                            layoutParams.weight = 10;
                            btnPositive.setLayoutParams(layoutParams);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        } else {
                            AppHelper.showHtmlMessageDialog(RideActivity.this.activity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(requestCode == 1005)
            {
                // 1005, distance reply: the slider is re-enabled, currentRide is set "0", and
                // paid_total and tips are kept for the dialogs. Card rides go straight to a silent
                // credit rating request; cash rides show the amount dialog, or resend cash when
                // lastStatus is "failed".
                slideButton.setEnabled(true);
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String msg = rootJson.getString("Message");

                        rideEditor = appPrefs
                            .edit();
                        rideEditor.putString("currentRide", "0");
                        rideEditor.commit();

                        responseJson = rootJson.getJSONObject("result");

                        String riderId = responseJson.getString("rider_id");
                        String bookingId = responseJson.getString("ride_id");
                        fareAmount = responseJson.getString("paid_total").toString();
                        // tips is stored in rideTime, which the success and failed-card dialogs
                        // show as the tip.
                        rideTime = responseJson.getString("tips").toString();

                        if(rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit"))
                        {
                            // Sent without the progress dialog, so the card timer dialog stays in
                            // front.
                            sendRatingUpdate("credit",false);
                        }else{
                            if(!lastStatus.equals(""))
                            {
                                // lastStatus "failed" comes from a failed card payment, which then
                                // finishes as cash without asking again.
                                if (lastStatus.equals("failed")) {
                                    sendRatingUpdate("cash",true);
                                } else {

                                    showAmountDialog();
                                }
                            }else{

                                showAmountDialog();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            else if( requestCode == 1006)
            {
                // 1006 reads its result without decryption: Status "1" opens the amount dialog and
                // anything else shows the message.
                if (response.length() > 0) {

                    try {
                        JSONObject rootJson = new JSONObject(response);

                        String message = rootJson.getString("Message");
                        String data = rootJson.getJSONObject("result").toString();
                        responseJson = new JSONObject(data);
                        String status = responseJson.getString("Status");
                        if (status.equalsIgnoreCase("1")) {
                            String rider_id = responseJson.getString("rider_id");
                            String ride_id = responseJson.getString("ride_id");
                            showAmountDialog();

                        } else if (status.equalsIgnoreCase("fail")) {

                            AppHelper.showHtmlMessageDialog(RideActivity.this.activity, message);
                        }
                        else{
                            AppHelper.showHtmlMessageDialog(RideActivity.this.activity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            else if(requestCode == 1008)
            {

                // 1008, payment confirmation reply. With Secure true, securepaytype becomes "1"
                // and a status poll starts; otherwise securepaytype is "0", RideStatus "4"
                // completes the ride and any other status shows the transaction dialog.
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        isUpdatingStatus = false;
                        String msg = rootJson.getString("Message");

                        if(rootJson.has("Secure"))
                        {
                            boolean secureStatus = rootJson
                                .getBoolean("Secure");

                            // Secure true means the result arrives later, so request 1014 is
                            // polled.
                            if(secureStatus){
                                SharedPreferences.Editor editor = appPrefs
                                    .edit();
                                editor.putString(
                                    "securepaytype",
                                    "1");
                                editor.apply();
                                // poll the payment status every 6 seconds until it is paid or has failed
                                handler = new Handler();
                                // Runs first 2 s after posting, then reposts itself every 6 s
                                // until removed.
                                handlerTask = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Each tick starts a new thread with its own looper. If
                                        // lastStatus is already "Paid" or "failed", the thread
                                        // removes the pending tick; otherwise it sends the status
                                        // request. Either way it quits its looper before loop(),
                                        // so loop() returns at once and the thread ends. The
                                        // comparison is case-sensitive, and lastStatus, which the
                                        // 1014 reply sets, must be non-null.
                                        pollThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Looper.prepare();
                                                if(lastStatus.equals("Paid") || lastStatus.equals("failed")){
                                                    handler.removeCallbacks(handlerTask);
                                                    Looper.myLooper().quit();
                                                } else {
                                                    sendActiveStatusRequest();
                                                    Looper.myLooper().quit();
                                                }

                                                Looper.loop();
                                            }
                                        });
                                        pollThread.start();
                                        handler.postDelayed(this, 6000);
                                    }
                                };
                                // The first tick waits 2 s.
                                handler.postDelayed(handlerTask, 2000);
                            }else{
                                SharedPreferences.Editor editor = appPrefs
                                    .edit();
                                editor.putString(
                                    "securepaytype",
                                    "0");
                                editor.apply();
                                JSONObject data = rootJson.getJSONObject("result");
                                tripStatus = data.getString("RideStatus");
                                // ride completed
                                if (tripStatus.equalsIgnoreCase("4")) {

                                    if (tripStatus
                                        .equalsIgnoreCase("4")) {
                                        // Completion clears the stored ride step and resets the
                                        // distance keys in "MyPref" for a fresh ride.
                                        rideEditor = appPrefs.edit();
                                        rideEditor.putLong("driverTime", 0);
                                        rideEditor.putString("btnName", "");
                                        rideEditor.commit();

                                        // prefsEditor (MyPref) is reused here, not created, so it
                                        // must already hold an editor, as onCreate assigns.
                                        prefsEditor.putString("TRAVELLED_KM", "0.0");
                                        prefsEditor.putString("START_LOCATION_LAT", "");
                                        prefsEditor.putString("START_LOCATION_LOG", "");
                                        prefsEditor.putString("ARRIVED", "");

                                        prefsEditor.commit();
                                        AppConstants.rideStarted = "false";
                                        // Any rideDetails other than "cash" (case-sensitive)
                                        // closes the card timer dialog and shows the success
                                        // dialog instead of leaving. rideDetails must be
                                        // non-null.
                                        if (!rideDetails
                                            .equals("cash")) {
                                            // The card dialog is closed before the success dialog
                                            // opens.
                                            if (cardTimerDialog != null
                                                && cardTimerDialog.isShowing()) {
                                                cardTimerDialog.dismiss();
                                            }

                                            showSuccessDialog();
                                        }else{
                                            // A cash ride returns straight to DriverLoggedin.
                                            Intent drivermain = new Intent(this, DriverLoggedin.class);
                                            drivermain.putExtra("ID", driverId);
                                            drivermain.putExtra("DRIVER_ID", driverId);
                                            drivermain.putExtra("FROM", "ordercompleted");
                                            drivermain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(drivermain);
                                            finish();
                                        }

                                    }

                                } else {
                                    // Any other RideStatus shows the transaction dialog with its
                                    // close icon.
                                    showTransactionDialog("false");
                                }
                            }

                        }

                        else{
                            // Without a Secure field the reply is handled like Secure false.
                            SharedPreferences.Editor editor = appPrefs
                                .edit();
                            editor.putString(
                                "securepaytype",
                                "0");
                            editor.apply();
                            JSONObject data = rootJson.getJSONObject("result");
                            tripStatus = data.getString("RideStatus");
                            // ride completed
                            if (tripStatus.equalsIgnoreCase("4")) {

                                if (tripStatus
                                    .equalsIgnoreCase("4")) {
                                    rideEditor = appPrefs.edit();
                                    rideEditor.putLong("driverTime", 0);
                                    rideEditor.putString("btnName", "");
                                    rideEditor.commit();

                                    prefsEditor.putString("TRAVELLED_KM", "0.0");
                                    prefsEditor.putString("START_LOCATION_LAT", "");
                                    prefsEditor.putString("START_LOCATION_LOG", "");
                                    prefsEditor.putString("ARRIVED", "");

                                    prefsEditor.commit();
                                    AppConstants.rideStarted = "false";
                                    if (!rideDetails
                                        .equals("cash")) {
                                        if (cardTimerDialog != null
                                            && cardTimerDialog.isShowing()) {
                                            cardTimerDialog.dismiss();
                                        }
                                        showSuccessDialog();
                                    }else{
                                        Intent drivermain = new Intent(this, DriverLoggedin.class);
                                        drivermain.putExtra("ID", driverId);
                                        drivermain.putExtra("DRIVER_ID", driverId);
                                        drivermain.putExtra("FROM", "ordercompleted");
                                        drivermain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(drivermain);
                                        finish();
                                    }

                                }

                            } else {
                                showTransactionDialog("false");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            else if(requestCode == 1009)
            {
                // 1009, car list: for each entry with Status "1", a pending payment opens
                // ActiveCarList, otherwise the selected car fills the drawer header; entries with
                // another Status show an empty message dialog.
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        String decryptedResult = CryptoUtils.decrypt(String.valueOf(jsonRootObject.getString("data")));
                        JSONArray array = new JSONArray(decryptedResult);

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = new JSONObject(String.valueOf(array.get(i)));
                            String status1 = object.getString("Status");

                            if (status1.equalsIgnoreCase("1")) {
                                if (isPaymentPending) {
                                    isPaymentPending = false;
                                    startActivity(new Intent(this, ActiveCarList.class));
                                } else {
                                    String car_id = object.getString("CarId");
                                    String brand = object.getString("Brand");
                                    String model = object.getString("Model");
                                    String year = object.getString("Year");
                                    String plateNumber = object.getString("PlateNumber");
                                    carTypeId = object.getString("CarType");
                                    String userId = object.getString("UserId");
                                    String isSelectedCar = object.getString("SelectedCar");
                                    customerName = plateNumber;
                                    activeCarTypeName = object.getString("CarTypeName");

                                    // CarType ids 1, 2 and 3 set AppConstants.carType and the
                                    // upper-case label; other ids keep CarTypeName.
                                    if (carTypeId.equals("3")) {
                                        AppConstants.carType = "Van";
                                        activeCarTypeName = "VAN";
                                    } else if (carTypeId.equals("1")) {
                                        AppConstants.carType = "Budget";
                                        activeCarTypeName = "BUDGET";
                                    } else if (carTypeId.equals("2")) {
                                        AppConstants.carType = "Luxury";
                                        activeCarTypeName = "LUXURY";
                                    }

                                    if (isSelectedCar.equalsIgnoreCase("1")) {
                                        carNameText.setText(brand);
                                        carNumberText.setText(customerName);
                                        carTypeText.setText(activeCarTypeName);
                                    }
                                }
                            } else {
                                carState.equalsIgnoreCase("2");
                                AppHelper.showHtmlMessageDialog(RideActivity.this, "");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(requestCode == 1012)
            {
                // 1012, call reply: Status "true" stores MobileNumber in riderPhone and places the
                // call, going through the permission request from API 23; otherwise the Status
                // text is shown.
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                        String status = rootJson.getString("Status");
                        if (status.equalsIgnoreCase("true")) {
                            riderPhone = rootJson.getString("MobileNumber");
                            if (Build.VERSION.SDK_INT < 23) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + riderPhone));
                                // Below API 23 the permission is normally granted at install; if
                                // it is not, the call is skipped without a message.
                                if (ContextCompat.checkSelfPermission(this,
                                    "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(callIntent);
                            } else {
                                makePhoneCall();
                            }
                        } else {
                            AppHelper.showHtmlMessageDialog(activity, status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if(requestCode == 1013)
            {
                // 1013, no-show reply: the Status string becomes the dialog type, so "400" shows a
                // plain message and other values the no-show titled dialog.
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                        String status = rootJson.getString("Status");
                        showRideDialog(rootJson.getString("Message"), status);
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 1010, payment settings reply, handled outside the first try. Status "true" with
        // TotalPayAmount above 0 opens PaymentActivity; otherwise the No Payment dialog shows the
        // message. For example "12.50" parses to 12.5 and opens the screen, while "0" shows the
        // dialog.
        if (requestCode == 1010 && response.length() > 0) {
            try {
                JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                String status = rootJson.getString("Status");
                String message = rootJson.optString("Message");
                // Double.valueOf throws on a missing or non-numeric amount, which the catch
                // reports.
                double totalPayAmount = Double.valueOf(rootJson.getString("TotalPayAmount"));
                if (status.equalsIgnoreCase("true") && totalPayAmount > 0.0) {
                    startActivity(new Intent(this, PaymentActivity.class));
                } else {
                    status.equalsIgnoreCase("fail");
                    showRideDialog(message, "No Payment");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 1011, driver profile reply. Any exception in here is ignored, so a missing field stops
        // the update partway.
        if(requestCode == 1011)
        {
            try {
                JSONObject catObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                String driverName = catObject.getString("FirstName");

                availability2 = catObject.getString("Availability");

                String driverRating = catObject.getString("DriverRating");
                String profilePic = catObject.getString("ProfilePic");
                profilePicUrl = catObject.getString("ProfilePic");
                EventLogger.log("bitmapproimg", catObject.getString("ProfilePic"));
                String PicCreatedDate = catObject.getString("PicCreatedDate");
                String currentRide = catObject.getString("CurrentRide");
                String version = catObject.getString("Version");
                String build = catObject.getString("Build");

                // Availability other than "1" tints the status icon red.
                if (!availability2.equals("1")) {
                    statusImage.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                } else {
                    statusImage.setColorFilter(getResources().getColor(R.color.green1), PorterDuff.Mode.SRC_IN);

                }
                SharedPreferences.Editor editor = appPrefs.edit();
                // The first name is stored encrypted, matching how init reads it.
                editor.putString("DRIVER_FNAME", CryptoUtils.encrypt(driverName));
                if (profilePic != null) {
                    // The picture is refreshed when no image is stored or PicCreatedDate differs
                    // from the one last seen; a stored image with the same date is left alone.
                    if (profileImageBase64 == null || profileImageBase64.equals("") || profileImageBase64.length() == 0 || !PicCreatedDate.equals(picCreatedDate)) {
                        try {
                            if (!profilePicUrl
                                .equals("")) {
                                Picasso.with(this)
                                    .load(profilePicUrl)
                                    .into(profileImage2);
                            }

                            URL url = new URL(profilePic);
                            // ProfileImageDownloadTask fetches and stores the picture in the
                            // background; profileBitmap below is still the earlier bitmap when
                            // this line returns.
                            new ProfileImageDownloadTask(url).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The new date is kept in memory and, encrypted, in preferences, so the
                        // next reply with the same date does not download again.
                        picCreatedDate = PicCreatedDate;
                        editor.putString("PicCreatedDate", CryptoUtils.encrypt(PicCreatedDate));
                        profileImage2.setImageBitmap(profileBitmap);
                        if (!profilePicUrl
                            .equals("")) {
                            Picasso.with(RideActivity.this).load(profilePicUrl).into(profileImage2);
                        }
                    }
                }

                editor.putString("availability", CryptoUtils.encrypt(availability2));
                editor.putString("driverating", CryptoUtils.encrypt(driverRating));
                editor.putString("CarTypeId", catObject.getString("CarTypeId"));
                editor.putBoolean(getResources().getString(R.string.check_login), true);
                editor.commit();
                // Re-reads profimages into profileImageBase64 in the background, from whatever the
                // preference holds when the task runs.
                new ProfileImageTask(profileImageBase64).execute();
                if (!profilePicUrl
                    .equals("")) {
                    Picasso.with(RideActivity.this).load(profilePicUrl).into(profileImage2);
                }

                // Keeps availability in step with the server value.
                if (!availability2.equals(availability)) {
                    availability = availability2;
                }
                String carId = catObject.getString("CarId");
                String brand = catObject.getString("Brand");
                String model = catObject.getString("Model");
                String year = catObject.getString("Year");
                String plateNumber = catObject.getString("PlateNumber");
                carTypeId = catObject.getString("CarTypeId");
                String userId = catObject.getString("UserId");
                customerName = plateNumber;
                carTypeName = catObject.getString("CarTypeName");

                if (carTypeId.equals("3")) {
                    AppConstants.carType = "Van";
                    carTypeName = "VAN";
                } else if (carTypeId.equals("1")) {
                    AppConstants.carType = "Budget";
                    carTypeName = "BUDGET";
                } else if (carTypeId.equals("2")) {
                    AppConstants.carType = "Luxury";
                    carTypeName = "LUXURY";
                }

                // CarTypeId "0" or empty means no car, so the header keeps its old text.
                if (!carTypeId.equals("0") && !carTypeId.equals("")) {
                    carNameText.setText(brand);
                    carNumberText.setText(customerName);
                    carTypeText.setText(carTypeName);
                }
            } catch (Exception e) {
                // a malformed profile response is ignored
            }
        }

        // 1007 is parsed only; nothing is stored or shown.
        if(requestCode == 1007 && response.length() > 0)
        {
            try {
                String decryptedResult = CryptoUtils.decrypt(new JSONObject(response).getString("data"));
                new JSONArray(decryptedResult);
            } catch (Exception e) {
            }
        }

        // 1014, payment status reply from the poll; it is handled even after a failure in the
        // first try.
        if(requestCode == 1014)
        {
            try {

                String decryptedResult = CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data"));
                JSONArray data = new JSONArray(decryptedResult);

                // An empty array changes nothing, so polling continues.
                if(data.length() != 0) {
                    lastStatus = data.getJSONObject(0).getString("PaidStatus");
                    String paymentType= data.getJSONObject(0).getString("PaymentType");

                  // PaymentDetails may be null; its brand is read only when present.
                  if(!(data.getJSONObject(0).isNull("PaymentDetails")))  {
                      gatewayBrand = data.getJSONObject(0).getJSONObject("PaymentDetails").getString("brand");
                  }

                    // "Paid" is matched case-sensitively while "failed" ignores case. A failed
                    // card payment switches rideDetails to cash.
                    if(lastStatus.equals("Paid"))
                    {
                        // Paid closes the card dialog and shows the success dialog.
                        if (cardTimerDialog != null && cardTimerDialog.isShowing()) {
                            cardTimerDialog.dismiss();
                        }
                        showSuccessDialog();
                    } else if (lastStatus.equalsIgnoreCase("failed")) {
                        rideDetails = "cash";
                        if (cardTimerDialog != null && cardTimerDialog.isShowing()) {
                            cardTimerDialog.dismiss();
                        }
                        showCancelDialog2();
                    }

                    // PaymentType "1" forces the cash path whatever PaidStatus said: lastStatus
                    // becomes "failed" so the poll stops, and the failed-card dialog shows, even
                    // after a Paid success dialog above.
                    if (paymentType
                        .equals("1")) {
                        lastStatus = "failed";
                        rideDetails = "cash";
                        if (cardTimerDialog != null && cardTimerDialog.isShowing()) {
                            cardTimerDialog.dismiss();
                        }
                        showCancelDialog2();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed-card dialog, cancelled in onDestroy.
     */
    androidx.appcompat.app.AlertDialog cancelDialog2;
    /**
     * Settings entry in the drawer footer; its tap opens Driver_Setting_Activity when online.
     */
    TextView ratingValueText;
    /**
     * bookingTime holds the installed versionName shown in the drawer footer.
     */
    String bookingTime, earningsDriverId;

    /**
     * Returns to DriverLoggedin in order-detail mode. With FLAG_ACTIVITY_CLEAR_TOP, an
     * existing DriverLoggedin on the back stack is brought forward and anything above it is
     * cleared. finish() then closes this screen too.
     */
    public void openOrderDetail() {
          android.content.Intent intent = new android.content.Intent(this, DriverLoggedin.class);
          intent.putExtra("DRIVER_ID", this.driverId);
          intent.putExtra("FROM", "ORDER_DETAIL");
          intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          finish();
    }

    /**
     * Asks the media scanner to rescan the external storage root after deleteTempFile removes
     * profile.png; before API 14 it broadcasts MEDIA_MOUNTED for the same path instead.
     */
    public void refreshMediaStore() {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            android.media.MediaScannerConnection.scanFile(this, new String[]{android.os.Environment.getExternalStorageDirectory().toString()}, null, new android.media.MediaScannerConnection.OnScanCompletedListener() {
                @Override // android.media.MediaScannerConnection.OnScanCompletedListener
                public void onScanCompleted(String path, android.net.Uri uri) {
                }
            });
        } else {
            android.content.Intent intent = new android.content.Intent("android.intent.action.MEDIA_MOUNTED", android.net.Uri.parse("file://" + android.os.Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        }
    }

    /**
     * Asks the server for the rider's number as request 1012 with UserType "3" and no progress
     * dialog; the reply places the call.
     */
    public void callPassenger() {
        String url = com.valsario.Classes.AppConstants.callPassengerUrl;
        com.valsario.Classes.AppHelper.readAndroidId(this.activity);
        HashMap<String, String> params = new HashMap<>();
        com.valsario.Classes.AppHelper.setLanguageFromLocale();
        params.put("UserId", this.driverId);
        params.put("UserType", "3");
        params.put("BookingId", this.bookingId);
        params.put("Language", com.valsario.Classes.AppConstants.language);
        String encryptedData = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("data", encryptedData);
        sendRequest(requestParams, 1012, url, false, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    /**
     * Handles the permission wizard result, code 50005, and the image chooser result, code 200.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the permission wizard
        if (requestCode == 50005) {
            // Any other result code shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                setupDetailsDialog();
                android.widget.Toast.makeText(this, "All permissions was granted", android.widget.Toast.LENGTH_SHORT).show();
            } else if(resultCode == Activity.RESULT_FIRST_USER){
                android.widget.Toast.makeText(this, "All permissions was not granted", android.widget.Toast.LENGTH_SHORT).show();
            } else if(resultCode == Activity.RESULT_CANCELED){
                android.widget.Toast.makeText(this, "Wizard cancelled", android.widget.Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 200) {
            // Camera results carry no data, so the path of profile.png is used; gallery results
            // resolve their content URI.
            String imageUri = getIntentValue(data);
            if (imageUri != null) {
                    try {
                        // decodeFile returns null for an unreadable file; the result is then
                        // either null and not uploaded or an exception that the empty catch
                        // ignores.
                        android.graphics.Bitmap sourceBitmap = BitmapFactory.decodeFile(imageUri);
                        android.graphics.Bitmap executable = correctImageOrientation(sourceBitmap, imageUri);
                        capturedImage = executable;

                        if(capturedImage != null)
                        uploadProfileImage(capturedImage);

                    } catch (Exception e) {

                    }
            }
        }
    }

    /**
     * Back closes this activity and every activity below it in the task that shares its affinity,
     * instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            androidx.core.app.ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * Routes taps from the call views to callPassenger and from the complete button to the no-show
     * report.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(android.view.View view) {
        int id = view.getId();
        switch (id) {
            case com.valsario.Driverlive.R.id.calllayout:
                callPassenger();
                break;
            // completeButton is the cancelButton field; it sends the no-show reasons picked in the
            // three checkboxes.
            case com.valsario.Driverlive.R.id.completeButton:
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    android.os.Handler handler = this.handler;
                    if (handler != null) {
                        handler.removeCallbacks(this.handlerTask);
                    }
                    this.locationPrefs.getString("ARRIVED", "");
                    JSONArray array = new JSONArray();
                    // Each checked box adds its number, so the first and third checked give [1,3]
                    // and none checked gives [].
                    if (cashCheckBox.isChecked()) {
                        array.put(1);
                    }
                    if (calledCheckBox.isChecked()) {
                        array.put(2);
                    }
                    if (notFoundCheckBox.isChecked()) {
                        array.put(3);
                    }
                    // Request 1013; its reply opens showRideDialog.
                    updateRideStatus(array);
                    if (locationPrefs.getBoolean("start", true)) {
                        stopService(new android.content.Intent(this, CalculateKmService.class));
                        prefsEditor.putBoolean("start", false);
                        prefsEditor.putBoolean("save", false);
                        prefsEditor.commit();
                    }
                    break;
                } else {
                    android.widget.Toast.makeText(this, this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    break;
                }
            case com.valsario.Driverlive.R.id.imgCall:
                callPassenger();
                break;
            case com.valsario.Driverlive.R.id.value_passenger:
                callPassenger();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen. The SDK and layout come first, then views, intent extras and both
     * preference stores, and only then init and the slider and dialog listeners, which dereference
     * all of them.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox.getInstance runs before setContentView because the layout contains a MapView.
        com.mapbox.mapboxsdk.Mapbox.getInstance(this, getString(com.valsario.Driverlive.R.string.access_token));
        locationReceiver = new LocationReceiver();

        setContentView(com.valsario.Driverlive.R.layout.activity_ride_navigation);

        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapView = (MapView) findViewById(com.valsario.Driverlive.R.id.mapView);
        arrowImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.arrow_img);
        cancelButton = (Button) findViewById(com.valsario.Driverlive.R.id.completeButton);
        detailsLayout = (LinearLayout) findViewById(com.valsario.Driverlive.R.id.more_layout);
        bottomLayout = (LinearLayout) findViewById(com.valsario.Driverlive.R.id.noshowUpLayout);
        actionLayout = (LinearLayout) findViewById(com.valsario.Driverlive.R.id.locLayout);
        cardView = (CardView) findViewById(com.valsario.Driverlive.R.id.cardlayout);
        secondarySlider= (SlideView) findViewById(com.valsario.Driverlive.R.id.startButton);
        cashCheckBox = (CheckBox) findViewById(com.valsario.Driverlive.R.id.waitMinCheckBox);
        calledCheckBox = (CheckBox) findViewById(com.valsario.Driverlive.R.id.calledCheckBox);
        notFoundCheckBox = (CheckBox) findViewById(com.valsario.Driverlive.R.id.notfoundCheckBox);
        // The map view gets the saved state before getMapAsync.
        this.mapView.onCreate(savedInstanceState);
        earningText=(TextView) findViewById(com.valsario.Driverlive.R.id.nav_earning);
        feeText =(TextView) findViewById(com.valsario.Driverlive.R.id.nav_valsario);

        // onMapReady receives the map once it is ready.
        this.mapView.getMapAsync(this);
        System.gc();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.routePoints = new ArrayList<>();
        // The intent must carry extras with DRIVER_ID; a missing extras bundle throws here.
        this.driverId = getIntent().getExtras().getString("DRIVER_ID");
        com.valsario.Classes.AppConstants.applicationHeader = com.valsario.Classes.AppHelper.buildDeviceInfoParams(this.driverId);
        this.rideDetails = getIntent().getExtras().getString("RIDE_DETAILS");
        this.rideStatus = getIntent().getExtras().getString("ridestatus");
        if (getIntent().getExtras().getString("FROM") != null) {
            this.fromScreen = getIntent().getExtras().getString("FROM");
        }
        // Any non-null Destarrived value means the driver is already at the destination, so the
        // secondary slider is hidden from the start.
        if (getIntent().getExtras().getString("Destarrived") != null) {
            this.destArrived = Boolean.TRUE;
            secondarySlider.setVisibility(View.GONE);
        }
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria crta = new Criteria();
        // The best enabled provider for default criteria; its last known location may be null,
        // which the catch absorbs.
        String provider = this.locationManager.getBestProvider(crta, true);
        try {
            // Without either location permission there is no last location to read; the rest of
            // the screen is set up all the same, and onStart asks for the permission.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                this.lastLocation = this.locationManager.getLastKnownLocation(provider);
                new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
            }
        } catch (Exception e) {
        }
        // Two stores are used: the app-wide prefs file and "MyPref".
        this.appPrefs = getSharedPreferences(com.valsario.Classes.AppConstants.prefsName, Context.MODE_PRIVATE);
        this.locationPrefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.prefsEditor = this.locationPrefs.edit();
        this.carModel = this.appPrefs.getString("time_format", "");
        this.rideEditor = this.appPrefs.edit();
        // currentRide "1" marks a ride screen as open; the 1005 reply sets it back to "0".
        this.rideEditor.putString("currentRide", "1");
        this.rideEditor.commit();
        String did = this.appPrefs.getString("DRIVER_ID", "");
        // DRIVER_ID in preferences is stored encrypted.
        this.assignedDriverId = CryptoUtils.decrypt(did);
        com.valsario.Classes.AppHelper.readAndroidId(getApplicationContext());
        this.navigationView = (com.google.android.material.navigation.NavigationView) findViewById(com.valsario.Driverlive.R.id.nav_view);
        this.drawerLayout = (DrawerLayout) findViewById(com.valsario.Driverlive.R.id.drawer_layout);
        // Header inflated here, before init looks up its views.
        this.navHeaderView = this.navigationView.inflateHeaderView(com.valsario.Driverlive.R.layout.nav_header_driver);
        MenuItemCompat.getActionView(this.navigationView.getMenu().findItem(com.valsario.Driverlive.R.id.nav_current_ride));
        this.buttonLayout = (LinearLayout) findViewById(com.valsario.Driverlive.R.id.switth_layout);
        this.statusText = (TextView) findViewById(com.valsario.Driverlive.R.id.tv_status);
        this.onlineSwitch = (SwitchCompat) findViewById(com.valsario.Driverlive.R.id.switchAB);
        this.arrivalImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.arrow_image);
        this.callImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.fab_more);
        this.pinImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.locationpin);
        this.bottomText = (TextView) findViewById(com.valsario.Driverlive.R.id.bottomtext);
        this.etaText = (TextView) findViewById(com.valsario.Driverlive.R.id.version_text);
        this.supportText = (TextView) findViewById(com.valsario.Driverlive.R.id.support_text);
        this.ratingValueText = (TextView) findViewById(com.valsario.Driverlive.R.id.nav_settings);
        this.logoutText = (TextView) findViewById(com.valsario.Driverlive.R.id.nav_logout);
        this.driverImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.notificaitonicon);
        // Drawer footer links follow: settings, earnings, payment settings, support, logout and
        // terms, each opening a screen, a request or a dialog.
        this.ratingValueText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                // Settings opens only with a network connection.
                if (NetworkUtils.isNetworkConnected(RideActivity.this)) {
                    android.content.Intent intent = new android.content.Intent(RideActivity.this, Driver_Setting_Activity.class);
                    intent.putExtra("FROM", "Main");
                    RideActivity.this.startActivity(intent);
                    return;
                }
                android.widget.Toast.makeText(RideActivity.this, RideActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
        this.earningText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                android.content.Intent intent = new android.content.Intent(RideActivity.this, NewEarningsActivity.class);
                intent.putExtra("FROM", "Main");
                intent.putExtra("DRIVER_ID", RideActivity.this.earningsDriverId);
                RideActivity.this.startActivity(intent);
            }
        });
        this.feeText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                // Sends request 1010.
                RideActivity.this.fetchDriverConfig();
            }
        });
        this.supportText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.help_url)));
                RideActivity.this.startActivity(viewIntent);
            }
        });
        this.logoutText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                if (NetworkUtils.isNetworkConnected(RideActivity.this)) {
                    RideActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            RideActivity.this.showLogoutDialog();
                        }
                    });
                 } else {
                    android.widget.Toast.makeText(RideActivity.this.getApplicationContext(), RideActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        bottomText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                // The terms address is baseUrl, a resource path, the language code and another
                // resource suffix joined in that order.
                android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(com.valsario.Classes.AppConstants.baseUrl + RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.driveterms_order_taxi) + com.valsario.Classes.AppConstants.language + RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.term_condition)));
                RideActivity.this.startActivity(viewIntent);
            }
        });
        this.backgroundDrawable = new android.graphics.drawable.GradientDrawable();
        this.backgroundDrawable.setColor(16777215);
        this.backgroundDrawable.setCornerRadius(40.0f);
        // init must follow the assignments above; setupDetailsDialog then installs its tap handler
        // on callImage.
        init();
        setupSlideButton();
        setupActionButton();
        setupDetailsDialog();
        // Same payment label logic as updatePaymentDisplay, without the header name.
        if (this.rideDetails.equalsIgnoreCase("card") || this.rideDetails.equalsIgnoreCase("credit")) {
            this.paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_card));
            this.paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_card_payment);
        } else {
            this.paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_cash));
            this.paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_pay_in_vehicle);
        }
        this.refreshAssetsButton = (ImageView) findViewById(com.valsario.Driverlive.R.id.btn_refresh_assets);
        // The refresh button reloads the booking through request 1002 with a progress dialog.
        this.refreshAssetsButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View v) {
                registerPushToken(true);
            }
        });
        try {
            this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The installed versionName is shown after the word Version.
            this.bookingTime = this.packageInfo.versionName;
            int verCode = this.packageInfo.versionCode;
            this.etaText.setText("Version " + this.bookingTime + " ");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(com.valsario.Driverlive.R.menu.menu_login, menu);
        return true;
    }

    /**
     * Tears down what this screen started: the location receiver, the step timer, the payment
     * poll, the late check, the map view and any open dialogs.
     */
    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Matches the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.locationReceiver);
        android.os.CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.countDownTimer = null;
        }
        android.os.Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.handlerTask);
        }
        java.util.Timer timer2 = this.pollTimer;
        if (timer2 != null) {
            timer2.cancel();
        }
        this.mapView.onDestroy();
        android.app.Dialog dialog = this.amountDialog;
        if (dialog != null && dialog.isShowing()) {
            this.amountDialog.cancel();
        }
        android.app.Dialog dialog2 = this.alertDialog2;
        if (dialog2 != null && dialog2.isShowing()) {
            this.alertDialog2.cancel();
        }
        android.app.Dialog dialog3 = this.cardTimerDialog;
        if (dialog3 != null && dialog3.isShowing()) {
            this.cardTimerDialog.cancel();
        }
        android.app.Dialog dialog4 = this.cancelDialog;
        if (dialog4 != null && dialog4.isShowing()) {
            this.cancelDialog.cancel();
        }
        android.app.Dialog dialog5 = this.cancelDialog2;
        if (dialog5 != null && dialog5.isShowing()) {
            this.cancelDialog2.cancel();
        }
    }

    /**
     * Forwards low-memory to the map view.
     */
    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity, android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.onLowMemory();
    }

    /**
     * Handles drawer choices: home reloads the booking, booking and earnings open their screens,
     * payment sends request 1010, contact opens an email chooser, help opens the help page,
     * settings restarts the task at the settings screen, and logout shows the logout dialog. Every
     * choice closes the drawer.
     */
    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        getString(com.valsario.Driverlive.R.string.app_name);
        if (id == com.valsario.Driverlive.R.id.nav_home) {
            registerPushToken(true);
        } else if (id == com.valsario.Driverlive.R.id.nav_booking) {
                android.content.Intent i1 = new android.content.Intent(this, DriverMyRideFragmentActivity.class);
                i1.putExtra("FROM", "Main");
                i1.putExtra("DRIVER_ID", this.earningsDriverId);
                startActivity(i1);
        } else if (id == com.valsario.Driverlive.R.id.earns) {
            android.content.Intent i122 = new android.content.Intent(this, NewEarningsActivity.class);
            i122.putExtra("FROM", "RideActivity");
            i122.putExtra("DRIVER_ID", this.driverId);
            startActivity(i122);
        } else if (id != com.valsario.Driverlive.R.id.ride_history) {
            if (id != com.valsario.Driverlive.R.id.refer_friends) {
                if (id == com.valsario.Driverlive.R.id.nav_payment) {
                    fetchDriverConfig();
                } else if (id == com.valsario.Driverlive.R.id.nav_contect_us) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // The email chooser opens only with a network connection.
                        startActivity(android.content.Intent.createChooser(new android.content.Intent("android.intent.action.SENDTO", android.net.Uri.fromParts("mailto", "service@mail.example", null)), "Send email..."));
                    } else {
                        android.widget.Toast.makeText(this, getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    }
                } else if (id == com.valsario.Driverlive.R.id.nav_help) {
                    android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(getResources().getString(com.valsario.Driverlive.R.string.help_url)));
                    startActivity(viewIntent);
                } else if (id == com.valsario.Driverlive.R.id.nav_settings) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // Settings opens as the root of a fresh task. CLEAR_TOP and CLEAR_TASK
                        // together with NEW_TASK clear this task, and finish() closes this screen as
                        // well.
                        android.content.Intent intent = new android.content.Intent(this, Driver_Setting_Activity.class);
                        intent.putExtra("FROM", "RideActivity");
                        intent.putExtra("DRIVER_ID", this.driverId);
                        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        android.widget.Toast.makeText(this, getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    }
                } else if (id == com.valsario.Driverlive.R.id.nav_logout) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                RideActivity.this.showLogoutDialog();
                            }
                        });
                    } else {
                        android.widget.Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
        this.drawerLayout.closeDrawer(8388611);
        return true;
    }

    /**
     * Shown after the booking id in the success dialog's transaction line.
     */
    String bookingDate;

    /**
     * Stops the late check and cancels the amount and transaction dialogs whenever the screen
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (amountDialog != null && amountDialog.isShowing())
            amountDialog.cancel();
        if (alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.cancel();
    }

    /**
     * Handles the answers to request codes 34, 111, 123 and 456; other codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 34: {
                if (grantResults.length > 0) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // locationService is set once the binding connects; the request starts its
                        // updates.
                        locationService.requestLocationUpdates();
                    } else {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The details page for the package com.valsario.Driverlive opens in a new
                        // task so the driver can grant the permission there.
                        i.setData(Uri.fromParts("package", "com.valsario.Driverlive", null));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                // no break: continues with the GPS check below
            }
            case 111: {
                try {
                    // An empty grantResults array throws here, and the exception is ignored.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Granted fine location: recheck GPS, then install the details handler or
                        // show the settings prompt.
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        if (gpsEnabled)
                            setupDetailsDialog();
                        else {
                            showLocationSettingsDialog();
                        }

                    } else {
                        // Denied: a message dialog explains it.
                        AppHelper.showHtmlMessageDialog(activity, "GPs Permission Denied");
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 123: {

                // Code 123 dials riderPhone on grant, checking CALL_PHONE once more before the
                // call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + riderPhone));
                    if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED))
                        startActivity(intent);
                } else {

                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.calldenied));

                }
                break;
            }
            case 456: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The number dialled is whatever riderPhone holds when this result arrives.
                    intent.setData(Uri.parse("tel:" + riderPhone));
                    if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED))
                        startActivity(intent);
                } else {

                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.calldenied));
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

        }
    }

    /**
     * Haversine distance between two points, converted from miles to metres by 1609 and returned
     * as text. Two points 0.01 degrees of latitude apart give about 1111.7 m. It also advances the
     * screen: Finish with destArrived and MAPBOX shows the main slider, and Arrived within 50 m or
     * with MAPBOX performs the arrival step.
     */
    public String calculateDistance(double startlat, double startlon, double endlat, double endlong) {
        double radius = 3958.75;// Earth's radius in miles
        double dLat = Math.toRadians(endlat - startlat);
        double dLon = Math.toRadians(endlong - startlon);
        // subDistance is the haversine term; the next line turns it into the central angle in
        // radians.
        double subDistance = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(startlat)) * Math.cos(Math.toRadians(endlat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double distance2 = 2 * Math.atan2(Math.sqrt(subDistance), Math.sqrt(1 - subDistance));
        double realDistance = distance2 * radius * 1609;
        // Narrowed to float for the comparisons and the returned text.
        float distance = new Float(realDistance);

        if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish)) && destArrived
                && fromScreen.equals("MAPBOX")) {
            slideButton.setVisibility(VISIBLE);
            secondarySlider.setVisibility(GONE);

        }

        // The label changes to Start ride inside this block, so the arrival step runs once even
        // though each broadcast on the Arrived step calls this method.
        if ((distance <= 50 || fromScreen.equals("MAPBOX")) && slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
            // Shows a loading dialog that drawRouteToDestination hides at its end.
            progressDialog.setMessage(getResources().getString(R.string.loading));
            showProgressDialog();
            isActionBusy = false;
            arrivalImage.setVisibility(VISIBLE);
            sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");
            rideEditor = appPrefs.edit();
            rideEditor.putString("btnName", "startride");
            rideEditor.commit();
            startArrivalTimer();
            slideButton.setText(getResources().getString(R.string.btnStartride));
            slideButton.setVisibility(VISIBLE);
            secondarySlider.setVisibility(GONE);
            addressText.setText(pickupAddress);
            drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));
        }
        // LocationReceiver ignores the returned text.
        return "" + distance;

    }

    /**
     * Mapbox PermissionsManager calls this before asking, to show why location is needed.
     */
    @Override
    public void onExplanationNeeded(List<String> list) {
        Toast.makeText(this, R.string.user_location_permission_explanation,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the Mapbox PermissionsManager with the user's answer. Nothing here forwards
     * permission results to it, so it is never called.
     */
    @Override
    public void onPermissionResult(boolean granted) {
    }

    /**
     * Each return to the foreground rechecks GPS, registers for location broadcasts, starts the
     * distance service if it is not running, requests the driver profile, reloads the booking when
     * customerEmail is "", and reloads the profile picture.
     */
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        checkLocationSettings();
        // Broadcasts with the action com.valsario.Driverlive.broadcast reach LocationReceiver
        // until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.valsario.Driverlive.broadcast"));
        if (!isCalculateKmServiceRunning(getApplicationContext())) {
            startService(new Intent(this, CalculateKmService.class));
        }
        // Called on the UI thread, runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestUserDetails();
                if (customerEmail.equals("")) {
                    registerPushToken(true);
                }
            }
        });
        if (!profilePicUrl.equals("")) {
            Picasso.with(this).load(profilePicUrl).into(profileImage2);
        }
    }

    public void doNothing() {

    }

    /**
     * The map view saves its own state with the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Asks for location permission if missing, otherwise restarts updates on an already bound
     * service, then binds; the connection callback repeats the permission check.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
        if (!hasLocationPermission()) {
            requestLocationPermission();

        } else {
            try {

                // On the first start locationService is still null; the exception is swallowed and
                // the connection callback starts the updates.
                locationService.requestLocationUpdates();
            } catch (Exception e) {
            }

        }

        bindService(new Intent(this, LocationUpdatesService.class), locationConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the late check while the screen is not visible; the booking reload in onResume
        // calls startArrivalTimer again when the step is still Start ride.
        mapView.onStop();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        // onStart binds again; the service itself keeps running, as requestLocationUpdates started it.
        unbindService(locationConnection);
        serviceBound = false;
    }

    /**
     * Shows the failed card payment dialog with fare and tip. OK finishes the ride again, now on
     * the cash path because rideDetails was set to "cash": finishRide sends 1005 with a progress
     * dialog, and when lastStatus is exactly "failed" that reply sends a cash rating without the
     * amount dialog.
     */
    public void showCancelDialog2() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView;

        dialogView = inflater.inflate(R.layout.creditcard_cancel_dialog, null);

        Log.d("TestTag", "open");
        dialogBuilder.setView(dialogView);

        cancelDialog2 = dialogBuilder.create();

        cancelDialog2.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout oklay;
        TextView amount, tipamount;

        oklay = dialogView.findViewById(R.id.oklay);
        amount = dialogView.findViewById(R.id.amount);
        tipamount = dialogView.findViewById(R.id.tipamount);

        if (!fareAmount.equals("")) {
            amount.setText(fareAmount);
        }
        if (!rideTime.equals("")) {
            tipamount.setText(rideTime);
        }
        PulsatorLayout mPulsator = (PulsatorLayout) dialogView.findViewById(R.id.pulsator);
        // The pulse effect runs while the dialog is open, with 20 circles and a 2 s cycle.
        mPulsator.start();
        mPulsator.setCount(20);
        mPulsator.setDuration(2000);
        // OK stops the payment poll first, so no further 1014 reply reopens this dialog.
        oklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null)
                    handler.removeCallbacks(handlerTask);

                arrivedTime = locationPrefs.getString("ARRIVED", "");
                finishRide();

                if (locationPrefs.getBoolean("start", true)) {
                    stopService(new Intent(RideActivity.this, CalculateKmService.class));
                    prefsEditor.putBoolean("start", false);
                    prefsEditor.putBoolean("save", false);
                    prefsEditor.commit();
                }
            }
        });
        // Not cancelable, so the driver has to confirm the cash finish.
        cancelDialog2.setCancelable(false);
        cancelDialog2.show();
    }
    /**
     * Shows the payment success dialog with fare, tip and a transaction line; OK returns to
     * DriverLoggedin in order-completed mode and closes this screen.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView;

        dialogView = inflater.inflate(R.layout.success_dialog, null);

        Log.d("TestTag", "open");
        dialogBuilder.setView(dialogView);

        cancelDialog = dialogBuilder.create();

        cancelDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout oklay;
        TextView amount, tipamount, transactionnum;

        oklay = dialogView.findViewById(R.id.oklay);
        amount = dialogView.findViewById(R.id.amount);
        tipamount = dialogView.findViewById(R.id.tipamount);
        transactionnum = dialogView.findViewById(R.id.transactionnum);

        if (!fareAmount.equals("")) {
            amount.setText(fareAmount);
        }
        if (!rideTime.equals("")) {
            tipamount.setText(rideTime);
        }
        // bookingId must be set, which the 1002 reply does before payment can start.
        if (!bookingId.equals("")) {
            transactionnum.setText(getResources().getString(R.string.transaction_number) + " " + bookingId + " / " + bookingDate);
        }

        PulsatorLayout mPulsator = (PulsatorLayout) dialogView.findViewById(R.id.pulsator);
        mPulsator.start();
        mPulsator.setCount(20);
        mPulsator.setDuration(2000);
        oklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RideActivity.this, DriverLoggedin.class);
                intent.putExtra("ID", driverId);
                intent.putExtra("DRIVER_ID", driverId);
                intent.putExtra("FROM", "ordercompleted");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                cancelDialog.dismiss();
                finish();
            }
        });
        cancelDialog.setCancelable(false);
        cancelDialog.show();
    }

    /**
     * Deletes profile.png when it exists and, if the delete succeeds, asks the media scanner to
     * refresh.
     */
    public void deleteTempFile() {
        if (profileFile != null && profileFile.exists()) {
            boolean renamed = profileFile.delete();
            if (renamed) {
                refreshMediaStore();
            }
        }
    }

    /**
     * Runs the GO, Arrived, Start ride and Finish steps like the slider listeners and takes a
     * View, as a click handler does. Unlike them it does not check location settings or gpsEnabled
     * before the GO step, and its Arrived step does not open the code dialog.
     */
    public void whatever(View view) {
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            isActionBusy = true;
            if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                try {
                    if (originPoint == null) {
                        originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                    }
                    if (destinationPoint == null) {
                        if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                            destinationPoint = Point.fromLngLat(destLng, destLat);

                        } else {
                            destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                        }
                    }
                    drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                    Intent navigationIntent = new Intent(RideActivity.this, MapActivityKotlin.class);
                    navigationIntent.putExtra("ORIGIN_LAT", "" + originPoint.latitude());
                    navigationIntent.putExtra("ORIGIN_LNG", "" + originPoint.longitude());
                    navigationIntent.putExtra("DESTINATION_LAT", "" + destinationPoint.latitude());
                    navigationIntent.putExtra("DESTINATION_LNG", "" + destinationPoint.longitude());
                    navigationIntent.putExtra("DIVER_ID", "" + driverId);
                    navigationIntent.putExtra("RIDE_DETAILS", "" + rideDetails);
                    navigationIntent.putExtra("ridestatus", "" + rideStatus);
                    startActivity(navigationIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Google map not found please install google map first to show navigation", Toast.LENGTH_SHORT).show();
                }

                rideEditor = appPrefs.edit();
                rideEditor.putLong("driverTime", System.currentTimeMillis());
                rideEditor.putString("btnName", "go");
                rideEditor.putString("btnName", "go");
                rideEditor.putString("TRIPSTATUS", "start");
                rideEditor.commit();
                sendStatusUpdate(getResources().getString(R.string.status_deriveronway), "Yes");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(12000, 10000) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        isActionBusy = false;
                        if (!isCardPayment) {
                            arrivalImage.setVisibility(GONE);
                            try {
                                tripStatus = appPrefs.getString("TRIPSTATUS", "");
                            } catch (Exception e) {

                            }
                            slideButton.setEnabled(true);
                            slideButton.setVisibility(GONE);
                            if (!destArrived)
                                secondarySlider.setVisibility(VISIBLE);
                            slideButton.setText(getResources().getString(R.string.btnArrived));
                            slideButton.setTextColor(getResources().getColor(R.color.colorWhite));

                        } else {
                            isActionBusy = false;
                            arrivalImage.setVisibility(VISIBLE);
                            slideButton.setEnabled(true);
                            slideButton.setVisibility(GONE);
                            if (!destArrived)
                                secondarySlider.setVisibility(VISIBLE);
                            slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                            slideButton.setText(getResources().getString(R.string.btnGO));
                            addressText.setText(pickupAddress);
                            drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                        }
                        rideEditor = appPrefs.edit();
                        rideEditor.putLong("driverTime", 0);
                        rideEditor.putString("btnName", "arrived");
                        rideEditor.commit();
                    }
                }.start();
            } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                isActionBusy = false;
                arrivalImage.setVisibility(VISIBLE);
                sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");
                rideEditor = appPrefs.edit();
                rideEditor.putString("btnName", "startride");
                rideEditor.commit();
                startArrivalTimer();
                slideButton.setText(getResources().getString(R.string.btnStartride));
                slideButton.setVisibility(VISIBLE);
                secondarySlider.setVisibility(GONE);
                addressText.setText(pickupAddress);
                pinImage.setImageResource(R.drawable.ic_indicator_pin);
                drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));
            } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnStartride))) {

                showOtpDialog();

            } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                if (handler != null)
                    handler.removeCallbacks(handlerTask);

                locationPrefs.getString("ARRIVED", "");
                finishRide();

                if (locationPrefs.getBoolean("start", true)) {
                    stopService(new Intent(this, CalculateKmService.class));
                    prefsEditor.putBoolean("start", false);
                    prefsEditor.putBoolean("save", false);
                    prefsEditor.commit();
                }
            }

        } else {
            Toast.makeText(this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens navigation without changing ride state or storing anything. Any failure while building
     * or starting the intent calls registerPushToken(true) instead.
     */
    public void whateverstart(View view) {
        // Offline, only a toast is shown.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            try {
                if (originPoint == null) {
                    originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                }
                if (destinationPoint == null) {
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                        destinationPoint = Point.fromLngLat(destLng, destLat);

                    } else {
                        destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                    }
                }

                Intent navigationIntent = new Intent(RideActivity.this, MapActivityKotlin.class);
                navigationIntent.putExtra("ORIGIN_LAT", "" + originPoint.latitude());
                navigationIntent.putExtra("ORIGIN_LNG", "" + originPoint.longitude());
                navigationIntent.putExtra("DESTINATION_LAT", "" + destinationPoint.latitude());
                navigationIntent.putExtra("DESTINATION_LNG", "" + destinationPoint.longitude());
                navigationIntent.putExtra("DIVER_ID", "" + driverId);
                navigationIntent.putExtra("RIDE_DETAILS", "" + rideDetails);
                navigationIntent.putExtra("ridestatus", "" + rideStatus);
                startActivity(navigationIntent);
            } catch (Exception e) {
                registerPushToken(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Latest fix as a LatLng, written by LocationReceiver before each distance check.
     */
    LatLng currentLatLng2;

    /**
     * Fetches a driving route from the Mapbox directions service between originPoint and
     * destinationPoint, then fits the camera to it and draws it. Each drawRouteToDestination call
     * starts a new task.
     */
    public class RouteFetchTask extends AsyncTask<Void, Void, StringBuilder> {

        public RouteFetchTask(String address) {
        }

        /**
         * Runs on a background thread and returns the raw response, or null on any failure.
         */
        protected StringBuilder doInBackground(Void... params) {
            try {
                StringBuilder sb = new StringBuilder();
                // Coordinates are longitude,latitude pairs joined by a semicolon, for example
                // 10.0,50.0;10.1,50.2, followed by the GeoJSON geometry query.
                String direction_url = AppConstants.mapboxDirectionsUrl
                        + originPoint.longitude() + "," + originPoint.latitude() + ";" + destinationPoint.longitude()
                        + "," + destinationPoint.latitude()
                        + "?geometries=geojson&access_token=YOUR_MAPBOX_ACCESS_TOKEN";
                //This link gives me the route. closer inspection of the output shows that it gives me a string called geometry,
                // I use a JSON object to parse this out of the output.
                URL direction = new URL(direction_url);
                // The response is read to the end in 1024-char chunks.
                HttpURLConnection urlConnection = (HttpURLConnection) direction.openConnection();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                char[] buff = new char[1024];
                int read = 0;
                while ((read = inputStreamReader.read(buff)) != -1) {
                    sb.append(buff, 0, read);
                }
                return sb;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Runs on the UI thread. A null result makes result.toString() throw, and the catch leaves
         * the map unchanged.
         */
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
            try {

                //geometry':{'coordinates':[[lon,lat],[lon1,lat2],.....]}, 'type': 'LineString'}], 'routes'... so ill put this into a JSON object
                JSONObject jobject = new JSONObject(result.toString());
                //extract out geometry and create a json object.
                //get object representing the first route.
                JSONArray jarray = jobject.getJSONArray("routes").getJSONObject(0)
                        .getJSONObject("geometry").getJSONArray("coordinates");
                //This is where the points will be stored
                List<LatLng> points = new ArrayList<LatLng>();
                List<Point> points2 = new ArrayList<>();

                points.add(new LatLng(originPoint.latitude(), originPoint.longitude()));
                // GeoJSON coordinates are [longitude, latitude], so index 0 is longitude and 1
                // latitude.
                for (int i = 0; i < jarray.length(); i++) {
                    String longitude = jarray.getJSONArray(i).getString(0);
                    String latitude = jarray.getJSONArray(i).getString(1);

                    points2.add(Point.fromLngLat(Double.parseDouble(longitude), Double.parseDouble(latitude)));
                    points.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));

                }
                points.add(new LatLng(destinationPoint.latitude(), destinationPoint.longitude()));

                if (!points.isEmpty()) {

                    // The old route line is removed before the camera moves, so for any label but
                    // GO the map shows no route afterwards.
                    if (routeLine != null){
                        mapboxMap.removePolyline(routeLine);

                    }

                    points.add(new LatLng(destinationPoint.latitude(),destinationPoint.longitude()));
                    LatLngBounds.Builder boundsBuilder =
                            new LatLngBounds.Builder();
                    boundsBuilder.includes(points);

                    LatLngBounds bounds = boundsBuilder.build();

                    // Fits the camera over 1000 ms with the padding values {50, 500, 50, 335}.
                    moveCameraToBounds(bounds,1000, new int[]{50,500,50,335});

                    // A new route line is added only while the label is GO.
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                        routeLine = mapboxMap.addPolyline(new PolylineOptions()
                                .addAll(points)
                                .color(Color.parseColor("#54A5F7"))
                                .width(8.0F));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }

    /**
     * Decodes profileImageBase64 into profileBitmap and the PicCreatedDate preference into
     * picCreatedDate in the background. A null profileImageBase64 makes both the decode and the
     * equals check throw; both are caught and nothing is shown.
     */
    public class PictureLoadTask extends AsyncTask<Void, Void, StringBuilder> {

        protected StringBuilder doInBackground(Void... params) {
            try {
                picCreatedDate = CryptoUtils.decrypt(appPrefs.getString("PicCreatedDate", ""));

                try {
                    byte[] decodedString = Base64.decode(profileImageBase64, Base64.DEFAULT);
                    profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (Exception e) {
                    e.getMessage();
                }

                // An empty string decodes to no bitmap, so the image is set only for a non-empty
                // value.
                if (!profileImageBase64.equals(""))
                    profileImage2.setImageBitmap(profileBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        public PictureLoadTask(String strDropOffAddress) {
        }
    }

    /**
     * Downloads the profile image from imageUrl and saves it, encrypted and Base64-encoded, in
     * appPrefs.
     */
    public class ProfileImageDownloadTask extends AsyncTask<Void, Void, StringBuilder> {
        /**
         * Source of the picture, from the 1011 reply's ProfilePic.
         */
        URL imageUrl;

        public ProfileImageDownloadTask(URL imageUrl) {
            this.imageUrl = imageUrl;
        }

        // Downloads the image, scales it and stores it Base64-encoded in the preferences.
        @Override
        protected StringBuilder doInBackground(Void... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inSampleSize 2 halves each side while decoding; the bitmap is then stretched to
                // 960 by 730 px regardless of its aspect ratio. A 2000 by 1500 source decodes to
                // 1000 by 750 before scaling.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[16384];
                profileBitmap = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream(), null, options);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(profileBitmap, 960, 730, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 30 has no effect on the output.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                // Stored encrypted under profimages, where ProfileImageTask reads it back.
                appPrefs.edit().putString("profimages", CryptoUtils.encrypt("" + encodedImage)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }

    /**
     * Receives location broadcasts, stores the fix in AppConstants for every request builder and
     * navigation intent, and measures the distance to the pickup on the Arrived step or to the
     * drop on the Finish step.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The Location extra under com.valsario.Driverlive.location must be present; a
            // broadcast without it throws on the next lines.
            Location location = intent.getParcelableExtra("com.valsario.Driverlive.location");
            String startLat = locationPrefs.getString("START_LOCATION_LAT", "");
            String startLog = locationPrefs.getString("START_LOCATION_LOG", "");

            Double lat3 = location.getLatitude();
            Double lon3 = location.getLongitude();

            AppConstants.currentLatitude = lat3;
            AppConstants.currentLongitude = lon3;
            currentLatLng2 = new LatLng(lat3, lon3);

            AppConstants.driverLatitude = lat3;
            AppConstants.driverLongitude = lon3;

            // Bearing is updated only when the fix has one, so the old bearing stays otherwise.
            if (location.hasBearing())
                AppConstants.bearing = location.getBearing();

            if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                // A latitude of exactly 0.0 is skipped as no fix.
                if (lat3 != 0.0) {
                    if (currentLatLng2 != null && pickupLatLng != null) {
                        calculateDistance(currentLatLng2.getLatitude(), currentLatLng2.getLongitude(), pickupLatLng.getLatitude(), pickupLatLng.getLongitude());

                    }

                }
            } else {
                // On Finish the drop distance is measured, which lets calculateDistance reveal the
                // Finish slider for MAPBOX arrivals.
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                    if (lat3 != 0.0) {
                        if (currentLatLng2 != null && dropLatLng != null) {
                            calculateDistance(currentLatLng2.getLatitude(), currentLatLng2.getLongitude(), dropLatLng.getLatitude(), dropLatLng.getLongitude());

                        }

                    }
                }

            }

        }
    }
}
