package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.t;
import com.valsario.Common.ResponseListener;
import com.valsario.Common.CryptoUtils;
import com.valsario.Service.CalculateKmService;
import com.valsario.slideview.SlideView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for an ongoing ride. It holds the map, the start slider, the drawer menu and the
 * complete/no-show checkboxes. It handles view clicks, server responses and drawer selections.
 */
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        NavigationView.OnNavigationItemSelectedListener, t, h.j.a.a.e.a {


    private MapView mapView;
    private SlideView secondarySlider;
    ImageView arrowImage;
    public static com.google.android.material.navigation.NavigationView navigationView;
    ImageView driverImage,pinImage,callImage;
    View navHeaderView;

    TextView etaText, etaText2;
    DrawerLayout drawerLayout;
    android.app.Activity activity;
    androidx.appcompat.app.d alertDialog2, cancelDialog, cancelDialog2, cardTimerDialog;
    androidx.appcompat.app.d amountDialog;
    protected LocationManager locationManager;
    TextView paymentText, feeText;
    ImageView paymentIcon;
    GradientDrawable backgroundDrawable;
    LinearLayout bottomLayout, detailsLayout, buttonLayout;
    LinearLayout actionLayout;
    CardView cardView;
    TextView bottomText,earningText,ratingValueText,statusText;
    TextView logoutText;
    ImageView arrivalImage, refreshAssetsButton;
    CountDownTimer countDownTimer;
    PackageInfo packageInfo;
    String bookingTime,driverId,earningsDriverId,bookingId,assignedDriverId;
    Timer pollTimer;
    SwitchCompat onlineSwitch;
    Button cancelButton;
    android.graphics.Bitmap capturedImage;
    private Location lastLocation;
    Runnable handlerTask;
    private LocationReceiver locationReceiver;
    ProgressDialog progressDialog;
    Boolean destArrived = Boolean.FALSE;

    /**
     * Returns to DriverLoggedin in order-detail mode. 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so an
     * existing DriverLoggedin on the back stack is brought forward and anything above it is
     * cleared. finish() then closes this screen too.
     */
    public void openOrderDetail() {
          android.content.Intent intent = new android.content.Intent(this, DriverLoggedin.class);
          intent.putExtra("DRIVER_ID", this.driverId);
          intent.putExtra("FROM", "ORDER_DETAIL");
          intent.setFlags(67108864);
          startActivity(intent);
          finish();
    }

    /**
     * Asks the system to rescan the external storage root. On API 14 and up this uses
     * MediaScannerConnection, and the completion callback ignores the result. Older versions send
     * a MEDIA_MOUNTED broadcast instead.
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
     * Sends a call-passenger request. The whole parameter map is serialized to JSON, encrypted,
     * and posted as the single field "data". Request code 1012 lets the response listener tell
     * this reply apart from others.
     */
    public void callPassenger() {
        String url = com.valsario.Classes.AppConstants.callPassengerUrl;
        com.valsario.Classes.AppHelper.readAndroidId(this.activity);
        HashMap<String, String> params = new HashMap<>();
        com.valsario.Classes.AppHelper.prepareRequest();
        params.put("UserId", this.driverId);
        params.put("UserType", "3");
        params.put("BookingId", this.bookingId);
        params.put("Language", com.valsario.Classes.AppConstants.languageCode);
        // HashMap gives no key order, so the key order inside the encrypted JSON can differ
        // between calls.
        String encryptedData = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("data", encryptedData);
        postRequest(requestParams, 1012, url, false, getResources().getString(com.valsario.Driverlive.R.string.loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the permission wizard
        if (requestCode == 50005) {
            // -1 is RESULT_OK, 1 is RESULT_FIRST_USER and 0 is RESULT_CANCELED. Any other result
            // code shows nothing.
            if (resultCode == -1) {
                // The details dialog is rebuilt once every permission has been granted.
                setupDetailsDialog();
                android.widget.Toast.makeText(this, "All permissions was granted", android.widget.Toast.LENGTH_SHORT).show();
            } else if(resultCode == 1){
                android.widget.Toast.makeText(this, "All permissions was not granted", android.widget.Toast.LENGTH_SHORT).show();
            } else if(resultCode == 0){
                android.widget.Toast.makeText(this, "Wizard cancelled", android.widget.Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 200) {
            // Request 200 delivers an image path; a null path skips the upload. The bitmap is
            // orientation-corrected before upload and is only uploaded when non-null. Any
            // exception is swallowed, so a failed decode or upload shows no message.
            String imageUri = getIntentValue(data);
            if (imageUri != null) {
                    try {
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

    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            androidx.core.app.ActivityCompat.finishAffinity(this);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(android.view.View view) {
        int id = view.getId();
        switch (id) {
            case com.valsario.Driverlive.R.id.calllayout:
                callPassenger();
                break;
            case com.valsario.Driverlive.R.id.completeButton:
                // Completing needs a network connection; without one, only a toast is shown.
                if (com.valsario.Classes.AppHelper.isNetworkConnected(getApplicationContext())) {
                    // The pending handler task is removed before the status update so it cannot
                    // run again after completion.
                    android.os.Handler handler = this.handler;
                    if (handler != null) {
                        handler.removeCallbacks(this.handlerTask);
                    }
                    this.locationPrefs.getString("ARRIVED", "");
                    // Checked boxes become codes in a fixed order: cash 1, called 2, not found 3.
                    // For example, cash plus not found sends [1,3]. With nothing checked, an empty
                    // array is still sent.
                    JSONArray array = new JSONArray();
                    if (cashCheckBox.isChecked()) {
                        array.put(1);
                    }
                    if (calledCheckBox.isChecked()) {
                        array.put(2);
                    }
                    if (notFoundCheckBox.isChecked()) {
                        array.put(3);
                    }
                    updateRideStatus(array);
                    // "start" defaults to true, so the km service is also stopped when the key was
                    // never written. commit() writes synchronously.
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

    CheckBox cashCheckBox, calledCheckBox, notFoundCheckBox;
    String carModel;
    SharedPreferences locationPrefs,appPrefs;
    SharedPreferences.Editor prefsEditor;
    String rideDetails = "";
    String rideStatus,fromScreen;
    ArrayList<LatLng> routePoints;

    Handler handler;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialized before setContentView because the layout inflates a MapView.
        com.mapbox.mapboxsdk.Mapbox.getInstance(this, getString(com.valsario.Driverlive.R.string.access_token));
        locationReceiver = new LocationReceiver();

        setContentView(com.valsario.Driverlive.R.layout.activity_ride_navigation);

        // The screen stays on for as long as this activity's window is shown, so the map remains
        // visible during a ride without the driver touching it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapView = (MapView) findViewById(com.mapbox.maps.R.id.mapView);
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
        this.mapView.A(savedInstanceState);
        earningText=(TextView) findViewById(com.valsario.Driverlive.R.id.nav_earning);
        feeText =(TextView) findViewById(com.valsario.Driverlive.R.id.nav_valsario);

        this.mapView.r(this);
        System.gc();
        // The progress dialog cannot be dismissed by the user; it has to be closed in code.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.routePoints = new ArrayList<>();
        // getExtras() is assumed non-null, and DRIVER_ID and RIDE_DETAILS are expected. A missing
        // RIDE_DETAILS leaves rideDetails null, which throws at the equalsIgnoreCase check further
        // down.
        this.driverId = getIntent().getExtras().getString("DRIVER_ID");
        com.valsario.Classes.AppConstants.deviceInfoParams = com.valsario.Classes.AppHelper.buildDeviceInfoParams(this.driverId);
        this.rideDetails = getIntent().getExtras().getString("RIDE_DETAILS");
        this.rideStatus = getIntent().getExtras().getString("ridestatus");
        if (getIntent().getExtras().getString("FROM") != null) {
            this.fromScreen = getIntent().getExtras().getString("FROM");
        }
        // Only the presence of Destarrived matters; any non-null value hides the slider.
        if (getIntent().getExtras().getString("Destarrived") != null) {
            this.destArrived = Boolean.TRUE;
            secondarySlider.setVisibility(View.GONE);
        }
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria crta = new Criteria();
        // getBestProvider only considers enabled providers and can return null. Any exception
        // here, including a null last known location, is swallowed, and lastLocation stays null.
        String provider = this.locationManager.getBestProvider(crta, true);
        try {
            // When both checks are nonzero, onCreate returns here, and none of the setup below
            // runs: preferences, drawer, listeners, payment labels and the version text.
            if (androidx.core.content.a.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && androidx.core.content.a.a(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                return;
            }
            this.lastLocation = this.locationManager.getLastKnownLocation(provider);
            new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude());
        } catch (Exception e) {
        }
        // Mode 0 is MODE_PRIVATE. Two stores are used: the app-wide prefs file and "MyPref".
        this.appPrefs = getSharedPreferences(com.valsario.Classes.AppConstants.prefsName, 0);
        this.locationPrefs = getApplicationContext().getSharedPreferences("MyPref", 0);
        this.prefsEditor = this.locationPrefs.edit();
        this.carModel = this.appPrefs.getString("time_format", "");
        this.prefsEditor = this.appPrefs.edit();
        // currentRide is set to "1" and committed synchronously, before the rest of the screen is
        // built.
        this.prefsEditor.putString("currentRide", "1");
        this.prefsEditor.commit();
        String did = this.appPrefs.getString("DRIVER_ID", "");
        // DRIVER_ID is kept encrypted in preferences. The decrypted value goes into
        // assignedDriverId and is separate from the driverId taken from the intent.
        this.assignedDriverId = CryptoUtils.decrypt(did);
        com.valsario.Classes.AppHelper.readAndroidId(getApplicationContext());
        this.navigationView = (com.google.android.material.navigation.NavigationView) findViewById(com.valsario.Driverlive.R.id.nav_view);
        this.drawerLayout = (DrawerLayout) findViewById(com.valsario.Driverlive.R.id.drawer_layout);
        this.navHeaderView = this.navigationView.inflateHeaderView(com.valsario.Driverlive.R.layout.nav_header_driver);
        g.i.p.o_2.a(this.navigationView.getMenu().findItem(com.valsario.Driverlive.R.id.nav_current_ride));
        this.buttonLayout = (LinearLayout) findViewById(com.valsario.Driverlive.R.id.switth_layout);
        this.statusText = (TextView) findViewById(com.valsario.Driverlive.R.id.tv_status);
        this.onlineSwitch = (SwitchCompat) findViewById(com.valsario.Driverlive.R.id.switchAB);
        this.arrivalImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.arrow_image);
        this.callImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.fab_more);
        this.pinImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.locationpin);
        this.bottomText = (TextView) findViewById(com.valsario.Driverlive.R.id.bottomtext);
        this.etaText = (TextView) findViewById(com.valsario.Driverlive.R.id.version_text);
        this.etaText2 = (TextView) findViewById(com.valsario.Driverlive.R.id.support_text);
        this.ratingValueText = (TextView) findViewById(com.valsario.Driverlive.R.id.nav_settings);
        this.logoutText = (TextView) findViewById(com.valsario.Driverlive.R.id.nav_logout);
        this.driverImage = (ImageView) findViewById(com.valsario.Driverlive.R.id.notificaitonicon);
        this.ratingValueText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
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
                RideActivity.this.fetchDriverConfig();
            }
        });
        this.etaText2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.help_url)));
                RideActivity.this.startActivity(viewIntent);
            }
        });
        this.logoutText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View view) {
                // Logout needs a network connection. runOnUiThread runs the dialog immediately
                // here, because click callbacks already arrive on the UI thread.
                if (CryptoUtils.isNetworkAvailable(RideActivity.this)) {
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
                // The terms URL is built by concatenation: base URL + terms path + language code +
                // suffix. With language "en" the code part is just "en" placed between the two
                // resource strings.
                android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(com.valsario.Classes.AppConstants.baseUrl + RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.driveterms_order_taxi) + com.valsario.Classes.AppConstants.languageCode + RideActivity.this.getResources().getString(com.valsario.Driverlive.R.string.term_condition)));
                RideActivity.this.startActivity(viewIntent);
            }
        });
        this.backgroundDrawable = new android.graphics.drawable.GradientDrawable();
        this.backgroundDrawable.setColor(16777215);
        this.backgroundDrawable.setCornerRadius(40.0f);
        // paymentText and paymentIcon are used right after these calls and are not assigned
        // earlier in this method.
        init();
        setupSlideButton();
        setupActionButton();
        setupDetailsDialog();
        // Only "card" or "credit", in any letter case, shows card payment. Every other value,
        // including an empty string, shows cash.
        if (this.rideDetails.equalsIgnoreCase("card") || this.rideDetails.equalsIgnoreCase("credit")) {
            this.paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_card));
            this.paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_card_payment);
        } else {
            this.paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_cash));
            this.paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_pay_in_vehicle);
        }
        this.refreshAssetsButton = (ImageView) findViewById(com.valsario.Driverlive.R.id.btn_refresh_assets);
        this.refreshAssetsButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(android.view.View v) {
                sendUserInfo(true);
            }
        });
        try {
            // The version name is shown in etaText. If the lookup fails, the error is only logged
            // and the text keeps its layout default.
            this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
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

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // The location receiver registered for this screen is released here.
        g.r.a.a.b(this).e(this.locationReceiver);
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
        this.mapView.B();
        // Any dialog still showing is cancelled so its window is not left attached to a finished
        // activity.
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

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity, android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
        this.mapView.C();
    }

    @Override // com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        getString(com.valsario.Driverlive.R.string.app_name);
        if (id == com.valsario.Driverlive.R.id.nav_home) {
            sendUserInfo(true);
        } else if (id == com.valsario.Driverlive.R.id.nav_booking) {
                android.content.Intent i1 = new android.content.Intent(this, DriverMyRideFragmentActivity.class);
                i1.putExtra("FROM", "Main");
                // Bookings and the earnings text pass earningsDriverId, while the earnings menu
                // item passes driverId.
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
                        startActivity(android.content.Intent.createChooser(new android.content.Intent("android.intent.action.SENDTO", android.net.Uri.fromParts("mailto", "service@mail.example", null)), "Send email..."));
                    } else {
                        android.widget.Toast.makeText(this, getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    }
                } else if (id == com.valsario.Driverlive.R.id.nav_help) {
                    android.content.Intent viewIntent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(getResources().getString(com.valsario.Driverlive.R.string.help_url)));
                    startActivity(viewIntent);
                } else if (id == com.valsario.Driverlive.R.id.nav_settings) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        // Settings opens as the root of a fresh task. 67108864 is
                        // FLAG_ACTIVITY_CLEAR_TOP and 32768 is FLAG_ACTIVITY_CLEAR_TASK; together
                        // with NEW_TASK they clear this task, and finish() closes this screen as
                        // well.
                        android.content.Intent intent = new android.content.Intent(this, Driver_Setting_Activity.class);
                        intent.putExtra("FROM", "RideActivity");
                        intent.putExtra("DRIVER_ID", this.driverId);
                        intent.setFlags(67108864);
                        intent.addFlags(32768);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        android.widget.Toast.makeText(this, getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), android.widget.Toast.LENGTH_SHORT).show();
                    }
                } else if (id == com.valsario.Driverlive.R.id.nav_logout) {
                    if (CryptoUtils.isNetworkAvailable(this)) {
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
        // This runs for every item. Returning true tells NavigationView to show the item as
        // selected.
        this.drawerLayout.d(8388611);
        return true;
    }

}
