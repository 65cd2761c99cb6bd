/*
 * Runs the ride-ordering screen: it shows the route, pickup, drop and nearby-driver markers on a
 * Google map, loads prices, ETAs and rental plans per car type, and either books for a signed-in
 * rider or hands a booking map to LoginMobileActivity for a guest. Request bodies are JSON maps
 * encrypted into one "data" field and sent by sendRequest, by sendRequestWithMessage or, when
 * riderId is set, by sendRequest2. onResponse parses the replies by integer request code. onCreate
 * leads to setUpToolbarAndMap and init, which bind the views; onMapReady and onResume then request
 * prices and the rider session. Fields holding fares, ETAs and payment, ride and booking state are
 * shared by the dialogs, onClick and onResponse.
 */
package com.valsario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ErrorDialog;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking screen activity. It also serves as the click listener for its views and as the
 * ResponseListener for its own network requests.
 * <p>
 * Activity behind the booking flow. It builds the hour, fee, payment and capacity dialogs, and it
 * keeps the ride and booking state those dialogs change.
 * <p>
 * Booking screen. It tracks the chosen car type and its price, how the payment row is shown, the
 * driver markers on the map, and the book-later date and time pickers.
 * <p>
 * Booking screen that shows prices and availability per car type and reacts to server replies by
 * request type code. Every reply is a JSON object whose "data" string is passed through
 * CryptoUtils.decrypt before being parsed.
 * <p>
 * Booking screen where the rider picks car type, ride type, payment method and booking time, then
 * either books directly when logged in or is sent through login as a guest.
 * <p>
 * Ride booking screen: previews the route on the map, submits bookings and handles logout.
 * Requests are tagged with codes 1001 (rider session), 1003 (rider details), 1004 (booking) and
 * 1008 (logout).
 */
public class BookingScreen extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, ResponseListener {
    /**
     * Static, so every instance shares it. driverReceiver replaces it with a new empty list at the
     * start of each broadcast it handles.
     */
    public static ArrayList<JSONObject> lastDriverList;
    TabLayout carTypeTabLayout;
    int currentHour;
    String bookingTimeText;
    int currentMinute;
    ProgressBar budgetLoader;
    int currentDay;
    String bookingDateText;
    ProgressBar comfortLoader;
    Calendar currentCalendar;
    ProgressBar luxuryLoader;
    Calendar pickupCalendar;
    ProgressBar vanLoader;
    Calendar minCalendar;
    ProgressBar budgetPriceLoader;
    Calendar maxCalendar;
    ProgressBar comfortPriceLoader;
    int bookingMinute;
    int baseMinute;
    ImageView budgetCarIcon;
    LatLng currentLocation;
    ImageView comfortCarIcon;
    TextView pickupLabel;
    ImageView luxuryCarIcon;
    Activity activity;
    ImageView vanCarIcon;
    TextView distanceText;
    ImageView budgetCheck;
    TextView durationText;
    ImageView comfortCheck;
    LinearLayout pickupRow;
    ImageView luxuryCheck;
    public ActionBar actionBar;
    LinearLayout dropRow;
    ImageView vanCheck;
    TextView budgetPriceText;
    LinearLayout dateRow;
    EditText couponCodeEdit;
    ImageView backIcon;
    TextView comfortPriceText;
    LinearLayout extraInfoLayout;
    TextView bookingDateView;
    TextView etaText;
    TextView luxuryPriceText;
    ImageView budgetInfoIcon;
    TextView bookingTimeView;
    TextView budgetEtaText;
    TextView vanPriceText;
    ImageView comfortInfoIcon;
    TextView comfortEtaText;
    RelativeLayout mapLayout;
    /**
     * Booking map from the latest submitBooking call. The 1002 reply forwards it to
     * RideStatusActivity as "hashMapFinal", so it must be built before that reply arrives.
     */
    HashMap<String, String> requestParams;
    TextView luxuryEtaText;
    LinearLayout budgetBackground;
    TextView vanEtaText;
    LinearLayout comfortBackground;
    JSONArray rentalPlans;
    TextView bookButton;
    LinearLayout luxuryBackground;
    TextView budgetCapacityText;
    LinearLayout vanBackground;
    TextView comfortCapacityText;
    TextView luxuryCapacityText;
    TextView vanCapacityText;
    TextView cardDetailsText;
    /**
     * Opened in onCreate under AppConstants.prefsName. This class reads the encrypted RIDER_ID,
     * the Authorization token handed to TokenGenerationActivity, GUEST_ID, PREPOPULATE_EMAIL and
     * time_format from it. A successful logout clears everything in it except PREPOPULATE_EMAIL.
     */
    SharedPreferences preferences;
    TextView couponText;
    private GoogleMap map;
    TextView cashLabel;
    TextView taxText;
    TextView promoText;
    TextView hourOption;
    TextView driverNoteSave;
    String bookLaterDate;
    TextView driverNoteCancel;
    Date selectedDate;
    SupportMapFragment mapFragment;
    TextView cardOption;
    TextView extraText;
    TextView searchingText;
    Polyline routeOverlay;
    /**
     * Total number of drivers in the latest broadcast, all car types together. It is reset to 0
     * when the drivers array is empty.
     */
    int nearbyDriverCount;
    Marker pickupMarker;
    /**
     * driverCount1 to driverCount3 keep the driverscount_1 to driverscount_3 values from the
     * latest driver broadcast. When any incoming value differs from the stored one, driverReceiver
     * calls submitBooking2 before storing the new values, so prices and ETAs are refreshed
     * whenever per-type availability changes. An empty drivers array sets all three to 0, so the
     * next broadcast with non-zero counts refreshes again.
     */
    int driverCount1;
    private Marker dropMarker;
    int driverCount2;
    AlertDialog alertDialog;
    private Marker currentMarker;
    int driverCount3;
    AlertDialog.Builder dialogBuilder;
    String riderId;
    TimePicker timePicker;
    AlertDialog dateTimeDialog;
    JSONObject budgetFare;
    DatePicker datePicker;
    ProgressDialog loadingDialog;
    JSONObject comfortFare;
    TextView dialogTitle;
    ProgressDialog pendingDialog;
    JSONObject luxuryFare;
    TextView dialogDone;
    ResponseListener responseListener;
    LinearLayout pickerLayout;
    Marker selectedMarker;
    SimpleDateFormat dateFormat;
    LatLng pickupLatLng;
    TextView dialogCancel;
    LatLng dropLatLng;
    TextView dateLabel;
    String cancelReason;
    ArrayList markerPoints = null;
    PolylineOptions pickupOptions = null;
    PolylineOptions dropOptions = null;
    PolylineOptions currentOptions = null;
    PolylineOptions carOptions = null;
    /**
     * Replaced in init by the intent's "from" extra. This class compares it with "home",
     * "prebook", "booking" and "bookingRegister". With "prebook", the 1004 reply only relabels the
     * ETAs and does not switch the booking type.
     */
    String bookingMode = "1";
    Date futureBookingDate = null;
    String couponCode = "";
    /**
     * Set only by the Apply path of the book-later dialog. It joins day, month, year, hour and
     * minute with "-" and no leading zeros, for example "5-3-", then the year, then "-14-7".
     */
    public String bookingDateTime = "";
    String laterBooking = "no";
    String dropAddressText = "";
    String pickupAddress = "";
    String bookingNoteText = "";
    int selectedCarIndex = 1;
    String rentalType = null;
    String driverNotes = "";
    public String dropAddress = "";
    boolean bookingToday = false;
    public String budgetPrice = "0";
    public String comfortPrice = "0";
    public String luxuryPrice = "0";
    public String ridePrice1 = "";
    public String totalPrice = "";
    int vanOptionType = 0;
    String luxuryTimeToReach = "";
    /**
     * Driver count of the previous broadcast. When two broadcasts in a row have the same count,
     * driverReceiver also takes its animation path. Any change stores the new count, and an empty
     * list stores 0.
     */
    public int previousDriverCount = 0;
    String budgetTimeToReach = "";
    String comfortTimeToReach = "";
    String vanTimeToReach = "";
    String budgetCapacity = "";
    String comfortCapacity = "";
    String luxuryCapacity = "";
    String vanCapacity = "";
    String budgetBagCapacity = "";
    String comfortBagCapacity = "";
    String luxuryBagCapacity = "";
    String vanBagCapacity = "";
    String budgetTripPrice = "";
    String budgetVat = "";
    String comfortOption1 = "";
    String comfortOption2 = "";
    String luxuryTripPrice = "";
    String luxuryVat = "";
    String vanTripPrice = "";
    String vanVat = "";
    String budgetBaseFare = "";
    String budgetKmFare = "";
    String budgetHourFare = "";
    String comfortBaseFare = "";
    String comfortKmFare = "";
    String comfortHourFare = "";
    String luxuryBaseFare = "";
    String luxuryKmFare = "";
    String luxuryHourFare = "";
    String vanBaseFare = "";
    String vanKmFare = "";
    String vanHourFare = "";
    String budgetDiscountPercent = "";
    String comfortDiscountPercent = "";
    String luxuryDiscountPercent = "";
    String vanDiscountPercent = "";
    String budgetDiscountAmount = "";
    String comfortDiscountAmount = "";
    String luxuryDiscountAmount = "";
    String vanDiscountAmount = "";
    String budgetTaxAmount = "";
    String comfortTaxAmount = "";
    String luxuryTaxAmount = "";
    String vanTaxAmount = "";
    String bookingInfo = "";
    String paymentDetail = "";
    String cardNumber = "";
    String cardType = "";
    String messageText = "";
    String businessMessage = "";

    /**
     * Handles the "com.mydata" driver broadcasts registered in onResume. The "some_msg" extra must
     * be a JSON object with a "drivers" array and the strings driverscount_1 to driverscount_3.
     * Drivers whose CarType matches AppConstants.selectedCarType are collected with their
     * position, type and Rotation and then drawn through redrawDriverMarkers. When the total
     * equals the previous broadcast, known markers are also animated. A JSONException anywhere
     * stops the handling and is printed.
     */
    BroadcastReceiver driverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            JSONObject json, jsonObj;
            String msg = intent.getStringExtra("some_msg");
            JSONArray messages = null;
            ArrayList<LatLng> latLngs = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            ArrayList<String> rotationList = new ArrayList<>();
            lastDriverList = new ArrayList<>();


            // Latest target position of one driver, filled inside the animation loop below.
            double latdiff = 0;
            double longdiff = 0;

            try {
                json = new JSONObject(msg);
                messages = json.getJSONArray("drivers");


                // If any per-type count differs from the stored one, submitBooking2 asks for fresh
                // prices and ETAs. The comparison reads the stored counts before they are
                // overwritten below.
                if (driverCount1!=Integer.valueOf(json.getString("driverscount_1")) || driverCount2!=Integer.valueOf(json.getString("driverscount_2")) ||
                        driverCount3!=Integer.valueOf(json.getString("driverscount_3"))) {

                    submitBooking2();
                }

                // An empty drivers array zeroes every count. The else branch further down then
                // clears all driver markers by redrawing with empty lists.
                if (messages.length() == 0) {
                    nearbyDriverCount = 0;
                    driverCount1 = 0;
                    driverCount2 = 0;
                    driverCount3 = 0;

                }

                if (messages.length() > 0) {
                    nearbyDriverCount = messages.length();
                    driverCount1 = Integer.valueOf(json.getString("driverscount_1"));
                    driverCount2 = Integer.valueOf(json.getString("driverscount_2"));
                    driverCount3 = Integer.valueOf(json.getString("driverscount_3"));

                    JSONObject obj = new JSONObject();
                    obj.put("data", messages);

                    // redrawDriverMarkers runs once per driver with the lists collected so far, so
                    // every run removes and re-adds the markers. After the last driver, the map
                    // holds one marker per matching driver. A driver of another type still
                    // triggers a redraw of the lists as they stand.
                    for (int a = 0; a < messages.length(); a++) {
                        jsonObj = messages.getJSONObject(a);

                        // Only drivers of the selected car type are kept, with the CarType text
                        // compared regardless of case.
                        if (AppConstants.selectedCarType.equalsIgnoreCase(jsonObj.getString("CarType"))) {

                            latLngs.add(new LatLng(jsonObj.getDouble("Latitude"), jsonObj.getDouble("Longitude")));
                            rotationList.add(jsonObj.getString("Rotation"));
                            nameList.add(jsonObj.getString("CarType"));

                            redrawDriverMarkers(latLngs, nameList, rotationList);
                        } else {
                            redrawDriverMarkers(latLngs, nameList, rotationList);
                        }
                    }

                    // Same total as the previous broadcast: after the redraws above, each driver
                    // of the selected type is matched to driverDataList by its stored driver_id
                    // against UserId. The marker at the same index in driverMarkers then moves
                    // through animateMarker when isDistanceAbove reports more than 10 m. Moves of
                    // 10 m or less leave the marker where it is.
                    if (previousDriverCount == messages.length()) {
                        for (int index = 0; index < messages.length(); index++) {
                            jsonObj = messages.getJSONObject(index);
                            if (AppConstants.selectedCarType.equalsIgnoreCase(jsonObj.getString("CarType"))) {
                                latdiff = jsonObj.getDouble("Latitude");
                                longdiff = jsonObj.getDouble("Longitude");
                                for (int a = 0; a < driverDataList.size(); a++) {
                                    if (driverDataList.get(a).getString("driver_id").equalsIgnoreCase(jsonObj.getString("UserId"))) {
                                        boolean result = isDistanceAbove(driverMarkers.get(a).getPosition().latitude, driverMarkers.get(a).getPosition().longitude,
                                                latdiff, longdiff);
                                        if (result) {
                                            animateMarker(new LatLng(latdiff, longdiff), false, driverMarkers.get(a));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A different total stores the new count and redraws once more with the
                        // collected lists.
                        previousDriverCount = messages.length();
                        redrawDriverMarkers(latLngs, nameList, rotationList);
                    }
                } else {
                    // No drivers: the stored count is reset, and the empty lists remove every
                    // driver marker.
                    previousDriverCount = 0;
                    redrawDriverMarkers(latLngs, nameList, rotationList);
                }

            } catch (JSONException e) {

                e.printStackTrace();

            }
        }

    };

    /**
     * Re-sends the received "lati", "longi" and "name" extras under the same action with "from"
     * set to "pick", then closes this screen; a closing screen ignores its own re-sent broadcast.
     */
    BroadcastReceiver visibleTextReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals("visible_text") && !isFinishing()) {
                Intent in = new Intent();
                in.setAction("visible_text");
                // setPackage keeps the re-sent broadcast inside this app. Each extra is read with
                // getString, so a missing key is passed on as null.
                in.setPackage(getPackageName());
                in.putExtra("from", "pick");
                in.putExtra("lati", intent.getExtras().getString("lati"));
                in.putExtra("longi", intent.getExtras().getString("longi"));
                in.putExtra("name", intent.getExtras().getString("name"));
                sendBroadcast(in);
                finish();
            }

        }

    };

