package com.valsario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.i_2;
import com.google.android.gms.maps.model.j_2;
import com.valsario.Driverlive.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ride booking screen: previews the route on the map, submits bookings and handles logout.
 * Requests are tagged with codes 1001 (rider session), 1003 (rider details), 1004 (booking) and
 * 1008 (logout).
 */
public class BookingScreen extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        com.valsario.Common.ResponseListener {

    public ActionBar actionBar;
    LinearLayout dropRow, bookingLayout, guestLayout;
    RelativeLayout bottomPanel;
    TimePicker timePicker;
    String bookingDateTime, cancelReason, riderId;

    private GoogleMap map;
    SupportMapFragment mapFragment;

    LinearLayout budgetBackground, vanBackground;
    ImageView carTypeIcon5, budgetInfoIcon, budgetCheck;
    TextView fareLabel, fareText, durationText, bookButton2, bookButton, cashLabel, cardSubtitle, extraText,
            couponText, budgetLabel;
    SharedPreferences preferences;
    Activity activity;
    ImageView luxuryCarIcon, budgetCarIcon, vanCarIcon;
    /**
     * Compared against "yes" to decide whether the saved-card row is shown.
     */
    String cardAdded = "no";
    TextView cardDetailsRow;
    i_2 polyline = null, routeLine = null;
    LatLng dropLatLng, currentLocation, pickupLatLng;
    AlertDialog.Builder dialogBuilder;
    public String ridePrice;
    public String bookingDate2 = "";
    public String dropLatString = "0";
    public String extraInfo = "";
    int mapMode = 0;
    String arrivalTimeText = "00";
    String bookingStatus = "";
    String cancelMessage = "", budgetVanPrice = "";
    String paymentType = "";
    String luxuryRidePrice = "", paymentDetail = "";
    public String rideType = "";
    String rentalPlanId = null;
    String[] carTypeNames;
    TextView strCashLabel;
    boolean isLoading;
    String luxuryAddress = "";
    String pendingAction = "";

