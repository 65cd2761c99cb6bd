package com.valsario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.k_2;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.o_2;
import com.mapbox.mapboxsdk.maps.t;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationUpdatesService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;

import h.b.a.m_2;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONObject;

public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        NavigationView.OnNavigationItemSelectedListener, t,
        h.j.a.a.e.a {

    /**
     * These static views belong to the class rather than one activity instance. They keep whatever
     * the latest assignment set, even after that activity is destroyed.
     */
    public static Toolbar toolbar;
    public static NavigationView navigationView;
    public static ActionBarDrawerToggle drawerToggle;
    public static TextView carNameText;
    public static TextView carNumberText;
    public static TextView navDistanceText;
    public static TextView carTypeText;
    public static TextView driverNameText;

    SharedPreferences.Editor rideEditor;
    AlertDialog alertDialog;
    TextView pickupText;
    String driverName;
    m_2 overlay;
    RelativeLayout dropBoxLayout;
    SlideView slideButton;
    ImageView navigationImage;
    ImageView availabilityIcon;
    LinearLayout buttonLayout;
    ImageView arrowImage;
    SharedPreferences.Editor editor;
    ImageView pinImage;
    CircleImageView driverPhoto;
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
    Polyline routeLine;
    String encodedImage;
    ImageView refreshAssetsButton;
    Handler handler;
    private boolean serviceBound;
    Runnable handlerTask;
    String logoString;
    private LocationReceiver locationReceiver;
    Thread pollThread;
    private MapView mapView;
    SwitchCompat onlineSwitch;
    private o_2 mapboxMap;
    float currentBearing;
    private h.j.a.a.e.b permissionsManager;
    float previousBearing;
    private k_2 locationComponent;
    float speed;
    String bookingId;
    private SlideView onlineSlideView;
    ActionBar actionBar;
    float accuracy;
    String carTypeId;
    ImageView callImage;
    Activity activity;
    String customerName;
    String fromScreen;
    Button cancelButton;
    String driverId;
    LinearLayout detailsLayout;
    MenuItem homeMenuItem;
    protected LocationManager locationManager;
    MenuItem currentRideMenuItem;
    LinearLayout dialogLinearLayout;
    protected double latitude;
    MenuItem paymentMenuItem;
    LinearLayout bottomLayout;
    CardView rideCard;
    protected double longitude;
    CircleImageView profileImage;
    Point originPoint;
    CountDownTimer countDownTimer;
    CircleImageView navProfileImage;
    Point destinationPoint;
    PackageInfo packageInfo;
    CircleImageView riderImage;
    BitmapDrawable markerDrawable;
    TextView dropText;
    String enteredOtp;
    ProgressBar progressBar;
    SymbolLayer destinationSymbolLayer;
    TextView bottomText;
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
    private ArrayList<String> pendingRequests;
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
    TextView etaText2;
    Timer timer;
    TextView addressText;
    TextView categoryView;
    CheckBox cashCheckBox;
    Boolean hasPaid;
    SharedPreferences appPrefs;
    TextView timeText;
    CheckBox calledCheckBox;
    TextView ratingView;
    SharedPreferences userPrefs;
    CheckBox notFoundCheckBox;
    TextView addressText2;
    ResponseListener rideListener;
    String currentTime;
    ProgressDialog loadingDialog;
    AlertDialog confirmAlert;
    Boolean destArrived = Boolean.FALSE;
    String separator = " ";
    String isGuest = "";
    String driverAddress = "";
    String customerEmail = "";
    String cardNumber = "";
    String photoUrl = "";
    String extraNotes = "";
    String rideStatus = "";
    String isRideStarted = "false";
    String driverStatus = "";
    String driverNote = "";
    String carState = "";
    String pickupAddress = "";
    String dropAddress = "";
    String pickupLat = "";
    String pickupLng = "";
    String dropLat = "";
    String dropLng = "";
    String fareAmount = "";
    String rideDistance = "";
    String rideDuration = "";
    String paymentMode = "";
    String customerId = "";
    String customerPhone = "";
    String customerRating = "";
    String vehicleNumber = "";
    String vehicleModel = "";
    ArrayList<LatLng> routePoints = null;
    String routePolyline = "";
    Bitmap destinationIconBitmap = null;
    String estimatedTime = "";
    String availability = "0";
    boolean isWaiting = false;
    String lastStatus = "";
    String tripId = "";
    String otpCode = "";
    private ArrayList<String> permissionList = new ArrayList<>();
    Bitmap capturedImage = null;
    File imageFile = null;
    File compressedFile = null;
    Uri imageUri = null;
    Bitmap profileBitmap = null;
    String imagePath = "";
    boolean isImageSelected = false;
    double destLatitude = 0.0;
    double destLongitude = 0.0;
    String waitingTime = "";
    private boolean gpsEnabled = false;
    private LocationUpdatesService locationService = null;
    String tollAmount = "";
    String discountAmount = "";
    String taxAmount = "";
    String baseFare = "";
    String totalFare = "";
    String currencySymbol = "";
    String promoCode = "";
    /**
     * Connection to LocationUpdatesService. Location updates start only once permission is held;
     * otherwise permission is requested first. An exception from requestLocationUpdates is
     * ignored, so the service can end up bound without delivering updates.
     */
    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            serviceBound = true;

            if (!hasLocationPermission()) {
                requestLocationPermission();
            } else {
                try {
                    locationService.requestLocationUpdates();
                } catch (Exception e) {
                }
            }
        }

        // After a disconnect, locationService is null and serviceBound is false. Check either one
        // before calling into the service.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            serviceBound = false;
        }
    };

    public RideActivity() {
        new Timer();
        new ArrayList<>();
    }

    /**
     * Below API 23 there are no runtime permissions, so the GPS provider is queried directly. If
     * GPS is on, the details dialog opens; if not, the user is sent to location settings. On API
     * 23 and up, requestLocation handles both the permission and the settings flow.
     */
    private void checkLocationSettings() {
        if (Build.VERSION.SDK_INT < 23) {
            try {
                // If isProviderEnabled throws, gpsEnabled keeps its previous value and no dialog
                // is shown.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsEnabled) {
                    setupDetailsDialog();
                    setupDetailsDialog();
                } else {
                    showLocationSettingsDialog();
                }
            } catch (Exception e) {
            }
        } else {
            requestLocation();
        }
    }

    /**
     * type chooses the layout. "No Booking" and "No Payment" show the message as a title with an
     * icon. "400" shows only the message on white. Any other value, including "true", shows the
     * rider-no-show title above the message. type must not be null, since equals is called on it.
     */
    final void showRideDialog(String message, String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With the dialog not cancelable, the OK button is the only way to close it, so its
        // handler always runs.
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

        // LayoutParams sizes are in pixels, so 250 is not density-scaled and the icon looks
        // smaller on denser screens.
        iconView.getLayoutParams().height = 250;
        iconView.getLayoutParams().width = 250;
        messageText.setVisibility(View.GONE);
        headText.setVisibility(View.GONE);
        titleText.setAllCaps(true);
        titleText.setTextSize(18);
        titleText.setTextColor(getResources().getColor(R.color.dark_gray));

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
        // "ordercompleted". "400" calls sendUserInfo(true).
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
                    sendUserInfo(true);
                }
                // confirmAlert is read when the button is clicked, not when the dialog is built. A
                // second showRideDialog call before this click replaces it, and this button would
                // then dismiss the newer dialog.
                confirmAlert.dismiss();
            }
        });

        // confirmAlert must be assigned before show(), because the OK handler dismisses through
        // this field.
        confirmAlert = builder.create();
        // A transparent window background keeps the default dialog frame from showing around the
        // inflated card.
        confirmAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmAlert.show();
    }


    /**
     * An intent with no data Uri is treated as a camera capture, and the path comes from
     * getProfileImageUri(). A gallery pick comes back with a content Uri, which is resolved
     * through MediaStore.
     */
    private String getPathFromIntent(Intent data) {
        // No data means the image came from the camera
        if (data == null || data.getData() == null) {
            return getProfileImageUri().getPath();
        }
        return getPathFromUri(data.getData());
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query result.
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. The Uri must
     * resolve to at least one row, because moveToFirst's result is not checked before getString.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
