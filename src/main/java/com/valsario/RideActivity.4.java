package com.valsario;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.CalculateKmService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener {

    //<editor-fold desc="Views">
    TextView ratingText;
    TextView headerText;
    TextView addressText;
    TextView paymentText;
    SlideView slideButton;
    private SlideView secondarySlider;
    LinearLayout callLayout;
    ImageView arrowImage;
    View navHeaderView;
    CircleImageView badgeImage;
    CircleImageView profileImage2;
    CircleImageView profileImage3;
    ImageView callImage2;
    ImageView paymentIcon;
    ProgressBar progressBar;
    ProgressBar loadingBar;
    ImageView arrivalImage;
    ImageView statusImage;
    LinearLayout detailsLayout;
    Button cancelButton;
    ImageView logoImage;
    public static NavigationView navigationView;
    //</editor-fold>

    //<editor-fold desc="Permissions">
    private ArrayList<String> pendingRequests;
    private ArrayList<String> permissionList;
    //</editor-fold>

    //<editor-fold desc="SharedPreferences and Editors">
    SharedPreferences appPrefs;
    SharedPreferences locationPrefs;
    SharedPreferences.Editor editor;
    //</editor-fold>

    //<editor-fold desc="Dialogs">
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    //</editor-fold>

    DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    ActionBar actionBar;
    public static Toolbar toolbar;

    //<editor-fold desc="Strings">
    String imagePath;
    String bookingId;
    String driverId;
    String uniqueId;
    String customerMobile;
    String customerEmail;
    String driverFirstName;
    String rideDetails = "";
    //</editor-fold>

    Bitmap capturedImage;

    Handler handler;
    Runnable handlerTask;
    String profilePicUrl;
    String profileImageBase64;
    Boolean destArrived = Boolean.FALSE;

    Activity activity;

    private PermissionsManager permissionsManager;

    private MapboxMap mapboxMap;

    SymbolLayer destinationSymbolLayer;
    GeoJsonSource destinationSource;
    BitmapDrawable markerDrawable;
    Bitmap destinationIconBitmap;
    private LocationComponent locationComponent;
    String availability;

    public static TextView driverNameText, carTypeText, carNumberText, carNameText, navDistanceText;

    MenuItem currentRideMenuItem, paymentMenuItem, homeMenuItem;

    /**
     * Card and credit rides whose customerEmail is anything but the literal "failed" show the card
     * timer and pass false as the last flag. Every other case, including any other payment type,
     * passes true. customerEmail must be non-null for card or credit rides.
     */
    private void finishRide() {
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            if (!customerEmail.equals("failed")) {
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
     * The status array, driver id, ride id and current position go out as one encrypted JSON
     * string under "data", with request code 1013. AppConstants.currentLocation must be set first,
     * otherwise no request is sent.
     */
    private void updateRideStatus(JSONArray status) {
        String url = AppConstants.rideStatusUrl;
        AppHelper.readAndroidId(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            AppHelper.setLanguageFromLocale();
            jsonObject.put("Status", status);
            jsonObject.put("DriverId", driverId);
            jsonObject.put("RideId", bookingId);
            // Coordinates are sent as strings, not JSON numbers.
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
     * The dialog cannot be cancelled by the user, so it stays up until code dismisses it. The
     * upload runs in ImageUploadCallback once a token has been fetched with the stored driver auth
     * token, which is an empty string if none is saved.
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
     * cancelButton, arrivalImage, secondarySlider, pendingRequests and profilePicUrl have been
     * assigned. This method dereferences all of them without assigning them, so a null one throws
     * here.
     */
    private void init() {

        activity = this;

        getSupportFragmentManager();
        actionBar = getSupportActionBar();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppConstants.userType = "Driver";
        driverFirstName = CryptoUtils.decrypt(appPrefs.getString("DRIVER_FNAME", ""));
        appPrefs.getString("DRIVER_LNAME", "");

        // Read again because setSupportActionBar above replaced the bar returned at the start of
        // init.
        actionBar = getSupportActionBar();
        actionBar.E(0);
        actionBar.w(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.main_actionbar, null);

        logoImage = (ImageView) view.findViewById(R.id.iv);
        logoImage.setVisibility(View.VISIBLE);

        // These sizes are raw pixels, not dp, so the logo's physical size varies with screen
        // density.
        logoImage.getLayoutParams().height = 70;
        logoImage.getLayoutParams().width = 400;

        // Any language other than "en", compared case-insensitively, gets the German logo.
        if (AppConstants.language.equalsIgnoreCase("en")) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ytenglish));
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.ytgerman));
        }

        // The id comes from the Stripe library's R class, so main_actionbar must use that same id
        // for this lookup to find the view.
        ratingText = (TextView) view.findViewById(com.stripe.android.R.id.textView);
        ratingText.setTextColor(getResources().getColor(R.color.colorWhite));
        ratingText.setTypeface(null, Typeface.BOLD);
        ratingText.setVisibility(View.GONE);
        ratingText.setTextSize(13);

        String part1 = getResources().getString(R.string.head_title1);
        String part2 = getResources().getString(R.string.head_title2);
        getResources().getString(R.string.head_title_driver_info);
        // Overwrites the "Driver" value set above; the title uses this resource text upper-cased.
        AppConstants.userType = getResources().getString(R.string.login_title);

        String title_namer = "<i>" + part1 + "</i><b>" + part2 + AppConstants.userType.toUpperCase() + "</b>";
        // With part1 "Ab", part2 "Cd" and login_title "Driver", this gives "<b>AbCd DRIVER</b>".
        String next = "<b>" + part1 + part2 + " " + AppConstants.userType.toUpperCase() + "</b>";

        ratingText.setText(Html.fromHtml(next));

        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar.v(true);

        //<editor-fold desc="Navigation Drawer">
        navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.a(drawerToggle);
        drawerToggle.i();
        // The cast needs menubaricon to be a bitmap resource; a vector drawable would throw
        // ClassCastException. The scaled copy is 32 by 32 pixels.
        BitmapDrawable menu_icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.menubaricon));
        Bitmap bitmap = menu_icon.getBitmap();
        Bitmap bmpNew = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bmpNew);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.D(true);
        mActionBar.v(true);
        mActionBar.C(bmpDrawable);

        navigationView.setItemIconTintList(null);
        navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        Menu menu = navigationView.getMenu();
        homeMenuItem = menu.findItem(R.id.nav_home);
        currentRideMenuItem = menu.findItem(R.id.nav_current_ride);
        paymentMenuItem = menu.findItem(R.id.nav_payment);
        updateNavigationMenu();

        //</editor-fold>

        badgeImage = (CircleImageView) navHeaderView.findViewById(R.id.proguserimage);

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
        navDistanceText.setText("(" + CryptoUtils.decrypt(appPrefs.getString("driverating", "")));

        availability = CryptoUtils.decrypt(appPrefs.getString("availability", ""));
        // Only the exact string "1" shows green. An empty value or any other value shows red.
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
        slideButton.setText(appPrefs.getString("btnName", ""));

        callLayout = (LinearLayout) findViewById(R.id.calllayout);
        callLayout.setOnClickListener(this);
        paymentIcon.setOnClickListener(this);
        headerText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        arrivalImage.setVisibility(View.GONE);
        slideButton.setVisibility(View.GONE);

        // destArrived starts as FALSE and is unboxed here, so it must never be set to null.
        if (!destArrived) {
            secondarySlider.setVisibility(View.VISIBLE);
        }

        slideButton.setText(getResources().getString(R.string.btnGO));
        slideButton.setEnabled(true);
        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));

        new PictureLoadTask(profileImageBase64).execute();

        // profilePicUrl must be non-null; an empty string skips loading the remote picture.
        if (!profilePicUrl.equals("")) {
            h.m.b.t.o(this).j(profilePicUrl).c(profileImage2);
        }
        profileImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterValidStrings decides which of these still need requesting. When it returns
                // none, the chooser opens at once with the previous capture cleared.
                pendingRequests.add(Manifest.permission.CAMERA);
                pendingRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                pendingRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList = filterValidStrings(pendingRequests);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionList.size() > 0) {
                        // Request code 107 and chooser code 200 must match the codes checked in
                        // the result callbacks.
                        requestPermissions(permissionList.toArray(new String[permissionList.size()]), 107);
                    } else {
                        deleteTempFile();
                        capturedImage = null;
                        imagePath = null;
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
     * The icon id, source id and layer id strings must match each other and the ids used in the
     * getStyle callback.
     */
    private void showDestinationMarker(Style style, String slide) {

        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                style.q("destination-symbol-layer-id");
                style.r("destination-source-id");
            }
        });

        slideButton.getTextView().getText().toString();

        // The flag marker is used only when the slide text equals marker_head_dest; every other
        // text gets the pin. Either icon is scaled to 30 by 30 pixels.
        if (slide.equals(getResources().getString(R.string.marker_head_dest))) {
            markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.flag_map);
        } else {
            markerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_indicator_pin);
        }

        destinationIconBitmap = Bitmap.createScaledBitmap(markerDrawable.getBitmap(), 30, 30, true);
        style.a("destination-icon-id", destinationIconBitmap);

        destinationSource = new GeoJsonSource("destination-source-id");
        style.g(destinationSource);

        destinationSymbolLayer = new SymbolLayer("destination-symbol-layer-id", "destination-source-id");
        destinationSymbolLayer.h(
                PropertyFactory.k("destination-icon-id"),
                PropertyFactory.h(Boolean.TRUE),
                PropertyFactory.i(Boolean.TRUE)
        );
        style.c(destinationSymbolLayer);
    }

    /**
     * padding must hold at least four values, read in index order 0 to 3; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void moveCameraToBounds(LatLngBounds bounds, int duration, int[] padding) {
        int top = padding[0];
        int left = padding[1];
        int right = padding[2];
        int bottom = padding[3];
        mapboxMap.i(CameraUpdateFactory.newLatLngBounds(bounds, top, left, right, bottom), duration);
    }

    /**
     * Greater than LOLLIPOP_MR1 (API 22) means API 23 (M) or later.
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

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
                    // A missing "start" key counts as running, so the service is stopped in that
                    // case too.
                    stopService(new Intent(RideActivity.this, CalculateKmService.class));
                    // Both flags are cleared and committed synchronously before the cancel request
                    // is sent.
                    editor.putBoolean("start", false);
                    editor.putBoolean("save", false);
                    editor.commit();
                }
                // handler is null if no periodic task was ever posted.
                if (handler != null) {
                    handler.removeCallbacks(handlerTask);
                }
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
     * The progress dialog is shown only when it is not already showing, so back-to-back requests
     * reuse one dialog. progressDialog must be non-null whenever showProgress is true.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String url, boolean showProgress,
            String message) {
        try {
            if (showProgress && !progressDialog.isShowing()) {
                progressDialog.setMessage(message);
                showProgressDialog();
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The call runs once a fresh auth token has been fetched
                ApiRequestCallback callback = new ApiRequestCallback(this, url, showProgress, requestCode, params);
                new TokenGenerationActivity(callback).executeTokenTask(appPrefs.getString("authTokenDriver", ""));
            } else {
                // Offline, the dialog is hidden only if this call may have shown it, and no
                // request is queued for later.
                if (showProgress) {
                    hideProgressDialog();
                }
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.alert_interner),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    private boolean hasLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * UserId and type_id both carry driverId. The map is encrypted as one JSON string and sent
     * under "data" with request code 1002.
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
     * Without location permission, a PermissionsManager is created with this activity as its
     * listener instead of enabling the component.
     */
    private void enableLocationComponent(Style style) {
        if (PermissionsManager.b(this)) {
            locationComponent = mapboxMap.getLocationComponent();
            locationComponent.activateLocationComponent(this, style);
            locationComponent.P(true);
            locationComponent.K(24);
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.f(this);
        }
    }

    /**
     * Decrypts the "profimages" preference on a background thread into profileImageBase64. The
     * task's result is always null.
     */
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        public ProfileImageTask(String profileUrl) {
        }

        @Override
        protected StringBuilder doInBackground(Void... params) {
            try {
                String imageData = appPrefs.getString("profimages", "");
                imageData = CryptoUtils.decrypt(imageData);
                profileImageBase64 = imageData;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

    }

}
