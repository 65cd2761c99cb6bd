package com.valsario;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.CalculateKmService;
import com.valsario.slideview.SlideView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback , h.j.a.a.e.a {

    String uniqueId;
    String customerName2;
    /**
     * Starts as "" so the equalsIgnoreCase checks in startArrivalTimer never run on null.
     */
    String bookingStatus = "";
    private MapboxMap mapboxMap;
    SlideView slideButton;
    private SlideView secondarySlider;
    ImageView pinImage;
    TextView addressText, headerText,dropText;
    ImageView arrivalImage;
    String bookingDateTime = "";
    /**
     * Compared as text against "false", not as a boolean.
     */
    String isNowRide = "false";
    String arrivedTime,rideDetails="", tripStatus;
    CountDownTimer countDownTimer;
    String pickupAddress = "";
    String dropAddress = "";

    SharedPreferences locationPrefs;
    SharedPreferences appPrefs;
    SharedPreferences.Editor rideEditor, prefsEditor;
    float pickupLat, pickupLng, destLat, destLng;

    private boolean gpsEnabled;
    Point originPoint, destinationPoint;
    LatLng dropLatLng, currentLatLng;
    LinearLayout bottomLayout;
    String driverId,rideStatus;
    /**
     * Boxed, and initialised here so that the !destArrived checks cannot unbox null.
     */
    Boolean destArrived = false;
    // Data
    ArrayList<LatLng> routePoints;
    // Handlers
    Handler handler;
    Runnable handlerTask;
    // Utilities
    Timer pollTimer;
    boolean isCardPayment;
    // State
    boolean isActionBusy;

    String carState;

    public void setupSlideButton() {
        slideButton.setOnSlideCompleteListener(new SlideView.OnSlideListener() {

            @Override
            public void onSlideComplete(SlideView slideView) {
                if (AppHelper.isNetworkConnected(getApplicationContext())) {
                    // Set before branching; startOnboardNavigation returns at once unless this is
                    // still true.
                    isActionBusy = true;
                    // If GO
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                        checkLocationSettings();

                        if (gpsEnabled) {
                            try {

                                // Points are computed only once and then reused, so later
                                // navigation starts from the first cached origin and destination.
                                if (originPoint == null) {
                                    originPoint = Point.fromLngLat(AppConstants.currentLng, AppConstants.currentLat);
                                }
                                if (destinationPoint == null) {
                                    // Destination based on label
                                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                                        destinationPoint = Point.fromLngLat(destLng, destLat);
                                    } else {
                                        destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                                    }
                                }

                                drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));

                                Intent intent = new Intent(RideActivity.this, MapActivityKotlin.class);
                                // All extras are sent as strings; a null field turns into the text
                                // "null".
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

                            rideEditor = appPrefs.edit();
                            rideEditor.putLong("driverTime", System.currentTimeMillis());
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("TRIPSTATUS", "start");
                            rideEditor.commit();

                            // Notify
                            sendStatusUpdate(getResources().getString(R.string.status_deriveronway), "Yes");
                            // Any earlier countdown is cancelled first so that its onFinish cannot
                            // overwrite the state this branch sets.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // Countdown
                            countDownTimer = new CountDownTimer(12000, 10000) {
                                public void onTick(long millisUntilFinished) {
                                    // Not needed
                                }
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


                                    // Clears the start stamp written when GO was slid and records
                                    // the arrived stage.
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
                        // Busy is cleared at once here, since this stage starts no countdown.
                        isActionBusy = false;
                        arrivalImage.setVisibility(View.VISIBLE);
                        sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");

                        rideEditor = appPrefs.edit();
                        rideEditor.putString("btnName", "startride");
                        rideEditor.commit();

                        startArrivalTimer();

                        slideButton.setText(getResources().getString(R.string.btnStartride));
                        showOtpDialog();

                        slideButton.setVisibility(View.VISIBLE);
                        secondarySlider.setVisibility(View.GONE);
                        addressText.setText(pickupAddress);
                        pinImage.setImageResource(R.drawable.ic_indicator_pin);
                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));
                    }
                    // Start ride
                    else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnStartride))) {
                        // Sliding again at this stage only shows the OTP dialog again.
                        showOtpDialog();
                    }
                    else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                        // Pending handler work is removed before finishing so it cannot run after
                        // the ride ends.
                        if (handler != null) {
                            handler.removeCallbacks(handlerTask);
                        }
                        // Read before finishRide so the value is taken before finishing starts.
                        arrivedTime = locationPrefs.getString("ARRIVED", "");
                        finishRide();

                        // A missing "start" flag counts as true, so the service is stopped and the
                        // flags cleared, and a second finish does not stop it again.
                        if (locationPrefs.getBoolean("start", true)) {
                            stopService(new Intent(RideActivity.this, CalculateKmService.class));
                            prefsEditor.putBoolean("start", false);
                            prefsEditor.putBoolean("save", false);
                            prefsEditor.commit();
                        }
                    }
                } else {
                    // Without network no branch runs and isActionBusy stays as it was.
                    Toast.makeText(RideActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onMapReady(MapboxMap map) {
        mapboxMap = map;
        readScreenMetrics();

        mapboxMap.E().j0(false);
        mapboxMap.E().C0(false);

        mapboxMap.setStyle(
                "mapbox://styles/mapbox/streets-v11",
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        enableLocationComponent(style);
                        // This listener is attached only after the style has loaded, so slides
                        // made before then do not reach this code.
                        secondarySlider.setOnSlideCompleteListener(new SlideView.OnSlideListener() {
                            @Override
                            public void onSlideComplete(SlideView slideView) {
                                if (AppHelper.isNetworkConnected(getApplicationContext())) {
                                    try {
                                        if (originPoint == null) {
                                            originPoint = Point.fromLngLat(AppConstants.currentLng, AppConstants.currentLat);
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
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        // Any failure while starting navigation falls back to
                                        // sendUserInfo(true).
                                        sendUserInfo(true);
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

    public void startOnboardNavigation() {
        destArrived = false;

        // destArrived is cleared before this guard, so it is reset even when the call returns
        // early; the rest runs only while a slide action has set isActionBusy.
        if (!isActionBusy) {
            return;
        }
        // Change button
        addressText.setText(dropAddress);
        slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
        sendStatusUpdate(getResources().getString(R.string.status_rideronboard), "Yes");

        rideEditor = appPrefs.edit();
        rideEditor.putLong("driverTime", System.currentTimeMillis());
        rideEditor.putString("btnName", "startride");
        rideEditor.putString("TRIPSTATUS", "start");
        rideEditor.commit();

        try {
            if (originPoint == null) {
                originPoint = Point.fromLngLat(AppConstants.currentLng, AppConstants.currentLat);
            }
            if (destinationPoint == null) {
                // Destination based on label
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                    destinationPoint = Point.fromLngLat(destLng, destLat);
                } else {
                    destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                }
            }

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
            public void onTick(long millisUntilFinished) {
                // Not needed
            }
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
                // Global flag, kept as a string, set only after the countdown ends.
                AppConstants.isRideStarted = "true";

                // From here the current position is treated as the drop point, and old route
                // points are cleared before the route is redrawn.
                currentLatLng = dropLatLng;

                if (routePoints != null && routePoints.size() != 0) {
                    routePoints.clear();
                }

                refreshRoute();
            }
        }.start();
    }

    public void startArrivalTimer(){
        try {
            // No polling for bookings whose status is "1" or the "for now" string; bookingStatus
            // starts as "" so this never sees null.
            if (!bookingStatus.equalsIgnoreCase("1") && !bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) {
                // Timer
                if (pollTimer != null) {
                    pollTimer.cancel();
                }

                // Any previous timer is cancelled above before this check, so a stale timer cannot
                // keep running even when no new one is started.
                if (bottomLayout.getVisibility() != View.VISIBLE && isNowRide.equals("false")) {
                    pollTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {

                            try {
                                // Expects bookingDateTime as "date HH:mm:ss"; with no space, index
                                // 1 throws and this tick is skipped silently.
                                String rtime = bookingDateTime.split(" ")[1];
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                                Date dt = null;
                                try {
                                    dt = sdf.parse(rtime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Reformatting to "hh:mm a" drops the seconds, so both times are
                                // compared at minute resolution.
                                SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");

                                // If the parse above failed, dt is null, this format throws, and
                                // the outer catch swallows it; the timer keeps polling every 10
                                // seconds and never fires.
                                String bkTime = sdfs.format(dt);

                                DateTimeFormatter formatter = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    formatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault());
                                }


                                Date curDt = Calendar.getInstance().getTime();
                                SimpleDateFormat sdft = new SimpleDateFormat("hh:mm a");
                                String currTime = sdft.format(curDt);


                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Duration duration = Duration.between(LocalTime.parse(bkTime, formatter), LocalTime.parse(currTime, formatter));
                                    long hours = duration.toHours();
                                    long minutes = duration.minusHours(hours).toMinutes();
                                    // Only the minutes part left after whole hours is compared, so
                                    // 10:00 booked and 10:17 now gives 17 and fires, while 11:05
                                    // gives 5 and does not.
                                    if (minutes >= 15) {
                                        pollTimer.cancel();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendUserInfo(false);
                                            }
                                        });
                                    }
                                    String result = String.format("%02d:%02d", hours, minutes);
                                } else {

                                    Date d1 = null;
                                    try {
                                        d1 = sdft.parse(bkTime);
                                        Date d2 = sdft.parse(currTime);

                                        // This branch compares total minutes between the two
                                        // times: 10:00 booked and 11:05 now gives 65, which fires.
                                        long diff = d2.getTime() - d1.getTime();
                                        long diffSeconds = diff / 1000;
                                        long diffMinutes = diff / (60 * 1000);
                                        long diffHours = diff / (60 * 60 * 1000);

                                        if (diffMinutes >= 15) {
                                            pollTimer.cancel();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendUserInfo(false);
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
                    // Runs at once and then every 10 seconds until one of the 15-minute checks
                    // cancels it; sendUserInfo must go through runOnUiThread because TimerTask
                    // runs on a background thread.
                    pollTimer.schedule(timerTask, 0, 10000);
                }
            }
        }catch (Exception e){
        }

    }

}