    /**
     * Requests directions between the two points and draws the route, markers and camera view from
     * the reply.
     */
    public void drawRoute(String srcLat, String srcLon, String desLat, String desLon) {

        getHttpClient().e(buildDirectionsUrl(srcLat, srcLon, desLat, desLon), null,
                new h.i.a.a.c() {

                    @Override
                    public void r(int statusCode, i.a.a.a.e[] headers, byte[] res, Throwable t) {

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
                    public void w(int statusCode, i.a.a.a.e[] headers, byte[] res) {

                        JSONObject json = parseJsonSafe(new String(res));

                        // Only an "OK" status draws a route; any other status leaves the map as it
                        // is. An OK reply must carry at least one route, because the overview
                        // polyline is read from routes[0].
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

                                        // The leg duration is in seconds and is added to the
                                        // current time, so leaving at 14:50 with a value of 900
                                        // shows "15:05". Each leg overwrites arrivalTimeText, so
                                        // the last leg processed wins.
                                        int time = Integer.parseInt(timeObject.getString("value"));
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.SECOND, time);
                                        Date currentTime = calendar.getTime();
                                        // The pattern is formatted in the device's default time
                                        // zone and locale.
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

                                            // Only the start of step 0 in each leg places the car
                                            // marker. As everywhere in this class, mapMode is set
                                            // to 1 just before a car marker and to 2 just before a
                                            // drop marker; keep each pair together.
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


                            // Only the first route's overview polyline is drawn, whatever the loop
                            // above read.
                            JSONObject overPolyLine = routes.optJSONObject(0)
                                    .optJSONObject("overview_polyline");
                            String encodedPoints = overPolyLine.optString("points");

                            final List<LatLng> points_temp = decodePolyline(encodedPoints);

                            // A GoogleMap may only be touched on the main thread, so the drawing
                            // is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The route colour fades from (46, 139, 87) towards black along the path
                                    float steps = 46f / points_temp.size();
                                    float steps1 = 139f / points_temp.size();
                                    float steps2 = 87f / points_temp.size();

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    // At least one decoded point is needed here, since get(0)
                                    // throws IndexOutOfBoundsException on an empty list.
                                    builder.include(points_temp.get(0));

                                    int check = 1;
                                    int tot = points_temp.size() - 1;
                                    for (int i = 1; i < points_temp.size(); i++) {


                                        builder.include(points_temp.get(i));

                                        // For 47 points, steps = 46/47 ≈ 0.979, so at i = 46 red
                                        // is (int)(46 - 45.04) = 0, green (int)(139 - 136.04) = 2
                                        // and blue (int)(87 - 85.15) = 1. Because i stops at size
                                        // - 1, the last segment is near black and the first is
                                        // just below (46, 139, 87).
                                        int aa = (int) (46f - (steps * i));
                                        int bb = (int) (139f - (steps1 * i));
                                        int cc = (int) (87f - (steps2 * i));
                                        int color = Color.rgb(aa, bb, cc);

                                        i_2 line = new i_2();
                                        line.r2(8);
                                        line.d2(color);
                                        line.e2(true);

                                        // check starts at 1 and rises with i, so tot - check is
                                        // zero only on the last segment, where i == size - 1, and
                                        // the drop marker goes on the final decoded point. With a
                                        // single point the loop never runs and no drop marker is
                                        // added here.
                                        if ((tot - check) == 0) {
                                            double locationLatitude = points_temp.get(i).latitude;
                                            double locationLongitude = points_temp.get(i).longitude;
                                            currentLocation = new LatLng(locationLatitude, locationLongitude);
                                            mapMode = 2;
                                            addDropMarker(currentLocation, "outer", "inner");

                                        }


                                        line.b2(points_temp.get(i));
                                        line.b2(points_temp.get(i - 1));
                                        map.b(line).b(new j_2());

                                        check = check + 1;

                                    }

                                    LatLngBounds bounds = builder.build();
                                    final int width = getResources().getDisplayMetrics().widthPixels;
                                    final int height = getResources().getDisplayMetrics().heightPixels;
                                    final int padding = (int) (width * 0.1);
                                    final int padding1 = (int) (height / 4.5);

                                    // The arguments are width, height and padding, so the bounds
                                    // are fitted into a box as wide as the screen and padding1
                                    // tall, with padding on every side. On a 1080 x 1920 screen,
                                    // padding = 108 and padding1 = (int)(1920 / 4.5) = 426.
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, padding1, padding);
                                    map.c(cu);


                                }
                            });


                        }


                    }


                });
    }


    /**
     * A place id, when non-empty, replaces the coordinates for its end of the route, giving four
     * combinations. An empty id means the coordinates are used; a null id throws on length().
     * Values are appended as given, without URL encoding.
     */
    public String buildDirectionsUrl(String srcLat, String srcLon, String desLat, String desLon) {

        if (com.valsario.Classes.AppConstants.pickupPlaceId.length() == 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() != 0) {
            return "https://maps.googleapis.com/maps/api/directions/json?origin="
                    + srcLat + "," + srcLon + "&destination=place_id:" + com.valsario.Classes.AppConstants.dropPlaceId + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else if (com.valsario.Classes.AppConstants.pickupPlaceId.length() != 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() == 0) {
            return "https://maps.googleapis.com/maps/api/directions/json?origin=place_id:"
                    + com.valsario.Classes.AppConstants.pickupPlaceId + "&destination=" + desLat + "," + desLon + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else if (com.valsario.Classes.AppConstants.pickupPlaceId.length() != 0 && com.valsario.Classes.AppConstants.dropPlaceId.length() != 0) {
            return "https://maps.googleapis.com/maps/api/directions/json?origin=place_id:"
                    + com.valsario.Classes.AppConstants.pickupPlaceId + "&destination=place_id:" + com.valsario.Classes.AppConstants.dropPlaceId + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        } else {
            return "https://maps.googleapis.com/maps/api/directions/json?origin="
                    + srcLat + "," + srcLon + "&destination=" + desLat + "," + desLon + "&key="
                    + com.valsario.Classes.AppConstants.mapsApiKey;
        }

    }

    /**
     * Posts the rider session with request code 1001.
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

        // The server receives the encrypted JSON under the single key "data"; every request in
        // this class is wrapped this way.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", encryptedString);

        // A failed put above is only logged, so the payload may lack fields. Nothing is sent for a
        // null or empty riderId, although the payload is still built and encrypted.
        if (riderId != null && riderId.length() != 0) {
            sendRequest2(params, 1001, url, false);
        }
    }


    public void submitBooking2() {
        // Any exception in this block, such as a malformed date or a location without a comma, is
        // swallowed and nothing is sent.
        try {
            // bookingDate2 must have at least three dash-separated parts, day first. Day "5" and
            // month "3" become "05" and "03"; the year is kept as given.
            String[] dateArray = bookingDate2.split("-");
            String day = zeroPad(dateArray[0]);
            String month = zeroPad(dateArray[1]);
            String year = dateArray[2];
            String formattedDate = day + "-" + month + "-" + year;

            String RequestURl = com.valsario.Classes.AppConstants.bookingUrl;
            String riderFName = com.valsario.Classes.AppConstants.riderFirstName;
            String riderLName = com.valsario.Classes.AppConstants.riderLastName;


            // pickupLocation and dropLocation are "lat,lng" strings; a value without a comma
            // throws here.
            String[] arrayLatlngPick = com.valsario.Classes.AppConstants.pickupLocation.split(",");
            String strPickupLat = arrayLatlngPick[0];
            String strPickupLng = arrayLatlngPick[1];

            String[] arrayLatlngDrop = com.valsario.Classes.AppConstants.dropLocation.split(",");
            String strDropLat = arrayLatlngDrop[0];
            String strDropLng = arrayLatlngDrop[1];

            HashMap<String, String> parameters = new HashMap<String, String>();

            com.valsario.Classes.AppHelper.getInstance();


            parameters.put("rider_id", riderId);
            parameters.put("PickupLatitude", strPickupLat);
            parameters.put("DropLatitude", strDropLat);
            parameters.put("PickupLongitude", strPickupLng);
            parameters.put("DropLongitude", strDropLng);
            parameters.put("PickupPlaceId", com.valsario.Classes.AppConstants.pickupPlaceId);
            parameters.put("DropPlaceId", com.valsario.Classes.AppConstants.dropPlaceId);
            // Kilometer rides, matched without regard to case, send RideType "2" with an empty
            // RentalPlanId; every other rideType sends "1" with rentalPlanId.
            parameters.put("RentalPlanId", rideType.equalsIgnoreCase("kilometer") ? "" : rentalPlanId);
            parameters.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");
            parameters.put("Language", com.valsario.Classes.AppConstants.language);
            parameters.put("BookingDateTime", formattedDate);
            parameters.put("Platform", "2");
            if (riderId != null && riderId.length() != 0) {
                parameters.put("RiderId", riderId);

            }

            JSONObject payload = new JSONObject(parameters);
            String str = payload.toString();

            String encryptedString = com.valsario.Common.CryptoUtils.encrypt(str);

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("data", encryptedString);
            // Registered riders go through sendRequest2 and guests through sendRequest; both tag
            // the request with code 1004.
            if (riderId != null && riderId.length() != 0) {
                sendRequest2(params, 1004, RequestURl, false);
            } else {
                sendRequest(params, 1004, RequestURl, false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Requests the rider's details with request code 1003.
     */
    public void fetchRiderDetails() {

        String RequestURl = com.valsario.Classes.AppConstants.riderDetailsUrl;
        HashMap<String, String> params = new HashMap<String, String>();

        com.valsario.Classes.AppHelper.getInstance();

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
     * Shows the logout confirmation; confirming posts a logout with request code 1008.
     */
    public void showLogoutDialog() {


        View view = LayoutInflater.from(this).inflate(R.layout.logout_screen, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);

        // Together with setCanceledOnTouchOutside(false), this leaves the two layout buttons as
        // the only way to close the dialog.
        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        TextView yesLogout = (TextView) view.findViewById(R.id.ok_btn);
        TextView noLogout = (TextView) view.findViewById(R.id.cancel_btn);


        yesLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a connection the dialog stays open and only a toast is shown, so the
                // rider can retry.
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    dialog.dismiss();
                    String RequestURl = com.valsario.Classes.AppConstants.logoutUrl;
                    SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(BookingScreen.this);
                    String strUserName = customSharedPreference.getString(getResources().getString(R.string.gcm_pref_gcmid), "");
                    String strDeviceID = com.valsario.Classes.AppHelper.getDeviceId(activity);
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
     * Expects an unpadded number: "7" becomes "07" and "12" stays as is, but "07" becomes "007".
     * Non-numeric input throws NumberFormatException.
     */
    public String zeroPad(String aValue) {
        if (Integer.parseInt(aValue) < 10) {
            aValue = "0" + aValue;
        }
        return aValue;
    }


    /**
     * Switches the panel between guest and registered-rider views, selects car type "2" with the
     * luxury price, and then requests the car types again.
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
            // Both tests amount to an empty luxuryAddress, which selects
            // updateBookingType("false"); any address runs selectOnTime() instead.
            if (luxuryAddress.equals("") && luxuryAddress.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            // paymentType "1" shows the cash string followed by ", " and paymentDetail, and hides
            // the card rows.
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

                // The card row and bottom panel appear only when cardAdded is exactly "yes".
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


            // For a registered rider this repeats the selection made above; for a guest it runs
            // unless the later-booking option is showing.
            com.valsario.Classes.AppConstants.selectedCarType = "2";
            ridePrice = luxuryRidePrice;
            if (luxuryAddress.equals("") && luxuryAddress.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            // setBackgroundTintList exists only from API 21, so older devices get flat background
            // colours instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                budgetLabel.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.colorPrimary));
                bookButton2.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.colorPrimary));
                extraText.setBackgroundTintList(ContextCompat.getColorStateList(BookingScreen.this, R.color.black_color));
            } else {
                budgetLabel.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                bookButton2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                extraText.setBackgroundColor(getResources().getColor(R.color.black_color));
            }
            luxuryCarIcon.setImageResource(R.drawable.ic_luxury_car_s);

            budgetCarIcon.setImageResource(R.drawable.ic_budget_car);
            vanCarIcon.setImageResource(R.drawable.ic_van_car);

            dropRow.setBackground(getResources().getDrawable(R.drawable.bottom_border));
            budgetBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            vanBackground.setBackgroundColor(getResources().getColor(R.color.colorWhite));

            budgetInfoIcon.setVisibility(View.GONE);
            carTypeIcon5.setVisibility(View.VISIBLE);
            budgetCheck.setVisibility(View.GONE);


        }
        // pendingAction is cleared on both paths before the car types are requested again.
        pendingAction = "";
        requestCarTypes();

    }


    public void setUpToolbarAndMap() {
        // activity must be set before the logout dialog can run, because its device ID lookup
        // reads this field.
        activity = this;

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, not within this method.
        mapFragment.getMapAsync(this);

        actionBar = getSupportActionBar();
        actionBar.E(0);
        actionBar.w(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.v(true);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        TextView textview = (TextView) view.findViewById(com.stripe.android.R.id.textView);
        textview.setText(getResources().getString(R.string.title_order_ride));
        actionBar.B(R.drawable.close_icon);
        textview.setTypeface(null, Typeface.BOLD);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(view, params);

        if (getIntent().getStringExtra("guestLat") != null && !getIntent().getStringExtra("guestLat").equals("")) {
            Double.valueOf(getIntent().getStringExtra("guestLat")).doubleValue();
        }

        if (getIntent().getStringExtra("guestLong") != null && !getIntent().getStringExtra("guestLong").equals("")) {
            Double.valueOf(getIntent().getStringExtra("guestLong")).doubleValue();
        }

        if (getIntent().getStringExtra("firstNameLastName") != null && !getIntent().getStringExtra("firstNameLastName").equals("")) {
            // paymentDetail later follows the cash label when paymentType is "1".
            paymentDetail = getIntent().getStringExtra("firstNameLastName");
        }

        // init() runs last, after the toolbar is set up and the intent extras are read.
        init();
    }


}
