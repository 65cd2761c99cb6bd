package com.valsario;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.t;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.CalculateKmService;
import com.valsario.Service.LocationUpdatesService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.util.List;
import java.util.Timer;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Driver-side screen for one ride. The slider label holds the ride state, and the same step is
 * persisted under btnName in appPrefs.
 */
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, NavigationView.OnNavigationItemSelectedListener, t, h.j.a.a.e.a {

    Activity activity;
    String rideDetails = "";
    private MapView mapView;
    Boolean destArrived = false;
    SlideView slideButton;
    private SlideView secondarySlider;
    ImageView arrivalImage, pinImage;
    CircleImageView profileImage2;
    float pickupLat, pickupLng;
    float destLat, destLng;
    String fareAmount = "", rideTime = "", pickupAddress = "", cancelReason = "", rideStatus, fromScreen, profilePicUrl, customerEmail, tripStatus, bookingId, bookingDate;
    AlertDialog cancelDialog, amountDialog, cancelDialog2, alertDialog2;
    protected LocationManager locationManager;
    private LocationUpdatesService locationService;
    SharedPreferences locationPrefs;
    SharedPreferences.Editor rideEditor, prefsEditor;
    Handler handler;
    Runnable handlerTask;
    String arrivedTime;
    boolean isCardPayment;
    Timer pollTimer;
    File profileFile;
    TextView headerText, addressText, paymentText;
    Point destinationPoint, originPoint;
    ProgressDialog progressDialog;
    String driverId;
    SharedPreferences appPrefs;
    CountDownTimer countDownTimer;
    private final ServiceConnection locationConnection;
    private boolean gpsEnabled;
    private LocationReceiver locationReceiver;

    boolean isActionBusy;

    /**
     * Decrypts the stored "profimages" preference off the UI thread. Failures are only printed,
     * and onPostExecute always receives null.
     */
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        public ProfileImageTask(String url) {
        }

        @Override
        protected StringBuilder doInBackground(Void... voids) {
            try {
                profileImageBase64 = CryptoUtils.decrypt(appPrefs.getString("profimages", ""));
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
     * The poll timer and any showing amount dialogs are cancelled so none outlives the paused
     * screen. onStop cancels the timer again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mapView.D();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (amountDialog != null && amountDialog.isShowing())
            amountDialog.cancel();
        if (alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.cancel();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On grant, case 34 starts location updates; otherwise it opens the system settings
            // page for the package named below. It then falls into case 111. There, an empty
            // grantResults array makes grantResults[0] throw inside the try, and the exception is
            // ignored.
            case 34: {
                if (grantResults.length > 0) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        locationService.requestLocationUpdates();
                    } else {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", "com.valsario.Driverlive", null));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                // no break: continues with the GPS check below
            }
            case 111: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        if (gpsEnabled)
                            setupDetailsDialog();
                        else {
                            showLocationSettingsDialog();
                        }

                    } else {
                        AppHelper.showHtmlMessageDialog(activity, "GPs Permission Denied");
                    }
                } catch (Exception e) {
                }
                break;
            }
            case 123: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + "+41 00 000 00 00"));
                    // ACTION_CALL needs CALL_PHONE at the moment it starts, so the permission is
                    // checked again and startActivity is reached only while it is held.
                    if (!(androidx.core.content.a.a(this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED))
                        startActivity(intent);
                } else {

                    AppHelper.showHtmlMessageDialog(activity, getResources().getString(R.string.calldenied));


                }
                break;
            }
            case 456: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The number dialled is whatever cancelReason holds when this result arrives.
                    intent.setData(Uri.parse("tel:" + cancelReason));
                    if (!(androidx.core.content.a.a(this, Manifest.permission.CALL_PHONE) !=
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
     * Haversine great-circle distance. The radius is in miles and the result is scaled by 1609
     * metres per mile, so the value is in metres. One degree of latitude gives about 0.01745 ×
     * 3958.75 ≈ 69.1 miles ≈ 111,200 m. Besides measuring, this call can move the ride from
     * Arrived to Start ride on its own.
     */
    public String calculateDistance(double startlat, double startlon, double endlat, double endlong) {
        double radius = 3958.75;// Earth's radius in miles
        double dLat = Math.toRadians(endlat - startlat);
        double dLon = Math.toRadians(endlong - startlon);
        double subDistance = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(startlat)) * Math.cos(Math.toRadians(endlat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);

        double distance2 = 2 * Math.atan2(Math.sqrt(subDistance), Math.sqrt(1 - subDistance));
        double realDistance = distance2 * radius * 1609;
        float distance = new Float(realDistance);

        // At Finish, after arriving at the destination from the "MAPBOX" screen, the main slider
        // replaces the secondary one.
        if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish)) && destArrived
                && fromScreen.equals("MAPBOX")) {
            slideButton.setVisibility(VISIBLE);
            secondarySlider.setVisibility(GONE);

        }

        // Automatic arrival fires when the driver is within 50 m, or at any distance when
        // fromScreen is "MAPBOX", but only while the slider still reads Arrived. The label changes
        // to Start ride below, so later calls skip this block and the arrival status is sent once
        // per arrival.
        if ((distance <= 50 || fromScreen.equals("MAPBOX")) && slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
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
        // The result is metres as text, for example "49.5".
        return "" + distance;

    }

    @Override
    public void q(List<String> list) {
        Toast.makeText(this, R.string.user_location_permission_explanation,
                Toast.LENGTH_LONG).show();
    }

    /**
     * The km service is started only when it is not already running, so repeated resumes do not
     * start it twice.
     */
    protected void onResume() {
        super.onResume();
        mapView.E();
        checkLocationSettings();
        g.r.a.a.b(this).c(locationReceiver,
                new IntentFilter("com.valsario.Driverlive.broadcast"));
        if (!isCalculateKmServiceRunning(getApplicationContext())) {
            startService(new Intent(this, CalculateKmService.class));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestUserDetails();
                if (customerEmail.equals("")) {
                    sendUserInfo(true);
                }
            }
        });
        if (!profilePicUrl.equals("")) {
            h.m.b.t.o(this).j(profilePicUrl).c(profileImage2);
        }
    }

    public void doNothing() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.F(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.G();
        if (!hasLocationPermission()) {
            requestLocationPermission();

        } else {
            // This runs before bindService below, so on a first start no service may be bound yet;
            // any exception from the call is ignored.
            try {

                locationService.requestLocationUpdates();
            } catch (Exception e) {
            }

        }

        bindService(new Intent(this, LocationUpdatesService.class), locationConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.H();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Card-payment summary showing the fare and time. OK finishes the ride. The dialog cannot be
     * dismissed with back or an outside touch.
     */
    public void showCancelDialog2() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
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
        mPulsator.k();
        mPulsator.setCount(20);
        mPulsator.setDuration(2000);
        oklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null)
                    handler.removeCallbacks(handlerTask);

                arrivedTime = locationPrefs.getString("ARRIVED", "");
                finishRide();

                // Same guard as in the Finish branch of whatever().
                if (locationPrefs.getBoolean("start", true)) {
                    stopService(new Intent(RideActivity.this, CalculateKmService.class));
                    prefsEditor.putBoolean("start", false);
                    prefsEditor.putBoolean("save", false);
                    prefsEditor.commit();
                }
            }
        });
        cancelDialog2.setCancelable(false);
        cancelDialog2.show();
    }
    /**
     * Shown after completion. OK returns to DriverLoggedin with CLEAR_TOP and then finishes this
     * screen, so back does not lead to the finished ride.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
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
        if (!bookingId.equals("")) {
            transactionnum.setText(getResources().getString(R.string.transaction_number) + " " + bookingId + " / " + bookingDate);
        }


        PulsatorLayout mPulsator = (PulsatorLayout) dialogView.findViewById(R.id.pulsator);
        mPulsator.k();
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



    public void deleteTempFile() {
        if (profileFile != null && profileFile.exists()) {
            // The media store is refreshed only when the file was actually deleted.
            boolean renamed = profileFile.delete();
            if (renamed) {
                refreshMediaStore();
            }
        }
    }

    /**
     * Dispatches on the slider's current label: GO, Arrived, Start ride and Finish each advance
     * the ride by one step. Without a network connection only a toast is shown and no state
     * changes.
     */
    public void whatever(View view) {
        if (AppHelper.isNetworkConnected(getApplicationContext())) {
            isActionBusy = true;
            if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                try {
                    // The points are filled only when unset, so later taps reuse the first origin
                    // and destination.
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

                // driverTime records when GO was pressed. btnName and TRIPSTATUS persist the step
                // reached.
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
                // Any earlier timer is cancelled first so two timers cannot both rewrite the
                // slider. With 12000 ms in total and a 10000 ms interval, only onFinish does work,
                // about 12 s after GO.
                countDownTimer = new CountDownTimer(12000, 10000) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                    }

                    // Cash and card rides split here. For cash, the main slider is hidden with its
                    // label set to Arrived and the secondary slider is shown. For card, the label
                    // goes back to GO and the route to pickup is redrawn. Both paths clear
                    // driverTime and store btnName "arrived".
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

                // "start" defaults to true, so the km service is stopped even when the flag was
                // never written. Clearing start and save keeps a repeated tap from stopping it
                // again.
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
     * or starting the intent calls sendUserInfo(true) instead.
     */
    public void whateverstart(View view) {
        if (AppHelper.isNetworkConnected(getApplicationContext())) {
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
                sendUserInfo(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }


    }
}
