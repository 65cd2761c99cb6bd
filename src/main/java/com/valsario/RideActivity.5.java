package com.valsario;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.location.k_2;
import com.mapbox.mapboxsdk.maps.o_2;
import com.mapbox.mapboxsdk.maps.t;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Service.CalculateKmService;
import com.valsario.slideview.SlideView;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Driver-side ride screen. It sends ride status, cancel, distance and rating requests through
 * sendRequest, and updates the map route, the action bar and the navigation drawer.
 */
public class RideActivity extends AppCompatActivity implements
        View.OnClickListener, ResponseListener, NavigationView.OnNavigationItemSelectedListener, t, h.j.a.a.e.a {

    Activity activity;



    String feedback = "";
    String rideDetails = "";

    String isGuest;

    TextView paymentText;
    ImageView paymentIcon;
    String customerName2;
    TextView headerText;
    TextView infoText;
    SlideView slideButton;
    TextView subtitleText;
    ActionBar actionBar;
    TextView ratingText;
    protected double latitude;
    protected double longitude;
    private SlideView secondarySlider;
    private o_2 mapboxMap;
    private k_2 locationComponent;
    float pickupLat;
    float pickupLng;
    float destLat;
    float destLng;
    Point originPoint;
    Point destinationPoint;
    public static NavigationView navigationView;
    String dropAddress2;

    File profileFile;
    String uniqueId;
    String driverId;
    MenuItem homeMenuItem;
    MenuItem currentRideMenuItem;
    double travelledKm;
    double kmIncrement;
    SharedPreferences appPrefs;
    MenuItem paymentMenuItem;
    SharedPreferences locationPrefs;
    String bookingId;

    String assignedDriverId;
    String lastStatus;
    String separator = " ";
    String extraNotes;

    private void sendCancelRequest(String reason, String otherReason) {
        boolean address = true;
        // When registrationId is empty, the push token is reloaded from preferences, defaulting to
        // "" if none was saved.
        if (AppConstants.registrationId.equals(""))
            AppConstants.pushToken = appPrefs.getString("GCMID", "");
        String url = AppConstants.cancelRideUrl;

        String deviceId = AppHelper.readAndroidId(activity);

        // RideId carries bookingId; dropAddress2 is overwritten with it on every cancel.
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
        params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
        params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
        params.put("PushToken", AppConstants.pushToken);
        params.put("Language", AppConstants.language);
        params.put("platform", "android");

        // Like every request in this class, the JSON is encrypted and sent as a single "data"
        // field. The numeric response id tells the shared listener which reply arrived.
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String data = CryptoUtils.encrypt(jsonString);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("data", data);

        int responseid = 1004;
        // Shows the loading text while the request is in flight, because address is true.
        sendRequest(params1, responseid, url, address, getResources().getString(com.valsario.Driverlive.R.string.loading));

    }

    private ArrayList<String> filterValidStrings(ArrayList<String> listToFilter) {
        ArrayList<String> listBeforeFilter = listToFilter;
        ArrayList<String> listAfterFilter = new ArrayList<>();
        // Keeps only the entries for which hasPermission is false, in input order. Empty input
        // gives an empty list, and the argument is not modified.
        for (String permission : listBeforeFilter) {
            if (!hasPermission(permission)) {
                listAfterFilter.add(permission);
            }
        }
        return listAfterFilter;
    }

    private void sendStatusUpdate(String requestType, String reason) {
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        HashMap<String, String> params = new HashMap<>();

        AppHelper.setLanguageFromLocale();

        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);

        if (requestType.equalsIgnoreCase(getResources().getString(com.valsario.Driverlive.R.string.status_deriveronway))) {
            // This check is on the text form of the activity's own latitude field. Only the
            // driver-on-way type sends coordinates at all.
            if (String.valueOf(latitude).equals("0")) {
                params.put("Latitude", String.valueOf(latitude));
                params.put("Longitude", String.valueOf(longitude));
            } else {
                params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
                params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
            }
        }
        params.put("Type", requestType);
        params.put("deviceID", deviceId);
        params.put("PushToken", AppConstants.pushToken);

        // Rating is sent only while separator equals "finished", ignoring case. Its default of " "
        // leaves Rating out.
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

    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along that axis; passing false for both returns an unmirrored
        // bitmap. The final true enables filtering.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    final void sendRatingUpdate(String requestType, boolean progressDialog) {
        // lastStatus is recorded before the request is sent, whatever the reply.
        lastStatus = requestType;
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        HashMap<String, String> params = new HashMap<>();

        AppHelper.setLanguageFromLocale();

        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);
        if (requestType.equalsIgnoreCase(getResources().getString(com.valsario.Driverlive.R.string.status_deriveronway))) {
            params.put("Latitude", String.valueOf(AppConstants.currentLatitude));
            params.put("Longitude", String.valueOf(AppConstants.currentLongitude));
        }
        params.put("Type", requestType);
        params.put("deviceID", deviceId);
        params.put("PushToken", AppConstants.pushToken);

        // A null or empty rating is stored back into extraNotes as "0", so later requests also
        // send "0".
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

    private Uri getProfileImageUri() {

        // Uses the app-specific external directory. If it is unavailable, the previously stored
        // photoUri is returned, which is null until the first success.
        if ((externalDir = this.getExternalFilesDir("")) != null) {
            profileFile = new File(externalDir.getPath(), "profile.png");
            photoUri = Uri.fromFile(profileFile);

        }

        return photoUri;
    }

    private void sendTravelledKm(String kmType, String paymentType, boolean progressDialog) {
        String url = AppConstants.rideStatusUrl;
        String deviceId = AppHelper.readAndroidId(activity);
        String travelledKmPrefVal = locationPrefs.getString("TRAVELLED_KM", "");
        if (travelledKmPrefVal == null || travelledKmPrefVal.length() == 0) {
            travelledKm = 0;
        } else {
            // A non-numeric stored value throws NumberFormatException here. An absent or empty
            // value counts as 0.
            travelledKm = Double.parseDouble(travelledKmPrefVal);
        }
        // The stored total plus kmIncrement is kept in travelledKm and then divided by 1000 for
        // sending. For example, a stored "12345.6" with an increment of 0 gives 12.3456, formatted
        // "#.##" as "12.35". DecimalFormat uses the default locale, so the separator may be a
        // comma.
        travelledKm = travelledKm + kmIncrement;
        double travelledKm1 = travelledKm / 1000;
        DecimalFormat df = new DecimalFormat("#.##");
        String fineKm = df.format(travelledKm1);

        HashMap<String, String> params = new HashMap<>();
        AppHelper.setLanguageFromLocale();

        params.put("BookingId", bookingId);
        params.put("DriverId", driverId);
        params.put("Type", kmType);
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
     * Delegates to getPathFromIntent.
     */
    public String getIntentValue(Intent intent) {

        return getPathFromIntent(intent);

    }


    public void requestUserDetails() {
        try {
            String url = AppConstants.userDetailsUrl;
            String deviceId = AppHelper.readAndroidId(activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("UserId", driverId);
            JSONObject jsonObject = new JSONObject(params);
            CryptoUtils.logRequest(deviceId, jsonObject.toString());
            String data = CryptoUtils.encrypt(jsonObject.toString());
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("data", data);

            // Runs without a progress dialog and logs the request before encrypting it.
            sendRequest(params1, 1011, url, false, getResources().getString(com.valsario.Driverlive.R.string.loading));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updatePaymentDisplay() {
        // "card" and "credit" match ignoring case; any other value, including an empty one, shows
        // cash.
        if (rideDetails.equalsIgnoreCase("card") || rideDetails.equalsIgnoreCase("credit")) {
            paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_card));
            paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_card_payment);
        } else {
            paymentText.setText(getResources().getString(com.valsario.Driverlive.R.string.value_cash));
            paymentIcon.setImageResource(com.valsario.Driverlive.R.drawable.new_ic_pay_in_vehicle);
        }

        // Guests are shown by guest label plus customerName2. Otherwise feedback is shown when
        // non-null, and the header is left unchanged when it is null.
        if (isGuest != null && isGuest.equals("1")) {
            headerText.setText(getResources().getString(com.valsario.Driverlive.R.string.guest_id) + ": " + customerName2);
        } else if (feedback != null) {
            headerText.setText(feedback);
        }
    }

    public void fetchDriverConfig() {
        try {
            Context context = this;
            if (CryptoUtils.isNetworkAvailable(context)) {
                String url = AppConstants.driverConfigUrl;
                String deviceId = AppHelper.readAndroidId(this);
                HashMap<String, String> params = new HashMap<>();
                params.put("DriverId", driverId);
                params.put("Language", AppConstants.language);
                params.put("deviceID", deviceId);
                params.put("user_type", "driver");
                params.put("u_unique_id", uniqueId);
                // This request sends Platform as "2", while the other requests send "android".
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
                // Without a network, only a toast is shown and no request is made.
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
            // Camera apps get EXTRA_OUTPUT only when an external files directory exists; otherwise
            // the capture result comes back without a target file.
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

        // The fallback primary is the last collected intent, normally a gallery entry. If no
        // activity handles either camera capture or GET_CONTENT, the list is empty and this get
        // throws IndexOutOfBoundsException.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        // Prefers the system documents picker as the chooser's primary target. Every intent here
        // has an explicit component, so getComponent() is non-null.
        for (Intent intent : allIntents) {
            String intentClass = intent.getComponent().getClassName();
            if (intentClass.equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Drops the primary from the extras so it is not listed twice in the chooser.
        allIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooserIntent;
    }

    public void sendActiveStatusRequest() {
        String url = AppConstants.activeRideUrl;

        int[] status = new int[]{2, 3, 4};

        HashMap<String, Object> params = new HashMap<>();
        params.put("DriverId", assignedDriverId);
        // JSONObject wraps the int array as the JSON array [2,3,4]. This request is keyed by
        // assignedDriverId, not driverId.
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

    public boolean isCalculateKmServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Returns true at the first running CalculateKmService. Each other entry seen before that
        // one calls startService again. With no running services in the list, nothing is started
        // and the result is false.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.valsario.Service.CalculateKmService".equals(runningServiceInfo.service.getClassName())) {
                return true;
            } else {
                startService(new Intent(RideActivity.this, CalculateKmService.class));
            }
        }
        return false;
    }

    public void showDriverMessageDialog(String message) {

        AlertDialog.Builder bookingAlert = new AlertDialog.Builder(activity, com.valsario.Driverlive.R.style.CustomAlertDialog);

        TextView title = new TextView(activity);
        title.setText(getResources().getString(com.valsario.Driverlive.R.string.driver_message));
        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        bookingAlert.setCustomTitle(title);
        // Not cancelable, so the dialog closes only through OK.
        bookingAlert.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(com.valsario.Driverlive.R.string.head_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = bookingAlert.create();
        alert.show();
        // The message view and buttons exist only after show(), so these lookups must stay after
        // it.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/helvetica.ttf"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button btnOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // The cast assumes the button sits in a LinearLayout. Weight 15 and center gravity keep
        // the single OK button centred.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOk.getLayoutParams();
        params.weight = 15.0f;
        params.gravity = Gravity.CENTER;
        btnOk.setLayoutParams(params);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorPrimary));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorPrimary));
    }

    public void drawRouteToDestination(float lati, float longi, String ride) {
        originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
        if (originPoint == null) {
            originPoint = Point.fromLngLat(locationComponent.y().getLongitude(),
                    locationComponent.y().getLatitude());
        }
        // A destination that is already set is replaced by the given coordinates. On the first
        // call, lati and longi are ignored and the target comes from the slider label below.
        if (destinationPoint != null) {
            //Update destination point here
            destinationPoint = Point.fromLngLat(longi, lati);
        }
        if (destinationPoint == null) {
            // While the slider shows the start-ride label, the route targets the drop-off point;
            // otherwise it targets the pickup point. Point.fromLngLat takes longitude first.
            if (slideButton.getTextView().getText().toString().equals(
                    getResources().getString(com.valsario.Driverlive.R.string.startride))) {
                destinationPoint = Point.fromLngLat(destLng, destLat);
            } else {
                destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
            }
        }

        if (mapboxMap.C() != null) {
            //destination marker coming here
            showDestinationMarker(mapboxMap.C(), ride);
        }

        if (mapboxMap.C() != null) {
            // Moves the existing destination source to the new point. The marker call above runs
            // before this source update.
            GeoJsonSource currentDestinationSource = (GeoJsonSource) mapboxMap.C().j("destination-source-id");
            if (currentDestinationSource != null) {
                currentDestinationSource.a(Feature.fromGeometry(destinationPoint));
            }
        }

        RouteFetchTask route = new RouteFetchTask("");
        route.execute();
        secondarySlider.setEnabled(true);

        LayoutInflater inflater2 = (LayoutInflater) getLayoutInflater();
        // A fresh action bar view is inflated on every call and replaces the previous custom view.
        LinearLayout v = (LinearLayout) inflater2.inflate(com.valsario.Driverlive.R.layout.main_actionbar, null);
        ratingText = (TextView) v.findViewById(com.stripe.android.R.id.textView);
        ratingText.setTextColor(getResources().getColor(com.valsario.Driverlive.R.color.colorWhite));
        ratingText.setTypeface(null, Typeface.BOLD);
        AppConstants.actionBarTitle = getResources().getString(com.valsario.Driverlive.R.string.login_title);
        String currentRide = "<b>" + ride + "</b>";
        ratingText.setText(Html.fromHtml(currentRide));
        ratingText.setTextSize(13);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(v, params);
        actionBar.v(true);
        // Closes the progress dialog once the route fetch has been started.
        dismissProgress();
    }
    AlertDialog cardTimerDialog;

    public void showCreditCardTimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = (View) getLayoutInflater().inflate(com.valsario.Driverlive.R.layout.activity_creditcard_timer_screen, null);

        Log.d("TestTag", "open");
        builder.setView(convertView);
        // Each call builds a new dialog and overwrites cardTimerDialog, so the close button
        // dismisses only the latest one.
        cardTimerDialog = builder.create();
        // The window background is made transparent so that only the inflated layout's own
        // background shows. The window exists only after create().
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

    public void updateNavigationMenu() {
        // Hide Current Ride menu item at navigation drawer
        navigationView.getMenu().findItem(com.valsario.Driverlive.R.id.nav_current_ride).setVisible(false);

        // Reset menu item titles at navigation drawer
        homeMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_home));
        // Titles are reloaded from resources so they follow the current language.
        currentRideMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_current_ride));
        paymentMenuItem.setTitle(getResources().getString(com.valsario.Driverlive.R.string.nav_payment_driver));
    }

}
