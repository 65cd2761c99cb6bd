/*
 * Runs the rider's map screen. It draws pickup, drop and car markers on a GoogleMap, sends
 * parameter requests to the server, and turns failed replies into on-screen states. Requests take
 * one of two paths. requestWithToken wraps them in a LoginRequester that TokenGenerationActivity
 * runs with the stored Authorization value. sendVolleyRequest passes a successful reply to
 * mapOwnerListener, and on failure it decrypts the error body and branches on the request code.
 * The marker helpers share the driverMarkersById and carMarkers maps and the static mode string,
 * which the error handler also reads. clearSessionAndRestart is static and depends on the static
 * prefs and appContext fields being assigned before it runs.
 */
package com.valsario;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h_2;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;
import com.valsario.Service.location.LocationService2;

import h.b.a.l_2;
import h.b.a.n_2;
import h.b.a.s;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a long list of callback interfaces. The shown code uses the activity as a
 * ResponseListener, through mapOwnerListener, and as a LocationCallback, handed to
 * LocationService2 as its listener.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        f_2.c,
        com.google.android.gms.maps.e,
        View.OnClickListener,
        GoogleMap.c_2,
        GoogleMap.a,
        ResponseListener,
        GoogleMap.d, AdapterView.OnItemClickListener, LocationCallback {
    /**
     * Shared by every instance because it is static. The shown code compares it with "PickUP",
     * "DropUP" and "STOP" to choose how error replies and car markers are handled.
     */
    static String mode = "";
    int iconHeight, iconWidth;
    /**
     * Compared with 1 in addCarMarker and with 2 in addDropMarker to decide whether a fresh pickup
     * or drop icon is drawn.
     */
    int mapState = 0;
    private static Context appContext;
    ProgressDialog progressDialog;
    ProgressDialog progressDialog2;
    Marker pickupMarker, dropMarker;
    private GoogleMap map;
    /**
     * Holds the LoginRequester built by requestWithToken. The posted runnable reads it later on
     * the UI thread, so a second call made before that runnable runs replaces it.
     */
    TokenCallback pendingTask;
    /**
     * Set to this activity on every sendVolleyRequest call. The success callback forwards the raw
     * reply and request code here.
     */
    ResponseListener mapOwnerListener;
    TextView statusText2, descriptionText;
    RelativeLayout pickupBox, dropBox;
    Button budgetButton, businessButton, confirmButton, bookButton;
    LinearLayout pickLayout, carLayout;
    View rootView;
    Activity activity;
    /**
     * Set to true only on the 1008 and 1010 error paths that switch the screen into the
     * service-not-available state.
     */
    boolean pendingRequest;
    /**
     * Static so that clearSessionAndRestart can read and wipe it without an instance. It must be
     * assigned before that method or requestWithToken's runnable runs, or they throw
     * NullPointerException.
     */
    static SharedPreferences prefs;
    String riderId = "", blockReason = "";
    /**
     * Holds the current pickup and drop markers under the fixed keys "hashpickup" and "hashdrop",
     * so each helper can remove its previous marker before adding a new one.
     */
    HashMap<String, Marker> driverMarkersById = new HashMap<>();
    /**
     * Keyed by car_id followed by driver_id, so car "7" with driver "2" is stored as "72". A later
     * marker for the same pair overwrites the map entry.
     */
    HashMap<String, Marker> carMarkers = new HashMap<>();
    h_2 mapMarkerHolder;
    String budgetStatus = "";
    LinearLayout driverLayout, emailLayout;
    private LocationService2 driverTracker;
    int markerHeight, markerHeight2;
    boolean rideActive = false;

    /**
     * Sends a request only when the device is online; otherwise it shows the no-internet toast.
     * The actual work is a LoginRequester carrying the code, URL, params and progress flag, and
     * TokenGenerationActivity starts it on the UI thread. Any exception while building it is
     * printed and swallowed, so the caller gets no signal of failure.
     */
    private void requestWithToken(final HashMap<String, String> params,
                                  final int requestCode, String url,
                                  final boolean showProgress,
                                  String progressMessage) {

        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                pendingTask = new LoginRequester(this,
                        requestCode, showProgress, url, params);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the token task entirely when both riderId and blockReason are null
                        // or empty. A screen with neither value set never sends the request.
                        if ((riderId == null || riderId.length() == 0)
                                && (blockReason == null || blockReason.isEmpty())) {
                            return;
                        }

                        // Passes the Authorization string saved in prefs, or an empty string when
                        // none is stored, into the token task that runs pendingTask.
                        new TokenGenerationActivity(pendingTask)
                                .executeTokenTask(prefs.getString("Authorization", ""));
                    }
                });
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext().getResources().getString(
                                R.string.alert_interner),
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVolleyRequest(
            final HashMap<String, String> params,
            final int requestCode,
            String url,
            final boolean showProgress,
            String progressMessage) {

        // Reassigned on every call, so all in-flight replies go to this activity's onResponse,
        // tagged with their own requestCode.
        mapOwnerListener = MainActivity.this;

        if (showProgress) {
            // Creates a new non-cancelable dialog on each call and overwrites the field.
            // dismissProgress can therefore only close the most recently created one.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage(progressMessage);
            progressDialog.setCancelable(false);
            showProgress();
        }

        l_2<String> strReq = new h.b.a.u.i_2(1,
                url, new n_2.b<String>() {
            @Override
            public void a(String response) {

                if (showProgress) {
                    // Closes the dialog before forwarding the reply, so onResponse runs with the
                    // progress indicator already gone.
                    dismissProgress();
                }

                // notify owners
                mapOwnerListener.onResponse(response, requestCode);
            }
        }, new n_2.a() {

            @Override
            public void a(s error) {
                try {
                    // When error.c.a equals 401, the activity hands control to
                    // SplashScreenActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. None
                    // of the request-code handling below runs in that case.
                    if (error.c.a == 401) {
                        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    String json;

                    String errorMessage = "";
                    // The error body is read as UTF-8 JSON whose "data" field is encrypted. It is
                    // decrypted with CryptoUtils and parsed a second time. A missing field or a
                    // failed decrypt throws into the outer catch, which does nothing but let the
                    // final dismissProgress run.
                    json = new String(
                            error.c.b, "utf-8");

                    JSONObject jsonObject = new JSONObject(json);

                    String jsonMsg = jsonObject.getString("data");

                    String jsonString = CryptoUtils.decrypt(jsonMsg);
                    JSONObject jsonObj = new JSONObject(jsonString);

                    // Picks the user-facing message by priority: "Error" first, then "Message",
                    // then "Errors". If none is present, errorMessage stays empty.
                    if (jsonObj.has("Error")) {

                        errorMessage = jsonObj.getString("Error");
                    } else if (jsonObj.has("Message")) {
                        errorMessage = jsonObj.getString("Message");
                    } else if (jsonObj.has("Errors")) {
                        errorMessage = jsonObj.getString("Errors");
                    }
                    // Code 1008 is handled only while mode is "PickUP". In any other mode this
                    // error produces no UI change apart from closing the progress dialog below.
                    if (requestCode == 1008) {
                        if (MainActivity.mode.equals("PickUP")) {
                            String messageType = "";
                            if (jsonObj.has("MessageType"))
                                messageType = jsonObj.getString("MessageType");
                            // A MessageType of "Distance" shows the restriction alert with the
                            // chosen message. Every other type, including a missing one, which
                            // leaves messageType empty, falls into the service-not-available
                            // layout.
                            if (messageType.equals("Distance")) {
                                showRestrictionAlert(errorMessage);
                            } else {
                                if (showProgress) {
                                    dismissProgress();
                                }

                                pendingRequest = true;
                                // getString throws when "Status" is absent. Because this sits
                                // outside the inner try, the exception skips the whole layout
                                // reset and lands in the outer catch.
                                String status = jsonObj.getString("Status");
                                try {

                                    if (pickupMarker != null) {
                                        pickupMarker.i(false);
                                    }

                                    if (dropMarker != null) {
                                        dropMarker.i(false);
                                    }
                                    rideActive = false;
                                    // Switches the screen to the service-not-available state:
                                    // pickup, drop, driver area and status text become visible,
                                    // and the status text shows the servicenotavailable string.
                                    pickupBox.setVisibility(View.VISIBLE);
                                    dropBox.setVisibility(View.VISIBLE);
                                    driverLayout.setVisibility(View.VISIBLE);
                                    statusText2.setVisibility(View.VISIBLE);
                                    statusText2.setText(getResources()
                                            .getText(R.string.servicenotavailable));

                                    // Only signed-in riders, meaning riderId is non-empty, see the
                                    // contact text. It is assembled as desc_service, then
                                    // desc_service_email underlined in the primary colour, then
                                    // desc_service1, and rendered as HTML with clickable links.
                                    if (riderId != null && !riderId.equals("")) {
                                        emailLayout.setVisibility(View.VISIBLE);
                                        emailLayout.setClickable(false);
                                        String text = getResources().getString(R.string.desc_service) + "<font color="
                                                + getResources().getColor(R.color.colorPrimary) + ">" + "<u>"
                                                + getResources().getString(R.string.desc_service_email) + "</u>"
                                                + "</font>" + getResources().getString(R.string.desc_service1);
                                        descriptionText.setText(Html.fromHtml(text));
                                        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                                    if (mode.equals("DropUP")) {
                                        carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    } else {
                                        carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    }
                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    // The height argument of 90 is in pixels and applies to
                                    // driverLayout on every screen density. The DisplayMetrics
                                    // read just above does not affect it.
                                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                                    driverLayout.setLayoutParams(buttonLayoutParams);
                                    driverLayout.setGravity(Gravity.CENTER);
                                    if (mapMarkerHolder != null) {
                                        mapMarkerHolder.a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (requestCode == 1009) {
                        // Code 1009 always reads "Message", not the priority-chosen errorMessage.
                        // getString throws here when that key is absent, and the alert is then
                        // never shown.
                        String message = jsonObj.getString("Message");
                        showRestrictionAlert(message);
                        if (showProgress) {
                            dismissProgress();
                        }
                    } else if (requestCode == 1010) {
                        String messageType = "";
                        if (jsonObj.has("MessageType"))
                            messageType = jsonObj.getString("MessageType");
                        if (messageType.equals("Distance")) {
                            showRestrictionAlert(errorMessage);
                        } else {
                            if (showProgress) {
                                dismissProgress();
                            }
                            pendingRequest = true;
                            String status = jsonObj.getString("Status");
                            try {
                                if (pickupMarker != null) {
                                    pickupMarker.i(false);
                                }

                                if (dropMarker != null) {
                                    dropMarker.i(false);
                                }
                                rideActive = false;
                                pickLayout.setVisibility(View.GONE);
                                pickupBox.setVisibility(View.VISIBLE);
                                dropBox.setVisibility(View.VISIBLE);
                                driverLayout.setVisibility(View.VISIBLE);
                                carLayout.setVisibility(View.VISIBLE);
                                statusText2.setVisibility(View.VISIBLE);
                                statusText2.setText(getResources().getText(
                                        R.string.servicenotavailable));

                                if (riderId != null && !riderId.equals("")) {
                                    emailLayout.setVisibility(View.VISIBLE);
                                    emailLayout.setClickable(false);
                                    String text = getResources().getString(R.string.desc_service) + "<font color="
                                            + getResources().getColor(R.color.colorPrimary) + ">" + "<u>"
                                            + getResources().getString(R.string.desc_service_email) + "</u>"
                                            + "</font>" + getResources().getString(R.string.desc_service1);
                                    descriptionText.setText(Html.fromHtml(text));
                                    descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                if (mode.equals("DropUP")) {
                                    carLayout.setBackgroundResource(R.drawable.drop_layout);
                                } else {
                                    carLayout.setBackgroundResource(R.drawable.drop_layout);
                                    dropBox.setEnabled(false);
                                    confirmButton.setEnabled(false);
                                }
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                                driverLayout.setLayoutParams(buttonLayoutParams);
                                driverLayout.setGravity(Gravity.CENTER);

                                if (mapMarkerHolder != null) {
                                    mapMarkerHolder.a();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                }
                // Runs on every error path that reaches here, including after exceptions. Calling
                // dismissProgress twice is harmless because it checks isShowing first.
                if (showProgress) {
                    dismissProgress();
                }
            }
        }) {

            @Override
            public Map<String, String> w() throws h.b.a.a {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.applicationName);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> y() {
                return params;
            }

        };

        strReq.b0(false);
        strReq.X(new h.b.a.d(50000, 1, 1.0f));
        // Adding request to request queue
        ValsaRioApplication.getInstance().addToRequestQueue(strReq,
                "req_login");
    }

    // Haversine distance in metres; true when the two points are more than 10 m apart
    private boolean isWithinDistance(double lat1, double lon1, double lat2,
                                     double lon2) {
        boolean withIn = false;
        // The radius is in miles, and multiplying by 1609 converts the result to metres. For
        // example, points 0.0001 degrees of latitude apart give about 0.0069 miles, or roughly
        // 11.1 m, so the method returns true.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1 - va1));

        int meterConversion = 1609;

        float dist = (float) (va2 * earthRadius * meterConversion);

        if (dist > 10) {
            withIn = true;
        } else {
            withIn = false;
        }
        return withIn;
    }

    /**
     * With state "inner" the point is treated as the pickup location and stored under
     * "hashpickup". Any other state draws a car icon chosen by driver_id and stores it in
     * carMarkers.
     */
    private void addCarMarker(LatLng point, String driver_id, String state,
                              String Head, String car_id) {

        MarkerOptions tempMarker = new MarkerOptions();
        tempMarker.position(point);
        if (state.equals("inner")) {
            applyDensitySizes();
            // A separate pickup icon is added only when mapState is 1 or Head is "00". It is
            // scaled to markerHeight2 wide by markerHeight tall, the sizes applyDensitySizes is
            // called to prepare just above.
            if (mapState == 1 || Head.equals("00")) {
                tempMarker.icon(BitmapDescriptorFactory
                        .fromBitmap(Bitmap
                                .createScaledBitmap((
                                                (BitmapDrawable) getResources().getDrawable(
                                                        R.drawable.ic_indicator_pin)).
                                                getBitmap(),
                                        markerHeight2,
                                        markerHeight,
                                        false)));
                tempMarker.t2("Pick Up");
                pickupMarker = map.addMarker(tempMarker);
            }

            clearRoute();

            // Before the new "hashpickup" marker is added, any earlier entry under that key is
            // removed from the map and from driverMarkersById. This keeps at most one stored
            // pickup marker.
            if (pickupMarker != null) {
                if (pickupMarker.d()) {
                    pickupMarker.i(false);
                    pickupMarker.e();
                }
                Marker tempMarker1 = driverMarkersById
                        .get("hashpickup");
                if (tempMarker1 != null) {
                    tempMarker1.e();
                    driverMarkersById.remove("hashpickup");
                }
            }
            Marker mkr = map
                    .addMarker(tempMarker);
            driverMarkersById.put("hashpickup", mkr);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int densityDpi = displayMetrics.densityDpi;
            Bitmap resizedBitmap = null;
            int screenLayout = getResources().getConfiguration().screenLayout;
            // Chooses the car icon size from the screen's density bucket. For example, 320, 360
            // and 400 through 640 give 35 by 66, while 340 and any unlisted density give 32 by 62.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 120
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: // 160 is baseline
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 240
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 260:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 280:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 300:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 320:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 340:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
                case 360:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 400:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 420:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 440:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // 480
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case 560:
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // 640
                    iconHeight = 66;
                    iconWidth = 35;
                    break;
                default:
                    iconHeight = 62;
                    iconWidth = 32;
                    break;
            }
            // Only driver ids "1", "2" and "3" map to budgetcar, businesscar and comfortcar. Any
            // other id leaves resizedBitmap null when it is passed to BitmapDescriptorFactory.
            if (driver_id.equals("1")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.budgetcar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            } else if (driver_id.equals("2")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.businesscar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            } else if (driver_id.equals("3")) {
                resizedBitmap = Bitmap
                        .createScaledBitmap(
                                ((BitmapDrawable) getResources()
                                        .getDrawable(
                                                R.drawable.comfortcar))
                                        .getBitmap(),
                                iconWidth,
                                iconHeight,
                                false);
            }
            tempMarker.icon(BitmapDescriptorFactory
                    .fromBitmap(resizedBitmap));
            tempMarker.c2(true);
            tempMarker.t2(car_id + driver_id);
            // Head is parsed through BigDecimal, so a non-numeric value such as an empty string
            // throws NumberFormatException. That exception is not caught here, since the try
            // blocks below catch only JSONException.
            tempMarker.s2(Float.valueOf(new BigDecimal(
                    Head).floatValue()));

            tempMarker.b2(0.5f, 0.5f);

            // Both branches add the marker and record it in carMarkers under car_id plus
            // driver_id. The carObject built alongside it is local and goes nowhere else.
            if(mode.equals("STOP")){
                try {
                    Marker carMarker = map.addMarker(tempMarker);
                    JSONObject carObject = new JSONObject();

                    carObject.put("driver_id", driver_id);
                    carObject.put("car_id", car_id);
                    carObject.put("marker_id", carMarker.a());
                    carObject.put("latitude_long", point);
                    carMarkers.put(car_id+driver_id, carMarker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Marker carMarker = map.addMarker(tempMarker);
                    JSONObject carObject = new JSONObject();

                    carObject.put("driver_id", driver_id);
                    carObject.put("car_id", car_id);
                    carObject.put("marker_id", carMarker.a());
                    carObject.put("latitude_long", point);
                    carMarkers.put(car_id+driver_id, carMarker);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors the pickup path for the destination. The flag icon is drawn only when mapState is 2
     * or zoom is "visiblepick", and the previous "hashdrop" entry is replaced with a marker built
     * from the same options.
     */
    private void addDropMarker(LatLng point, String zoom, String state) {
        MarkerOptions tempMarker = new MarkerOptions();
        tempMarker.position(point);
        if (state.equals("inner")) {
            applyDensitySizes();
        }
        // The flag bitmap is scaled to markerHeight2 by markerHeight. When state is not "inner",
        // those fields keep whatever values they already hold.
        if (mapState == 2 || zoom.equals("visiblepick")) {
            tempMarker.icon(BitmapDescriptorFactory
                    .fromBitmap(Bitmap
                            .createScaledBitmap((
                                            (BitmapDrawable) getResources().getDrawable(
                                                    R.drawable.flag_map)).
                                            getBitmap(),
                                    markerHeight2,
                                    markerHeight,
                                    false)));
            tempMarker.t2(getResources()
                    .getString(R.string.marker_head_dest));
            dropMarker = map.addMarker(tempMarker);
        }
        clearRoute();
        if (dropMarker != null) {

            if (dropMarker.d()) {
                dropMarker.i(false);
            }
            // Unlike the pickup path, e() is called on the stored dropMarker whether or not d()
            // returned true.
            dropMarker.e();
            Marker tempMarker1 = driverMarkersById.get("hashdrop");
            if (tempMarker1 != null) {
                tempMarker1.e();
                driverMarkersById.remove("hashdrop");
            }
        }

        Marker mkr = map.addMarker(tempMarker);
        driverMarkersById.put("hashdrop", mkr);
    }

    /**
     * Returns the static appContext field, which is null until it is assigned.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Sets the three buttons to 14 sp only when the system font scale is at least 1.0. Smaller
     * scales leave their sizes unchanged. A NullPointerException from buttons not yet bound is
     * caught and printed.
     */
    private void applyFontSize() {
        float fontScale = getResources().getConfiguration().fontScale;

        boolean isNormal = (fontScale >= 1) ? true : false;
        if (isNormal) {
            try {
                budgetButton.setTextSize(14);
                bookButton.setTextSize(14);
                businessButton.setTextSize(14);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the non-cancelable guest_dialog layout on a transparent window. Its ok_btn clears the
     * whole session and restarts the app, but only while a network connection is available.
     */
    private void showGuestDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View promptView = layoutInflater.inflate(R.layout.guest_dialog, null);
        final AlertDialog dialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(promptView);
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView okButton = (TextView) promptView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                    // Cancels every notification this app has posted before wiping prefs and
                    // relaunching, so no stale notification survives the restart.
                    NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    dialog.dismiss();
                    clearSessionAndRestart();

                } else {
                    Toast.makeText(
                            MainActivity.this,
                            MainActivity.this.getApplicationContext().getResources().getString(
                                    R.string.alert_interner),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // Styles the message view and the neutral and positive buttons of the built dialog with
        // the bundled Helvetica asset, the primary colour, no all-caps, and a weight of 10.
        android.graphics.Typeface myTypeface = android.graphics.Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(myTypeface);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Catching every exception here also covers a progressDialog that was never created, where
     * isShowing would throw NullPointerException.
     */
    final void dismissProgress() {

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {
            // Ignore
        }
    }

    // start Location tracker service
    private void startLocationService() {

        // Starts the tracker at most once per activity instance. It is given this activity as both
        // its context and its LocationCallback listener. If start throws, driverTracker stays
        // assigned, so later calls do not retry.
        try {
            // start the Service if not already started
            if (driverTracker == null) {
                driverTracker = new LocationService2();
                driverTracker.setContext(this);
                driverTracker.setListener(this);
                driverTracker.start();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Wipes every stored preference, including the Authorization value used by requestWithToken,
     * but first saves PREPOPULATE_EMAIL, or an empty string when it is blank, and writes it back.
     * It then launches SplashScreenActivity from the static appContext.
     */
    public static void clearSessionAndRestart() {
        String prepopulate_email = prefs.getString("PREPOPULATE_EMAIL", "");
        if (prepopulate_email != null) {
            if (prefs.getString("PREPOPULATE_EMAIL", "") != null &&
                    !prefs.getString("PREPOPULATE_EMAIL", "").equals("")) {
                prepopulate_email = prefs.getString("PREPOPULATE_EMAIL", "");
            } else {
                prepopulate_email = "";
            }
        } else {
            prepopulate_email = "";
        }
        // clear session
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("PREPOPULATE_EMAIL", prepopulate_email);
        // commit writes synchronously, so the cleared preferences are already saved when
        // SplashScreenActivity starts.
        editor.commit();
        // restart app
        Intent intent = new Intent(appContext, SplashScreenActivity.class);
        appContext.startActivity(intent);
        return;
    }
}
