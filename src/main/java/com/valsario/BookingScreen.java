package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h_2;
import com.google.android.gms.maps.model.i_2;
import com.google.android.material.tabs.TabLayout;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking screen activity. It also serves as the click listener for its views and as the
 * ResponseListener for its own network requests.
 */
public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener, ResponseListener {
    public static ArrayList<JSONObject> lastDriverList;
    public static ArrayList<JSONObject> driverDataList = new ArrayList<>();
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
    public String fareLabel;
    Calendar minCalendar;
    ProgressBar budgetPriceLoader;
    public String extraInfo;
    Calendar maxCalendar;
    ProgressBar comfortPriceLoader;
    int bookingMinute;
    int baseMinute;
    ImageView budgetCarIcon;
    LatLng currentLocation;
    String bookingType;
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
    LinearLayout bottomPanel;
    TextView luxuryCapacityText;
    boolean cardAdded;
    TextView vanCapacityText;
    TextView cardDetailsText;
    SharedPreferences preferences;
    TextView couponText;
    private com.google.android.gms.maps.c gMap;
    TextView cashLabel;
    TextView taxText;
    TextView promoText;
    TextView hourOption;
    TextView driverNoteSave;
    String bookLaterDate;
    TextView driverNoteCancel;
    Date selectedDate;
    TextView bookingNote;
    SupportMapFragment mapFragment;
    TextView cardOption;
    String[] carTypeValues;
    TextView extraText;
    TextView searchingText;
    h_2 routeOverlay;
    int nearbyDriverCount;
    com.google.android.gms.maps.model.e pickupMarker;
    int driverCount1;
    private com.google.android.gms.maps.model.e dropMarker;
    int driverCount2;
    AlertDialog alertDialog;
    private com.google.android.gms.maps.model.e currentMarker;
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
    String paymentType;
    LinearLayout pickerLayout;
    com.google.android.gms.maps.model.e selectedMarker;
    SimpleDateFormat dateFormat;
    LatLng pickupLatLng;
    TextView dialogCancel;
    LatLng dropLatLng;
    TextView dateLabel;
    int mapMode;
    String cancelReason;
    ArrayList markerPoints = null;
    i_2 pickupOptions = null;
    i_2 dropOptions = null;
    i_2 currentOptions = null;
    i_2 carOptions = null;
    String bookingMode = "1";
    Date futureBookingDate = null;
    String couponCode = "";
    public String bookingDateTime = "";
    public String minuteText = "";
    String rentalPlanId = "";
    String laterBooking = "no";
    String dropAddressText = "";
    String pickupAddress = "";
    String bookingNoteText = "";
    HashMap<String, com.google.android.gms.maps.model.e> namedMarkers = new HashMap<>();
    int selectedHours = 1;
    int selectedCarIndex = 1;
    int rentalHours = 0;
    String rentalType = null;
    String driverNotes = "";
    public String dropAddress = "";
    boolean bookingToday = false;
    public String budgetPrice = "0";
    public String comfortPrice = "0";
    public String luxuryPrice = "0";
    public String carTypeSelection = "";
    public String ridePrice1 = "";
    public String totalPrice = "";
    int vanOptionType = 0;
    String luxuryTimeToReach = "";
    public ArrayList<com.google.android.gms.maps.model.e> driverMarkers = new ArrayList<>();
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
    String baseHour = "00";
    String luxuryBagCapacity = "";
    String vanBagCapacity = "";
    String budgetOption1 = "";
    String budgetOption2 = "";
    String comfortOption1 = "";
    String comfortOption2 = "";
    String luxuryOption1 = "";
    String luxuryOption2 = "";
    String vanOption1 = "";
    String vanOption2 = "";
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
     * Handles driver broadcasts. The "some_msg" extra is a JSON object with a "drivers" array and
     * three counts, "driverscount_1" to "driverscount_3". A malformed message is dropped in the
     * JSONException catch.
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
            // Replaced with a new empty list on every broadcast.
            lastDriverList = new ArrayList<>();


            double latdiff = 0;
            double longdiff = 0;

            try {
                json = new JSONObject(msg);
                messages = json.getJSONArray("drivers");


                // This comparison must run before the stored counts are overwritten below.
                // Otherwise a change in any of the three counts would never be seen and
                // submitBooking2 would not run.
                if (driverCount1!=Integer.valueOf(json.getString("driverscount_1")) || driverCount2!=Integer.valueOf(json.getString("driverscount_2")) ||
                        driverCount3!=Integer.valueOf(json.getString("driverscount_3"))) {

                    submitBooking2();
                }

                // An empty driver list zeroes all three counts. The next message with any nonzero
                // count therefore differs and triggers submitBooking2.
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

                    for (int a = 0; a < messages.length(); a++) {
                        jsonObj = messages.getJSONObject(a);

                        // Only drivers whose CarType equals the selected car type, ignoring case,
                        // are added. Both branches redraw with the lists gathered so far, so
                        // markers are redrawn once per driver entry.
                        if (AppConstants.selectedCarTypeId.equalsIgnoreCase(jsonObj.getString("CarType"))) {

                            latLngs.add(new LatLng(jsonObj.getDouble("Latitude"), jsonObj.getDouble("Longitude")));
                            rotationList.add(jsonObj.getString("Rotation"));
                            nameList.add(jsonObj.getString("CarType"));

                            redrawDriverMarkers(latLngs, nameList, rotationList);
                        } else {
                            redrawDriverMarkers(latLngs, nameList, rotationList);
                        }
                    }

                    // With the same driver count as last time, markers are moved instead of
                    // rebuilt. Entry a of driverDataList is matched by driver_id against UserId
                    // and then used as index a into driverMarkers. The two lists must stay aligned
                    // index for index.
                    if (previousDriverCount == messages.length()) {
                        for (int index = 0; index < messages.length(); index++) {
                            jsonObj = messages.getJSONObject(index);
                            if (AppConstants.selectedCarTypeId.equalsIgnoreCase(jsonObj.getString("CarType"))) {
                                latdiff = jsonObj.getDouble("Latitude");
                                longdiff = jsonObj.getDouble("Longitude");
                                for (int a = 0; a < driverDataList.size(); a++) {
                                    if (driverDataList.get(a).getString("driver_id").equalsIgnoreCase(jsonObj.getString("UserId"))) {
                                        boolean result = isDistanceAbove(driverMarkers.get(a).b().latitude, driverMarkers.get(a).b().longitude,
                                                latdiff, longdiff);
                                        // The marker is animated only when isDistanceAbove reports
                                        // true for the old and new positions. Otherwise it stays
                                        // where it is.
                                        if (result) {
                                            animateMarker(new LatLng(latdiff, longdiff), false, driverMarkers.get(a));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The count changed, so the new count is stored and all markers are
                        // rebuilt.
                        previousDriverCount = messages.length();
                        redrawDriverMarkers(latLngs, nameList, rotationList);
                    }
                } else {
                    // Resetting to zero means the next non-empty message takes the rebuild branch.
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
     * set to "pick", then closes this screen.
     */
    BroadcastReceiver visibleTextReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals("visible_text")) {
                Intent in = new Intent();
                in.setAction("visible_text");
                in.putExtra("from", "pick");
                in.putExtra("lati", intent.getExtras().getString("lati"));
                in.putExtra("longi", intent.getExtras().getString("longi"));
                in.putExtra("name", intent.getExtras().getString("name"));
                sendBroadcast(in);
                finish();
            }

        }

    };

    BroadcastReceiver visibleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals("visible")) {
                // This screen closes only when the network is connected. Offline, it shows a toast
                // and stays open.
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    Intent in = new Intent();
                    in.setAction("visible");
                    sendBroadcast(in);
                    finish();
                } else {
                    Toast.makeText(BookingScreen.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();

                }

            } else if (action.equals("visiblepick")) {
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
     * Values below 10, negatives included, get a leading zero. For example 7 gives "07" and 12
     * gives "12".
     */
    private static String padTwoDigits(int value) {
        if (value >= 10)
            return String.valueOf(value);

        return "0" + String.valueOf(value);
    }

    /**
     * The rider id is encrypted on its own, then the whole JSON is encrypted again and sent as the
     * single "data" field. A missing RIDER_ID sends an encrypted empty string. Request code 1006
     * shows no loader.
     */
    private void requestRiderProfile() {

        String url = AppConstants.riderProfileUrl;

        HashMap<String, String> map = new HashMap<>();
        map.put("UserId", CryptoUtils.encryptId(preferences.getString("RIDER_ID", "")));
        String json = new JSONObject(map).toString();
        String encrypted = CryptoUtils.encrypt(json);
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("data", encrypted);
        sendRequest2(requestMap, 1006,url,false);
    }

    private void requestCarTypes() {

        String url = AppConstants.carTypesUrl;

        // A fresh 10-slot array is created on every request, so values from the previous response
        // are gone.
        carTypeValues = null;
        carTypeValues = new String[10];
        HashMap<String, String> map = new HashMap<>();
        map.put("CarTypeId", AppConstants.selectedCarTypeId);
        map.put("Platform", "2");
        String json = new JSONObject(map).toString();
        String encrypted = CryptoUtils.encrypt(json);
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("data", encrypted);

        // A rider with an id goes through sendRequest2 and its token flow. Without an id,
        // sendRequest is used.
        if (riderId != null && riderId.length() != 0) {
            sendRequest2(requestMap, 1005,url,true);
        } else {
            sendRequest(requestMap, 1005, url,true);
        }

    }


    private void showRegistrationSuccessDialog() {

        final AlertDialog dialog;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.guest_dialog, null);
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        // The transparent window background leaves only the inflated layout's own background
        // visible.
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
                // The dialog cannot be cancelled, so when offline it stays open until OK is
                // pressed with a connection.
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

        // A null or empty title falls back to the restriction_desc string.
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


    private void showLoadingDialog() {

        // Any exception here is swallowed, including a null dialog. The isShowing check keeps a
        // second show from stacking on the first.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();

            }

        } catch (Exception ex) {

        }

    }


    private void showSecondaryLoadingDialog() {

        // Same rule as showLoadingDialog, applied to pendingDialog.
        try {
            if (!pendingDialog.isShowing()) {
                pendingDialog.show();

            }

        } catch (Exception ex) {

        }

    }

    // Initial bearing in degrees (0-360) from one point to another.
    private double computeBearing(LatLng from, LatLng to) {
        // 3.14159 is used in place of Math.PI, so the radians differ slightly from exact values.
        double fromLat = from.latitude * 3.14159 / 180.0;
        double fromLng = from.longitude * 3.14159 / 180.0;
        double toLat = to.latitude * 3.14159 / 180.0;
        double lngDelta = to.longitude * 3.14159 / 180.0 - fromLng;
        // atan2 returns -180 to 180 degrees. Adding 360 and taking the remainder maps this to 0 up
        // to 360, so -90 becomes 270. Two points on the equator with the second further east give
        // 90.
        return (Math.toDegrees(Math.atan2(Math.sin(lngDelta) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(lngDelta))) + 360.0) % 360.0;
    }

    private void requestPickupDetails() {
        try {
            String url = AppConstants.pickupDetailsUrl;

            HashMap<String, String> map = new HashMap<>();
            // The location is refreshed before the current coordinates are read below.
            AppHelper.refreshLocation();
            // pickupLatLng must be "lat,lng". Without a comma, indexing pickupParts throws, the
            // catch below logs it, and no request is sent.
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
            // Request code 1009 shows the loading message.
            sendRequestWithMessage(requestMap, 1009, url, true, getResources().getString(R.string.loading), "");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Request code 1002 uses pendingDialog and every other code uses loadingDialog. The matching
     * dialog is hidden on the offline path below.
     */
    private void sendRequest2(HashMap<String, String> params, int requestCode, String url, boolean showLoader) {
        if (showLoader) {
            if (requestCode == 1002) {
                // A new dialog replaces the reference each call. Hiding later acts on this latest
                // instance only.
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
            RequestTask task = new RequestTask(this, url, showLoader, requestCode, params);
            // The task is sent only when a rider id is present. It is passed to token generation
            // with the stored "Authorization" value, or an empty string if none is stored.
            if (riderId != null && riderId.length() != 0) {
                new TokenGenerationActivity(task).generateToken(preferences.getString("Authorization", ""));
            }
        } else {
            // Codes 1002 and 1003 disabled the book button before the call. It is enabled again
            // here so the user can retry once back online.
            if (requestCode == 1002 || requestCode == 1003) {
                bookButton.setEnabled(true);
            }
            if (showLoader) {
                if (requestCode == 1002) {
                    hideSecondaryLoadingDialog();
                } else {
                    hideLoadingDialog();
                }
            }
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }
}
