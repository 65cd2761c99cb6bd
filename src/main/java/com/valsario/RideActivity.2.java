package com.valsario;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.maps.t;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.CalculateKmService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;
import h.e.a.p.h.j_2;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drives the driver through the ride stages. The slide button's label is the state: GO, then
 * Arrived, then Start ride, then Finish. Each branch sets the label that the next tap will match.
 */
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, NavigationView.OnNavigationItemSelectedListener, t, h.j.a.a.e.a
{
    CountDownTimer countDownTimer;
    String arrivedTime;
    SlideView slideButton;
    private SlideView secondarySlider;

    ImageView callImage;
    ImageView carImage;
    ImageView pinImage;
    TextView addressText;
    float destLat, destLng;

    Dialog detailsDialog;
    ImageView arrivalImage;
    CircleImageView profileImage;
    CircleImageView driverPhoto;
    TextView nameView, ratingView, addressText2;
    TextView subtitleText, pickupView, distanceText, categoryView, driverNoteView, fromView, pickupText, dropText, cancelView;
    TextView headerText, titleText;
    String carModel, bookingId, pickupAddress = "", dropAddress = "";
    String bookingDateTime = "";
    String otpCode = "", bookingStatus = "";

    Handler handler;
    Runnable handlerTask;
    float pickupLat, pickupLng;

    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor rideEditor;

    SharedPreferences appPrefs;
    private boolean gpsEnabled;

    boolean isActionBusy;
    Point originPoint;

    String rideStatus, driverId, rideDetails = "";
    Point destinationPoint;

    RelativeLayout dropBoxLayout;
    Boolean destArrived = false;
    String driverNote2 = "", customerName2, driverAddress, tripStatus;
    String cardNumber, photoUrl, isGuest;
    String carTypeIdValue = "", isCash = "";

    Activity activity;
    boolean isCardPayment;
    SharedPreferences locationPrefs;

    SimpleDateFormat dateFormat;

    ProgressDialog progressDialog;
    /**
     * Taps do nothing but show a toast when there is no network, so no state or prefs change
     * offline.
     */
    private void setupActionButton() {
        this.slideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (AppHelper.isNetworkConnected(getApplicationContext())) {

                    isActionBusy = true;
                    // Labels are compared with string resources, so any text set on slideButton
                    // elsewhere must come from the same resources or no branch matches.
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {


                        // checkLocationSettings is expected to set gpsEnabled. While it is false,
                        // nothing below runs, and in this branch only the timer's onFinish clears
                        // isActionBusy.
                        checkLocationSettings();

                        if (gpsEnabled) {
                            try {

                                // Point.fromLngLat takes longitude first. The origin falls back to
                                // the last known position in AppConstants and is kept for later
                                // taps.
                                if (originPoint == null) {
                                    originPoint = Point.fromLngLat(AppConstants.currentLongitude, AppConstants.currentLatitude);
                                }
                                // The destination is fixed the first time and reused afterwards.
                                // If the label check fails, it falls back to the pickup point.
                                if (destinationPoint == null) {
                                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.startride))) {
                                        destinationPoint = Point.fromLngLat(destLng, destLat);
                                    } else {
                                        destinationPoint = Point.fromLngLat(pickupLng, pickupLat);
                                    }
                                }
                                drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.title_pickup));
                                // Coordinates and ids go as Strings built by concatenation, so the
                                // receiver must parse them. A null driverId or rideStatus arrives
                                // as the text "null".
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

                            // These prefs are written whether or not the map screen opened. commit
                            // is synchronous, so the stage survives if this activity is killed
                            // while the map is on top.
                            rideEditor = appPrefs.edit();
                            rideEditor.putLong("driverTime", System.currentTimeMillis());
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("btnName", "go");
                            rideEditor.putString("TRIPSTATUS", "start");
                            rideEditor.commit();
                            sendStatusUpdate(getResources().getString(R.string.status_deriveronway), "Yes");
                            // Cancels an earlier timer so repeated GO taps cannot leave two timers
                            // changing the button.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // After the delay, switch the button to its next state
                            countDownTimer = new CountDownTimer(12000, 10000) {
                                @Override
                                public void onFinish() {
                                    isActionBusy = false;
                                    // For a non-card ride the label moves to Arrived, but
                                    // slideButton is hidden and secondarySlider is shown unless
                                    // the destination was already reached. For a card ride the
                                    // label returns to GO and the pickup route is redrawn.
                                    if (!isCardPayment) {
                                        arrivalImage.setVisibility(View.GONE);

                                        try {
                                            // A failed read is ignored and leaves tripStatus as it
                                            // was.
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

                                    // Both paths clear driverTime and store "arrived" as btnName.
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
                        // There is no timer in this stage, so the busy flag is cleared at once.
                        // btnName "startride" is stored before the label changes.
                        isActionBusy = false;

                        arrivalImage.setVisibility(View.VISIBLE);
                        sendStatusUpdate(getResources().getString(R.string.status_arrivedatpickup), "Yes");
                        rideEditor = appPrefs.edit();
                        rideEditor.putString("btnName", "startride");
                        rideEditor.commit();
                        startArrivalTimer();
                        slideButton.setText(getResources().getString(R.string.btnStartride));
                        slideButton.setVisibility(View.VISIBLE);
                        secondarySlider.setVisibility(View.GONE);
                        addressText.setText(pickupAddress);
                        pinImage.setImageResource(R.drawable.ic_indicator_pin);
                        drawRouteToDestination(pickupLat, pickupLng, getResources().getString(R.string.btnArrived));

                    } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnStartride))) {
                        // This stage only opens the OTP dialog. Any label change happens there.
                        showOtpDialog();
                    } else if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                        // The local copy shadows the field. The periodic task is removed so it
                        // stops repeating once the ride finishes.
                        Handler handler = RideActivity.this.handler;
                        if (handler != null) {
                            handler.removeCallbacks(handlerTask);
                        }

                        // arrivedTime is refreshed from prefs before finishRide runs.
                        arrivedTime = locationPrefs.getString("ARRIVED", "");

                        finishRide();

                        // The default is true, so if "start" was never written the service is
                        // still stopped. Both flags are then cleared so this block does not run
                        // again.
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
     * Returns true below API 23. A result of 0 is PackageManager.PERMISSION_GRANTED.
     */
    private boolean hasPermission(String permission)
    {
        if (isMarshmallowOrLater()) {
            return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == 0;
        }
        return true;
    }

    /**
     * Any exception from dismiss, such as when the window is already detached, is ignored.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Each tap builds a new dialog and rebinds the view fields to that dialog's views. Fields from
     * an earlier dialog are overwritten.
     */
    private void setupDetailsDialog() {
        this.callImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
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
                addressText2 = (TextView) detailsDialog.findViewById(R.id.tvCreditCardDetails);
                cancelView = (TextView) detailsDialog.findViewById(R.id.btnCancel);
                dropBoxLayout = (RelativeLayout) detailsDialog.findViewById(R.id.rl_drop_box);
                carImage = (ImageView) detailsDialog.findViewById(R.id.indicatiorLine);
                dropText = (TextView) detailsDialog.findViewById(R.id.value_to);
                pickupText = (TextView) detailsDialog.findViewById(R.id.value_ridetype);
                ImageView ivBack = detailsDialog.findViewById(R.id.back_img);
                subtitleText.setText(bookingId);

                // bookingDateTime must match dd-MM-yyyy HH:mm:ss. If it does not parse, the pickup
                // field keeps its layout text.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");

                // carModel "12" selects a 12-hour clock with no AM/PM marker, so 17:30 shows as
                // 05:30. Empty or other values show 17:30.
                if (!carModel.equalsIgnoreCase("")) {
                    if (carModel.equalsIgnoreCase("12")) {
                        dateFormat = new SimpleDateFormat("hh:mm");
                    } else {
                        dateFormat = new SimpleDateFormat("HH:mm");
                    }
                } else {
                    dateFormat = new SimpleDateFormat("HH:mm");
                }
                try {
                    Date date = simpleDateFormat.parse(bookingDateTime);
                    pickupView.setText(simpleDateFormat1.format(date) + ", " + dateFormat.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                distanceText.setText(bookingStatus);
                if (pickupAddress != null) {
                    fromView.setText(pickupAddress);
                }
//Driver note
                String st = "";

                // The colour is inserted as the int returned by getColor.
                st = "<font color=" + getResources().getColor(R.color.blue_map) + ">" + driverNote2 + "</font>";


                driverNoteView.setText(Html.fromHtml(st));
                // Lets links in the note be tapped.
                driverNoteView.setMovementMethod(LinkMovementMethod.getInstance());

                if (dropAddress != null) {
                    dropText.setText(dropAddress);
                }

                // Only isGuest equal to "1" adds the guest prefix.
                if (isGuest != null && isGuest.equals("1")) {
                    nameView.setText(getResources().getString(R.string.guest_id) + ": " + customerName2);
                } else {
                    nameView.setText(customerName2);
                }
                ratingView.setText(driverAddress);

                // isCash "1" shows the cash label. Otherwise the card number shows only when it is
                // non-empty, else the layout text stays.
                if (isCash.equals("1")) {
                    addressText2.setText(getResources().getString(R.string.cash));
                } else {
                    if (cardNumber.toString() != null && !cardNumber.toString().equals("")) {
                        addressText2.setText(cardNumber);
                    }
                }

                // driverPhoto becomes visible in the request's b callback, and right away when
                // there is no photo URL. Both callbacks return false.
                if (photoUrl != null && !photoUrl.toString().equals("")) {
                    h.e.a.a request = h.e.a.e.q(getApplicationContext()).q(photoUrl.toString());
                    request.M(new h.e.a.p.d<String, h.e.a.l.k.f.b>() {
                        @Override
                        public boolean b(h.e.a.l.k.f.b resource, String model, j_2<h.e.a.l.k.f.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            driverPhoto.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean a(Exception e, String model, j_2<h.e.a.l.k.f.b> target, boolean isFirstResource) {
                            return false;
                        }
                    });
                    request.m(profileImage);

                } else {
                    driverPhoto.setVisibility(View.VISIBLE);
                }
                // otpCode "2" selects the per-km label. Any other value, including empty, selects
                // per-hour.
                if (otpCode.equalsIgnoreCase("2")) {
                    pickupText.setText(getResources().getString(R.string.perkm));
                } else {
                    pickupText.setText(getResources().getString(R.string.perhour));
                }
                // Car type ids 1 to 3 map to labels. Other ids leave the field as laid out.
                if (carTypeIdValue.equalsIgnoreCase("1")) {
                    categoryView.setText(Html.fromHtml("<b>Budget</b>"));
                } else if (carTypeIdValue.equalsIgnoreCase("2")) {
                    categoryView.setText(Html.fromHtml("<b>Luxury </b>"));
                } else if (carTypeIdValue.equalsIgnoreCase("3")) {
                    categoryView.setText(Html.fromHtml("<b>Van</b>"));
                }

                // Once the ride reaches Finish, cancelling is hidden and the drop box is shown.
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                    cancelView.setVisibility(View.GONE);
                    dropBoxLayout.setVisibility(View.VISIBLE);
                    carImage.setVisibility(View.VISIBLE);
                }

                cancelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (!bookingStatus.equals("")) {
                                // Cancelling is offered only for these four status values. Any
                                // exception while checking is ignored and no dialog opens.
                                if ((bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) || (bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.head_prebooking))) || (bookingStatus.equalsIgnoreCase("1")) || (bookingStatus.equalsIgnoreCase("2"))) {
                                    showCancelDialog();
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

                detailsDialog.show();
            }
        });
    }


}