    /**
     * Handles "visible" and "visiblepick", the two filters registered for it in onResume. On
     * "visible" it closes the screen only when NetworkUtils reports a connection, re-broadcasting
     * "visible" first; offline it shows a toast and stays open. On "visiblepick" it re-broadcasts
     * and closes without a connection check. isFinishing() stops a closing screen from handling
     * the broadcast it just re-sent.
     */
    BroadcastReceiver visibleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals("visible") && !isFinishing()) {
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    Intent in = new Intent();
                    in.setAction("visible");
                    sendBroadcast(in);
                    finish();
                } else {
                    Toast.makeText(BookingScreen.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();

                }

            } else if (action.equals("visiblepick") && !isFinishing()) {
                Intent in = new Intent();
                in.setAction("visiblepick");
                sendBroadcast(in);
                finish();
            }

        }

    };

    static {
        new ArrayList<>();
    }

    /**
     * Used for the time label in the book-later dialog. Values of 10 or more pass through
     * unchanged; smaller values get one leading zero, so 7 gives "07" and 0 gives "00".
     */
    private static String padTwoDigits(int value) {
        if (value >= 10)
            return String.valueOf(value);

        return "0" + String.valueOf(value);
    }

    /**
     * The stored rider id is decrypted, then the whole JSON is encrypted and sent as the single
     * "data" field. A missing RIDER_ID sends an empty UserId. Request code 1006 shows no loader.
     */
    private void requestRiderProfile() {

        // Code 1006 means a saved card. onResponse sets cardAdded to "yes" as soon as any reply
        // for this code arrives, then reads Number, Name, CardType, ExpMonth and ExpYear for the
        // card row. This request is made from the 1001 reply only when that reply has Status "1"
        // and a StripeCardId.
        String url = AppConstants.CARD_DETAILS_URL;

        HashMap<String, String> map = new HashMap<>();
        map.put("UserId", CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));
        String json = new JSONObject(map).toString();
        String encrypted = CryptoUtils.encrypt(json);
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("data", encrypted);
        // No loader is shown. Like every sendRequest2 call, it goes out only when riderId is
        // non-empty.
        sendRequest2(requestMap, 1006,url,false);
    }

    /**
     * Loads the rental plans for AppConstants.selectedCarType (code 1005) that fill the hour
     * picker. carTypeNames is first replaced by ten empty slots, so the picker counts only labels
     * from the new reply. The reply handler opens the picker when pendingAction is "1". Signed-in
     * riders go through sendRequest2 and guests through sendRequest; both show the loader.
     */
    private void requestCarTypes() {

        String url = AppConstants.RENTAL_PLANS_URL;

        carTypeNames = null;
        carTypeNames = new String[10];
        HashMap<String, String> map = new HashMap<>();
        map.put("CarTypeId", AppConstants.selectedCarType);
        map.put("Platform", "2");
        String json = new JSONObject(map).toString();
        String encrypted = CryptoUtils.encrypt(json);
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("data", encrypted);

        if (riderId != null && riderId.length() != 0) {
            sendRequest2(requestMap, 1005,url,true);
        } else {
            sendRequest(requestMap, 1005, url,true);
        }

    }


    /**
     * Shown from onMapReady when bookingMode is "bookingRegister" and AppConstants.nextScreen is
     * "true". nextScreen is reset to "home" first, so the dialog appears only once. Its OK button
     * opens EditPayment to add a card, passing riderId and marking the origin as registration.
     * Offline, the tap only shows a toast and the non-cancelable dialog stays open.
     */
    private void showRegistrationSuccessDialog() {

        final AlertDialog dialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.guest_dialog, null);
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView ok_btn = (TextView) dialogView.findViewById(R.id.ok_btn);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitel);
        TextView subMessage = (TextView) dialogView.findViewById(R.id.verifyEmailDesc);
        subMessage.setText(getApplicationContext().getResources().getString(R.string.register_sucess));
        tvTitle.setText(getApplicationContext().getResources().getString(R.string.reg_success));
        tvTitle.setVisibility(View.VISIBLE);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    dialog.dismiss();
                    Intent addPayMent = new Intent(BookingScreen.this, EditPayment.class);
                    addPayMent.putExtra("RIDER_ID", riderId);
                    addPayMent.putExtra("FROM", "ADDPAYMENT");
                    addPayMent.putExtra("from", "REGISTRATION");
                    startActivity(addPayMent);
                } else {
                    Toast.makeText(BookingScreen.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

            }
        });
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        message.setTypeface(face);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
        layoutParams.weight = 10;
        b.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the restriction layout with an OK button that only closes it. A null or empty title
     * falls back to the restriction_desc string. The 1009 reply passes "" for Status "false", and
     * sendRequestWithMessage passes the server's Message for a 1009 error.
     */
    private void showRestrictionAlert(String title) {
        final AlertDialog dialog;
        AlertDialog.Builder builder;
        View dialog_box = LayoutInflater.from(this).inflate(R.layout.restriction_alert, null);

        builder = new AlertDialog.Builder(this);

        builder.setView(dialog_box);
        builder.setCancelable(false);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();

        TextView title2 = (TextView) dialog_box.findViewById(R.id.messagetxt);
        TextView message = (TextView) dialog_box.findViewById(R.id.sub_messagetxt);
        TextView ok_btn = (TextView) dialog_box.findViewById(R.id.ok_btn);

        if (title != null && !title.equals("")) {
            message.setText(title);
        } else {
            message.setText(getResources().getString(R.string.restriction_desc));
        }

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView message1 = (TextView) dialog.findViewById(android.R.id.message);
        message1.setGravity(Gravity.CENTER);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        message1.setTypeface(face);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        final Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;
        b.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    // Recolors the picker's selection divider through its private field.
    private void setPickerDividerColor(NumberPicker numberPicker, int color) {
        // Uses reflection to find NumberPicker's declared field by name and replace its drawable
        // with a plain ColorDrawable of the given color. Only the first field with that name is
        // changed, then the loop stops. If the platform's NumberPicker has no such field, nothing
        // changes and no error surfaces; access errors are printed.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    /**
     * Shows loadingDialog unless it is already visible. Any exception is swallowed, such as a null
     * field before any sending method has created a dialog, so callers never fail here.
     */
    private void showLoadingDialog() {

        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();

            }

        } catch (Exception ex) {

        }

    }


    /**
     * Counterpart of showLoadingDialog for pendingDialog, which sendRequest2 creates only for the
     * booking request, code 1002. Errors are swallowed the same way.
     */
    private void showSecondaryLoadingDialog() {

        try {
            if (!pendingDialog.isShowing()) {
                pendingDialog.show();

            }

        } catch (Exception ex) {

        }

    }

    // Initial bearing in degrees (0-360) from one point to another.
    private double computeBearing(LatLng from, LatLng to) {
        // Degrees become radians with pi truncated to 3.14159. atan2 returns -180 to 180, and
        // adding 360 then taking the remainder maps that to 0 to 360. Example: from (0,0) to (0,1)
        // the second atan2 argument is 0 and the first positive, giving 90; toward (0,-1) it gives
        // -90, which becomes 270.
        double fromLat = from.latitude * 3.14159 / 180.0;
        double fromLng = from.longitude * 3.14159 / 180.0;
        double toLat = to.latitude * 3.14159 / 180.0;
        double lngDelta = to.longitude * 3.14159 / 180.0 - fromLng;
        return (Math.toDegrees(Math.atan2(Math.sin(lngDelta) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(lngDelta))) + 360.0) % 360.0;
    }

    private void requestPickupDetails() {
        try {
            // Code 1009 checks the pickup before a guest is sent to login. Its reply opens
            // LoginMobileActivity on Status "true" or the restriction alert on "false".
            String url = AppConstants.pickupDetailsUrl;

            HashMap<String, String> map = new HashMap<>();
            // The language is set from the device locale before the parameters are built.
            AppHelper.setLanguageFromLocale();
            // AppConstants.pickupLatLng must be "lat,lng". Without a comma the second element is
            // missing, the catch prints the exception, and no request goes out.
            String[] pickupParts = AppConstants.pickupLatLng.split(",");
            String pickupLatitude = pickupParts[0];
            String pickupLongitude = pickupParts[1];
            map.put("PickupLatitude", pickupLatitude);
            map.put("PickupLongitude", pickupLongitude);
            map.put("CurrentLatitude", String.valueOf(AppConstants.currentLatitude));
            map.put("CurrentLongitude", String.valueOf(AppConstants.currentLongitude));
            map.put("Language", AppConstants.language);

            String json = new JSONObject(map).toString();
            String encrypted = CryptoUtils.encrypt(json);
            HashMap<String, String> requestMap = new HashMap<>();
            requestMap.put("data", encrypted);
            // Sent through sendRequestWithMessage, whose error path shows the server's message in
            // the restriction alert for this code.
            sendRequestWithMessage(requestMap, 1009, url, true, getResources().getString(R.string.loading), "");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Transport for signed-in riders. When showLoader is true, a new loader is created on each
     * call: pendingDialog for the booking request 1002, loadingDialog for any other code. With a
     * connection and a non-empty riderId, the request goes to BookingLoginHandler through
     * TokenGenerationActivity with the stored Authorization token; with an empty riderId nothing
     * is sent. Offline, it re-enables the book button for 1002 and 1003, dismisses the loader and
     * shows the no-internet toast.
     */
    private void sendRequest2(HashMap<String, String> params, int requestCode, String url, boolean showLoader) {
        if (showLoader) {
            if (requestCode == 1002) {
                pendingDialog = new ProgressDialog(this);
                pendingDialog.setCancelable(false);
                pendingDialog.setMessage(getResources().getString(R.string.loading));
                showSecondaryLoadingDialog();
            } else {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getResources().getString(R.string.loading));
                showLoadingDialog();
            }
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            BookingLoginHandler task = new BookingLoginHandler(this, url, showLoader, requestCode, params);
            if (riderId != null && riderId.length() != 0) {
                new TokenGenerationActivity(task).executeTokenTask(preferences.getString("Authorization", ""));
            }
        } else {
            // The book-button flows send codes 1002 and 1003, so the offline path re-enables the
            // button for those two codes.
            if (requestCode == 1002 || requestCode == 1003) {
                bookButton.setEnabled(true);
            }
            if (showLoader) {
                if (requestCode == 1002) {
                    dismissPendingDialog();
                } else {
                    dismissLoadingDialog();
                }
            }
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the "business" object of the latest 1007 reply. Its Status and TimeToReach drive the
     * label for car type 2.
     */
    JSONObject bookingData;
    /**
     * Static, so the list is shared by every instance of this screen and outlives any one
     * activity.
     * <p>
     * Static, so every instance shares it. redrawDriverMarkers replaces it with an empty list on
     * each redraw.
     */
    public static ArrayList<JSONObject> driverDataList = new ArrayList<>();
    private Marker pickupMarker2;
    Marker dropMarker2;
    /**
     * The 60×60 flag added by addDropMarker. It is kept so the next call can remove the previous
     * flag before adding a new one.
     */
    Marker dropFlagMarker;
    PolylineOptions dropLine = null;
    /**
     * Keys "hashpickup" and "hashdrop" map to the current pickup and drop info markers, so the
     * next addCarMarker or addDropMarker call can remove them before placing new ones.
     */
    HashMap<String, Marker> namedMarkers = new HashMap<>();

    /**
     * Chooses which info-window marker the next call builds: 1 makes addCarMarker render the
     * pickup window, and 2 makes addDropMarker render the drop window. Callers set it just before
     * each call; 0, the initial value, builds neither.
     */
    int mapMode = 0;

    TextView budgetBagCapacityView;

    /**
     * Arrival estimate shown on the drop info marker. drawRoute sets it to the text_about string,
     * ". ", the time now plus the route duration as HH:mm, and "h". For example, a 1500 s route at
     * 10:00 gives the prefix followed by "10:25h". Until then it holds "00".
     */
    String arrivalTimeText = "00";


    /**
     * Both Volley-based senders set this to this activity, so their success listeners can hand the
     * reply to onResponse with its request code.
     */
    ResponseListener callbackListener;


    /**
     * Builds a new client on each call with a 60000 ms timeout. Only drawRoute uses it, for the
     * directions request.
     */
    public static AsyncHttpClient createHttpClient() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(60000);
        return httpClient;

    }

    /**
     * Volley POST used by requestCarTypes and submitBooking2 when riderId is empty. When
     * isShowProgressDialog is true, a new loadingDialog is shown. On success it dismisses the
     * loader and passes the raw reply with requestCode to onResponse. On error it decrypts the
     * JSON body and shows its message in a dialog and a toast, with special cases for 401, 1002,
     * 1004 and 1008.
     */
    private void sendRequest(final HashMap<String, String> postParams, final int requestCode, String URL,
                             final boolean isShowProgressDialog) {
        callbackListener = this;

        if (isShowProgressDialog) {
            loadingDialog = new ProgressDialog(BookingScreen.this);
            loadingDialog.setMessage(getResources().getString(R.string.loading));
            loadingDialog.setCancelable(false);
            showLoadingDialog();
        }
        Request<String> request = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isShowProgressDialog)
                    dismissLoadingDialog();
                callbackListener.onResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // For code 1002 the loader is closed before any parsing, so it closes even when
                // the body cannot be read.
                if(requestCode==1002) {
                    dismissLoadingDialog();
                }
                try {
                    // A 401 sends the rider back to SplashScreenActivity, clearing the activities
                    // above it, and closes this screen without a message. When the error has no
                    // networkResponse, as on a timeout or lost connection, this dereference
                    // throws. The catch swallows it, and only the dismissal at the end runs.
                    if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    String responseBody = "";

                    // Error bodies use the same envelope as successful replies: a JSON object
                    // whose "data" string decrypts to a JSON object holding the message.
                    responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject object = new JSONObject(responseBody);
                    responseBody = CryptoUtils.decrypt(object.getString("data"));

                    JSONObject errorJsonObject = new JSONObject(responseBody);
                    String errorMessageShow = "";


                    // Failures of the price list (1004) only close the loader. The rider sees no
                    // dialog or toast, and the car type rows keep their previous values.
                    if(requestCode==1004){
                        dismissLoadingDialog();
                        return;
                    }


                    if (requestCode == 1008) {
                        dismissLoadingDialog();
                    }

                    // The message comes from the first key present among Error, Message and
                    // Errors. If none is present it stays "", so the dialog below shows an empty
                    // message and the toast uses the fixed "Error getting data" text.
                    if (errorJsonObject.has("Error")) {
                        errorMessageShow = errorJsonObject.getString("Error");
                    } else if (errorJsonObject.has("Message")) {
                        errorMessageShow = errorJsonObject.getString("Message");
                    } else if (errorJsonObject.has("Errors")) {
                        errorMessageShow = errorJsonObject.getString("Errors");
                    }

                    // The dialog's only button closes it and does nothing else.
                    final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(BookingScreen.this)
                            .setMessage(errorMessageShow)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {

                                        }
                                    }).setCancelable(false).create();
                    alertDialog.show();
                    Button btn = alertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    params.weight = 10;
                    btn.setLayoutParams(params);
                    alertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

                    if (errorMessageShow.equals("")) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Error getting data",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                errorMessageShow,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                // Runs after the try, so every error path that did not return closes the loader,
                // including bodies that failed to parse.
                if (isShowProgressDialog)
                    dismissLoadingDialog();
            }
        }) {

            // Each request carries the Application header that init builds from riderId, plus the
            // current language, so init must run before any request is made.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };

        // Caching is off, so repeated price or session requests are not answered from the cache.
        // The 50 s timeout applies to each attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setShouldCache(false);

        int socketTimeout = 50000;

        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Both Volley senders queue under the same tag "req_login" in the application-wide queue.
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    /**
     * Same transport and headers as sendRequest, but the loader shows isMessage instead of the
     * loading string. Error handling differs: 1005 errors toast the server's Message, and 1009
     * errors open showRestrictionAlert with it. requestPickupDetails uses this method.
     */
    private void sendRequestWithMessage(final HashMap<String, String> postParams, final int requestCode, String URL,
                                        final boolean isShowProgressDialog, String isMessage, String isHeader) {
        callbackListener = this;

        if (isShowProgressDialog) {
            loadingDialog = new ProgressDialog(BookingScreen.this);
            loadingDialog.setMessage(isMessage);
            loadingDialog.setCancelable(false);
            showLoadingDialog();
        }
        Request<String> request = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isShowProgressDialog)
                    dismissLoadingDialog();
                callbackListener.onResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {

                    // A 401 restarts SplashScreenActivity and closes this screen. A missing
                    // networkResponse throws here and lands in the catch, which closes the loader.
                    if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    String responseBody = "";

                    responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject object = new JSONObject(responseBody);
                    // Same encrypted error body as sendRequest. If parsing fails here, the loading
                    // dialog is dismissed in the catch below.
                    responseBody = CryptoUtils.decrypt(object.getString("data"));
                    JSONObject errorJsonObject = new JSONObject(responseBody);
                    String errorMessageShow = "";
                    if (isShowProgressDialog)
                        dismissLoadingDialog();
                    // Codes 1005 and 1009 read Message with getString, so a body without it
                    // throws, and the catch only closes the loader.
                    if (requestCode == 1005) {
                        String errormesage = errorJsonObject.getString("Message");
                        Toast.makeText(getApplicationContext(), errormesage, Toast.LENGTH_LONG).show();
                    } else if (requestCode == 1009) {
                        String errormesage = errorJsonObject.getString("Message");
                        showRestrictionAlert(errormesage);
                        if (isShowProgressDialog)
                            dismissLoadingDialog();
                    } else {
                        if (errorJsonObject.has("Message")) {
                            errorMessageShow = errorJsonObject.getString("Message");
                        } else {
                            errorMessageShow = errorJsonObject.getString("Errors");
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (isShowProgressDialog)
                        dismissLoadingDialog();
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };

        request.setShouldCache(false);

        int socketTimeout = 50000;

        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);


        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

    // Decodes an encoded polyline string (5 decimal places) into a list of coordinates.
    private List<LatLng> decodePolyline(String str) {
        int delta[];

        List<LatLng> decoded = new ArrayList<LatLng>();

        int index = 0;
        int latitude = 0;
        int longitude = 0;
        int bits;
        int shift;
        int result;

        // Each pass reads two variable-length numbers, the latitude delta and the longitude delta,
        // so the string must hold complete pairs. A truncated string runs past its end and throws
        // StringIndexOutOfBoundsException.
        while (index < str.length()) {

            delta = new int[2];

            for (int i = 0; i < 2; i++) {
                bits = 0;
                shift = 0;
                do {
                    // A character minus 63 gives a 6-bit chunk. The low 5 bits are payload,
                    // stacked least significant first by shift, and 0x20 signals that another
                    // chunk follows. Example: 'A' is 65, minus 63 gives 2, which has no
                    // continuation bit, so the value is 2. '_' gives 32, which continues and adds
                    // no payload.
                    bits = str.charAt(index++) - 63;
                    result = bits & 0x1f;

                    delta[i] |= result << shift;
                    shift += 5;
                } while (bits >= 0x20);
            }

            // The low bit holds the sign. An even value v decodes to v/2, and an odd value decodes
            // to the bitwise NOT of v/2, so 2 gives +1 and 3 gives ~1 = -2. Each result is a delta
            // added to the running total, so "AA" after a start of (0,0) adds 1 to both
            // coordinates.
            latitude += (delta[0] & 0x01) != 0 ? ~(delta[0] >> 1) : (delta[0] >> 1);
            longitude += (delta[1] & 0x01) != 0 ? ~(delta[1] >> 1) : (delta[1] >> 1);

            // Totals are in units of 1E-5 degrees: a total of 1 becomes 0.00001, and 3850000
            // becomes 38.5.
            double lat = (double) latitude / 1E5;
            double lng = (double) longitude / 1E5;
            LatLng point = new LatLng(lat, lng);

            decoded.add(point);
        }

        return decoded;
    }

    // Haversine distance in metres between the two points; true when it exceeds 10 m.
    private boolean isDistanceAbove(double l1, double n1, double l2, double n2) {
        double dl = Math.toRadians((l2 - l1));
        double dn = Math.toRadians((n2 - n1));
        double a = Math.sin((dl / 2)) * Math.sin((dl / 2)) +
                Math.cos(Math.toRadians(l1)) * Math.cos(Math.toRadians(l2)) *
                        Math.sin((dn / 2)) * Math.sin((dn / 2));
        // 3958.75 × 1609 is the Earth's radius in miles times metres per mile, about 6.37 million
        // metres, which turns the central angle into metres. Example: a pure latitude change of
        // 0.0001 degrees is 1.745e-6 rad, which gives about 11.1 m, above the limit.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 3958.75 * 1609;

        double distance = (float) c;

        // The test is strictly greater than 10, so a move of exactly 10 m or less returns false
        // and the caller leaves the marker in place.
        if (distance > 10) {
            return true;
        } else {
            return false;
        }
    }


    int cardWidth, cardHeight;

    /**
     * Divides xdpi, the physical horizontal density, by 160 instead of using the logical density,
     * and rounds to the nearest pixel. Example: with xdpi 420, 160 dp becomes 420 px.
     */
    private int dpToPx(Context context, float i) {
        return Math.round(i * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    String counts = "", counts1 = "";

    /**
     * markerType "inner" places the pickup. With mapMode 1, it renders the infowindow layout with
     * AppConstants.pickupAddress into a bitmap, places that as pickupMarker2 under "hashpickup",
     * and adds a 60×60 pin. Any other markerType adds a driver: a flat, centre-anchored car icon
     * rotated by bearings, recorded in driverDataList and driverMarkers so driverReceiver can
     * animate it. driverData must equal the selected type for an icon to be chosen.
     */
    private void addCarMarker(LatLng location, String driverData, String markerType, String bearings) {
        MarkerOptions mapOptions = new MarkerOptions();

        if (markerType.equals("inner")) {
            mapOptions.position(location);
            // Sets cardWidth and cardHeight from the screen density table.
            applyDensityLayout();
            if (mapMode == 1) {

                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ResourceType") View dropPointView = inflater.inflate(
                        R.layout.infowindow, null, false);

                TextView addressTxt = dropPointView
                        .findViewById(R.id.tv_set_dropup_location);
                addressTxt.setSelected(true);
                TextView txt_estimate = dropPointView
                        .findViewById(R.id.txt_estimate);
                txt_estimate.setVisibility(View.GONE);
                TextView timertxt = dropPointView
                        .findViewById(R.id.timertxt);
                timertxt.setText(getResources().getString(R.string.head_from));
                ImageView pinmarker =  dropPointView.findViewById(R.id.pinmarker);
                addressTxt.setText(AppConstants.pickupAddress);
                // The inflated view is drawn into a bitmap because marker icons take images, not
                // live views.
                mapOptions.title("").icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(this, dropPointView)));
                pickupMarker = map.addMarker(mapOptions);

            }


            // clearMap runs first. Then whatever pickupMarker holds is hidden and removed,
            // together with the "hashpickup" marker. pickupMarker2, added next from the same
            // options, becomes the new "hashpickup" entry, so one pickup info marker remains.
            clearMap();
            if (pickupMarker != null) {
                if (pickupMarker.isVisible())
                    pickupMarker.setVisible(false);
                pickupMarker.remove();
                if (namedMarkers.get("hashpickup") != null) {
                    namedMarkers.get("hashpickup").remove();
                    namedMarkers.remove("hashpickup");
                }
            }

            pickupMarker2 = map.addMarker(mapOptions);

            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.ic_indicator_pins)).getBitmap();
            // The pin image is scaled to 60×60 px with filtering, whatever the screen density.
            Bitmap mybitmap = Bitmap.createScaledBitmap(icon, 60, 60, true);

            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mybitmap));
            markerOptions.position(location);

            map.addMarker(markerOptions);

            namedMarkers.put("hashpickup", pickupMarker2);

        } else {
            mapOptions.position(location);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // densityDpi picks the icon size. 320 dpi and every listed value from 360 upward give
            // 66 by 35, except 360, which gives 66 by 34. The other listed values and any unlisted
            // density give 62 by 32.
            int deviceDensity = displayMetrics.densityDpi;
            int screenType = getResources().getConfiguration().screenLayout;
            switch (deviceDensity) {
                case 120:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 160:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 240:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 260:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 280:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 300:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 320:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 340:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
                case 360:
                    cardWidth = 66;
                    cardHeight = 34;
                    break;
                case 400:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 420:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 440:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 480:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 560:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;
                case 640:
                    cardWidth = 66;
                    cardHeight = 35;
                    break;

                default:
                    cardWidth = 62;
                    cardHeight = 32;
                    break;
            }

            Bitmap myIcon = null;
            if ((driverData.equals("1")) && (AppConstants.selectedCarType.equals("1"))) {
                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.budgetcar)).getBitmap();
                // createScaledBitmap takes width then height, so the icon is cardHeight wide and
                // cardWidth tall, for example 32 px wide and 62 px tall at 240 dpi.
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);
            } else if ((driverData.equals("2")) && (AppConstants.selectedCarType.equals("2"))) {
                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.businesscar)).getBitmap();
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);
            } else if ((driverData.equals("3")) && (AppConstants.selectedCarType.equals("3"))) {

                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.comfortcar)).getBitmap();
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);

            }

            mapOptions.icon(BitmapDescriptorFactory.fromBitmap(myIcon));
            mapOptions.flat(true);
            // bearings is parsed through BigDecimal, so a non-numeric rotation throws
            // NumberFormatException out of this method. redrawDriverMarkers catches it, and the
            // remaining drivers are skipped.
            mapOptions.rotation(Float.valueOf(new BigDecimal(bearings).floatValue()));
            // flat together with a 0.5/0.5 anchor makes the icon lie on the map and rotate about
            // its centre.
            mapOptions.anchor(0.5f, 0.5f);
            JSONObject jsonObject = null;
            try {
                Marker marker = map.addMarker(mapOptions);
                // One record per driver marker: driver_id holds driverData, marker_id holds the
                // map's id for the marker, and latitude_long holds the LatLng. Records and markers
                // are appended in the same order, so index i in driverDataList matches index i in
                // driverMarkers.
                jsonObject = new JSONObject();
                jsonObject.put("driver_id", driverData);
                jsonObject.put("marker_id", marker.getId());
                jsonObject.put("latitude_long", location);

                driverDataList.add(jsonObject);
                driverMarkers.add(marker);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Places the drop marker. When mapMode is 2, it renders the infowindow layout with
     * AppConstants.dropAddress and a flag icon into a bitmap, showing arrivalTimeText unless
     * bookingType is "pre-time". Each call adds a 60×60 flag that replaces the previous one, and
     * the info marker's anchor is flipped according to its screen position. markerType "inner"
     * also refreshes the density-based sizes.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void addDropMarker(LatLng location, String driverData, String markerType) {
        MarkerOptions mapOptions = new MarkerOptions();
        mapOptions.position(location);
        if (markerType.equals("inner")) {
            applyDensityLayout();
        }

        if (mapMode == 2) {


            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("ResourceType") View dropPointView = inflater.inflate(
                    R.layout.infowindow, null, false);
            TextView addressTxt = dropPointView
                    .findViewById(R.id.tv_set_dropup_location);

            TextView txt_estimate = dropPointView
                    .findViewById(R.id.txt_estimate);
            // A pre-time booking hides the estimate; on-time and unset booking types show it.
            if (bookingType != null && bookingType.equals("pre-time")) {
                txt_estimate.setVisibility(View.GONE);
            } else {
                txt_estimate.setVisibility(View.VISIBLE);
            }
            txt_estimate.setText(arrivalTimeText);

            LinearLayout addressTo = dropPointView.findViewById(R.id.addressto);
            addressTxt.setSelected(true);
            TextView timertxt = dropPointView
                    .findViewById(R.id.timertxt);

            View view = dropPointView
                    .findViewById(R.id.view);
            timertxt.setText(getResources().getString(R.string.head_to));


            LinearLayout llpicmin = dropPointView.findViewById(R.id.ll_pick_min);
            // The pickup-minutes row of the shared layout is hidden for the drop marker.
            llpicmin.setVisibility(View.GONE);
            ImageView pinmarker =  dropPointView.findViewById(R.id.pinmarker);

            pinmarker.setImageResource(R.drawable.flag_maps);

            addressTxt.setText(AppConstants.dropAddress);
            mapOptions.title("")
                    .icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(this, dropPointView)));

            dropMarker2 = map.addMarker(mapOptions);
        }
        // After clearMap, whatever dropMarker2 holds is hidden and removed along with the
        // "hashdrop" marker. dropMarker, added next from the same options, is what remains and
        // becomes the new "hashdrop" entry. With mapMode other than 2 the options carry only a
        // position, so dropMarker uses the map's default pin.
        clearMap();
        if (dropMarker2 != null) {
            if (dropMarker2.isVisible())
                dropMarker2.setVisible(false);
            dropMarker2.remove();
            if (namedMarkers.get("hashdrop") != null) {
                namedMarkers.get("hashdrop").remove();
                namedMarkers.remove("hashdrop");
            }
        }
        dropMarker = map.addMarker(mapOptions);
        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.flag_maps)).getBitmap();
        Bitmap mybitmap = Bitmap.createScaledBitmap(icon, 60, 60, true);

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mybitmap));
        markerOptions.position(location);

        // The flag is tracked in dropFlagMarker, so each call replaces the previous flag instead
        // of stacking them.
        if (dropFlagMarker != null) {
            dropFlagMarker.remove();
        }
        dropFlagMarker = map.addMarker(markerOptions);
        namedMarkers.put("hashdrop", dropMarker);
        if (dropMarker != null) {
            // The anchor depends on the point's screen position. Left of 160 dp (as dpToPx
            // converts it), the bitmap is anchored at its left edge and extends right; otherwise
            // at its right edge. Within 80 dp of the top it hangs below the point (0.1); otherwise
            // it sits above (1.1). Example with xdpi 420: 160 dp is 420 px, so a point at x = 300
            // gets anchorX 0. onCameraIdle reapplies this rule after camera moves.
            Point point = map.getProjection().toScreenLocation(location);
            float anchorX, anchorY;

            if (point.x < dpToPx(getApplicationContext(), 160)) {
                anchorX = 0.0f;
            } else {
                anchorX = 1f;
            }

            if (point.y < dpToPx(getApplicationContext(), 80)) {
                anchorY = 0.1f;
            } else {
                anchorY = 1.1f;
            }

            dropMarker.setAnchor(anchorX,anchorY);
        }
    }


    /**
     * Never throws: bad input is printed and an empty JSONObject is returned, so drawRoute's
     * status check reads "" and draws nothing. The raw text is also written to standard output.
     */
    public static JSONObject parseJsonSafe(String str) {
        JSONObject jsonObject = new JSONObject();
        try {
            System.out.println("JSON:" + str);
            jsonObject = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Closes loadingDialog if it is showing. A null dialog or a dead window throws inside the try
     * and is ignored. A second call for the same request finds the dialog not showing and does
     * nothing.
     */
    final void dismissLoadingDialog() {
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * OK routes by payment: "PaymentNotSelected" opens NewSettingActivity, "CardNotAdded" opens
     * EditPayment in add mode, and any other value only closes the dialog. The book button passes
     * "CardNotAdded" when a non-cash rider has no card on file.
     */
    private void showPaymentDialog(String msg, String payment) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(payment.equals("PaymentNotSelected")){
                    Intent intent = new Intent(BookingScreen.this, NewSettingActivity.class);
                    startActivity(intent);
                }
                else if(payment.equals("CardNotAdded")){
                    Intent intent = new Intent(BookingScreen.this, EditPayment.class);
                    intent.putExtra("RIDER_ID", riderId);
                    intent.putExtra("FROM", "ADDPAYMENT");
                    startActivity(intent);
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Closes pendingDialog, the loader for booking request 1002, and ignores errors the same way
     * dismissLoadingDialog does.
     */
    final void dismissPendingDialog() {
        try {
            if (pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }


    TabLayout tabLayout;
    int baseHour;
    Calendar nowcal;
    Calendar selectcal;
    Calendar bookingCalendar;
    LinearLayout normalBookingLayout;
    boolean isLoading;
    TextView budgetLabel;
    TextView vanTimeText;
    TextView infoText;
    Date currentTime;
    AlertDialog dialog;
    TextView dateText;
    TextView timeText;
    LinearLayout dateLayout;
    TextView sendLabel;
    TextView cancelLabel;
    /**
     * Choice in the book-later dialog: "0" books now, and "1" or "2" start the pickers one or two
     * hours ahead. Apply treats "0" as an immediate booking and anything else as a later one.
     */
    String bookingChoice = "1";
    /**
     * When empty, the pickers are seeded from the current time; otherwise the value is parsed with
     * dateFormat, "dd-MM-yyyy HH:mm:ss".
     */
    String savedDate = "";
    /**
     * Pickup date and time as "d-M-yyyy HH:mm:00", with no leading zeros on day and month.
     * submitBooking and submitBooking2 split it on "-" to build BookingDateTime, so it must keep
     * that shape.
     */
    public String bookingDate2 = "";
    /**
     * Selected pickup day as "d-M-yyyy" without leading zeros. Apply splits it on "-" and
     * subtracts 1 from the month for Calendar, so it must have three numeric parts.
     */
    public String bookingDate3 = "";
    String infoString = "";
    String selectedDateTime = "";

    /**
     * Opens the book-later dialog. A tab or the two labels switch between the date and time
     * pickers, and three options choose now or presets one or two hours ahead. Apply requires card
     * payment. "Now" books on-time and refreshes prices. A later time must be at least 1 h 1 min
     * ahead; the ride then becomes pre-time and the date row is shown. Cancel returns to on-time.
     * heading must equal head_date for bookingDate2 to take the chosen time.
     */
    final void showDateTimeDialog(String heading) {
        bookingChoice = "1";
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_date_time_new, null);
        Button nowText = mView.findViewById(R.id.nowText);
        Button onehrText = mView.findViewById(R.id.onehrText);
        Button twohrText = mView.findViewById(R.id.twohrText);

        View dateView = mView.findViewById(R.id.dateView);
        View timeView = mView.findViewById(R.id.timeView);

        sendLabel = mView.findViewById(R.id.timeEditTxt);
        cancelLabel = mView.findViewById(R.id.dateEditTxt);
        TextView cancelText = mView.findViewById(R.id.cancelText);
        TextView applyText = mView.findViewById(R.id.applyText);
        datePicker = mView.findViewById(R.id.datepicker_intime);
        timePicker = mView.findViewById(R.id.timePicker1);
        dateText = mView.findViewById(R.id.datetextv);
        timeText = mView.findViewById(R.id.txt1);
        dateLayout = mView.findViewById(R.id.datelay);

        RadioButton other_button3 = mView.findViewById(R.id.other_button3);
        RadioButton other_button4 = mView.findViewById(R.id.other_button4);
        RadioButton other_button5 = mView.findViewById(R.id.other_button5);

        tabLayout = mView.findViewById(R.id.tablayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        datePicker.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.GONE);
                        break;
                    case 1:
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The time label follows the picker at once, padded as HH:mm, so 9 and 5 give "09:05".
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                sendLabel.setText(padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute));
            }
        });

        dialogBuilder = new AlertDialog.Builder(BookingScreen.this);
        dialogBuilder.setView(mView);

        // baseHour and baseMinute capture the picker's starting time, which TimePicker takes from
        // the current clock. updateDateTimePickers adds its hour offset and 2 minutes to these.
        baseHour = timePicker.getCurrentHour();
        baseMinute = timePicker.getCurrentMinute();

        final Calendar Cal = Calendar.getInstance();
        int mnyear = Cal.get(Calendar.YEAR);
        int mnmnth = Cal.get(Calendar.MONTH);
        int mMnt;
        // From 23:00 on, the earliest date moves to now plus 1 h 2 min 2 s, which is past
        // midnight, so today can no longer be picked. Example: at 23:30 the minimum is 00:32 the
        // next day, and the 30-day maximum counts from there. Before 23:00 the minimum is now.
        if (baseHour >= 23) {
            Cal.add(Calendar.HOUR, 1);
            Cal.add(Calendar.MINUTE, 2);
            Cal.add(Calendar.SECOND, 2);
            Date datee = Cal.getTime();
        } else {
            mMnt = Cal.get(Calendar.DAY_OF_MONTH);
        }

        long milliSecondsCurrent = Cal.getTimeInMillis();
        datePicker.setMinDate(milliSecondsCurrent);
        Cal.add(Calendar.DAY_OF_MONTH, 30);
        long days32 = Cal.getTimeInMillis();
        datePicker.setMaxDate(days32);

        // updateDateTimePickers also parses savedDate with dateFormat, so this dialog must have
        // opened before that parse runs.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Touching the date label shows the date picker and highlights the date tab. Returning
        // false lets the label's normal touch handling continue.
        cancelLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                dateView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                return false;
            }

        });

        // Touching the time label does the same for the time picker.
        sendLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                timeView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                return false;
            }
        });

        // The now option. For types 1 to 3, an ETA that is empty or equals later_booking means no
        // car can come now, so the nodriver notice is shown and the pickers stay as they were.
        // Otherwise the time goes back to the base time through updateDateTimePickers(0). Any
        // other type resets without the check. The date row is hidden and the normal booking
        // layout is shown.
        other_button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));

                    other_button3.setTextColor(getColor(R.color.colorPrimary));
                    other_button4.setTextColor(getColor(R.color.WHITE));
                    other_button5.setTextColor(getColor(R.color.WHITE));

                    bookingChoice = "0";
                    dateLayout.setVisibility(View.GONE);
                    normalBookingLayout.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    dateRow.setVisibility(View.GONE);

                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));

                    if (AppConstants.selectedCarType.equals("1")) {
                        if (budgetEta.trim().equals(getString(R.string.later_booking)) || budgetEta.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else if (AppConstants.selectedCarType.equals("2")) {
                        if (luxuryEta.trim().equals(getString(R.string.later_booking)) || luxuryEta.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else if (AppConstants.selectedCarType.equals("3")) {
                        if (vanEta.trim().equals(getString(R.string.later_booking)) || vanEta.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else {
                        updateDateTimePickers(0);
                    }

                }
            }
        });

        // One-hour preset: bookingChoice becomes "1" and the pickers move to base hour + 1 and
        // base minute + 2.
        other_button4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));

                    other_button3.setTextColor(getColor(R.color.WHITE));
                    other_button4.setTextColor(getColor(R.color.colorPrimary));
                    other_button5.setTextColor(getColor(R.color.WHITE));

                    bookingChoice = "1";
                    dateLayout.setVisibility(View.GONE);
                    dateView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    updateDateTimePickers(1);
                }
            }
        });

        // Two-hour preset: bookingChoice becomes "2" and the pickers move to base hour + 2 and
        // base minute + 2.
        other_button5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));

                    other_button3.setTextColor(getColor(R.color.WHITE));
                    other_button4.setTextColor(getColor(R.color.WHITE));
                    other_button5.setTextColor(getColor(R.color.colorPrimary));

                    bookingChoice = "2";
                    dateLayout.setVisibility(View.GONE);
                    dateView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    updateDateTimePickers(2);
                }

            }
        });

        // nowcal and selectcal are recreated only when there is no saved date. selectcal collects
        // the chosen date and time for the check on Apply.
        if (savedDate.equalsIgnoreCase("")) {
            nowcal = Calendar.getInstance();
            selectcal = Calendar.getInstance();
        }
        // The initial year comes from carTypeSelection, the month from bookLaterVal and the day
        // from dayOfMonth. bookLaterVal is 1-based, hence the minus 1 for DatePicker's 0-based
        // month. Each must parse as an int, or Integer.parseInt throws.
        datePicker.init(Integer.parseInt(carTypeSelection), Integer.parseInt(bookLaterVal) - 1, Integer.parseInt(dayOfMonth), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // bookingDate3 gets "d-M-yyyy", with the 0-based month plus 1. For example, day 5
                // and month index 2 give "5-3-" followed by the year. The date label shows the day
                // and the short month name.
                bookingDate3 = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                selectcal.set(Calendar.YEAR, year);
                selectcal.set(Calendar.MONTH, monthOfYear);
                selectcal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();

                currentTime = parseDate(bookingDate3);

                java.util.Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");

                // Only the month of a fresh calendar is changed, to get the short month name for
                // the label.
                calendar.set(Calendar.MONTH, monthOfYear);
                String month_name = month_date.format(calendar.getTime());

                cancelLabel.setText(dayOfMonth + "-" + month_name);

            }
        });

        // Seeds the pickers with the one-hour preset before the dialog is shown.
        updateDateTimePickers(1);

        applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both booking paths require paymentType to be "2"; any other value, including
                // empty, only shows the card-payment prompt.
                if (!paymentType.equals("") && (paymentType.equals("2"))) {
                    // Now: the date row is hidden, the stored pre-booking time is cleared,
                    // bookingDate2 is reset to now, prices are refreshed, and the status is set to
                    // on-time before the dialog closes.
                    if (bookingChoice.equals("0")) {

                        dateRow.setVisibility(View.GONE);
                        normalBookingLayout.setVisibility(View.VISIBLE);
                        AppConstants.preBookingTime = "";
                        updateBookingDateTime();
                        submitBooking2();
                        isLoading = true;
                        selectOnTime();
                        dialog.dismiss();
                        return;
                    } else {

                        // The chosen type's label shows later_booking, and the other two types get
                        // their ETAs back when known, so only the selected row reads as a later
                        // booking.
                        if (AppConstants.selectedCarType.equals("1")) {
                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                            if (luxuryEta.equals("") || luxuryEta.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                extraText.setText(luxuryEta);
                            }

                            if (vanEta.equals("") || vanEta.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                vanTimeText.setText(vanEta);
                            }

                        } else if (AppConstants.selectedCarType.equals("2")) {
                            if (budgetEta.equals("") || budgetEta.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                budgetLabel.setText(budgetEta);
                            }
                            if (vanEta.equals("") || vanEta.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                vanTimeText.setText(vanEta);
                            }
                            extraText.setText(getResources().getText(R.string.later_booking));

                        } else if (AppConstants.selectedCarType.equals("3")) {
                            if (luxuryEta.equals("") || luxuryEta.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                extraText.setText(luxuryEta);
                            }
                            if (budgetEta.equals("") || budgetEta.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                budgetLabel.setText(budgetEta);
                            }

                            vanTimeText.setText(getResources().getText(R.string.later_booking));
                        }

                        // bookingDate3 must be "d-M-yyyy". values[1] is 1-based and becomes
                        // 0-based for Calendar. A value with fewer than three parts throws here.
                        String[] values = bookingDate3.split("-");

                        selectcal.set(Calendar.YEAR, Integer.parseInt(values[2]));
                        selectcal.set(Calendar.MONTH, Integer.parseInt(values[1]) - 1);
                        selectcal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(values[0]));

                        currentHour = timePicker.getCurrentHour();
                        currentMinute = timePicker.getCurrentMinute();

                        // The picked hour and minute, padded, with ":00" seconds; 14 and 7 give
                        // "14:07:00".
                        String time = padTwoDigits(currentHour) + ":" + padTwoDigits(currentMinute) + ":00";

                        selectcal.set(Calendar.HOUR_OF_DAY, currentHour);
                        selectcal.set(Calendar.MINUTE, currentMinute);

                        selectedDateTime = "";
                        // updateBookingDateTime resets bookingCalendar, currentCalendar and
                        // bookingDate2 to now. The branch below replaces bookingDate2 with the
                        // chosen time when heading is head_date.
                        updateBookingDateTime();

                        int Year = bookingCalendar.get(Calendar.YEAR);
                        int Month = bookingCalendar.get(Calendar.MONTH);
                        int Day = bookingCalendar.get(Calendar.DAY_OF_MONTH);
                        String cuurentDate = Day + "-" + (Month + 1) + "-" + Year;
                        Date alert33 = currentCalendar.getTime();
                        final java.text.SimpleDateFormat df22d = new java.text.SimpleDateFormat("HH:mm:ss");
                        String alert23_time = df22d.format(alert33);
                        Date currentTime1 = parseDate(cuurentDate);
                        // A later booking must start at least an hour and a minute from now
                        Calendar calendar22 = null;
                        Date currentDate;
                        try {
                            final DateFormat formatter22 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            currentDate = formatter22.parse(formatter22.format(new Date())); // Now
                            calendar22 = Calendar.getInstance();
                            calendar22.setTime(currentDate);
                            calendar22.add(Calendar.HOUR, 1);
                            calendar22.add(Calendar.MINUTE, 1);
                            System.out.println("time_format" + calendar22.getTime());

                        } catch (Exception ingore) {
                        }
                        // selectcal must be at or after the limit. The limit is now without
                        // milliseconds plus 1 h 1 min, while selectcal keeps the seconds from when
                        // it was created, so equality rarely holds and after() decides. Example:
                        // at 10:00 the limit is 11:01 plus the current seconds, so 11:02 passes
                        // and 11:00 is rejected. If building the limit failed, calendar22 is null,
                        // both tests are false, and the time is rejected.
                        boolean d = selectcal.after(calendar22);
                        boolean d1 = selectcal.equals(calendar22);
                        if (d || d1) {
                            // parseInt drops leading zeros, so "05" becomes 5 in bookingDate3 and
                            // bookingDateTime.
                            bookingDate3 = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]);
                            bookingDateTime = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]) + "-" + currentHour + "-" + currentMinute;
                            if (heading.equalsIgnoreCase(getResources().getString(R.string.head_date))) {
                                // bookingDate2 becomes "d-M-yyyy HH:mm:00", the shape that
                                // submitBooking and submitBooking2 split on "-".
                                bookingDate2 = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]) + " " + time;

                                isLoading = true;
                            }


                        } else {
                            AppHelper.showHtmlMessageDialog(BookingScreen.this, getResources().getString(R.string.alert_dateselect));
                            return;
                        }
                        if (AppConstants.selectedCarType.equals("1")) {
                            budgetLabel.setText(R.string.later_booking);
                        } else if (AppConstants.selectedCarType.equals("2")) {
                            extraText.setText(R.string.later_booking);
                        } else if (AppConstants.selectedCarType.equals("3")) {
                            vanTimeText.setText(R.string.later_booking);
                        }

                        normalBookingLayout.setVisibility(View.GONE);
                        dateRow.setVisibility(View.VISIBLE);
                        // Dropping the last three characters removes ":00", so the date row shows
                        // "d-M-yyyy HH:mm".
                        String etaStr = bookingDate2.substring(0, bookingDate2.length() - 3);
                        etaText.setText(etaStr);
                        bookingType = "pre-time";
                        // pre-time is set before submitBooking2, so the price request uses the new
                        // date. The booking itself waits for the book button.
                        submitBooking2();

                        dialog.dismiss();
                        return;
                    }
                } else {
                    showEnableCardPayment(getResources().getString(R.string.enable_card_payment_preorder));
                    return;
                }

            }
        });

        // Cancel leaves the pickers unapplied: the pre-booking time is cleared, bookingDate2 is
        // reset to now, and the status returns to on-time.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.preBookingTime = "";
                updateBookingDateTime();
                isLoading = true;
                selectOnTime();
                dialog.dismiss();
                return;
            }
        });

        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.show();

    }

    private int modulo(int dividend, int divisor) {
        return dividend % divisor;
    }


    ArrayList markers = null;
    PolylineOptions pickUpLine = null;
    PolylineOptions carLine = null;
    PolylineOptions etaLine = null;
    /**
     * Holds "hour" after an hour is applied and "kilometer" after the hour picker is cancelled. It
     * starts out empty, and showCapacityDialog treats anything other than "kilometer"
     * (case-insensitive) as hourly.
     * <p>
     * "kilometer" selects a distance ride; any other value is sent as a rental ride.
     */
    public String rideType = "";
    /**
     * Last applied hour count, used as the picker's starting value the next time it opens.
     */
    int selectedHours = 1;
    /**
     * Picker value while it is being edited. It is copied into selectedHours and rentalHours only
     * on Apply.
     */
    int pickerValue = 1;
    /**
     * Stays 0 until an hour count is applied in the hour picker.
     * <p>
     * 0 means no preset plan; otherwise a 1-based position in rentalPlans.
     */
    int rentalHours = 0;
    /**
     * RentalPlanId of the applied plan. The maps send it only for hourly rides; kilometer rides
     * send an empty RentalPlanId.
     */
    String rentalPlanId =null;
    /**
     * "pre-time" marks a later booking. selectOnTime writes "on-time", while
     * updateBookingType("false") and submitBooking write "on_time". Checks in this class compare
     * only against "pre-time", so both other spellings count as immediate.
     */
    public String bookingType;
    TextView bookingStatusText;
    LinearLayout defaultHourLayout;
    /**
     * addressRow shows the chosen hours with a close icon. defaultHourLayout is the row shown for
     * kilometer pricing. Apply in the hour picker swaps them.
     */
    LinearLayout addressRow;
    /**
     * RiderMsg from the 1004 reply, shown in durationText. showEnableCardPayment opens EditPayment
     * in edit mode when it is non-empty.
     */
    String bookingNote = "";

    // Lets the rider choose how many hours to rent the car for
    private void showHourPicker() {
        View inflate = LayoutInflater.from(BookingScreen.this).inflate(R.layout.activity_date_time_picker, null);
        AlertDialog.Builder multiDialog = new AlertDialog.Builder(BookingScreen.this);
        multiDialog.setView(inflate);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.hint_hours));
        textView.setTextColor(getResources().getColor(R.color.black_color));
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        multiDialog.setCustomTitle(textView);
        // Only the number picker of the shared date-time layout is used; the date and time pickers
        // are hidden.
        final DatePicker datePicker = (DatePicker) inflate.findViewById(R.id.datepicker_intime);
        final TimePicker timePicker = (TimePicker) inflate.findViewById(R.id.timePicker1);
        final LinearLayout ll = (LinearLayout) inflate.findViewById(R.id.datTimeLayout);
        timePicker.setVisibility(View.GONE);
        datePicker.setMaxDate(30);
        ll.setVisibility(View.GONE);
        final String defaultHour = getResources().getString(R.string.hours);
        String kmunits = getResources().getString(R.string.km);
        // The range is 1 to the number of filled labels. The displayed values replace the
        // numbers, so carTypeNames must hold one entry for each value from min to max;
        // NumberPicker rejects a shorter array.
        NumberPicker picker = (NumberPicker) inflate.findViewById(R.id.numberPicker);
        setPickerDividerColor(picker, getResources().getColor(R.color.darkgreen));
        picker.setVisibility(View.VISIBLE);
        picker.setMinValue(1);
        int planCount = 0;
        while (planCount < carTypeNames.length && carTypeNames[planCount] != null) {
            planCount++;
        }
        picker.setMaxValue(Math.max(1, planCount));
        // selectedHours should lie between 1 and the label count; NumberPicker clamps a larger
        // value to its maximum.
        picker.setValue(selectedHours);
        picker.setDescendantFocusability((NumberPicker.FOCUS_BLOCK_DESCENDANTS));
        picker.setDisplayedValues(carTypeNames);
        picker.setWrapSelectorWheel(false);
        // Seeds the value from the picker's shown value, so pressing Apply without scrolling keeps
        // the shown hour count.
        pickerValue = picker.getValue();
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                BookingScreen.this.pickerValue = i1;
            }
        });
        // Apply stores the value as selectedHours and rentalHours and takes plan value − 1 from
        // rentalPlans, so value 3 reads index 2. A missing plan leaves rentalPlanId unchanged and
        // prints the exception. The ride then switches to hourly, the hour row shows the count
        // followed by new_hour, and prices are requested again for the new plan.
        multiDialog.setPositiveButton(getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int hours2 = pickerValue;
                selectedHours = hours2;
                rentalHours = hours2;
                try {
                    JSONObject jsonObject = rentalPlans.getJSONObject(hours2 - 1);
                    rentalPlanId    =jsonObject.getString("RentalPlanId");
                    AppConstants.rentalPlanId   =rentalPlanId;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rideType = "hour";
                distanceText.setText(rentalHours + getResources().getString(R.string.new_hour));
                addressRow.setVisibility(View.VISIBLE);
                defaultHourLayout.setVisibility(View.GONE);
                submitBooking2();
                dialog.dismiss();

            }
        });
        // Cancel returns to kilometer pricing when the hour option is still selected. Clearing the
        // selection and clicking it sends onClick down its kilometer branch, which resets
        // rentalHours and requests prices.
        multiDialog.setNeutralButton(getResources().getString(R.string.head_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (hourOption.isSelected()) {
                    rideType = "kilometer";
                    hourOption.setSelected(false);
                    hourOption.performClick();
                }
                dialog.dismiss();
            }
        });
        multiDialog.setCancelable(false);
        // The hour option stays selected while the dialog is open, which is what Cancel checks
        // above.
        hourOption.setSelected(true);
        hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
        AlertDialog dialog2 = multiDialog.create();
        dialog2.show();
        // Buttons only exist once the dialog is shown, so styling has to follow show().
        dialog2.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog2.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Shows the server's cancellation-fee text with a single Agree button. Agreeing is the only
     * way out, and it calls submitBooking. The 1003 reply opens this dialog when Status is "true".
     */
    public void showCancellationFee(String taxiName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.cancellation_fee));
        textView.setPadding(10, 20, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(textView);
        alertDialogBuilder
                .setMessage(taxiName)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitBooking();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        // Layout params to modify the this button in horizontal LinearLayout
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;
        btnPositive.setLayoutParams(layoutParams);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Starts the directions request between the two points and logs the pickup. A null source or
     * destination throws NullPointerException, which is caught, so neither the route nor the
     * markers are drawn.
     */
    public void storeRoute(LatLng source, LatLng destination) {
        try {
            drawRoute(source.latitude + "", source.longitude + "",
                    destination.latitude + "", destination.longitude + "");
            EventLogger.log("PickUp.latitude", String.valueOf(source.latitude));
            EventLogger.log("PickUp.longitude", String.valueOf(source.longitude));
        } catch (NullPointerException mpe) {
            mpe.printStackTrace();
        }
    }
    /**
     * Prompt shown when a later booking is tried without card payment. Cancel also closes the
     * book-later dialog kept in the dialog field; the prompt itself closes on either button.
     * Settings opens EditPayment, in add mode when bookingNote is empty and in edit mode
     * otherwise.
     */
    public void showEnableCardPayment(String taxiName) {
        String msg = taxiName;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.enable_card_payment));
        textView.setPadding(10, 20, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(textView);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.dia_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BookingScreen.this.dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent myProfileIntent = new Intent(BookingScreen.this, EditPayment.class);
                        myProfileIntent.putExtra("RIDER_ID", riderId);
                        if (bookingNote.equals("")) {
                            myProfileIntent.putExtra("FROM", "ADDPAYMENT");
                        } else {
                            myProfileIntent.putExtra("FROM", "EDITPAYMENT");
                        }
                        startActivity(myProfileIntent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;
        btnPositive.setLayoutParams(layoutParams);
        btnNegative.setLayoutParams(layoutParams);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.RIGHT);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * The value "true" makes the ride pre-time. Anything else sets "on_time", with an underscore,
     * unlike selectOnTime's "on-time"; both count as not pre-time. Either way, the selected type's
     * label shows later_booking, the other types get their ETAs back, the status text is
     * deselected, and the drop marker is redrawn once the route end is known.
     */
    public void updateBookingType(String value) {
        if (value.equals("true")) {
            bookingType = "pre-time";
        } else {
            bookingType = "on_time";
        }

        // The label of the selected car type shows the later booking, the others keep their address
        if (AppConstants.selectedCarType.equals("1")) {
            budgetLabel.setText(getResources().getText(R.string.later_booking));
            if (!luxuryEta.equals("") && luxuryEta.length() != 0) {
                extraText.setText(luxuryEta);
            }
            if (!vanEta.equals("") && vanEta.length() != 0) {
                vanTimeText.setText(vanEta);
            }
        } else if (AppConstants.selectedCarType.equals("2")) {
            if (!budgetEta.equals("") && budgetEta.length() != 0) {
                budgetLabel.setText(budgetEta);
            }
            if (!vanEta.equals("") && vanEta.length() != 0) {
                vanTimeText.setText(vanEta);
            }
            extraText.setText(getResources().getText(R.string.later_booking));
        } else if (AppConstants.selectedCarType.equals("3")) {
            if (!luxuryEta.equals("") && luxuryEta.length() != 0) {
                extraText.setText(luxuryEta);
            }
            if (!budgetEta.equals("") && budgetEta.length() != 0) {
                budgetLabel.setText(budgetEta);
            }
            vanTimeText.setText(getResources().getText(R.string.later_booking));
        }
        // Deselected, so the next tap on the status text takes onClick's not-selected branch.
        bookingStatusText.setSelected(false);
        bookingStatusText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
        // currentLocation is the route's last point, set in drawRoute. Before the route is drawn,
        // nothing is redrawn.
        if (currentLocation != null) {
            mapMode = 2;
            addDropMarker(currentLocation, "outer", "inner");
        }
    }
    // Sets the booking date strings to the current date and minute
    public void updateBookingDateTime() {
        // Calendar's month is 0-based and is shifted by one in the text. Example: 09:05 on day 7
        // of month index 2 gives bookingDate3 "7-3-" plus the year, and bookingDate2 the same
        // followed by " 09:05:00". Seconds are always written as 00.
        currentCalendar = Calendar.getInstance();
        int year = currentCalendar.get(Calendar.YEAR);
        String curYear = String.valueOf(year);
        int month = currentCalendar.get(Calendar.MONTH);
        String curMonth = String.valueOf(month);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        String curDay = String.valueOf(day);
        String date1 = curYear + "-" + (Integer.parseInt(curMonth) + 1) + "-" + curDay;
        Date dt = currentCalendar.getTime();
        String min;
        String date = "";
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String curTime = sdf.format(dt);
        Date dateObj = null;
        try {
            // Formatting and parsing HH:mm:ss keeps only the time of day; the hour and minute are
            // then read back as two-digit strings.
            dateObj = sdf.parse(curTime);
        } catch (final Exception e) {
        }
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String newHour = format.format(dateObj);
        SimpleDateFormat format2 = new SimpleDateFormat("mm");
        String newMinute = format2.format(dateObj);
        min = newHour + ":" + newMinute + ":00";
        // bookingCalendar holds the current time to the minute. The book-later dialog reads its
        // date after calling this.
        bookingCalendar = Calendar.getInstance();
        bookingCalendar.set(Integer.parseInt(curYear), Integer.parseInt(curMonth), Integer.parseInt(curDay), Integer.parseInt(newHour), Integer.parseInt(newMinute));
        bookingDate3 = bookingCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (bookingCalendar.get(Calendar.MONTH) + 1) + "-" + bookingCalendar.get(Calendar.YEAR);
        date = bookingCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (bookingCalendar.get(Calendar.MONTH) + 1) + "-" + bookingCalendar.get(Calendar.YEAR) + " " + min;
        bookingDate2 = date;
    }
    /**
     * Marks the ride pre-time in the field and in AppConstants, grays the status text, and opens
     * the book-later dialog with the head_date heading, so Apply rewrites bookingDate2.
     */
    public void setPreTimeBooking() {
            bookingType = "pre-time";
            AppConstants.bookingType = "pre-time";
            bookingStatusText.setBackgroundColor(getResources().getColor(R.color.grey200));
            bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
            showDateTimeDialog(getResources().getString(R.string.head_date));
            bookingStatusText.setSelected(false);
            if (currentLocation != null) {
                mapMode = 2;
                addDropMarker(currentLocation, "outer", "inner");
            }
    }
    /**
     * Parses "dd-MM-yyyy". SimpleDateFormat also accepts single-digit day and month, so "5-3-"
     * followed by a year parses. On failure it returns the current time rather than null.
     */
    public Date parseDate(String date) {
        Date mDate = new Date();
        String DATE_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            mDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;
    }
    /**
     * Hides the four line options and removes the route overlay and the marker list, but only when
     * routeOverlay and markers are both set. Any exception is printed and ignored.
     */
    public void clearMap() {
        try {
            if (routeOverlay != null && markers != null) {
                pickUpLine.visible(false);
                dropLine.visible(false);
                carLine.visible(false);
                etaLine.visible(false);
                routeOverlay.remove();
                markers.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // Picks the car card size for the screen density
    public void applyDensityLayout () {
        // Same size table as the driver branch of addCarMarker, written with DisplayMetrics
        // constants: XHIGH is 320, XXHIGH 480 and XXXHIGH 640. DENSITY_360 gives 66 by 35 here,
        // against 66 by 34 in addCarMarker.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        int size = this.getResources().getConfiguration().screenLayout;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_260:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_280:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_300:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_340:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_400:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_420:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_440:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_560:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_360:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            default:
                cardWidth = 62;
                cardHeight = 32;
                break;
        }
    }
    /**
     * The number "1", "2" or "3" picks the car label and image. Any other value leaves those views
     * as the layout defines them. discount is shown as the discount percentage and vatPercent as
     * the VAT percentage.
     */
    public void showCapacityDialog(String number, String budget, String seat, String fare, String tripPrice,
                                   String vatAmount, String discount, String price, String total,
                                   String baseFare, String kmFare, String hourFare,
                                   String vatPercent, String discount2) {
        LayoutInflater inflater = LayoutInflater.from(BookingScreen.this);
        View contentLayout = inflater.inflate(R.layout.capacity_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentLayout);
        TextView budgetName = (TextView) contentLayout.findViewById(R.id.cartype);
        TextView capacityLabel = (TextView) contentLayout.findViewById(R.id.title);
        TextView capacity = (TextView) contentLayout.findViewById(R.id.capacity);
        TextView sevenSite = (TextView) contentLayout.findViewById(R.id.tv_budget_capacity);
        TextView static1 = (TextView) contentLayout.findViewById(R.id.tv_budget_capacity1);
        TextView packgeprce = (TextView) contentLayout.findViewById(R.id.price);
        TextView ridecost = (TextView) contentLayout.findViewById(R.id.tv_ride_cost);
        TextView vatprice = (TextView) contentLayout.findViewById(R.id.tv_vat_price);
        TextView dePrice = (TextView) contentLayout.findViewById(R.id.dicountPercantage);
        TextView disPrice = (TextView) contentLayout.findViewById(R.id.tv_dis_price);
        TextView totPrice = (TextView) contentLayout.findViewById(R.id.tv_tot_ride_price);
        TextView offer = (TextView) contentLayout.findViewById(R.id.fares);
        TextView discount5 = (TextView) contentLayout.findViewById(R.id.vatDisPrice);

        ImageView carImage = (ImageView) contentLayout.findViewById(R.id.budgetcar);
        if (number.equals("1")) {
            budgetName.setText(getResources().getString(R.string.head_budget) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_budget_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + vatPercent + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);

        } else if (number.equals("2")) {
            budgetName.setText(getResources().getString(R.string.head_luxury) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_luxury_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + vatPercent + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);
        } else if (number.equals("3")) {
            budgetName.setText(getResources().getString(R.string.head_van) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_van_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + vatPercent + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);

        }
        // budget and seat carry the passenger and bag capacities from the info icon handlers; "4"
        // and "2" show " Max 4" and " Max 2".
        sevenSite.setText(" " + "Max" + " " + budget);
        static1.setText(" " +"Max" + " " +  seat);
        if(rideType.equalsIgnoreCase("kilometer")){
            capacityLabel.setText(getResources().getString(R.string.km_pricing) );
        }else{
            capacityLabel.setText(getResources().getString(R.string.hourly_pricing) );
        }
        // fare is the price label's current text. tripPrice, vatAmount and total come from the
        // TripPrice, VAT and RidePriceWithDiscount fields of the 1004 reply.
        packgeprce.setText(fare);
        ridecost.setText(tripPrice);
        vatprice.setText(vatAmount);
        totPrice.setText(total);
        // The parameters are not in positional order here: baseFare is the base fare, hourFare the
        // per-minute rate and kmFare the per-kilometer rate. For example, baseFare "5", hourFare "0.5"
        // and kmFare "2" read as "5 base / 0.5 min / 2 km", each with the currency label before it.
        offer.setText(getResources().getString(R.string.fares) + " "+   getResources().getString(R.string.head_chf) + " " + baseFare + " " + getResources().getString(R.string.base) + " / " + getResources().getString(R.string.head_chf) + " " + hourFare + " " + getResources().getString(R.string.min) + " / " + getResources().getString(R.string.head_chf) + " " + kmFare + " " + getResources().getString(R.string.head_km_wise) + " / " + getResources().getString(R.string.vat) + " " + vatPercent + "%");

        builder.setPositiveButton(R.string.head_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();

        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        Button btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    Calendar nowCalendar;
    Calendar selectedCalendar;
    TextView fareText;
    ImageView luxuryInfoIcon;
    EditText driverNoteEdit;
    TextView cardDetailsRow;
    TextView cardSubtitle;
    LinearLayout guestLayout;
    LinearLayout bookingLayout;
    Date selectedDate1 = null;
    /**
     * Only the exact value "yes" shows the card rows.
     * <p>
     * Only the value "yes" makes the card panel visible.
     * <p>
     * Holds "yes" or "no"; set to "yes" by the card response and copied to AppConstants by the
     * profile response.
     * <p>
     * Compared against "yes" and "no" to decide whether card payment needs a card to be added
     * first.
     * <p>
     * Compared against "yes" to decide whether the saved-card row is shown.
     */
    String cardAdded = "no";
    /**
     * dayOfMonth, bookLaterVal and carTypeSelection hold the day, month and year for the
     * book-later date picker as strings. They stay "0" until updateDateTimePickers fills them, and
     * showDateTimeDialog passes them to DatePicker.init.
     */
    public String dayOfMonth = "0";
    public String bookLaterVal = "0";
    public String carTypeSelection = "0";
    /**
     * Seed hour as a two-digit "HH". "23" makes updateDateTimePickers move the date to tomorrow.
     */
    public String extraInfo = "";
    public String minuteText = "";
    String timeFormat = "";
    /**
     * Driver markers in the same order as driverDataList, replaced as a whole on each redraw.
     */
    public ArrayList<Marker> driverMarkers = new ArrayList<Marker>();
    String bookingStatus = "";
    /**
     * Only "1" shows the cash row. Any other value, including "", takes the card path.
     * <p>
     * "1" lets a rider book without a card on file; "2" sends a rider without a card to the
     * payment screen.
     */
    String paymentType = "";
    String budgetRidePrice = "";
    String vanRidePrice = "";

    /**
     * Notes for the driver. The field starts with the current driverNotes. Save stores the text,
     * which every booking map sends as DriverNotes; Back discards the edit.
     */
    public void showDriverNotesDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.home_add_drivernotes, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        driverNoteEdit = (EditText) view.findViewById(R.id.val_driver_note);
        driverNoteSave = (TextView) view.findViewById(R.id.tvSave);
        driverNoteCancel = (TextView) view.findViewById(R.id.tvBack);
        driverNoteEdit.setText(driverNotes);
        driverNoteSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverNotes = driverNoteEdit.getText()
                        .toString();
                dialog.dismiss();
            }
        });
        driverNoteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(face);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button nbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
        layoutParams.weight = 10;
        nbutton.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Selects the van car type "3", priced from vanRidePrice. An empty vanEta takes the
     * updateBookingType("false") path, otherwise selectOnTime runs. A signed-in rider (non-empty
     * riderId) sees the booking and payment rows, and a guest sees the guest layout.
     */
    public void showVanTaxi() {

        if (riderId != null && riderId.length() != 0) {
            AppConstants.selectedCarType = "3";
            ridePrice = vanRidePrice;
            if (vanEta.equals("") && vanEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            // "1" shows cash with paymentDetail. Otherwise the card rows appear only when
            // cardAdded is "yes", and with no card cardSubtitle keeps its visibility.
            if (!paymentType.equals("") && paymentType.equals("1")) {
                bookButton.setText(getResources().getString(R.string.vantaxi));
                cashLabel.setVisibility(View.VISIBLE);
                cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                cardSubtitle.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
            } else {
                bookButton.setText(getResources().getString(R.string.vantaxi));
                cashLabel.setVisibility(View.GONE);
                if (cardAdded.equals("yes")) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    cardDetailsRow.setVisibility(View.VISIBLE);
                    cardSubtitle.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.GONE);
                    cardDetailsRow.setVisibility(View.GONE);
                }
            }

            guestLayout.setVisibility(View.GONE);
            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            couponText.setVisibility(View.GONE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            cardSubtitle.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.GONE);
            couponText.setVisibility(View.VISIBLE);
            couponText.setText(getResources().getString(R.string.van_guest));
        }
        // A guest whose vanTimeText label equals later_booking only gets the toast. Otherwise
        // the selection is applied here again, so guests also get the van type and price.
        if (guestLayout.getVisibility() == View.VISIBLE && vanTimeText.getText().toString().equals(getResources().getString(R.string.later_booking))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
        } else {
            AppConstants.selectedCarType = "3";
            ridePrice = vanRidePrice;
            if (vanEta.equals("") && vanEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                budgetLabel.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
                vanTimeText.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black_color));
                extraText.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
            } else {
                budgetLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                vanTimeText.setBackgroundColor(getResources().getColor(R.color.black_color));
                extraText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            // The selected type gets its _s icon and a bottom border; the other two rows go back
            // to plain icons and white backgrounds.
            vanCarIcon.setImageResource(R.drawable.ic_van_car_s);
            luxuryCarIcon.setImageResource(R.drawable.ic_luxury_car);
            budgetCarIcon.setImageResource(R.drawable.ic_budget_car);
            vanBackground.setBackground(getResources().getDrawable(R.drawable.bottom_border));

            budgetBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            dropRow.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            budgetInfoIcon.setVisibility(View.GONE);
            luxuryInfoIcon.setVisibility(View.GONE);
            // For the van, budgetCheck is the info icon, and it opens the capacity dialog for type
            // 3.
            budgetCheck.setVisibility(View.VISIBLE);
        }

        // Cleared so the 1005 reply to requestCarTypes does not open the hour picker; only the
        // hour option sets it to "1".
        pendingAction = "";
        requestCarTypes();

    }

    // Moves the marker from its current position to finalPosition over 900 ms.
    public void animateMarker(final LatLng finalPosition, final boolean transparencyStatus, final Marker marker) {
        // The Handler belongs to the calling thread, which is the main thread when driverReceiver
        // calls this, and it reposts the same runnable until the move ends.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        Projection projection = map.getProjection();
        // The start point is the marker's position passed through the screen projection and back.
        final LatLng startLatLng = projection.fromScreenLocation(projection.toScreenLocation(marker.getPosition()));
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t grows linearly from 0 to 1 over 900 ms, and each frame is reposted 16 ms
                // later, about 56 frames. Example: at 450 ms t is 0.5, and the marker is halfway
                // in both latitude and longitude.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / 900));
                double lng = t * finalPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // The rotation is the constant bearing from start to end, so the car faces its
                // destination for the whole move.
                marker.setRotation((float) computeBearing(startLatLng, finalPosition));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    // At the end, transparencyStatus hides the marker. driverReceiver passes
                    // false, so moved markers stay visible.
                    if (transparencyStatus) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Selects the budget car type "1", priced from budgetRidePrice. An empty budgetEta takes the
     * updateBookingType("false") path, otherwise selectOnTime runs.
     */
    public void showBudgetTaxi() {
        if (riderId != null && riderId.length() != 0) {
            AppConstants.selectedCarType = "1";
            ridePrice = budgetRidePrice;
            if (budgetEta.equals("") && budgetEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            // Payment rows follow the same rules as in showVanTaxi: cash for "1", and card rows
            // only when a card is on file.
            if (!paymentType.equals("") && paymentType.equals("1")) {
                bookButton.setText(getResources().getString(R.string.budgettaxi));
                cashLabel.setVisibility(View.VISIBLE);
                cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                cardSubtitle.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
            } else {
                bookButton.setText(getResources().getString(R.string.budgettaxi));
                cashLabel.setVisibility(View.GONE);
                if (cardAdded.equals("yes")) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    cardDetailsRow.setVisibility(View.VISIBLE);
                    cardSubtitle.setVisibility(View.GONE);
                } else {
                    cardDetailsRow.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
            }
            guestLayout.setVisibility(View.GONE);
            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            couponText.setVisibility(View.GONE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            cardSubtitle.setVisibility(View.GONE);
            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.GONE);
            couponText.setText(getResources().getString(R.string.bud_guest));
            couponText.setVisibility(View.VISIBLE);
        }
        // Here the later_booking check reads budgetLabel, not vanTimeText.
        if (guestLayout.getVisibility() == View.VISIBLE && budgetLabel.getText().toString().equals(getResources().getString(R.string.later_booking))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
        } else {
            AppConstants.selectedCarType = "1";
            ridePrice = budgetRidePrice;
            if (budgetEta.equals("") && budgetEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                budgetLabel.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black_color));
                vanTimeText.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
                extraText.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
            } else {
                budgetLabel.setBackgroundColor(getResources().getColor(R.color.black_color));
                vanTimeText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                extraText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            // Budget gets the selected icon and the bottom border; luxury and van return to plain
            // icons and white.
            budgetCarIcon.setImageResource(R.drawable.ic_budget_car_s);
            luxuryCarIcon.setImageResource(R.drawable.ic_luxury_car);
            vanCarIcon.setImageResource(R.drawable.ic_van_car);
            budgetBackground.setBackground(getResources().getDrawable(R.drawable.bottom_border));
            dropRow.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            vanBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            // For budget, budgetInfoIcon shows and budgetCheck hides, the reverse of the van
            // selection.
            budgetInfoIcon.setVisibility(View.VISIBLE);
            luxuryInfoIcon.setVisibility(View.GONE);
            budgetCheck.setVisibility(View.GONE);
        }
        // Cleared so the plan reply that follows does not open the hour picker.
        pendingAction = "";
        requestCarTypes();
    }

    /**
     * Removes every driver marker and adds one per position. titles carries the car type ids and
     * carTypes the rotations, in the order driverReceiver passes them, and they become
     * addCarMarker's driverData and bearings. Any exception, such as a bad rotation, stops the
     * loop and is ignored, leaving the drivers drawn so far.
     */
    public void redrawDriverMarkers(ArrayList<LatLng> positions, ArrayList<String> titles, ArrayList<String> carTypes) {
        try {

            driverDataList = new ArrayList<>();
            // Each old marker goes through remove() before the list is replaced, so none stays
            // referenced here.
            for (Marker drivenMarker : driverMarkers) {
                drivenMarker.remove();
            }
            driverMarkers = new ArrayList<Marker>();
            for (int i = 0; i < positions.size(); i++) {
                addCarMarker(positions.get(i), titles.get(i), "outer", carTypes.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same rule as padTwoDigits: 7 gives "07" and 12 gives "12".
     */
    public String padNumber(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    /**
     * Turns an inflated view into a marker image. The view is laid out at full screen size,
     * measured, and drawn into an ARGB_8888 bitmap of its measured width and height.
     */
    public Bitmap captureViewBitmap(Context mContext, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        view.buildDrawingCache();
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * i is the hour offset from the picker's base time: 0 for now, 1 or 2 for the presets. The
     * date picker is first set to today. With 0, the time goes back to the base time, and from
     * 23:00 on the date moves to tomorrow. With 1 or 2, the day, month, year and hour strings are
     * reseeded, the time moves to base hour + i and base minute + 2, bookingDate3 is rebuilt, and
     * the labels update while the picker area is hidden.
     */
    public void updateDateTimePickers(int i) {
        // Date Picker
        Calendar calender2 = Calendar.getInstance();
        datePicker
                .updateDate(calender2.get(Calendar.YEAR), calender2.get(Calendar.MONTH), calender2.get(Calendar.DAY_OF_MONTH));

        if (i == 0) {
            // modulo keeps hours within 0–23 and minutes within 0–59 for the non-negative sums
            // used here.
            timePicker.setCurrentHour(modulo(baseHour + i, 24));
            timePicker.setCurrentMinute(modulo(baseMinute + 0, 60));
            currentHour = timePicker.getCurrentHour();
            currentMinute = timePicker.getCurrentMinute();
            String publishing_date = padNumber(currentHour) + ":" + padNumber(currentMinute);
            sendLabel.setText(publishing_date);

            // At seed hour 23, the date picker moves to tomorrow and the date label is rebuilt
            // from bookingDate3.
            if (extraInfo.equals("23")) {
                calender2.add(Calendar.DATE, 1);
                datePicker
                        .updateDate(calender2.get(Calendar.YEAR), calender2.get(Calendar.MONTH), calender2.get(Calendar.DAY_OF_MONTH));

                Calendar calendar = Calendar.getInstance();
                String[] splitDate = bookingDate3.split("-");
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
                String month_name = month_date.format(calendar.getTime());
                cancelLabel.setText(Integer.parseInt(splitDate[0]) - 1 + "-" + month_name);
            }
        } else {
            try {
                if (savedDate.equalsIgnoreCase("")) {

                    nowCalendar = Calendar.getInstance();
                    selectedCalendar = Calendar.getInstance();

                    carTypeSelection = String.valueOf(nowCalendar.get(Calendar.YEAR));
                    // Here bookLaterVal gets Calendar's 0-based month, while the savedDate branch
                    // below formats a 1-based "MM".
                    bookLaterVal = String.valueOf(nowCalendar.get(Calendar.MONTH));
                    dayOfMonth = String.valueOf(nowCalendar.get(Calendar.DAY_OF_MONTH));
                    Integer.parseInt(bookLaterVal);

                    Date dateBefore = nowCalendar.getTime();
                    DateFormat parser = new SimpleDateFormat("HH:mm:ss");
                    selectedDate1 = parser.parse(parser.format(dateBefore));
                    SimpleDateFormat hourFormatter = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm");
                    extraInfo = hourFormatter.format(selectedDate1);
                    minuteText = minuteFormatter.format(selectedDate1);
                    // selectedCalendar is set to the seed hour + 1. Calendar is lenient, so hour
                    // 24 rolls into the next day: a seed of 23:40 gives 00:40 tomorrow.
                    selectedCalendar.set(Integer.parseInt(carTypeSelection),
                            Integer.parseInt(bookLaterVal),
                            Integer.parseInt(dayOfMonth),
                            Integer.parseInt(extraInfo) + 1,
                            Integer.parseInt(minuteText));
                } else {
                    // savedDate must match dateFormat, "dd-MM-yyyy HH:mm:ss", which is set when
                    // the dialog opens.
                    selectedDate1 = dateFormat.parse(savedDate);
                    SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
                    SimpleDateFormat monthFormatter = new SimpleDateFormat("MM");
                    SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
                    SimpleDateFormat hourFormatter = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm");
                    dayOfMonth = dayFormatter.format(selectedDate1);
                    bookLaterVal = monthFormatter.format(selectedDate1);
                    carTypeSelection = yearFormatter.format(selectedDate1);
                    extraInfo = hourFormatter.format(selectedDate1);
                    minuteText = minuteFormatter.format(selectedDate1);
                    Integer.parseInt(bookLaterVal);
                    bookingDate3 = dayOfMonth + "-" + (Integer.parseInt(bookLaterVal)) + "-" + carTypeSelection;
                    parseDate(bookingDate3);
                    selectedCalendar.set(Integer.parseInt(carTypeSelection),
                            Integer.parseInt(bookLaterVal),
                            Integer.parseInt(dayOfMonth),
                            currentHour,
                            Integer.parseInt(minuteText));
                }
                // A currentHour of 0, whether unset or midnight, takes the seed hour.
                if (currentHour == 0) {
                    currentHour = Integer.parseInt(extraInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A time_format of "12" gives a 12-hour picker; an empty or any other value gives a
            // 24-hour one.
            timeFormat = preferences.getString("time_format", "");
            if (!timeFormat.equalsIgnoreCase("")) {
                if (timeFormat.equalsIgnoreCase("12")) {
                    timePicker.setIs24HourView(false);
                } else {
                    timePicker.setIs24HourView(true);
                }
            } else {
                timePicker.setIs24HourView(true);
            }

            try {
                // Both branches set the hour to base + i and the minute to base + 2, each wrapped.
                // Example: base 10:59 with i = 1 gives 11:01; base 22:30 with i = 2 gives 00:32.
                if (baseMinute >= 58) {
                    timePicker.setCurrentHour(modulo(baseHour + i, 24));
                    timePicker.setCurrentMinute(modulo(baseMinute + 2, 60));
                } else {
                    timePicker.setCurrentHour(modulo(baseHour + i, 24));
                    timePicker.setCurrentMinute(modulo(baseMinute + 2, 60));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // At seed hour 23 the date is tomorrow; otherwise it comes from selectedCalendar, with
            // the month shifted to 1-based.
            if (extraInfo.equals("23")) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.DATE, 1);
                bookingDate3 = calendar1.get(Calendar.DAY_OF_MONTH) + "-" + (calendar1.get(Calendar.MONTH) + 1) + "-" + calendar1.get(Calendar.YEAR);
            } else {
                bookingDate3 = selectedCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (selectedCalendar.get(Calendar.MONTH) + 1) + "-" + selectedCalendar.get(Calendar.YEAR);
            }
            // Labels are refreshed only while the date and time picker area is hidden, which is
            // the state the preset options leave it in.
            if (dateLayout.getVisibility() != View.VISIBLE) {
                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();

                String publishing_date = padNumber(currentHour) + ":" + padNumber(currentMinute);
                sendLabel.setText(publishing_date);
                String[] splitDate = bookingDate3.split("-");

                selectedCalendar.set(Calendar.YEAR, Integer.parseInt(splitDate[2]));
                selectedCalendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]));
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[0]));

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
                String month_name = month_date.format(calendar.getTime());
                cancelLabel.setText(Integer.parseInt(splitDate[0]) + "-" + month_name);
            }
        }
    }


    TextView cardButton;
    TextView budgetNameText;
    TextView fareLabel, businessCapacityText, businessCapacityExtraText;
    TextView vanNameText, comfortCapacityExtraText;
    ProgressBar budgetSecondaryLoader, luxurySecondaryLoader;
    RelativeLayout bottomPanel;
    ImageView closePrebookHourImage;
    ImageView driverNotesIcon;
    ImageView closeIcon, cardTypeIcon;
    ProgressBar progressBar5, progressBar6;
    public String paymentMethod = "";

    String budgetVatPercent = "", budgetOption10 = "";
    String driverImage = "", driverRating = "", driverStatus = "", driverLat = "", driverLng = "", cancelMessage = "";
    String luxuryDiscountedPrice = "";
    String luxuryVatPercent = "", couponDiscount = "";
    String bookingDate = "";

    public void init() {

        // riderId is decrypted from RIDER_ID and used to build the Application header sent with
        // every Volley request, so init must run before any request. An empty riderId marks a
        // guest throughout the class.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId = CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));

        fareText = (TextView) findViewById(R.id.tvLoginRegister);
        budgetPriceText = (TextView) findViewById(R.id.budgetprice);
        comfortPriceText = (TextView) findViewById(R.id.comfortprice);
        taxText = (TextView) findViewById(R.id.vanprice);

        budgetLabel = (TextView) findViewById(R.id.bugettime);
        extraText = (TextView) findViewById(R.id.luxurytime);
        vanTimeText = (TextView) findViewById(R.id.vantime);

        budgetNameText = (TextView) findViewById(R.id.budgetname);
        fareLabel = (TextView) findViewById(R.id.luxuryname);
        vanNameText = (TextView) findViewById(R.id.vanname);

        budgetCapacityText = (TextView) findViewById(R.id.tv_budget_capacity);
        budgetBagCapacityView = (TextView) findViewById(R.id.tv_budget_capacity1);

        businessCapacityText = (TextView) findViewById(R.id.tv_business_capacity);
        businessCapacityExtraText = (TextView) findViewById(R.id.tv_business_capacity1);

        comfortCapacityText = (TextView) findViewById(R.id.tv_comfort_capacity);
        comfortCapacityExtraText = (TextView) findViewById(R.id.tv_comfort_capacity1);

        budgetLoader = (ProgressBar) findViewById(R.id.progressbar1);
        budgetSecondaryLoader = (ProgressBar) findViewById(R.id.progressbar2);
        luxuryLoader = (ProgressBar) findViewById(R.id.progressbar3);
        luxurySecondaryLoader = (ProgressBar) findViewById(R.id.progressbar4);

        progressBar5 = (ProgressBar) findViewById(R.id.progressbar5);
        progressBar6 = (ProgressBar) findViewById(R.id.progressbar6);

        bookingStatusText = (TextView) findViewById(R.id.prebooking);
        cashLabel = (TextView) findViewById(R.id.cardtext);
        durationText = (TextView) findViewById(R.id.guestText);
        etaText = (TextView) findViewById(R.id.tvDatePrebook);
        distanceText = (TextView) findViewById(R.id.tvHour);

        normalBookingLayout = (LinearLayout) findViewById(R.id.oldLayPrebook);
        dateRow = (LinearLayout) findViewById(R.id.laynew_prebook);

        defaultHourLayout = (LinearLayout) findViewById(R.id.oldLay_hour);
        addressRow = (LinearLayout) findViewById(R.id.newLay_hour);
        backIcon = (ImageView) findViewById(R.id.imgClosePreDate);
        closePrebookHourImage = (ImageView) findViewById(R.id.imgClosePreHour);
        hourOption = (TextView) findViewById(R.id.hour);
        cardOption = (TextView) findViewById(R.id.cash);
        cardButton = (TextView) findViewById(R.id.card);
        cardDetailsText = (TextView) findViewById(R.id.carddetails);

        bookButton = (Button) findViewById(R.id.bookcar);
        driverNotesIcon = (ImageView) findViewById(R.id.drivernotes);


        budgetCarIcon = (ImageView) findViewById(R.id.budgetcar);
        luxuryCarIcon = (ImageView) findViewById(R.id.luxurycar);
        vanCarIcon = (ImageView) findViewById(R.id.vancar);

        closeIcon = (ImageView) findViewById(R.id.close);

        budgetInfoIcon = (ImageView) findViewById(R.id.budgetinfo);
        luxuryInfoIcon = (ImageView) findViewById(R.id.luxuryinfo);
        budgetCheck = (ImageView) findViewById(R.id.vaninfo);
        cardTypeIcon = (ImageView) findViewById(R.id.cardtype);

        bottomPanel = (RelativeLayout) findViewById(R.id.layoutcarddetails);
        cardDetailsRow = (TextView) findViewById(R.id.tvLogout);
        cardSubtitle = (TextView) findViewById(R.id.tvLogout1);

        bottomPanel.setVisibility(View.GONE);
        cardDetailsRow.setVisibility(View.GONE);

        budgetBackground = (LinearLayout) findViewById(R.id.budgetbg);
        dropRow = (LinearLayout) findViewById(R.id.luxurybg);
        vanBackground = (LinearLayout) findViewById(R.id.vanbg);

        guestLayout = (LinearLayout) findViewById(R.id.layoutloginregister);
        bookingLayout = (LinearLayout) findViewById(R.id.layoutbooking);
        couponText = (Button) findViewById(R.id.loginregister_btn);

        // Signed-in riders see the booking layout. Guests see the login and register layout, the
        // fare and duration texts, and the budget guest message.
        if (riderId != null && riderId.length() != 0) {
            guestLayout.setVisibility(View.GONE);
            cashLabel.setVisibility(View.GONE);

            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);

            bookingLayout.setVisibility(View.VISIBLE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            cardSubtitle.setVisibility(View.GONE);

            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);

            bookingLayout.setVisibility(View.GONE);
            couponText.setText(this.getResources().getString(R.string.bud_guest));
        }

        DisplayMetrics displayMetrics = BookingScreen.this.getResources().getDisplayMetrics();
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;

        // Each info icon opens the capacity dialog for its type with the fare fields last read
        // from the 1004 reply; budgetCheck serves type 3.
        budgetInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCapacityDialog("1", budgetCapacity, budgetBagCapacity, budgetPriceText.getText().toString(), budgetTripPrice, budgetVat, budgetDiscountPercent, budgetDiscountAmount, budgetTotalCost, budgetBaseFare, budgetKmFare, budgetHourFare, budgetVatPercent, budgetOption10);
            }
        });

        luxuryInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCapacityDialog("2", luxuryCapacity, luxuryBagCapacity, comfortPriceText.getText().toString(), luxuryTripPrice, luxuryVat, luxuryDiscountPercent, luxuryDiscountAmount, luxuryDiscountedPrice, luxuryBaseFare, luxuryKmFare, luxuryHourFare, luxuryVatPercent, couponDiscount);
            }
        });

        budgetCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCapacityDialog("3", vanCapacity, vanBagCapacity, taxText.getText().toString(), vanTripPrice, vanVat, vanDiscountPercent, vanDiscountAmount, vanDiscountedPrice, vanBaseFare, vanKmFare, vanHourFare, vanVatPercent, cancelMessage);

            }
        });

        // The car icons, labels and names all select their type through onClick.
        budgetCarIcon.setOnClickListener(this);
        budgetLabel.setOnClickListener(this);

        luxuryCarIcon.setOnClickListener(this);
        extraText.setOnClickListener(this);

        vanCarIcon.setOnClickListener(this);
        vanTimeText.setOnClickListener(this);

        budgetNameText.setOnClickListener(this);
        fareLabel.setOnClickListener(this);
        vanNameText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        cardDetailsRow.setOnClickListener(this);
        cardSubtitle.setOnClickListener(this);

        etaText.setOnClickListener(this);
        bookingStatusText.setOnClickListener(this);
        hourOption.setOnClickListener(this);
        cardOption.setOnClickListener(this);
        cardButton.setOnClickListener(this);

        bookButton.setOnClickListener(this);
        couponText.setOnClickListener(this);

        driverNotesIcon.setOnClickListener(this);
        fareText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        closePrebookHourImage.setOnClickListener(this);

        // The card state and payment method come from AppConstants, and rideType starts as
        // kilometer.
        cardAdded = AppConstants.cardAdded;
        paymentMethod = AppConstants.paymentMethod;
        rideType = "kilometer";

        // paymentType is still "" on a fresh screen, because only the 1004 reply sets it. On this
        // first run neither branch applies, and the rows keep their defaults.
        if (!paymentType.equals("") && paymentType.equals("1")) {
            bottomPanel.setVisibility(View.GONE);
            cardDetailsRow.setVisibility(View.GONE);

            bookButton.setText(this.getResources().getString(R.string.budgettaxi));
            cashLabel.setVisibility(View.VISIBLE);
            cashLabel.setText(this.getResources().getString(R.string.cash) + ", " + paymentDetail);

            cardSubtitle.setVisibility(View.VISIBLE);
        } else if (!paymentType.equals("") && paymentType.equals("2")) {

            if (cardAdded.equals("yes")) {
                bottomPanel.setVisibility(View.VISIBLE);
                cardDetailsRow.setVisibility(View.VISIBLE);
                cardSubtitle.setVisibility(View.GONE);
            } else {
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
            }

            bookButton.setText(this.getResources().getString(R.string.budgettaxi));
            cashLabel.setVisibility(View.GONE);
        }


        // Splash launch: optional extras carry the pickup time and coordinates. The "from" extra
        // must be present, or this comparison throws.
        if (this.getIntent().getStringExtra("from").equalsIgnoreCase("splash")) {

            if (this.getIntent().getStringExtra("pickup_timing") != null) {
                bookingDate2 = this.getIntent().getStringExtra("pickup_timing");
                bookingDate = "1";
            }

            if (this.getIntent().getStringExtra("picklatlng") != null) {
                AppConstants.pickupLatLng = this.getIntent().getStringExtra("picklatlng");
            }
            if (this.getIntent().getStringExtra("droplatlng") != null) {
                AppConstants.dropLatLng = this.getIntent().getStringExtra("droplatlng");
            }

            if (this.getIntent().getStringExtra("picklat") != null && this.getIntent().getStringExtra("picklng") != null) {
                double picklat = Double.parseDouble(this.getIntent().getStringExtra("picklat"));
                double picklng = Double.parseDouble(this.getIntent().getStringExtra("picklng"));
                pickupLatLng = new LatLng(picklat, picklng);
            }

            if (this.getIntent().getStringExtra("droplat") != null && this.getIntent().getStringExtra("droplng") != null) {
                double droplat = Double.parseDouble(this.getIntent().getStringExtra("droplat"));
                double droplng = Double.parseDouble(this.getIntent().getStringExtra("droplng"));
                dropLatLng = new LatLng(droplat, droplng);
            }

            try {

                Date currentDate = new Date(System.currentTimeMillis());
                SimpleDateFormat ds2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date newdate = ds2.parse(bookingDate2);

                // A pickup time that is not after now is replaced with now through
                // updateBookingDateTime. If bookingDate2 cannot be parsed, the exception is
                // printed and the value is left as it is.
                if (currentDate.compareTo(newdate) >= 0) {
                    updateBookingDateTime();
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // cal is now + 1 h; a booking at or after it becomes pre-time below.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, 1);

            SimpleDateFormat bookDt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            long longbookingDt = 0;
            try {
                longbookingDt = bookDt.parse(bookingDate2).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat currentDt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDate2 = currentDt.format(cal.getTime());
            long longcurrentDt = 0;
            try {
                longcurrentDt = currentDt.parse(currentDate2).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            String date_time = bookingDate2;
            // bookingDate2 must be a date, a space, and a time as HH:mm:ss. Without the space, the
            // time part is missing and this line throws.
            String[] str2 = date_time.split(" ");
            String date1 = str2[0];
            String[] time = str2[1].split(":");

            String timee = "";

            // Pickup time moved two minutes ahead, hours and minutes wrapping around
            if (Integer.parseInt(time[1]) >= 58) {
                int hr = modulo(Integer.parseInt(time[0]) + 1, 24);
                int min1 = Integer.parseInt(time[1]) + 2;
                int min = modulo(min1, 60);
                timee = hr + ":" + padNumber(min) + ":" + "00";
            } else {
                // Example: "09:30" gives "9:32:00", with the hour not padded. At 58 or 59 minutes
                // the hour moves up, so "09:58" gives "10:00:00".
                int hr = modulo(Integer.parseInt(time[0]), 24);
                int min1 = Integer.parseInt(time[1]) + 2;
                int min = modulo(min1, 60);
                timee = hr + ":" + padNumber(min) + ":" + "00";
            }

            // Day and month lose one leading zero
            String[] dateArray2 = date1.split("-");
            // For example, "05-03" becomes "5-3" in bookingDate2.
            if (dateArray2[0].startsWith("0")) {
                dateArray2[0] = dateArray2[0].substring(1);
            }
            if (dateArray2[1].startsWith("0")) {
                dateArray2[1] = dateArray2[1].substring(1);
            }
            bookingDate2 = dateArray2[0] + "-" + dateArray2[1] + "-" + dateArray2[2] + " " + timee;

            String[] time2 = timee.split(":");
            // prebook_date1 keeps the padded date with hour and minute, such as "05-03-" plus the
            // year and " 9-32", for the date row text.
            String prebook_date = date1 + "-" + time2[0] + "-" + time2[1];
            String prebook_date1 = date1 + " " + time2[0] + "-" + time2[1];

            // A pickup at least an hour ahead, comparing longbookingDt with now + 1 h, becomes
            // pre-time and shows the date row. Anything earlier is on-time.
            if (longbookingDt >= longcurrentDt) {
                bookingType = "pre-time";
                normalBookingLayout.setVisibility(View.GONE);
                dateRow.setVisibility(View.VISIBLE);
                etaText.setText(prebook_date1);
            } else {
                bookingType = "on-time";

                if (riderId.equals("") || riderId == null) {
                    showBudgetTaxi();
                }
            }
        }

        // bookingMode keeps the launch source for the rest of the screen's life.
        bookingMode = this.getIntent().getStringExtra("from");

        // From home, the selected type is applied, the booking type follows
        // AppConstants.bookingType, the ride is kilometer, and the hour option is marked selected
        // for kilometer pricing.
        if (bookingMode.equals("home")) {

            if (AppConstants.selectedCarType.equals("1")) {
                showBudgetTaxi();
            } else if (AppConstants.selectedCarType.equals("2")) {
                refreshBookingView();
            } else if (AppConstants.selectedCarType.equals("3")) {
                showVanTaxi();
            }

            if (AppConstants.bookingType.equals("on-time")) {
                selectOnTime();
            } else {
                updateBookingType("false");
            }

            rideType = "kilometer";
            paymentMethod = AppConstants.paymentMethod;

            hourOption.setSelected(true);
            hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            hourOption.setTextColor(getResources().getColor(R.color.dark_gray));

            // This runs on the main thread, so runOnUiThread executes these calls at once.
            // submitBooking2 reads bookingDate2 before updateBookingDateTime refreshes it, so it
            // uses whatever value is already set.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitBooking2();
                    postRiderSession();
                    updateBookingDateTime();
                }
            });
        }
    }


    String businessTimeToReach;
    public String ridePrice;
    String[] carTypeNames;
    JSONObject businessJson;
    JSONObject budgetJson;
    /**
     * Set from the Status of the comfort object in a 1007 reply; it decides availability for type
     * 3.
     */
    String authToken;
    String businessStatus;
    String carTypeId = "";

    boolean isRequestPending = false;   // Handle if booking request as pending
    String budgetStatus = "";
    String budgetTotalCost = "";
    String vanDiscountedPrice = "";
    String vanVatPercent = "";
    String luxuryRidePrice = "";
    /**
     * Holds the as_guest_payment_to string from onCreate until a 1006 reply sets it to the card
     * number.
     */
    String bookingId = "";

    /**
     * The hour option sets this to "1", which makes the next 1005 reply open showHourPicker. The
     * car type selectors and the hour close icon clear it.
     */
    String pendingAction = "";

    /**
     * Dispatches each reply by code after decrypting its "data" field: 1004 price and ETA list,
     * 1003 rider check before booking, 1001 rider session and payment defaults, 1005 rental plans,
     * 1006 saved card, 1007 availability, 1008 logout, 1009 guest pickup check, and 1002 the
     * booking result. The 1004/1003 chain and the 1001-to-1009 chain are separate if statements.
     * The outer catch prints exceptions from handlers that have no catch of their own.
     */
    @Override
    public void onResponse(String response, int requestType) {
            try {
                if (requestType != 1002) {
                    if (requestType == 1004) {
                            // The 1004 reply is an array with one object per car type. Every entry
                            // overwrites carTypeId, paymentType and bookingNote, so the last entry
                            // decides the payment type used by later checks.
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            JSONArray jarray = new JSONArray(CryptoUtils.decrypt(reponsees));
                            EventLogger.log("jarray1004", jarray.toString());
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                carTypeId = object.getString("CarTypeId");
                                paymentType = object.getString("DefaultPaymentType");
                                bookingNote = object.getString("RiderMsg");
                                durationText.setText(bookingNote);

                                if (carTypeId.equalsIgnoreCase("1")) {
                                    // Price labels show the Currency text, a space, and
                                    // RidePriceWithDiscount.
                                    budgetPriceText.setText(object.getString("Currency") + " " + object.getString("RidePriceWithDiscount"));
                                    budgetCapacity = object.getString("CarTypeCapacity");
                                    budgetBagCapacity = object.getString("BagCapacity");
                                    budgetEta = object.getString("TimeToReach");
                                    budgetTripPrice = object.getString("TripPrice");
                                    budgetRidePrice = object.getString("RidePrice");
                                    budgetVat = object.getString("VAT");
                                    budgetTotalCost = object.getString("RidePriceWithDiscount");

                                    JSONObject fares = object.getJSONObject("Fares");
                                    budgetBaseFare = fares.getString("base");
                                    budgetKmFare = fares.getString("km");
                                    budgetHourFare = fares.getString("hours");
                                    budgetVatPercent = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    budgetDiscountPercent = discount.getString("percentage");
                                    budgetDiscountAmount = discount.getString("amount");

                                    budgetLoader.setVisibility(View.GONE);
                                    budgetSecondaryLoader.setVisibility(View.GONE);
                                    budgetCapacityText.setVisibility(View.VISIBLE);
                                    budgetBagCapacityView.setVisibility(View.VISIBLE);
                                    budgetCapacityText.setText("max " + budgetCapacity);
                                    budgetBagCapacityView.setText("max " + object.getString("BagCapacity"));
                                    // In prebook mode the label only shows the ETA or
                                    // later_booking, and the booking type is left alone.
                                    if(bookingMode.equals("prebook")){
                                        if (budgetEta.equals("") && budgetEta.length() == 0) {
                                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            budgetLabel.setText(budgetEta);
                                        }
                                    }
                                    else {
                                        // Outside prebook mode, an empty ETA calls
                                        // updateBookingType("false") when this type is selected,
                                        // which labels it later_booking and sets "on_time". A
                                        // known ETA with hourly pricing returns to on-time unless
                                        // AppConstants says pre-time. A known ETA with kilometer
                                        // pricing calls updateBookingType("true") when
                                        // AppConstants says pre-time, and selectOnTime otherwise.
                                        if (budgetEta.equals("") && budgetEta.length() == 0 && rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("1")) {
                                                updateBookingType("false");
                                            }
                                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                                        } else if (!budgetEta.equals("") && !rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("1")) {
                                                if (!AppConstants.bookingType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                            }
                                            budgetLabel.setText(budgetEta);
                                        } else {
                                            if (budgetEta.equals("") && budgetEta.length() == 0) {
                                                if (AppConstants.selectedCarType.equals("1")) {
                                                    updateBookingType("false");
                                                }
                                                budgetLabel.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                budgetLabel.setText(budgetEta);
                                                if (AppConstants.selectedCarType.equals("1")) {
                                                    if (AppConstants.bookingType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // ridePrice follows the selected type, so the booking maps
                                    // send its RidePrice.
                                    if (AppConstants.selectedCarType.equals("1")) {
                                        ridePrice = budgetRidePrice;
                                    }
                                }
                                if (carTypeId.equalsIgnoreCase("2")) {
                                    comfortPriceText.setText(object.getString("Currency") + " " + object.getString("RidePriceWithDiscount"));
                                    luxuryCapacity = object.getString("CarTypeCapacity");
                                    luxuryBagCapacity = object.getString("BagCapacity");
                                    luxuryEta = object.getString("TimeToReach");
                                    luxuryTripPrice = object.getString("TripPrice");
                                    luxuryVat = object.getString("VAT");
                                    luxuryDiscountedPrice = object.getString("RidePriceWithDiscount");
                                    luxuryRidePrice = object.getString("RidePrice");
                                    JSONObject fares = object.getJSONObject("Fares");
                                    luxuryBaseFare = fares.getString("base");
                                    luxuryKmFare = fares.getString("km");
                                    luxuryHourFare = fares.getString("hours");
                                    luxuryVatPercent = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    luxuryDiscountPercent = discount.getString("percentage");
                                    luxuryDiscountAmount = discount.getString("amount");

                                    luxuryLoader.setVisibility(View.GONE);
                                    luxurySecondaryLoader.setVisibility(View.GONE);
                                    businessCapacityText.setVisibility(View.VISIBLE);
                                    businessCapacityExtraText.setVisibility(View.VISIBLE);
                                    businessCapacityText.setText("max " + luxuryCapacity);
                                    businessCapacityExtraText.setText("max " + object.getString("BagCapacity"));
                                    if(bookingMode.equals("prebook")) {
                                        if (luxuryEta.equals("") && luxuryEta.length() == 0) {
                                            extraText.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            extraText.setText(luxuryEta);
                                        }
                                    }
                                    else {
                                        if (luxuryEta.equals("") && luxuryEta.length() == 0 && rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("2")) {
                                                updateBookingType("false");
                                            }
                                            extraText.setText(getResources().getText(R.string.later_booking));
                                        } else if (!luxuryEta.equals("") && !rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("2")) {
                                                if (!AppConstants.bookingType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                                extraText.setText(luxuryEta);
                                            } else {
                                                extraText.setText(luxuryEta);
                                            }
                                        } else {
                                            if (luxuryEta.equals("") && luxuryEta.length() == 0) {
                                                if (AppConstants.selectedCarType.equals("2")) {
                                                    updateBookingType("false");
                                                }
                                                extraText.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                extraText.setText(luxuryEta);
                                                if (AppConstants.selectedCarType.equals("2")) {
                                                    if (AppConstants.bookingType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (AppConstants.selectedCarType.equals("2")) {
                                        ridePrice = luxuryRidePrice;
                                    }
                                }
                                // Car type "3" stores into the van fields and vanEta, and shows
                                // them in taxText, comfortCapacityText, comfortCapacityExtraText
                                // and vanTimeText. The label rules below mirror those for type
                                // "1".
                                if (carTypeId.equalsIgnoreCase("3")) {
                                    taxText.setText(object.getString("Currency")+" "+object.getString("RidePriceWithDiscount"));
                                    vanCapacity = object.getString("CarTypeCapacity");
                                    vanBagCapacity = object.getString("BagCapacity");
                                    vanEta = object.getString("TimeToReach");
                                    vanTripPrice = object.getString("TripPrice");
                                    vanVat = object.getString("VAT");
                                    vanDiscountedPrice = object.getString("RidePriceWithDiscount");
                                    vanRidePrice = object.getString("RidePrice");
                                    JSONObject fares = object.getJSONObject("Fares");
                                    vanBaseFare = fares.getString("base");
                                    vanKmFare = fares.getString("km");
                                    vanHourFare = fares.getString("hours");
                                    vanVatPercent = fares.getString("vat");

                                    JSONObject discount = object.getJSONObject("discount");
                                    vanDiscountPercent = discount.getString("percentage");
                                    vanDiscountAmount = discount.getString("amount");

                                    progressBar5.setVisibility(View.GONE);
                                    progressBar6.setVisibility(View.GONE);
                                    comfortCapacityText.setVisibility(View.VISIBLE);
                                    comfortCapacityExtraText.setVisibility(View.VISIBLE);
                                    comfortCapacityText.setText("max "+vanCapacity);
                                    comfortCapacityExtraText.setText("max "+object.getString("BagCapacity"));

                                    if (bookingMode.equals("prebook")) {
                                        if (vanEta.equals("") && vanEta.length() == 0) {
                                            vanTimeText.setText(getResources().getText(R.string.later_booking));
                                        } else {
                                            vanTimeText.setText(vanEta);
                                        }
                                    } else {
                                        if (vanEta.equals("") && vanEta.length() == 0 && rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("3")) {
                                                updateBookingType("false");
                                            }
                                            vanTimeText.setText(getResources().getText(R.string.later_booking));
                                        } else if (!vanEta.equals("") && !rideType.equals("kilometer")) {
                                            if (AppConstants.selectedCarType.equals("3")) {
                                                if (!AppConstants.bookingType.equals("pre-time")) {
                                                    selectOnTime();
                                                }
                                            }
                                            vanTimeText.setText(vanEta);
                                        } else {
                                            if (vanEta.equals("") && vanEta.length() == 0) {
                                                if (AppConstants.selectedCarType.equals("3")) {
                                                    updateBookingType("false");
                                                }
                                                vanTimeText.setText(getResources().getText(R.string.later_booking));
                                            } else {
                                                vanTimeText.setText(vanEta);
                                                if (AppConstants.selectedCarType.equals("3")) {
                                                    if (AppConstants.bookingType.equals("pre-time")) {
                                                        updateBookingType("true");
                                                    } else {
                                                        selectOnTime();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (AppConstants.selectedCarType.equals("3")) {
                                        ridePrice = vanRidePrice;
                                    }
                                }
                            }

                    } else if (requestType == 1003) {

                        // The button is re-enabled first, so any outcome of the rider check leaves
                        // it usable. Status "true" shows the cancellation-fee dialog, whose Agree
                        // calls submitBooking. Any other status, or a parse error, does nothing
                        // more.
                        bookButton.setEnabled(true);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            String dataliste = CryptoUtils.decrypt(reponsees);
                            JSONObject jsonObjecti = new JSONObject(dataliste);
                            String status = jsonObjecti.getString("Status");
                            String message = jsonObjecti.optString("Message");
                            if (status.equalsIgnoreCase("true")) {
                                showCancellationFee(message);
                            }
                        } catch (Exception e1) {
                        }

                    }

                    if (requestType == 1001) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String reponsees = jsonObject.getString("data");
                            String dataliste = CryptoUtils.decrypt(reponsees);
                            JSONObject jsonObjecti = new JSONObject(dataliste);
                            String status = jsonObjecti.getString("Status");
                            // DefaultPaymentType sets the payment rows. paymentDetail becomes the
                            // first and last name, shown after "cash, ".
                            String paymentDefaultType = jsonObjecti.getString("DefaultPaymentType");
                            paymentDetail = jsonObjecti.getString("FirstName") + " " + jsonObjecti.getString("LastName");
                            String customerStripeId = "";
                            if (jsonObjecti.has("StripeCardId")) {
                                customerStripeId = jsonObjecti.getString("StripeCardId");
                            }
                            // Any value other than "1" shows the card rows, and the card panel
                            // only when a card is on file. The else branch is reached only for "1"
                            // and shows the cash label.
                            if (!paymentDefaultType.equals("1")) {
                                if (AppConstants.selectedCarType.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (AppConstants.selectedCarType.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (AppConstants.selectedCarType.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }

                                cashLabel.setVisibility(View.GONE);

                                if (cardAdded.equals("yes")) {
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    cardDetailsRow.setVisibility(View.VISIBLE);
                                    cardSubtitle.setVisibility(View.GONE);
                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                }

                            } else {
                                if (!paymentDefaultType.equals("") && paymentDefaultType.equals("1")) {

                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                    if (AppConstants.selectedCarType.equals("1")) {
                                        bookButton.setText(getResources().getString(R.string.budgettaxi));
                                    } else if (AppConstants.selectedCarType.equals("2")) {
                                        bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                    } else if (AppConstants.selectedCarType.equals("3")) {
                                        bookButton.setText(getResources().getString(R.string.vantaxi));
                                    }

                                    cashLabel.setVisibility(View.VISIBLE);
                                    cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                                    cardSubtitle.setVisibility(View.VISIBLE);
                                }
                            }
                            // Profile requests are issued only when Status is "1" and a card id
                            // exists. Both branches of the inner test copy the same value to
                            // AppConstants.
                            if (!status.equals("1") || customerStripeId.equals("")) {
                                if (cardAdded.equals("yes")) {
                                    AppConstants.cardAdded = cardAdded;
                                } else {
                                    AppConstants.cardAdded = cardAdded;
                                }
                            } else {

                                // After EditPayment returns (request 101) with a card on file,
                                // rider details are fetched again, which continues the book flow
                                // through the 1003 reply. The flag is then cleared.
                                if (isRequestPending && cardAdded.equals("yes")) {
                                    fetchRiderDetails();
                                    requestRiderProfile();
                                    isRequestPending = false;
                                } else {
                                    requestRiderProfile();
                                }
                                AppConstants.cardAdded = cardAdded;


                            }
                        } catch (NullPointerException e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (requestType == 1005) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String reponsees = jsonObject.getString("data");

                            String dataliste = CryptoUtils.decrypt(reponsees);

                            JSONArray json = new JSONArray(dataliste);

                            rentalPlans = json;

                            //Set default hours to Ride Request
                            if (rentalHours != 0) {
                                JSONObject obj = json.getJSONObject(rentalHours - 1);
                                rentalPlanId = obj.getString("RentalPlanId");
                            }
                            for (int i = 0; i < rentalPlans.length(); i++) {
                                JSONObject obj = rentalPlans.getJSONObject(i);
                                obj.getString("RentalPlanId");
                                String fixedHours = obj.getString("FixedHour");
                                String fixedKm = obj.getString("FixedKm");

                                String hr = getResources().getString(R.string.hours);
                                String km = getResources().getString(R.string.km);
                                // One label per plan: FixedHour, the hours string, then in
                                // brackets the km string, FixedKm and " km". Example: "2" and "20"
                                // give "2" + hours + " (" + km + "20 km)". More than ten plans
                                // overflow carTypeNames, and the exception stops the loop with ten
                                // labels filled.
                                String content = fixedHours + hr + " (" + km + fixedKm + " km)";
                                carTypeNames[i] = content;

                            }


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            try {
                                // Runs after a parse failure as well, so the picker can open with
                                // the labels filled so far.
                                if (pendingAction.equals("1")) {
                                    showHourPicker();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (requestType == 1006) {
                        try {
                            // cardAdded is set before parsing, so any 1006 reply marks a card as
                            // present, even when the fields below cannot be read.
                            cardAdded = "yes";

                            if (!paymentType.equals("1") && cardAdded.equals("yes")) {
                                bottomPanel.setVisibility(View.VISIBLE);
                                cardDetailsRow.setVisibility(View.VISIBLE);
                                cardSubtitle.setVisibility(View.GONE);
                            }
                            if (!paymentType.equals("") && paymentType.equals("2")) {
                                if (AppConstants.selectedCarType.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (AppConstants.selectedCarType.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (AppConstants.selectedCarType.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }
                                cashLabel.setVisibility(View.GONE);
                                if (cardAdded.equals("yes")) {
                                    bottomPanel.setVisibility(View.VISIBLE);
                                    cardDetailsRow.setVisibility(View.VISIBLE);
                                    cardSubtitle.setVisibility(View.GONE);
                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    cardDetailsRow.setVisibility(View.GONE);

                                }
                            } else if (!paymentType.equals("") && paymentType.equals("1")) {

                                bottomPanel.setVisibility(View.GONE);
                                cardDetailsRow.setVisibility(View.GONE);
                                if (AppConstants.selectedCarType.equals("1")) {
                                    bookButton.setText(getResources().getString(R.string.budgettaxi));
                                } else if (AppConstants.selectedCarType.equals("2")) {
                                    bookButton.setText(getResources().getString(R.string.luxurytaxi));
                                } else if (AppConstants.selectedCarType.equals("3")) {
                                    bookButton.setText(getResources().getString(R.string.vantaxi));
                                }
                                cashLabel.setVisibility(View.VISIBLE);
                                cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                                cardSubtitle.setVisibility(View.VISIBLE);
                            }

                            String CardRes = new JSONObject(response).getString("data");

                            String cardDecrypted = CryptoUtils.decrypt(CardRes);
                            JSONObject cardDecryptedJson = new JSONObject(cardDecrypted);

                            String cardNumber = cardDecryptedJson.getString("Number");
                            bookingId = cardNumber;
                            String subString;
                            // Numbers longer than 8 characters lose their first 7, so a
                            // 12-character number keeps its last 5 for the card row.
                            if (cardNumber.length() > 8) {
                                subString = cardNumber.substring(7);
                            } else {
                                subString = cardNumber;
                            }

                            String cardName = cardDecryptedJson.getString("Name");
                            String cardType = cardDecryptedJson.getString("CardType");

                            // Card row text: the shortened number, the expiry as month/year, and
                            // the cardholder name, separated by commas.
                            String addCardDetails = subString + "," + cardDecryptedJson.getString("ExpMonth") + "/" + cardDecryptedJson.getString("ExpYear") + "," + cardName;

                            // Any card type other than visa, compared regardless of case, gets the
                            // master card icon.
                            if (cardType.equalsIgnoreCase("visa")) {
                                cardTypeIcon.setImageResource(R.drawable.visa_card);
                            } else {
                                cardTypeIcon.setImageResource(R.drawable.master_card_pay);
                            }
                            cardDetailsText.setText(addCardDetails);
                        } catch (Exception e) {

                        }
                    } else if (requestType == 1007) {
                        try {
                            JSONObject object = new JSONObject(response.trim());
                            String resp = object.getString("data");
                            String values = CryptoUtils.decrypt(resp);
                            JSONObject jsonObject = new JSONObject(values);

                            // 1007 keys: "budget" feeds type 1, "business" type 2 and "comfort"
                            // type 3. comfort is read with getString, so a missing Status or
                            // TimeToReach throws into the catch. budget and business use optString
                            // and default to "".
                            if (jsonObject.has("comfort")) {
                                businessJson = jsonObject.getJSONObject("comfort");
                                authToken = businessJson.getString("Status");
                                comfortTimeToReach = businessJson.getString("TimeToReach");
                            }

                            if (jsonObject.has("budget")) {
                                budgetJson = jsonObject.getJSONObject("budget");
                                budgetStatus = budgetJson.optString("Status");
                                budgetTimeToReach = budgetJson.optString("TimeToReach");
                            }

                            if (jsonObject.has("business")) {
                                bookingData = jsonObject.getJSONObject("business");
                                businessStatus = bookingData.optString("Status");
                                businessTimeToReach = bookingData.optString("TimeToReach");
                            }

                            if (AppConstants.selectedCarType.equalsIgnoreCase("1")) {
                                // Budget taxi availability
                                extraText.setVisibility(View.GONE);
                                vanTimeText.setVisibility(View.GONE);
                                // Status "true" shows the time to reach and makes the ride
                                // on-time. "false" or empty sets msg_car_not_available, which
                                // updateBookingType("false") then replaces with later_booking for
                                // the selected type.
                                if (budgetStatus.equalsIgnoreCase("true")) {
                                    budgetLabel.setVisibility(View.VISIBLE);
                                    budgetLabel.setText(budgetTimeToReach);
                                    selectOnTime();
                                } else if (budgetStatus.equalsIgnoreCase("false") || budgetStatus.equals("")) {
                                    budgetLabel.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }
                            } else if (AppConstants.selectedCarType.equalsIgnoreCase("2")) {
                                // Business taxi availability
                                vanTimeText.setVisibility(View.GONE);
                                budgetLabel.setVisibility(View.GONE);
                                if (businessStatus.equalsIgnoreCase("true")) {
                                    extraText.setVisibility(View.VISIBLE);
                                    extraText.setText(businessTimeToReach);
                                    selectOnTime();
                                } else if (businessStatus.equalsIgnoreCase("false") || businessStatus.equals("")) {
                                    extraText.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }
                            } else if (AppConstants.selectedCarType.equalsIgnoreCase("3")) {

                                extraText.setVisibility(View.GONE);
                                budgetLabel.setVisibility(View.GONE);

                                // authToken is still null if no reply so far had a comfort object,
                                // and calling equalsIgnoreCase on it then throws into the catch.
                                if (authToken.equalsIgnoreCase("true")) {
                                    vanTimeText.setVisibility(View.VISIBLE);
                                    vanTimeText.setText(comfortTimeToReach);
                                    selectOnTime();
                                } else if (authToken.equalsIgnoreCase("false") || authToken.equals("")) {
                                    vanTimeText.setText(getResources().getString(R.string.msg_car_not_available));
                                    updateBookingType("false");
                                }

                            }

                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (requestType == 1008) {
                        // 1008 logout; an empty reply is ignored.
                        if (response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.trim());
                                String reponsees = jsonObject.getString("data");
                                String dataliste = CryptoUtils.decrypt(reponsees);
                                JSONObject jsonObjecti = new JSONObject(dataliste);
                                String status = jsonObjecti.getString("Status");
                                String message = jsonObjecti.optString("Message");
                                // Status "true" clears every preference except PREPOPULATE_EMAIL,
                                // which is written back. It then closes all activities of the task
                                // and starts SplashScreenActivity.
                                if (status.equalsIgnoreCase("true")) {

                                    String prePopulateEmail = "";

                                    if (preferences.getString("PREPOPULATE_EMAIL", "") != null && !preferences.getString("PREPOPULATE_EMAIL", "").equals("")) {
                                        prePopulateEmail = preferences.getString("PREPOPULATE_EMAIL", "");
                                    }

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.clear();
                                    editor.putString("PREPOPULATE_EMAIL", prePopulateEmail);
                                    editor.commit();

                                    // finishAffinity exists from API 16 on; older devices use the
                                    // compat version.
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        finishAffinity();
                                    } else {
                                        ActivityCompat.finishAffinity(BookingScreen.this);
                                    }

                                    Intent intent = new Intent(BookingScreen.this, SplashScreenActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else if (status.equalsIgnoreCase("false")) {

                                    // A "false" status shows the server's message in an
                                    // ErrorDialog, and any other status that is not "true" uses
                                    // AppHelper.showHtmlMessageDialog.
                                    new ErrorDialog(getApplicationContext(), BookingScreen.this, message);


                                } else {
                                    AppHelper.showHtmlMessageDialog(BookingScreen.this, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (requestType == 1009) {
                        if (response.length() > 0) {
                            try {
                                JSONObject j1 = new JSONObject(response.trim());
                                String reponsees = j1.getString("data");
                                String dataliste = CryptoUtils.decrypt(reponsees);
                                JSONObject jsonObjecti = new JSONObject(dataliste);
                                String status = jsonObjecti.getString("Status");
                                String message = jsonObjecti.optString("Message");
                                if (status.equalsIgnoreCase("true")) {
                                    // The current selection is copied to AppConstants before the
                                    // request map is built.
                                    AppConstants.ridePrice = ridePrice;
                                    AppConstants.rideType = rideType;
                                    AppConstants.rentalHours = rentalHours;
                                    AppConstants.rentalPlanId = rentalPlanId;
                                    AppConstants.paymentMethod = paymentMethod;

                                    String pickupLatitude = "";
                                    String pickupLongitude = "";
                                    String dropLatitude = "";
                                    String dropLongitude = "";


                                    // AppConstants.pickupLatLng and AppConstants.dropLatLng are
                                    // expected as "latitude,longitude". A value without a comma
                                    // throws here, and the next screen is never opened.
                                    String[] pickup = AppConstants.pickupLatLng.split(",");
                                    pickupLatitude = pickup[0];
                                    pickupLongitude = pickup[1];

                                    String[] dropLocation = AppConstants.dropLatLng.split(",");
                                    dropLatitude = dropLocation[0];
                                    dropLongitude = dropLocation[1];

                                    HashMap<String, String> requestParams = new HashMap<>();
                                    AppHelper.setLanguageFromLocale();
                                    requestParams.put("RiderId", riderId);
                                    requestParams.put("PickupLocation", AppConstants.pickupAddress);
                                    requestParams.put("DropLocation", AppConstants.dropAddress);
                                    requestParams.put("PickupLatitude", pickupLatitude);
                                    requestParams.put("PickupLongitude", pickupLongitude);
                                    requestParams.put("DropLatitude", dropLatitude);
                                    requestParams.put("DropLongitude", dropLongitude);
                                    requestParams.put("PickupPlaceId", AppConstants.pickupPlaceId);
                                    requestParams.put("DropPlaceId", AppConstants.dropPlaceId);
                                    // BookingType is always "1" in this guest path. RideType is
                                    // "2" for kilometer and "1" otherwise.
                                    requestParams.put("BookingType", "1");
                                    requestParams.put("CarTypeId", AppConstants.selectedCarType);
                                    if (rideType.equalsIgnoreCase("kilometer")) {
                                        String str = "2";
                                        requestParams.put("RideType", str);
                                    } else {
                                        String str = "1";
                                        requestParams.put("RideType", str);
                                    }
                                    if (rideType.equals("kilometer")) {
                                        requestParams.put("RentalPlanId", "");
                                    } else {
                                        requestParams.put("RentalPlanId", rentalPlanId);
                                    }
                                    requestParams.put("hour", String.valueOf(rentalHours));
                                    requestParams.put("PaymentType", paymentType);
                                    requestParams.put("RidePrice", ridePrice);
                                    requestParams.put("BookingFrom", "1");
                                    requestParams.put("DriverNotes",driverNotes);
                                    requestParams.put("Language",AppConstants.language);
                                    requestParams.put("environment", AppConstants.environment);
                                    requestParams.put("Platform", "2");

                                    String requestParam = "" + new JSONObject(requestParams);

                                    try {
                                        new JSONObject(requestParam);
                                    } catch (Exception e) {
                                    }

                                   // The guest continues to LoginMobileActivity with the booking
                                   // map and both LatLngs as extras. The map is a serializable
                                   // HashMap, and LatLng is parcelable.
                                   Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);

                                    intent.putExtra("FROM", "guestLogin");
                                    intent.putExtra("DROPUPFinal", dropLatLng);
                                    intent.putExtra("dropup", pickupLatLng);
                                    intent.putExtra("map", requestParams);
                                    startActivity(intent);
                                    bookButton.setEnabled(true);
                                } else if (status.equalsIgnoreCase("false")) {
                                    showRestrictionAlert("");
                                } else {
                                    AppHelper.showHtmlMessageDialog(BookingScreen.this, message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Booking result, code 1002. The pretime flag in CryptoUtils is cleared, then
                    // AllowPreBooking decides. "false" with pre-time shows a confirmation whose OK
                    // returns to MainActivity. "false" otherwise opens RideStatusActivity with
                    // RideId and the last booking map. "0" shows the message. "1" asks, and No
                    // returns home with card. "2" switches paymentMethod to cash without a dialog.
                    // Any other value shows the message.
                    if (CryptoUtils.bookingTimeFlag.equalsIgnoreCase("pretime")) {
                        CryptoUtils.bookingTimeFlag = "";
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    String reponsees = jsonObject.getString("data");
                    String dataliste = CryptoUtils.decrypt(reponsees);
                    JSONObject jsonObjecti = new JSONObject(dataliste);
                    String message1 = jsonObjecti.getString("Message");
                    String AllowPreBooking = jsonObjecti.optString("AllowPreBooking");
                    String RideId = jsonObjecti.optString("RideId");
                    if (AllowPreBooking.equals("false") && bookingType.equalsIgnoreCase("pre-time")) {
                        // preBookingStatus is "done" while the confirmation is open and is cleared
                        // when OK leaves the screen.
                        CryptoUtils.preBookingStatus = "done";
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView1 = inflater.inflate(R.layout.message_dialog, null);

                        AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this);
                        dialogBuilder1.setView(dialogView1);
                        dialogBuilder1.setCancelable(false);
                        final AlertDialog dialog1 = dialogBuilder1.create();

                        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog1.show();
                        TextView tvTitel11 = (TextView) dialogView1.findViewById(R.id.tvTitel11);
                        TextView verifyEmailDesc11 = (TextView) dialogView1.findViewById(R.id.verifyEmailDesc11);
                        verifyEmailDesc11.setVisibility(View.VISIBLE);
                        int gravity = Gravity.CENTER;
                        tvTitel11.setGravity(gravity);
                        verifyEmailDesc11.setTypeface(verifyEmailDesc11.getTypeface(), Typeface.NORMAL);
                        verifyEmailDesc11.setTextSize(14f);
                        tvTitel11.setTypeface(tvTitel11.getTypeface(), Typeface.BOLD);
                        tvTitel11.setTextColor(getResources().getColor(R.color.black_color));
                        tvTitel11.setText(getResources().getString(R.string.pre_booking_confirmed));
                        verifyEmailDesc11.setText(message1);
                        TextView ok_btn22 = (TextView) dialogView1.findViewById(R.id.ok_btn22);
                        ok_btn22.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog1.cancel();

                                if (bookingType.equalsIgnoreCase("pre-time")) {
                                    CryptoUtils.preBookingStatus
                                            = "";
                                    AppConstants.dropAddress = "";
                                    AppConstants.pickupAddress = "";
                                    Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                    intent.putExtra("FROM", "ORDER");
                                    intent.putExtra("ID", riderId);
                                    intent.putExtra("NAME", CryptoUtils.userName);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    dialog1.cancel();
                                }
                            }
                        });


                        alertDialog = dialog1;
                        alertDialog.show();


                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = alertDialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        // The confirmation window is fixed at 800 by 550 pixels, whatever the
                        // screen density.
                        lp.width = 800;
                        lp.height = 550;
                        alertDialog.getWindow().setAttributes(lp);
                        TextView textView = dialog1.findViewById(android.R.id.message);
                        Typeface face = Typeface.createFromAsset(getAssets(),
                                "font/helvetica.ttf");
                        textView.setTypeface(face);

                        Button bp = dialog1.getButton(DialogInterface.BUTTON_NEUTRAL);
                        bp.setAllCaps(false);
                        Button bn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        bn.setAllCaps(false);
                        Button btn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        positiveButtonLL.weight = 10;
                        btn.setLayoutParams(positiveButtonLL);
                        Button btnn = dialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                        btnn.setGravity(Gravity.CENTER);
                        bp.setTextColor(getResources().getColor(R.color.colorPrimary));
                        bn.setTextColor(getResources().getColor(R.color.colorPrimary));
                        dialog1.setCanceledOnTouchOutside(false);

                    } else if (AllowPreBooking.equals("false") && !bookingType.equalsIgnoreCase("pre-time")) {
                        // FINALORDERHASHMAP is emptied before the ride status screen opens.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("FINALORDERHASHMAP", "");
                        editor.commit();

                        Intent intent = new Intent(this, RideStatusActivity.class);
                        intent.putExtra("FROM", "activity");
                        intent.putExtra("BookingId", RideId);
                        // requestParams is the map from the submitBooking call that produced this
                        // reply.
                        intent.putExtra("hashMapFinal", requestParams);
                        startActivity(intent);

                    } else {
                        if (AllowPreBooking.equalsIgnoreCase("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message1)
                                    .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();

                                        }
                                    })
                                    .setCancelable(false);

                            final AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            TextView textView = alertDialog.findViewById(android.R.id.message);
                            Typeface face = Typeface.createFromAsset(getAssets(),
                                    "font/helvetica.ttf");
                            textView.setTypeface(face);
                            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                            btn.setAllCaps(false);
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            btn.setLayoutParams(positiveButtonLL);
                            Button btnn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btnn.setGravity(Gravity.CENTER);


                        } else {
                            if (AllowPreBooking.equalsIgnoreCase("1")) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message1)
                                        .setPositiveButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }

                                        })
                                        .setCancelable(false)
                                        .setNeutralButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // No resets the payment method to card and clears
                                                // both addresses before returning home, clearing the
                                                // activities above MainActivity.
                                                AppConstants.paymentMethod = "card";
                                                AppConstants.dropAddress = "";
                                                AppConstants.pickupAddress = "";
                                                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                                intent.putExtra("FROM", "ORDER");
                                                intent.putExtra("ID", riderId);
                                                intent.putExtra("NAME", CryptoUtils.userName);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                TextView textView = alertDialog.findViewById(android.R.id.message);
                                Typeface face = Typeface.createFromAsset(getAssets(),
                                        "font/helvetica.ttf");
                                textView.setTypeface(face);


                                Button bp = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                                bp.setAllCaps(false);
                                Button bn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                bn.setAllCaps(false);
                                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));

                            } else {
                                if (AllowPreBooking.equalsIgnoreCase("2")) {

                                    // AllowPreBooking "2" only switches the local paymentMethod to
                                    // cash; no dialog or navigation follows.
                                    paymentMethod = "cash";
                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage(message1)
                                            .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.cancel();

                                                }
                                            })
                                            .setCancelable(false);

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                    TextView textView = alertDialog.findViewById(android.R.id.message);
                                    Typeface face = Typeface.createFromAsset(getAssets(),
                                            "font/helvetica.ttf");
                                    textView.setTypeface(face);
                                    Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
                                    btn.setAllCaps(false);
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                    btn.setLayoutParams(positiveButtonLL);
                                    Button btnn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btnn.setGravity(Gravity.CENTER);

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    /**
     * Configures the map, reads pickup and drop from AppConstants, restores the booking state for
     * the launch modes that return here, then draws the route and moves the camera. Pickup and
     * drop must be "lat,lng" strings. A parse failure skips the mode handling, but the route and
     * camera steps after the catch still run with any LatLng already set.
     */
    @Override
    public void onMapReady(GoogleMap mapReady) {
        map = mapReady;

        // My-location is enabled only when both location permissions are granted, because the map
        // requires location permission for it.
        if (ContextCompat
                .checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // Zoom, tilt and rotate gestures are off and zoom is capped at 20.4, so the view is driven
        // by the camera calls below and in drawRoute.
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);

        map.setMaxZoomPreference(20.4f);

        map.setBuildingsEnabled(false);
        DisplayMetrics dm_1 = getResources().getDisplayMetrics();
        int screenWidth_1 = dm_1.widthPixels;
        int screenHeight_1 = dm_1.heightPixels / 5;

        try {
            final LocationManager locationManager_1 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            Location location = locationManager_1.getLastKnownLocation(locationManager_1
                    .getBestProvider(criteria, true));
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location currentLocation = mLocationManager.getLastKnownLocation(provider);
                if (currentLocation == null) {
                    continue;
                }
                if (bestLocation == null || currentLocation.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = currentLocation;
                }
            }

            String[] currentLocationList = AppConstants.pickupLatLng.split(",");
            String pickup_lat = currentLocationList[0];
            String pickup_lon = currentLocationList[1];
            double plat = Double.parseDouble(pickup_lat);
            double plon = Double.parseDouble(pickup_lon);
            pickupLatLng = new LatLng(plat, plon);

            String[] currentLocationList1 = AppConstants.dropLatLng.split(",");
            String drop_lat = currentLocationList1[0];
            String drop_lon = currentLocationList1[1];
            double plat2 = Double.parseDouble(drop_lat);
            double plon2 = Double.parseDouble(drop_lon);
            dropLatLng = new LatLng(plat2, plon2);
            // Launch modes that carry a booking in progress: prebook, booking, bookingRegister and
            // guestLogin. Other modes, such as home or splash, skip this block.
            if (getIntent().getStringExtra("from").equals("prebook")
                    || getIntent().getStringExtra("from").equals("booking")
                    || getIntent().getStringExtra("from").equals("bookingRegister")
                    || getIntent().getStringExtra("from").equals("guestLogin")) {
                if (bookingMode.equals("bookingRegister") && AppConstants.nextScreen.equals("true")) {
                    AppConstants.nextScreen = "home";
                    showRegistrationSuccessDialog();
                }

                if (AppConstants.selectedCarType.equals("1")) {
                    showBudgetTaxi();
                } else if (AppConstants.selectedCarType.equals("2")) {
                    refreshBookingView();
                } else if (AppConstants.selectedCarType.equals("3")) {
                    showVanTaxi();
                }
                // Returning from login ("booking" or "bookingRegister") restores the booking type,
                // payment, ride type and date from AppConstants. It then picks on-time or pre-time
                // from the status text and the selected type's ETA, and refreshes prices.
                if (bookingMode.equals("booking") || bookingMode.equals("bookingRegister")) {
                    bookingType = AppConstants.bookingType;
                    if (bookingType.equals("pre-time")) {
                        updateBookingType("true");
                    }
                    paymentMethod = AppConstants.paymentMethod;
                    rideType = AppConstants.rideType;
                    // AppConstants.bookingDate is read once and cleared, so a later visit does not
                    // reuse it.
                    bookingDate2 = AppConstants.bookingDate;
                    AppConstants.bookingDate = "";

                    // On-time is chosen only when the status text is not already selected and the
                    // stored text for the current car type is non-empty: budgetEta for 1,
                    // luxuryEta for 2, vanEta for 3. Otherwise the booking becomes pre-time.
                    if (bookingStatusText.isSelected()) {
                        updateBookingType("true");
                    } else if (budgetEta.equals("") && budgetEta.length() == 0
                            && AppConstants.selectedCarType.equals("1")) {
                        updateBookingType("true");
                    } else if (luxuryEta.equals("") && luxuryEta.length() == 0
                            && AppConstants.selectedCarType.equals("2")) {
                        updateBookingType("true");
                    } else if (vanEta.equals("") && vanEta.length() == 0
                            && AppConstants.selectedCarType.equals("3")) {
                        updateBookingType("true");
                    } else {
                        selectOnTime();
                    }
                    submitBooking2();
                } else {
                    // prebook and guestLogin force pre-time and simulate a tap on the status text,
                    // which runs onClick's prebooking branch for a signed-in rider.
                    bookingType = "pre-time";
                    paymentMethod = AppConstants.paymentMethod;
                    rideType = AppConstants.rideType;
                    bookingStatusText.performClick();
                }
                // This runs after either branch, so an empty budgetEta forces pre-time for
                // car type 1.
                if (budgetEta.equals("") && budgetEta.length() == 0
                        && AppConstants.selectedCarType.equals("1")) {
                    updateBookingType("true");
                }
                // paymentType "1" selects the cash option through a simulated click; any other
                // value selects card.
                if (paymentType.equals("1")) {
                    if (AppConstants.selectedCarType.equals("1")) {
                        bookButton.setText(getResources().getString(R.string.budgettaxi));
                    } else if (AppConstants.selectedCarType.equals("2")) {
                        bookButton.setText(getResources().getString(R.string.luxurytaxi));
                    } else if (AppConstants.selectedCarType.equals("3")) {
                        bookButton.setText(getResources().getString(R.string.vantaxi));
                    }
                    cashLabel.setVisibility(View.VISIBLE);
                    cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                    cardSubtitle.setVisibility(View.VISIBLE);
                    cardOption.performClick();
                } else {
                    cardButton.performClick();
                    cashLabel.setVisibility(View.GONE);
                }

                // Kilometer rides reset rentalHours. Hourly rides restore the plan from
                // AppConstants, show the hour row, and refresh session and prices. bookingDate2 is
                // reset to now only for modes other than booking and bookingRegister, which
                // restored it above.
                if (rideType.equalsIgnoreCase("kilometer")) {
                    rentalHours = 0;
                    hourOption.setSelected(true);
                    hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
                } else {
                    rentalHours = AppConstants.rentalHours;
                    rentalPlanId = AppConstants.rentalPlanId;
                    rideType = "hour";
                    distanceText.setText(rentalHours + getResources().getString(R.string.new_hour));
                    addressRow.setVisibility(View.VISIBLE);
                    defaultHourLayout.setVisibility(View.GONE);
                    hourOption.setSelected(false);
                    hourOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                    hourOption.setTextColor(getResources().getColor(R.color.black_color));

                    postRiderSession();
                    if (!bookingMode.equals("booking") && !bookingMode.equals("bookingRegister")) {
                        updateBookingDateTime();
                    }
                    submitBooking2();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // storeRoute runs even when the block above failed, using whatever LatLngs are set.
        storeRoute(pickupLatLng, dropLatLng);
        if (pickupLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(pickupLatLng);
            builder.zoom(18f);
            builder.tilt(0.0f);
            CameraPosition cameraPosition = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // When both points exist, the second camera animation replaces the first, so the camera
        // ends on the drop point until drawRoute fits the whole route.
        if (dropLatLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(dropLatLng);
            builder.zoom(18f);
            builder.tilt(0.0f);
            CameraPosition cameraPosition = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // A tap on the marker with id "m1" reopens PickUpActivity; any other marker, driver cars
        // included, opens DropUpActivity. Both set card as the payment method, pass bookingMode as
        // "from", and close this screen. Returning false keeps the map's default tap behavior.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                AppConstants.paymentMethod = "card";
                if (arg0.getId().equals("m1")) {
                    Intent pickupIntent = new Intent(MainActivity.getAppContext(), PickUpActivity.class);
                    pickupIntent.putExtra("locname", "" + AppConstants.pickupAddress);
                    pickupIntent.putExtra("country", AppConstants.countryName);
                    pickupIntent.putExtra("from", bookingMode);
                    startActivity(pickupIntent);
                    finish();
                } else {
                    Intent dropIntent = new Intent(MainActivity.getAppContext(), DropUpActivity.class);
                    dropIntent.putExtra("location", "" + AppConstants.dropAddress);
                    dropIntent.putExtra("country", AppConstants.countryName);
                    dropIntent.putExtra("from", bookingMode);
                    startActivity(dropIntent);
                    finish();
                }
                return false;
            }
        });

        mapReady.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Move the marker anchors depending on where the markers sit on screen
                if (pickupMarker2 != null) {
                    Point drop_point = map.getProjection().toScreenLocation(pickupLatLng);
                    pickupMarker2.setAnchor(drop_point.x < dpToPx(getApplicationContext(), 160.0f) ? 0.0f : 1.0f,
                            drop_point.y < dpToPx(getApplicationContext(), 80.0f) ? 0.1f : 1.1f);
                }
                // The drop marker uses the same rule as the pickup, written with >= and swapped
                // results.
                if (dropMarker != null) {
                    Point drop_point = map.getProjection().toScreenLocation(dropLatLng);
                    dropMarker.setAnchor(drop_point.x >= dpToPx(getApplicationContext(), 160.0f) ? 1.0f : 0.0f,
                            drop_point.y >= dpToPx(getApplicationContext(), 80.0f) ? 1.1f : 0.1f);
                }
            }
        });

    }

    /**
     * Final booking request (code 1002) to AppConstants.preBookingUrl, shown with pendingDialog.
     * The visible date row decides pre-time (BookingType "2") or on-time ("1"). bookingDate2 is
     * split on "-": the first two parts are zero-padded and the third keeps the year with the
     * time, so day 5 of month 3 at 09:07 gives "05-03-" plus the year and " 09:07:00".
     */
    public void submitBooking() {

        if (dateRow.getVisibility() == View.VISIBLE) {
            bookingType = "pre-time";
        } else {
            bookingType = "on_time";
        }
        String serviceUrl = AppConstants.preBookingUrl;
        String[] date_str = bookingDate2.split("-");
        String mon, day, year;
        mon = zeroPad(date_str[0]);
        day = zeroPad(date_str[1]);
        year = date_str[2];
        String booking_date = mon + "-" + day + "-" + year;

        String[] sourceLocationList = AppConstants.pickupLatLng.split(",");
        String pickup_lat = sourceLocationList[0];
        String pickup_lon = sourceLocationList[1];
        String[] destLocationList = AppConstants.dropLatLng.split(",");
        String drop_lat = destLocationList[0];
        String drop_lon = destLocationList[1];
        // Stored in the field so the 1002 reply can pass it on to RideStatusActivity.
        requestParams = new HashMap<String, String>();
        AppHelper.setLanguageFromLocale();
        requestParams.put("RiderId", riderId);
        requestParams.put("PickupLocation", AppConstants.pickupAddress);
        requestParams.put("DropLocation", AppConstants.dropAddress);
        requestParams.put("PickupLatitude", pickup_lat);
        requestParams.put("DropLatitude", drop_lat);
        requestParams.put("PickupLongitude", pickup_lon);
        requestParams.put("DropLongitude", drop_lon);
        requestParams.put("PickupPlaceId", AppConstants.pickupPlaceId);
        requestParams.put("DropPlaceId", AppConstants.dropPlaceId);
        requestParams.put("BookingType", bookingType.equals("pre-time") ? "2" : "1");  // 1 onTime 2 PreTime
        requestParams.put("CarTypeId", AppConstants.selectedCarType);
        requestParams.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");  // 2 kilometer, 1 otherwise
        requestParams.put("RentalPlanId", rideType.equals("kilometer") ? "" : rentalPlanId);
        requestParams.put("hour", String.valueOf(rentalHours));
        requestParams.put("PaymentType", paymentType);  //1 cash 2 card
        requestParams.put("BookingDateTime", booking_date);
        requestParams.put("RidePrice", ridePrice);
        // Stores the ride choices back into shared state so a later visit to this screen restores
        // them. A paymentType other than "1" or "2" leaves AppConstants.paymentMethod unchanged.
        AppConstants.ridePrice = ridePrice;
        AppConstants.rideType = rideType;
        AppConstants.rentalHours = rentalHours;
        AppConstants.rentalPlanId = rentalPlanId;
        if (!paymentType.equals("") && paymentType.equals("1")) {
            AppConstants.paymentMethod = "cash";
        } else {
            if (!paymentType.equals("") && paymentType.equals("2")) {
                AppConstants.paymentMethod = "card";
            }
        }
        requestParams.put("BookingFrom", "1");
        requestParams.put("DriverNotes", driverNotes);
        requestParams.put("Language", AppConstants.language);
        requestParams.put("environment", AppConstants.environment);
        requestParams.put("Platform", "2");

        // The whole map is encrypted into the single "data" field.
        JSONObject json = new JSONObject(requestParams);
        String encrypted = CryptoUtils.encrypt(json.toString());
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("data", encrypted);
        String authStr = "" + json;


        sendRequest2(reqMap, 1002, serviceUrl, true);
    }

    /**
     * Sets bookingType to "on-time", selects and styles the status text, and puts each known ETA
     * back into its label, replacing later_booking texts. AppConstants.bookingType is not changed.
     * The drop marker is redrawn once the route end is known.
     */
    public void selectOnTime() {
        bookingType = "on-time";

        bookingStatusText.setEnabled(true);
        bookingStatusText.setSelected(true);
        if (!budgetEta.equals("") && budgetEta.length() != 0) {
            budgetLabel.setText(budgetEta);
        }
        if (!luxuryEta.equals("") && luxuryEta.length() != 0) {
            extraText.setText(luxuryEta);
        }
        if (!vanEta.equals("") && vanEta.length() != 0) {
            vanTimeText.setText(vanEta);
        }
        bookingStatusText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        bookingStatusText.setTextColor(getResources().getColor(R.color.dark_gray));

        if (currentLocation != null) {
            mapMode = 2;
            addDropMarker(currentLocation, "outer", "inner");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 matches the EditPayment launch in the book button handler. On return, if
        // online, the session is refreshed, and isRequestPending lets the 1001 reply go on to
        // rider details.
        if (requestCode == 101) {
            if (NetworkUtils.isNetworkConnected(this)) {
                isRequestPending = true;
                postRiderSession();
            }
        }
    }

    /**
     * Back always goes to MainActivity with FROM "booking", after clearing both addresses and
     * resetting the payment method to card. Activities above MainActivity are cleared.
     */
    @Override
    public void onBackPressed() {
        try {
            AppConstants.paymentMethod = "card";
            AppConstants.dropAddress = "";
            AppConstants.pickupAddress = "";

            Intent activityChange = new Intent(BookingScreen.this, MainActivity.class);
            activityChange.putExtra("FROM", "booking");
            activityChange.putExtra("ID", riderId);
            activityChange.putExtra("NAME", CryptoUtils.userName);
            activityChange.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityChange);
            finish();
        } catch (Exception ignored) {
        }
    }


    /**
     * Per-type ETA text from the 1004 reply: budgetEta for type 1, luxuryEta for 2, vanEta for 3.
     * Empty means no car can come now, and the selectors and the now option treat that type as
     * later-only.
     */
    String budgetEta = "";
    String luxuryEta = "";
    String vanEta = "";
    /**
     * Holds the stored GUEST_ID after onCreate.
     */
    String bookingTime = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_screen);
        preferences = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        preferences.edit();
        if (bookingTime.equals("")) {
            bookingTime = preferences.getString("GUEST_ID", "");
        }
        bookingId = getString(R.string.as_guest_payment_to);

        // setUpToolbarAndMap ends with init, so the views are bound before onResume registers
        // receivers and sends requests.
        setUpToolbarAndMap();
    }

    /**
     * Single handler for every view that init gives this activity as listener, dispatched by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cash hides the card panel and records cash in the field and in AppConstants; the
            // cash button gets the gray selected look.
            case R.id.cash:
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
                AppConstants.paymentMethod = "cash";
                paymentMethod = "cash";
                cardButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                cardOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                cardButton.setTextColor(getResources().getColor(R.color.dark_gray));
                cardOption.setTextColor(getResources().getColor(R.color.black_color));
                break;
            // Card shows the card rows only when a card is on file, and records card in both
            // places.
            case R.id.card:
                paymentMethod = "card";
                if (cardAdded.equals("yes")) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    cardDetailsRow.setVisibility(View.VISIBLE);
                    cardSubtitle.setVisibility(View.GONE);
                }
                AppConstants.paymentMethod = paymentMethod;
                cardOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                cardButton.setBackgroundColor(getResources().getColor(R.color.grey200));
                cardButton.setTextColor(getResources().getColor(R.color.black_color));
                cardOption.setTextColor(getResources().getColor(R.color.dark_gray));
                break;

            // Signed-in riders: a non-cash rider whose cardAdded is "no" gets the add-card dialog
            // and stops here. Any other signed-in rider reaches fetchRiderDetails (code 1003),
            // whose reply shows the cancellation-fee dialog that leads to submitBooking. Guests
            // continue below.
            case R.id.bookcar: {//go to booking
                bookButton.setEnabled(false);
                if (riderId != null && riderId.length() != 0) {
                    bookButton.setEnabled(true);
                    if (!cardAdded.equals("") && cardAdded.equals("no") && !paymentType.equals("1")) {
                        showPaymentDialog(getResources().getString(R.string.pls_add_valid_creditcard), "CardNotAdded");
                        break;
                    }
                    if (paymentType.equals("2")) {
                        if (cardAdded.equals("no")) {
                            bookButton.setEnabled(true);
                            Intent intent = new Intent(BookingScreen.this, EditPayment.class);
                            intent.putExtra("RIDER_ID", riderId);
                            startActivityForResult(intent, 101);
                        } else {
                            fetchRiderDetails();
                        }
                    } else {
                        fetchRiderDetails();
                    }
                    bookButton.setEnabled(true);
                    break;
                }
                // Guests cannot book for later: the button stays disabled and a toast asks them to
                // log in.
                if (bookingType.equals("pre-time")) {
                    bookButton.setEnabled(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                // guest booking: keep the selection and continue through login
                AppConstants.ridePrice = ridePrice;
                AppConstants.rideType = rideType;
                AppConstants.rentalHours = rentalHours;
                AppConstants.rentalPlanId = rentalPlanId;
                AppConstants.paymentMethod = paymentMethod;
                String[] pickupParts = AppConstants.pickupLatLng.split(",");
                String pickupLatitude = pickupParts[0];
                String pickupLongitude = pickupParts[1];
                String[] dropParts = AppConstants.dropLatLng.split(",");
                String dropLatitude = dropParts[0];
                String dropLongitude = dropParts[1];
                // Same map as the 1009 guest path, except that BookingType follows bookingType.
                HashMap<String, String> bookingParams = new HashMap<>();
                AppHelper.setLanguageFromLocale();
                bookingParams.put("RiderId", riderId);
                bookingParams.put("PickupLocation", AppConstants.pickupAddress);
                bookingParams.put("DropLocation", AppConstants.dropAddress);
                bookingParams.put("PickupLatitude", pickupLatitude);
                bookingParams.put("DropLatitude", dropLatitude);
                bookingParams.put("PickupLongitude", pickupLongitude);
                bookingParams.put("DropLongitude", dropLongitude);
                bookingParams.put("PickupPlaceId", AppConstants.pickupPlaceId);
                bookingParams.put("DropPlaceId", AppConstants.dropPlaceId);
                bookingParams.put("BookingType", bookingType.equals("pre-time") ? "2" : "1");
                bookingParams.put("CarTypeId", AppConstants.selectedCarType);
                bookingParams.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");
                bookingParams.put("RentalPlanId", rideType.equals("kilometer") ? "" : rentalPlanId);
                bookingParams.put("hour", String.valueOf(rentalHours));
                bookingParams.put("PaymentType", paymentType);
                bookingParams.put("RidePrice", ridePrice);
                bookingParams.put("BookingFrom", "1");
                bookingParams.put("DriverNotes", driverNotes);
                bookingParams.put("Language", AppConstants.language);
                bookingParams.put("environment", AppConstants.environment);
                bookingParams.put("Platform", "2");
                String requestJson = "" + new JSONObject(bookingParams);
                try {
                    new JSONObject(requestJson);
                } catch (Exception ignored) {
                }
                Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);
                intent.putExtra("FROM", "guestLogin");
                intent.putExtra("DROPUPFinal", dropLatLng);
                intent.putExtra("dropup", pickupLatLng);
                intent.putExtra("map", bookingParams);
                startActivity(intent);
                bookButton.setEnabled(true);
                break;
            }
            // If the guest's selected type, marked by its visible info icon, shows later_booking,
            // only a toast appears. Otherwise the 1009 pickup check runs, and its success opens
            // login with the booking map.
            case R.id.loginregister_btn:
                if (budgetInfoIcon.getVisibility() == View.VISIBLE
                        && budgetLabel.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                if (luxuryInfoIcon.getVisibility() == View.VISIBLE
                        && extraText.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                if (budgetCheck.getVisibility() == View.VISIBLE
                        && vanTimeText.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                requestPickupDetails();
                break;
            case R.id.drivernotes:
                showDriverNotesDialog();
                break;
            // Only for signed-in riders. A selected status text, or an empty ETA for the selected
            // type, opens the book-later dialog. Otherwise the ride turns on-time, bookingDate2 is
            // reset to now, and the status text is selected and grayed.
            case R.id.prebooking:
            case R.id.tvDatePrebook:
                if (riderId != null && riderId.length() != 0) {
                    if (v.getId() == R.id.prebooking) {
                        if (bookingStatusText.isSelected()) {
                            setPreTimeBooking();
                        } else {
                            if (budgetEta.equals("") && budgetEta.length() == 0 && AppConstants.selectedCarType.equals("1")) {
                                setPreTimeBooking();
                            } else if (luxuryEta.equals("") && luxuryEta.length() == 0 && AppConstants.selectedCarType.equals("2")) {
                                setPreTimeBooking();
                            } else if (vanEta.equals("") && vanEta.length() == 0 && AppConstants.selectedCarType.equals("3")) {
                                setPreTimeBooking();
                            } else {
                                updateBookingDateTime();

                                bookingType = "on-time";
                                AppConstants.bookingType = "on-time";
                                if (AppConstants.selectedCarType.equals("1")) {
                                    budgetLabel.setText(budgetEta);
                                } else if (AppConstants.selectedCarType.equals("2")) {
                                    extraText.setText(luxuryEta);
                                } else if (AppConstants.selectedCarType.equals("3")) {
                                    vanTimeText.setText(vanEta);
                                }

                                bookingStatusText.setSelected(true);
                                bookingStatusText.setBackgroundColor(getResources().getColor(R.color.grey200));
                                bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
                                if (currentLocation != null) {
                                    mapMode = 2;
                                    addDropMarker(currentLocation, "outer", "inner");
                                }
                            }
                        }
                    } else {
                        // Tapping the date text performs a long click on the status text.
                        bookingStatusText.performLongClick();
                    }
                }
                break;
            // Closing the date row returns to an immediate booking and refreshes prices.
            case R.id.imgClosePreDate:
                dateRow.setVisibility(View.GONE);
                normalBookingLayout.setVisibility(View.VISIBLE);
                AppConstants.bookingType = "";
                updateBookingDateTime();
                submitBooking2();
                selectOnTime();
                break;
            // Guest login link: keeps the selection and bookingDate2 in AppConstants, which
            // onMapReady restores when this screen opens again with "booking".
            case R.id.tvLoginRegister: {
                AppConstants.ridePrice = ridePrice;
                AppConstants.rideType = rideType;
                AppConstants.rentalHours = rentalHours;
                AppConstants.rentalPlanId = rentalPlanId;
                AppConstants.paymentMethod = paymentMethod;
                AppConstants.bookingDate = bookingDate2;
                Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);
                intent.putExtra("FROM", "booking");
                intent.putExtra("DROPUPFinal", dropLatLng);
                intent.putExtra("dropup", pickupLatLng);
                startActivity(intent);
                break;
            }

            case R.id.budgetcar:
            case R.id.bugettime:
            case R.id.budgetname:
                showBudgetTaxi();
                break;
            case R.id.luxurycar:
            case R.id.luxurytime:
            case R.id.luxuryname:
                refreshBookingView();
                break;
            case R.id.vancar:
            case R.id.vantime:
            case R.id.vanname:
                showVanTaxi();
                break;
            // Selected means kilometer pricing is active, so a tap switches to hourly:
            // pendingAction "1" makes the 1005 reply to requestCarTypes open the hour picker. When
            // not selected, the tap switches back to kilometer, clears rentalHours and refreshes
            // prices.
            case R.id.hour:
            case R.id.oldLay_hour:
                pendingAction = "1";
                if (hourOption.isSelected()) {
                    hourOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                    hourOption.setTextColor(getResources().getColor(R.color.black_color));
                    requestCarTypes();
                    rideType = "hour";
                    hourOption.setSelected(false);
                } else {
                    hourOption.setBackgroundResource(R.color.grey200);
                    rentalHours = 0;
                    hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
                    rideType = "kilometer";
                    submitBooking2();
                    hourOption.setSelected(true);
                }
                break;
            // Closing the hour row clears the selection and clicks the hour option, which takes
            // the kilometer branch. pendingAction, which that click set to "1", is cleared
            // afterwards.
            case R.id.imgClosePreHour:
                defaultHourLayout.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.GONE);
                hourOption.setSelected(false);
                hourOption.performClick();
                pendingAction = "";

                break;
            // The second card row forwards to the first, which opens the logout dialog.
            case R.id.tvLogout1:
                cardDetailsRow.performClick();
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            // Yes (the neutral button) leaves for MainActivity like Back; No (the positive button)
            // only closes the prompt. Offline, only a toast is shown.
            case R.id.close:
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookingScreen.this);
                    builder.setMessage(getResources().getString(R.string.alert_cancelbooking)).setNeutralButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                AppConstants.paymentMethod = "card";
                                AppConstants.dropAddress = "";
                                AppConstants.pickupAddress = "";

                                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                intent.putExtra("FROM", "booking");
                                intent.putExtra("ID", riderId);
                                intent.putExtra("NAME", CryptoUtils.userName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception ignored) {
                            }

                        }
                    }).setCancelable(false).setPositiveButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    TextView myMsg = (TextView) alert.findViewById(android.R.id.message);
                    Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

                    myMsg.setTypeface(font);
                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    Toast.makeText(BookingScreen.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * driverReceiver is not handled here; it follows onResume and onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(visibleTextReceiver);
        unregisterReceiver(visibleReceiver);
    }

    /**
     * The toolbar up arrow takes the same exit as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                AppConstants.paymentMethod = "card";
                AppConstants.dropAddress = "";
                AppConstants.pickupAddress = "";

                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                intent.putExtra("FROM", "booking");
                intent.putExtra("ID", riderId);
                intent.putExtra("NAME", CryptoUtils.userName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception ignored) {
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistered on every pause, so driver broadcasts are handled only while the screen is in
     * front. The error raised when it was not registered is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(driverReceiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * On each resume, registers driverReceiver for "com.mydata" and the visibility receivers, then
     * refreshes prices and session. A bookingDate of "1", set by a splash launch with a pickup
     * time, keeps bookingDate2 instead of resetting it to now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.pendingEvent = "";
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        IntentFilter mHandleMessageReceiver = new IntentFilter("com.mydata");
        AppHelper.registerOwnReceiver(this, driverReceiver, mHandleMessageReceiver);
        try {
            AppHelper.registerOwnReceiver(this, visibleReceiver, new IntentFilter("visible"));
            AppHelper.registerOwnReceiver(this, visibleReceiver, new IntentFilter("visiblepick"));
            AppHelper.registerOwnReceiver(this, visibleTextReceiver, new IntentFilter("visible_text"));
        } catch (Exception ignore) {
        }
        // On the main thread, runOnUiThread runs at once; submitBooking2 uses bookingDate2 as it
        // stands before updateBookingDateTime.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitBooking2();
                postRiderSession();
                if (bookingDate.equals("")) {
                    updateBookingDateTime();
                }
            }
        });
    }


    PolylineOptions polyline = null, routeLine = null;
    String budgetVanPrice = "";
    TextView strCashLabel;

    /**
     * Fetches directions between the two points. On failure, only the pickup and drop markers are
     * placed. On success, each leg sets arrivalTimeText from its duration, the first step places
     * the pickup marker, and the overview polyline is decoded and drawn as fading segments, ending
     * with the drop marker and a camera fit.
     */
    public void drawRoute(String srcLat, String srcLon, String desLat, String desLon) {

        createHttpClient().get(buildDirectionsUrl(srcLat, srcLon, desLat, desLon), null,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable t) {

                        // Without a route, only the pickup and drop markers are shown
                        if (pickupLatLng != null) {
                            mapMode = 1;
                            addCarMarker(pickupLatLng, "inner", "inner", "0");
                        }
                        if (dropLatLng != null) {
                            mapMode = 2;
                            addDropMarker(dropLatLng, "outer", "inner");

                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] res) {

                        JSONObject json = parseJsonSafe(new String(res));

                        // A status other than "OK", including one from an unreadable body, draws
                        // neither route nor markers.
                        if (json.optString("status").equals("OK")) {

                            JSONArray routes = json.optJSONArray("routes");

                            for (int i = 0; i < routes.length(); i++) {
                                try {
                                    JSONArray legs = ((JSONObject) routes.get(i))
                                            .getJSONArray("legs");
                                    for (int j = 0; j < legs.length(); j++) {
                                        JSONObject legs_json = legs.getJSONObject(i);

                                        JSONObject timeObject = legs_json
                                                .getJSONObject("duration");

                                        JSONArray steps = legs_json.getJSONArray("steps");

                                        // duration.value is in seconds; adding it to now gives the
                                        // arrival time shown as HH:mm.
                                        int time = Integer.parseInt(timeObject.getString("value"));
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.SECOND, time);
                                        Date currentTime = calendar.getTime();
                                        SimpleDateFormat parserSDF = new SimpleDateFormat("HH:mm");
                                        String display = parserSDF.format(currentTime);

                                        arrivalTimeText = getResources().getString(R.string.text_about) + ". " + display + "h";

                                        int len = steps.length();
                                        for (int k = 0; k < steps.length(); k++) {

                                            JSONObject start_loc = steps.getJSONObject(k)
                                                    .getJSONObject("start_location");

                                            JSONObject end_loc = steps.getJSONObject(k)
                                                    .getJSONObject("end_location");

                                            double lat = start_loc.getDouble("lat");
                                            double lng = start_loc.getDouble("lng");

                                            double lat1 = end_loc.getDouble("lat");
                                            double lng1 = end_loc.getDouble("lng");

                                            LatLng latLng = new LatLng(lat, lng);
                                            LatLng end = new LatLng(lat1, lng1);

                                            // Only the first step of a leg (k == 0) places the
                                            // pickup marker at its start, with mapMode 1 for the
                                            // info window.
                                            if (k == 0) {
                                                mapMode = 1;
                                                addCarMarker(latLng, "inner", "inner", "0");
                                            }

                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (pickupLatLng != null) {
                                        mapMode = 1;
                                        addCarMarker(pickupLatLng, "inner", "inner", "0");
                                    }
                                    if (dropLatLng != null) {
                                        mapMode = 2;
                                        addDropMarker(dropLatLng, "outer", "inner");

                                    }
                                }

                            }


                            JSONObject overPolyLine = routes.optJSONObject(0)
                                    .optJSONObject("overview_polyline");
                            String encodedPoints = overPolyLine.optString("points");

                            final List<LatLng> points_temp = decodePolyline(encodedPoints);

                            // The map calls run on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The route colour fades from (46, 139, 87) towards black along the path
                                    float steps = 46f / points_temp.size();
                                    float steps1 = 139f / points_temp.size();
                                    float steps2 = 87f / points_temp.size();

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    builder.include(points_temp.get(0));

                                    int check = 1;
                                    int tot = points_temp.size() - 1;
                                    for (int i = 1; i < points_temp.size(); i++) {


                                        builder.include(points_temp.get(i));

                                        // Each channel drops linearly with the index; with 100
                                        // points, segment 50 gets (23, 69, 43).
                                        int aa = (int) (46f - (steps * i));
                                        int bb = (int) (139f - (steps1 * i));
                                        int cc = (int) (87f - (steps2 * i));
                                        int color = Color.rgb(aa, bb, cc);

                                        PolylineOptions line = new PolylineOptions();
                                        line.width(8);
                                        line.color(color);
                                        line.geodesic(true);

                                        // check equals i throughout, so this holds only at the
                                        // last index. The drop marker goes at the route's final
                                        // point, and currentLocation keeps that point for later
                                        // redraws.
                                        if ((tot - check) == 0) {
                                            double locationLatitude = points_temp.get(i).latitude;
                                            double locationLongitude = points_temp.get(i).longitude;
                                            currentLocation = new LatLng(locationLatitude, locationLongitude);
                                            mapMode = 2;
                                            addDropMarker(currentLocation, "outer", "inner");

                                        }


                                        // Each segment joins the current point to the previous
                                        // one, 8 px wide and geodesic, with a round end cap.
                                        line.add(points_temp.get(i));
                                        line.add(points_temp.get(i - 1));
                                        map.addPolyline(line).setEndCap(new RoundCap());

                                        check = check + 1;

                                    }

                                    LatLngBounds bounds = builder.build();
                                    final int width = getResources().getDisplayMetrics().widthPixels;
                                    final int height = getResources().getDisplayMetrics().heightPixels;
                                    // newLatLngBounds takes width, height and padding: the area is
                                    // the full screen width by the height divided by 4.5, with 10%
                                    // of the width as padding. Example: a 1080 by 2340 px screen
                                    // gives a 1080 by 520 area with 108 px padding.
                                    final int padding = (int) (width * 0.1);
                                    final int padding1 = (int) (height / 4.5);

                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, padding1, padding);
                                    map.animateCamera(cu);


                                }
                            });


                        }


                    }


                });
    }


    /**
     * Each end uses "place_id:" with its id when AppConstants holds a non-empty one, and "lat,lng"
     * otherwise. The four branches cover every combination, and the API key is appended last.
     */
    public String buildDirectionsUrl(String srcLat, String srcLon, String desLat, String desLon) {

        if (com.valsario.Classes.AppConstants.pickupPlaceId.length() == 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() != 0) {
            return com.valsario.Classes.AppConstants.googleDirectionsUrl + "?origin="
                    + srcLat + "," + srcLon + "&destination=place_id:" + com.valsario.Classes.AppConstants.dropPlaceId + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else if (com.valsario.Classes.AppConstants.pickupPlaceId.length() != 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() == 0) {
            return com.valsario.Classes.AppConstants.googleDirectionsUrl + "?origin=place_id:"
                    + com.valsario.Classes.AppConstants.pickupPlaceId + "&destination=" + desLat + "," + desLon + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else if (com.valsario.Classes.AppConstants.pickupPlaceId.length() != 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() != 0) {
            return com.valsario.Classes.AppConstants.googleDirectionsUrl + "?origin=place_id:"
                    + com.valsario.Classes.AppConstants.pickupPlaceId + "&destination=place_id:" + com.valsario.Classes.AppConstants.dropPlaceId + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else {
            return com.valsario.Classes.AppConstants.googleDirectionsUrl + "?origin="
                    + srcLat + "," + srcLon + "&destination=" + desLat + "," + desLon + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        }

    }

    /**
     * Rider session request (code 1001) with no loader, sent only for a signed-in rider. Its reply
     * sets the payment rows and may lead to the card request.
     */
    public void postRiderSession() {
        String url = com.valsario.Classes.AppConstants.riderSessionUrl;
        JSONObject json = new JSONObject();
        try {
            json.put("UserId", riderId);
            json.put("Language", com.valsario.Classes.AppConstants.language);
            json.put("environment", com.valsario.Classes.AppConstants.environment);
            json.put("platform", "android");
            json.put("user_type", "rider");


        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = json.toString();
        String encryptedString = com.valsario.Common.CryptoUtils.encrypt(str);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", encryptedString);

        if (riderId != null && riderId.length() != 0) {
            sendRequest2(params, 1001, url, false);
        }
    }


    /**
     * Requests prices and ETAs for every car type (code 1004) for the current pickup, drop, ride
     * type, plan and date, and is called whenever any of these change. Any exception, including
     * one from an empty or malformed bookingDate2, is swallowed, and no request is sent.
     */
    public void submitBooking2() {
        try {
            // bookingDate2 "d-M-yyyy HH:mm:00" splits into day, month, and year with time. Day and
            // month are zero-padded, so day 5 of month 3 gives "05-03-" followed by the year and
            // the time.
            String[] dateArray = bookingDate2.split("-");
            String day = zeroPad(dateArray[0]);
            String month = zeroPad(dateArray[1]);
            String year = dateArray[2];
            String formattedDate = day + "-" + month + "-" + year;

            String RequestURl = com.valsario.Classes.AppConstants.bookingUrl;
            String riderFName = com.valsario.Classes.AppConstants.riderFirstName;
            String riderLName = com.valsario.Classes.AppConstants.riderLastName;


            // pickupLatLng and dropLatLng are "lat,lng" strings; a value without a comma
            // throws here.
            String[] arrayLatlngPick = com.valsario.Classes.AppConstants.pickupLatLng.split(",");
            String strPickupLat = arrayLatlngPick[0];
            String strPickupLng = arrayLatlngPick[1];

            String[] arrayLatlngDrop = com.valsario.Classes.AppConstants.dropLatLng.split(",");
            String strDropLat = arrayLatlngDrop[0];
            String strDropLng = arrayLatlngDrop[1];

            HashMap<String, String> parameters = new HashMap<String, String>();

            com.valsario.Classes.AppHelper.setLanguageFromLocale();


            parameters.put("rider_id", riderId);
            parameters.put("PickupLatitude", strPickupLat);
            parameters.put("DropLatitude", strDropLat);
            parameters.put("PickupLongitude", strPickupLng);
            parameters.put("DropLongitude", strDropLng);
            parameters.put("PickupPlaceId", com.valsario.Classes.AppConstants.pickupPlaceId);
            parameters.put("DropPlaceId", com.valsario.Classes.AppConstants.dropPlaceId);
            parameters.put("RentalPlanId", rideType.equalsIgnoreCase("kilometer") ? "" : rentalPlanId);
            parameters.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");
            parameters.put("Language", com.valsario.Classes.AppConstants.language);
            parameters.put("BookingDateTime", formattedDate);
            parameters.put("Platform", "2");
            // RiderId is added, alongside rider_id, only when riderId is non-empty.
            if (riderId != null && riderId.length() != 0) {
                parameters.put("RiderId", riderId);

            }

            JSONObject payload = new JSONObject(parameters);
            String str = payload.toString();

            String encryptedString = com.valsario.Common.CryptoUtils.encrypt(str);

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("data", encryptedString);
            // No loader either way: signed-in riders use sendRequest2 and guests use sendRequest.
            if (riderId != null && riderId.length() != 0) {
                sendRequest2(params, 1004, RequestURl, false);
            } else {
                sendRequest(params, 1004, RequestURl, false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Rider check before booking (code 1003), shown with a loader. The book button calls it, and
     * so does the 1001 reply after a card is added.
     */
    public void fetchRiderDetails() {

        String RequestURl = com.valsario.Classes.AppConstants.riderDetailsUrl;
        HashMap<String, String> params = new HashMap<String, String>();

        com.valsario.Classes.AppHelper.setLanguageFromLocale();

        params.put("RiderId", riderId);
        params.put("Language", com.valsario.Classes.AppConstants.language);

        JSONObject payload = new JSONObject(params);
        String str = payload.toString();
        String encryptedString = com.valsario.Common.CryptoUtils.encrypt(str);
        HashMap<String, String> newParams = new HashMap<String, String>();

        newParams.put("data", encryptedString);
        sendRequest2(newParams, 1003, RequestURl, true);

    }

    /**
     * Logout confirmation. Yes, when online, sends code 1008 with the push token from default
     * preferences, the device id read through activity (set in setUpToolbarAndMap), and
     * cancelReason as u_unique_id. Offline, only a toast appears. No closes the dialog.
     */
    public void showLogoutDialog() {


        View view = LayoutInflater.from(this).inflate(R.layout.logout_screen, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);

        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        TextView yesLogout = (TextView) view.findViewById(R.id.ok_btn);
        TextView noLogout = (TextView) view.findViewById(R.id.cancel_btn);


        yesLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    dialog.dismiss();
                    String RequestURl = com.valsario.Classes.AppConstants.logoutUrl;
                    SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(BookingScreen.this);
                    String strUserName = customSharedPreference.getString(getResources().getString(R.string.gcm_pref_gcmid), "");
                    String strDeviceID = com.valsario.Classes.AppHelper.readAndroidId(activity);
                    HashMap<String, String> parameters = new HashMap<String, String>();

                    parameters.put("rider_id", riderId);
                    parameters.put("push_token", strUserName);
                    parameters.put("deviceID", strDeviceID);
                    parameters.put("login_type", "rider");
                    parameters.put("PlatForm", "2");
                    parameters.put("environment", com.valsario.Classes.AppConstants.environment);
                    parameters.put("Language", com.valsario.Classes.AppConstants.language);
                    parameters.put("u_unique_id", cancelReason);
                    parameters.put("user_type", "rider");
                    JSONObject payload = new JSONObject(parameters);
                    String str = payload.toString();

                    String encryptedString = com.valsario.Common.CryptoUtils.encrypt(str);

                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("data", encryptedString);
                    sendRequest2(params, 1008, RequestURl, true);

                } else {
                    Toast.makeText(BookingScreen.this, BookingScreen.this.getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });
        noLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(font);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positive.getLayoutParams();
        params.weight = 10;
        positive.setLayoutParams(params);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Adds one leading zero when the parsed value is below 10: "7" gives "07", "12" stays as it
     * is, and "07" gives "007". A non-numeric value, including "", throws NumberFormatException to
     * the caller.
     */
    public String zeroPad(String aValue) {
        if (Integer.parseInt(aValue) < 10) {
            aValue = "0" + aValue;
        }
        return aValue;
    }


    /**
     * Selects the luxury type "2", priced from luxuryRidePrice, mirroring showBudgetTaxi for the
     * luxury row. A guest sees the lux_guest text and is stopped with a toast when the luxury
     * label reads later_booking.
     */
    public void refreshBookingView() {

        if (riderId == null || riderId.length() == 0) {

            guestLayout.setVisibility(View.VISIBLE);
            fareText.setVisibility(View.VISIBLE);
            cardSubtitle.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.GONE);
            couponText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            couponText.setText(getResources().getString(R.string.lux_guest));

        } else {
            com.valsario.Classes.AppConstants.selectedCarType = "2";

            ridePrice = luxuryRidePrice;
            // Both tests amount to an empty luxuryEta, which selects
            // updateBookingType("false"); any address runs selectOnTime() instead.
            if (luxuryEta.equals("") && luxuryEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            if (!paymentType.equals("") && paymentType.equals("1")) {
                bookButton.setText(getResources().getString(R.string.luxurytaxi));
                cashLabel.setVisibility(View.VISIBLE);
                cashLabel.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);

                cardSubtitle.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);


            } else {
                bookButton.setText(getResources().getString(R.string.luxurytaxi));
                cashLabel.setVisibility(View.GONE);

                if (cardAdded.equals("yes")) {
                    cardDetailsRow.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    cardSubtitle.setVisibility(View.GONE);

                } else {
                    bottomPanel.setVisibility(View.GONE);
                    cardDetailsRow.setVisibility(View.GONE);
                }

            }
            guestLayout.setVisibility(View.GONE);
            fareText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            couponText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        }

        // Guests cannot book for later
        if (guestLayout.getVisibility() == View.VISIBLE && extraText.getText().toString().equals(getResources().getString(R.string.later_booking))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
        } else {


            com.valsario.Classes.AppConstants.selectedCarType = "2";
            ridePrice = luxuryRidePrice;
            if (luxuryEta.equals("") && luxuryEta.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                budgetLabel.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.colorPrimary));
                vanTimeText.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.colorPrimary));
                extraText.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.black_color));
            } else {
                budgetLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                vanTimeText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                extraText.setBackgroundColor(getResources().getColor(R.color.black_color));
            }
            luxuryCarIcon.setImageResource(R.drawable.ic_luxury_car_s);

            budgetCarIcon.setImageResource(R.drawable.ic_budget_car);
            vanCarIcon.setImageResource(R.drawable.ic_van_car);

            dropRow.setBackground(getResources().getDrawable(R.drawable.bottom_border));
            budgetBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            vanBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            // For type 2, luxuryInfoIcon is shown while budgetInfoIcon and budgetCheck are hidden.
            budgetInfoIcon.setVisibility(View.GONE);
            luxuryInfoIcon.setVisibility(View.VISIBLE);
            budgetCheck.setVisibility(View.GONE);


        }
        // Cleared so the plan reply that follows does not open the hour picker.
        pendingAction = "";
        requestCarTypes();

    }


    /**
     * Requests the map, builds the centred custom title with a close icon as the up indicator, and
     * calls init last. onMapReady is delivered later on the main thread, after init has bound the
     * views.
     */
    public void setUpToolbarAndMap() {
        activity = this;

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        TextView textview = (TextView) view.findViewById(R.id.textView);
        textview.setText(getResources().getString(R.string.title_order_ride));
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        textview.setTypeface(null, Typeface.BOLD);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(view, params);

        if (getIntent().getStringExtra("guestLat") != null && !getIntent().getStringExtra("guestLat").equals("")) {
            Double.valueOf(getIntent().getStringExtra("guestLat")).doubleValue();
        }

        if (getIntent().getStringExtra("guestLong") != null && !getIntent().getStringExtra("guestLong").equals("")) {
            Double.valueOf(getIntent().getStringExtra("guestLong")).doubleValue();
        }

        // firstNameLastName, when present, fills paymentDetail for the cash label until a 1001
        // reply replaces it.
        if (getIntent().getStringExtra("firstNameLastName") != null && !getIntent().getStringExtra("firstNameLastName").equals("")) {
            paymentDetail = getIntent().getStringExtra("firstNameLastName");
        }

        init();
    }
}
