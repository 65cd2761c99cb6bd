package com.valsario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.t;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.LocationService;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a driver's active ride and handles every server reply for it in onResponse, keyed by
 * request code.
 */
public class RideActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
    NavigationView.OnNavigationItemSelectedListener, t,
    h.j.a.a.e.a
{
    public static TextView carNameText;
    public static TextView carNumberText;
    public static TextView carTypeText;
    SharedPreferences.Editor prefsEditor;
    String fromScreen;
    SlideView slideButton;
    ImageView driverImage;
    SharedPreferences.Editor rideEditor;
    ImageView pinImage;
    Dialog detailsDialog;
    LatLng pickupLatLng;
    ImageView availabilityIcon;
    LatLng dropLatLng;
    LatLng currentLatLng;
    ImageView arrivalImage;
    Handler handler;
    Runnable handlerTask;
    Thread pollThread;
    float pickupLat;
    float pickupLng;
    float destLat;
    private SlideView secondarySlider;
    float destLng;
    String carTypeId;
    Activity activity;
    String otpCode;
    String customerName;
    Button cancelButton;
    String driverId;
    LinearLayout detailsLayout;
    LinearLayout bottomLayout;
    LinearLayout actionLayout;
    CardView cardView;
    CircleImageView profileImage2;
    Point destinationPoint;
    TextView addressText;
    String cancelReason;
    ProgressBar progressBar;
    SymbolLayer destinationSymbolLayer;
    String bookingId;
    JSONObject responseJson;
    boolean isUpdatingStatus;
    TextView paymentText;
    androidx.appcompat.app.AlertDialog cardTimerDialog;
    TextView dropText;
    TextView driverNameTv;
    Boolean hasPaid;
    TextView headerText;
    SharedPreferences appPrefs;
    TextView headerText2;
    Boolean destArrived = false;
    String fareAmount = "";
    String rideTime = "";
    String bookingDateTime = "";
    String pickupAddress = "";
    String dropAddress = "";
    String carTypeName = "";
    String activeCarTypeName = "";
    String isNowRide = "false";
    String carTypeLabel = "";
    String carTypeIdValue = "";
    String isCash = "";
    String riderName = "";
    String riderPhone = "";
    String driverNote2 = "";
    String bookingStatus = "";
    String paymentMode = "";
    String driverAddress;
    String customerName2;
    String cardNumber;
    String photoUrl;
    String isGuest;
    String tripStatus;
    String driverStatus;
    String driverNote;
    ArrayList<LatLng> routePoints = null;
    String profileImageBase64;
    Bitmap profileBitmap;
    String availability;
    String availability2;
    boolean isPaymentPending;
    String carState;
    String picCreatedDate;
    boolean isActionBusy;
    String profilePicUrl;
    String bookingCode;
    String lastStatus;
    String paymentMethod;
    String gatewayBrand;

    @Override
    public void onResponse(String response, int requestCode) {
        try {

            JSONObject jsonObj = new JSONObject(response);
            // This decrypts the payload once before any branch runs and keeps no result. If the
            // reply is not JSON, has no "data" field or fails to decrypt, the outer catch takes
            // the exception and every code from 1001 to 1013 is skipped, including 1006, which
            // otherwise reads its body as plain JSON. Codes 1010, 1011, 1007 and 1014 are handled
            // after that catch and still run.
            CryptoUtils.decrypt(jsonObj.getString("data"));

            if (requestCode == 1001) {
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String status = jsonRootObject.getString("Status");
                        String message = jsonRootObject.getString("Message");
                        if (status.equalsIgnoreCase("true")) {
                            appPrefs = getSharedPreferences(AppConstants.PREFS_NAME, 0);
                            SharedPreferences.Editor prefsEditor = appPrefs.edit();
                            // clear() removes every key in this preferences file, not only the
                            // session. commit() writes synchronously before the service stops and
                            // the splash screen opens.
                            prefsEditor.clear();
                            prefsEditor.commit();
                            stopService(new Intent(RideActivity.this, LocationService.class));
                            Intent intent = new Intent(this, SplashScreenActivity.class);
                            // CLEAR_TOP finishes any activities above an existing splash instance
                            // in the task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        else if (status.equalsIgnoreCase("false")) {
                            // Status "false" offers only the way back to login, and the dialog
                            // cannot be cancelled with back.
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
                            // getButton returns null until the dialog is shown, so show() must
                            // come first. The cast expects LinearLayout params; weight 10
                            // stretches the single button across the bar.
                            Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                            layoutParams.weight = 10;
                            btnPositive.setLayoutParams(layoutParams);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        } else {
                            // A Status other than "true" or "false" only shows the server message.
                            AppHelper.showHtmlMessageDialog(RideActivity.this.activity, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 1002) {
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String status = jsonRootObject.getString("Status");
                        // RiderNoShowUp is read before Status is checked, so it toggles the
                        // layouts even for a failed reply. "true" swaps the card and action
                        // layouts for the bottom layout.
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
                        if (!status.equalsIgnoreCase("true")) {
                            // On failure the Status value itself becomes the dialog text, and
                            // confirming closes this screen.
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

                            bookingDateTime = data.getString("BookingDateTime").toString();
                            driverStatus = data.getString("DriverStatus");
                            driverNote = data.getString("DriverNotes");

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
                            // Coordinates arrive as strings. A non-numeric value throws
                            // NumberFormatException, which the catch at the end of this branch
                            // absorbs, leaving every field below unset.
                            pickupLat = Float.parseFloat(data.getString("PickupLatitude").toString());
                            pickupLng = Float.parseFloat(data.getString("PickupLongitude").toString());
                            destLat = Float.parseFloat(data.getString("DropLatitude").toString());
                            destLng = Float.parseFloat(data.getString("DropLongitude").toString());


                            pickupLatLng = new LatLng(pickupLat, pickupLng);
                            dropLatLng = new LatLng(destLat, destLng);

                            bookingId = data.getString("BookingId").toString();
                            bookingCode = data.getString("Booking_Code").toString();
                            carTypeIdValue = data.getString("CarTypeId").toString();
                            // Boolean.valueOf gives true only for "true" in any letter case. "1",
                            // "yes" and an empty string all count as false.
                            hasPaid = Boolean.valueOf(data.getString("ShowArriveBtn"));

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

                            // Only "1" maps straight to the for_now text. Any other value stays
                            // for_now only if it already equals the localized for_now string;
                            // everything else becomes pre-booking.
                            if (bookingStatus.equalsIgnoreCase("1")) {
                                bookingStatus = getApplicationContext().getResources().getString(R.string.for_now);
                            } else {
                                if (!bookingStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.for_now))) {
                                    bookingStatus = getApplicationContext().getResources().getString(R.string.head_prebooking);
                                } else {
                                    bookingStatus = getApplicationContext().getResources().getString(R.string.for_now);
                                }

                            }

                            carTypeLabel = data.getString("RideType").toString();
                            data.getString("BookingType");
                            int rideStatus = Integer.parseInt(data.get("RideStatus").toString());

                            // RideStatus and DriverStatus pick the slider state. 2 with "1" shows
                            // the secondary slider whether ShowArriveBtn is true or false. 2 with
                            // "0" and ShowArriveBtn false shows GO and routes to pickup. 2 with
                            // "2" shows Start ride with the arrival timer. 3 shows Finish and
                            // routes to the drop point. Any other combination, such as 2 with "0"
                            // and ShowArriveBtn true, leaves the views as they were. The single &
                            // evaluates every operand, so driverStatus and hasPaid are read in
                            // every test.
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
                                // The secondary slider is shown only while destArrived is false.
                                if(!destArrived)
                                {
                                    secondarySlider.setVisibility(View.VISIBLE);
                                }
                                addressText.setText(pickupAddress);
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
                                            showProgressDialog();
                                            arrivalImage.setVisibility(View.VISIBLE);
                                            addressText.setText(pickupAddress);
                                            slideButton.setVisibility(View.VISIBLE);
                                            secondarySlider.setVisibility(View.GONE);
                                            startArrivalTimer();
                                            slideButton.setText(getResources().getString((R.string.btnStartride)));
                                            slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                            // In this state the route is drawn to the pickup point
                                            // while currentLatLng already holds the drop location.
                                            currentLatLng = dropLatLng;
                                            pinImage.setImageResource(R.drawable.ic_indicator_pin);
                                            drawRouteToDestination(pickupLat, pickupLng, getResources().getString((R.string.btnArrived)));
                                        } else {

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
                                                // AppConstants.currentLocation must be set. If it is
                                                // null, the exception is caught at the end of this
                                                // branch, and nothing after it is updated, including
                                                // the rider header and payment display.
                                                double dist = h.j.g.c.m(Point.fromLngLat(AppConstants.currentLocation.getLongitude(), AppConstants.currentLocation.getLatitude()),
                                                    origin, "meters");
                                                int distance = (int)dist;
                                                if(!destArrived)
                                                {
                                                    secondarySlider.setVisibility(View.VISIBLE);
                                                }
                                                // The distance is truncated to whole meters before
                                                // this test. 100.9 m becomes 100 and hides the
                                                // slider, while 101.2 m becomes 101 and leaves it
                                                // visible. Hiding here overrides the show just
                                                // above.
                                                if(distance <= 100)
                                                {
                                                    secondarySlider.setVisibility(View.GONE);
                                                }
                                                slideButton.setTextColor(getResources().getColor(R.color.colorWhite));
                                                currentLatLng = dropLatLng;
                                                AppConstants.rideStarted="true";

                                                // The previous route points are cleared before the
                                                // route to the drop point is drawn.
                                                if (routePoints != null) {
                                                    if (routePoints.size() != 0) {
                                                        routePoints.clear();
                                                    }
                                                }
                                                pinImage.setImageResource(R.drawable.flag_map);
                                                destinationPoint = Point.fromLngLat(destLng, destLat);
                                                drawRouteToDestination(destLat, destLng, getResources().getString((R.string.marker_head_dest)));
                                            }
                                        }
                                    }
                                }
                            }

                            // Every RideType other than "2" needs RideHours and an AdditionalRef
                            // object with PlanHour and PlanKm. A missing key ends the branch
                            // before the rider details below are read. With PlanHour "3" and
                            // PlanKm "30" the label reads "3 <hour text> (<km text>30  km )".
                            if (!carTypeLabel
                                .equalsIgnoreCase("2")) {
                                String hours=data.getString("RideHours");
                                JSONObject rideOption = data.getJSONObject("AdditionalRef");
                                String durationTimeTv;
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


                            if(data.has("Payment")) {
                                JSONObject cardObject = data.getJSONObject("Payment");
                                gatewayBrand = cardObject.getString("brand");
                            }
                            JSONObject riderDetails = data.getJSONObject("RiderDetails");
                            riderName = riderDetails.getString("FirstName").toString()+" "+riderDetails.getString("LastName").toString();
                            String phoneNumber = riderDetails.getString("DialCode").toString()+ riderDetails.getString("PhoneNo").toString();
                            driverNote2 = data.getString("DriverNotes").toString();
                            // driverAddress holds the RiderRating text, which is what
                            // tv_rating_rider shows below.
                            driverAddress = data.getString("RiderRating").toString();
                            customerName2 = riderDetails.getString("DisplayName").toString();
                            isGuest = riderDetails.getString("isGuest").toString();
                            // Payment is optional for the card brand above, but PaymentType "2"
                            // reads it here unconditionally, so card bookings must carry a Payment
                            // object.
                            if(isCash.equals("2"))
                            {
                                cardNumber = data.getJSONObject("Payment").getString("cardno");
                            }
                            // Guests are shown by the guest label and DisplayName; everyone else
                            // by first and last name.
                            if ((isGuest != null) && (isGuest.equals("1"))) {
                                headerText.setText(getResources().getString(R.string.guest_id) + ": " + customerName2);
                            } else {
                                headerText.setText(riderName);
                            }

                            photoUrl=riderDetails.getString("RiderProfilePic").toString();

                            updatePaymentDisplay();

                            TextView ratingCount = findViewById(R.id.tv_rating_rider);

                            ratingCount.setText(driverAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == 1003) {
                // The slide button is re-enabled before the length check, so even an empty reply
                // unlocks it, unless isActionBusy is set.
                if(!isActionBusy)
                    slideButton.setEnabled(true);
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        isUpdatingStatus = false;
                        String msg = rootJson.getString("Message");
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
                                        // When confirm is pressed, detailsDialog and fromScreen
                                        // must both be non-null. "ORDER_DETAIL" in any case opens
                                        // the order detail; any other origin just closes this
                                        // screen.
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
                            // The message view exists only after show(). It is centered to match
                            // the widened button.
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
                slideButton.setEnabled(true);
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        String msg = rootJson.getString("Message");

                        // currentRide is reset to "0" as soon as the finish reply parses, before
                        // the payment path is chosen.
                        prefsEditor = appPrefs
                            .edit();
                        prefsEditor.putString("currentRide", "0");
                        prefsEditor.commit();

                        responseJson = rootJson.getJSONObject("result");

                        String riderId = responseJson.getString("rider_id");
                        String bookingId = responseJson.getString("ride_id");
                        // fareAmount holds paid_total and rideTime holds the tips value.
                        fareAmount = responseJson.getString("paid_total").toString();
                        rideTime = responseJson.getString("tips").toString();

                        // Card or credit bookings go straight to the rating update. For cash, an
                        // empty lastStatus opens the amount dialog, and "failed" sends the rating
                        // update marked as cash. lastStatus must be non-null here.
                        if(paymentMode.equalsIgnoreCase("card") || paymentMode.equalsIgnoreCase("credit"))
                        {
                            sendRatingUpdate("credit",false);
                        }else{
                            if(!lastStatus.equals(""))
                            {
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
                if (response.length() > 0) {

                    try {
                        // This reply is read as plain JSON, unlike the others. Status "1" opens
                        // the amount dialog, and any other value shows the Message.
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

                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                        isUpdatingStatus = false;
                        String msg = rootJson.getString("Message");

                        // A reply without a Secure key is handled the same way as Secure false.
                        if(rootJson.has("Secure"))
                        {
                            boolean secureStatus = rootJson
                                .getBoolean("Secure");

                            if(secureStatus){
                                SharedPreferences.Editor editor = appPrefs
                                    .edit();
                                // securepaytype is "1" only when polling starts; both other paths
                                // store "0".
                                editor.putString(
                                    "securepaytype",
                                    "1");
                                editor.apply();
                                // poll the payment status every 6 seconds until it is paid or has failed
                                handler = new Handler();
                                handlerTask = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Each tick starts a new thread with its own looper. If
                                        // lastStatus is already "Paid" or "failed", the thread
                                        // removes the pending tick and quits its looper before
                                        // loop(), so loop() returns at once. Otherwise it sends
                                        // the status request and stays in Looper.loop() until that
                                        // looper is quit. The comparison is case-sensitive, and
                                        // lastStatus, which the 1014 reply sets, must be non-null.
                                        pollThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Looper.prepare();
                                                if(lastStatus.equals("Paid") || lastStatus.equals("failed")){
                                                    handler.removeCallbacks(handlerTask);
                                                    Looper.myLooper().quit();
                                                } else {
                                                    sendActiveStatusRequest();
                                                }

                                                Looper.loop();
                                            }
                                        });
                                        pollThread.start();
                                        handler.postDelayed(this, 6000);
                                    }
                                };
                                // The first tick waits 2 seconds. Each tick then reposts itself 6
                                // seconds later, so checks fall at 2, 8, 14 seconds and so on
                                // until handlerTask is removed.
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
                                        rideEditor = appPrefs.edit();
                                        rideEditor.putLong("driverTime", 0);
                                        rideEditor.putString("btnName", "");
                                        rideEditor.commit();

                                        // prefsEditor is reused here, not created, so it must
                                        // already hold an editor, as the 1005 branch assigns.
                                        prefsEditor.putString("TRAVELLED_KM", "0.0");
                                        prefsEditor.putString("START_LOCATION_LAT", "");
                                        prefsEditor.putString("START_LOCATION_LOG", "");
                                        prefsEditor.putString("ARRIVED", "");

                                        prefsEditor.commit();
                                        AppConstants.rideStarted = "false";
                                        // Any paymentMethod other than "cash" (case-sensitive)
                                        // closes the card timer dialog and shows the success
                                        // dialog instead of leaving. paymentMethod must be
                                        // non-null.
                                        if (!paymentMethod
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
                                    // Any RideStatus other than "4" is reported through the
                                    // transaction dialog.
                                    showTransactionDialog("false");
                                }
                            }

                        }

                        else{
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
                                    if (!paymentMethod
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
                if (response.length() > 0) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(response);
                        // The decrypted payload is a JSON array with one entry per car.
                        String decryptedResult = CryptoUtils.decrypt(String.valueOf(jsonRootObject.getString("data")));
                        JSONArray array = new JSONArray(decryptedResult);

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = new JSONObject(String.valueOf(array.get(i)));
                            String status1 = object.getString("Status");

                            if (status1.equalsIgnoreCase("1")) {
                                // isPaymentPending is cleared on the first active car, so only one
                                // ActiveCarList screen opens. Later entries fall through to the
                                // car details path.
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


                                    // Type ids 1, 2 and 3 replace the server's CarTypeName with a
                                    // fixed label and also set the shared AppConstants.carType.
                                    // Other ids keep the server name.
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

                                    // Only the car flagged SelectedCar "1" is written into the
                                    // static header views, which every instance of this activity
                                    // shares.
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
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                        String status = rootJson.getString("Status");
                        if (status.equalsIgnoreCase("true")) {
                            riderPhone = rootJson.getString("MobileNumber");
                            // Below API 23 permissions are granted at install, so the call starts
                            // directly when CALL_PHONE is held. From API 23 the runtime permission
                            // request takes over. The return ends onResponse with no further
                            // handling.
                            if (Build.VERSION.SDK_INT < 23) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + riderPhone));
                                if (ContextCompat.checkSelfPermission(this,
                                    "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(callIntent);
                            } else {
                                requestCallPermission();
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
                if (response.length() > 0) {
                    try {
                        JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                        String status = rootJson.getString("Status");
                        showResultDialog(rootJson.getString("Message"), status);
                    } catch (Exception e) {
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This block sits outside the main try, so it still runs when the first decrypt fails.
        // Only a true Status with a positive TotalPayAmount opens payment. "0.00" or "-5" shows
        // the No Payment dialog, and a non-numeric amount throws and is only logged.
        if (requestCode == 1010 && response.length() > 0) {
            try {
                JSONObject rootJson = new JSONObject(CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data")));
                String status = rootJson.getString("Status");
                String message = rootJson.optString("Message");
                double totalPayAmount = Double.valueOf(rootJson.getString("TotalPayAmount"));
                if (status.equalsIgnoreCase("true") && totalPayAmount > 0.0) {
                    startActivity(new Intent(this, PaymentActivity.class));
                } else {
                    status.equalsIgnoreCase("fail");
                    showResultDialog(message, "No Payment");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // There is no length check here; an empty or malformed reply throws and the catch below
        // ignores it. Every key up to Build is read before the first preference commit, so one
        // missing key leaves the stored profile unchanged.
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


                // Only availability "1" shows green; anything else, including an empty value,
                // shows red.
                if (!availability2.equals("1")) {
                    availabilityIcon.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                } else {
                    availabilityIcon.setColorFilter(getResources().getColor(R.color.green1), PorterDuff.Mode.SRC_IN);

                }
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("DRIVER_FNAME", CryptoUtils.encrypt(driverName));
                if (profilePic != null) {
                    // The photo is reloaded only when no cached image text exists or the server's
                    // PicCreatedDate differs from the one kept last time.
                    if (profileImageBase64 == null || profileImageBase64.equals("") || profileImageBase64.length() == 0 || !PicCreatedDate.equals(picCreatedDate)) {
                        try {
                            if (!profilePicUrl
                                .equals("")) {
                                h.m.b.t.o(this)
                                    .j(profilePicUrl)
                                    .c(profileImage2);
                            }

                            URL url = new URL(profilePic);
                            new ProfileImageDownloadTask(url).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        picCreatedDate = PicCreatedDate;
                        editor.putString("PicCreatedDate", CryptoUtils.encrypt(PicCreatedDate));
                        profileImage2.setImageBitmap(profileBitmap);
                        if (!profilePicUrl
                            .equals("")) {
                            h.m.b.t.o(RideActivity.this).j(profilePicUrl).c(profileImage2);
                        }
                    }
                }

                editor.putString("availability", CryptoUtils.encrypt(availability2));
                editor.putString("driverating", CryptoUtils.encrypt(driverRating));
                // CarTypeId is stored in plain text, while the other profile values here are
                // stored encrypted.
                editor.putString("CarTypeId", catObject.getString("CarTypeId"));
                editor.putBoolean(getResources().getString(R.string.check_login), true);
                editor.commit();
                // The cached profile image text is reread from preferences on every profile reply.
                new ProfileImageTask(profileImageBase64).execute();
                if (!profilePicUrl
                    .equals("")) {
                    h.m.b.t.o(RideActivity.this).j(profilePicUrl).c(profileImage2);
                }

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

                // A CarTypeId of "0" or empty leaves the header with its previous text.
                if (!carTypeId.equals("0") && !carTypeId.equals("")) {
                    carNameText.setText(brand);
                    carNumberText.setText(customerName);
                    carTypeText.setText(carTypeName);
                }
            } catch (Exception e) {
                // a malformed profile response is ignored
            }
        }

        if(requestCode == 1007 && response.length() > 0)
        {
            try {
                String decryptedResult = CryptoUtils.decrypt(new JSONObject(response).getString("data"));
                new JSONArray(decryptedResult);
            } catch (Exception e) {
            }
        }

        if(requestCode == 1014)
        {
            try {

                String decryptedResult = CryptoUtils.decrypt(new JSONObject(response.trim()).getString("data"));
                JSONArray data = new JSONArray(decryptedResult);

                if(data.length() != 0) {
                    // Only the first entry of the array is read. The PaidStatus stored in
                    // lastStatus here is what ends the secure-payment poll loop and picks the cash
                    // path in the 1005 branch.
                    lastStatus = data.getJSONObject(0).getString("PaidStatus");
                    String paymentType= data.getJSONObject(0).getString("PaymentType");

                  // PaymentDetails may be null; the card brand is updated only when it is present.
                  if(!(data.getJSONObject(0).isNull("PaymentDetails")))  {
                      gatewayBrand = data.getJSONObject(0).getJSONObject("PaymentDetails").getString("brand");
                  }

                    // "Paid" is matched case-sensitively while "failed" ignores case. A failed
                    // card payment switches paymentMode to cash.
                    if(lastStatus.equals("Paid"))
                    {
                        if (cardTimerDialog != null && cardTimerDialog.isShowing()) {
                            cardTimerDialog.dismiss();
                        }
                        showSuccessDialog();
                    } else if (lastStatus.equalsIgnoreCase("failed")) {
                        paymentMode = "cash";
                        if (cardTimerDialog != null && cardTimerDialog.isShowing()) {
                            cardTimerDialog.dismiss();
                        }
                        showCancelDialog2();
                    }

                    // PaymentType "1" forces the cash path whatever PaidStatus said. lastStatus
                    // becomes "failed", so the poll loop stops on its next tick.
                    if (paymentType
                        .equals("1")) {
                        lastStatus = "failed";
                        paymentMode = "cash";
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
     * Reads the encrypted "profimages" preference off the main thread and stores the decrypted
     * text in profileImageBase64. A decrypt failure is logged and leaves the previous value; the
     * result passed on is always null.
     */
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        public ProfileImageTask(String profileImage) {
        }

        @Override
        protected StringBuilder doInBackground(Void... voids) {
            try
            {
                String decryptedResult = CryptoUtils.decrypt(appPrefs.getString("profimages",""));
                profileImageBase64 = decryptedResult;

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder stringBuilder) {
            super.onPostExecute(stringBuilder);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

    }
}
