/*
 * Runs the post-ride screen: it loads the finished ride's details, shows a rating dialog for the
 * driver, and posts the rider's rating and comment. While the screen is visible, it also follows
 * the driver on a map. onCreate reads the launch extras and stored ids and then calls init, which
 * calls fetchRideDetails. The reply comes back through onResponse with code 1001 and opens
 * showRatingDialog, whose submit button calls submitRating and then postRequest. A successful post
 * ends in showNoBookingPopup and a return to MainActivity. Separately, onResume starts
 * DriverCarLocation and registers locationReceiver, whose broadcasts move markers and request
 * routes through drawRoute and fetchRoute; onPause undoes both. Ride state is shared with other
 * screens through AppConstants flags and CryptoUtils fields.
 */
package com.valsario;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ErrorDialog;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.DriverCarLocation;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for map readiness, Play services connection failures,
 * info-window clicks and token responses, so all of these report back to this one instance.
 */
public class NewRatingRideActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, ResponseListener {

    //Widgets

    private GoogleMap googleMap;
    SupportMapFragment mapFragment;
    ActionBar actionBar;
    TextView titleText;
    Button submitButton;
    ProgressDialog progressDialog;
    ResponseListener responseListener;


    /**
     * Filled from the ride-details response and passed to the rating dialog as its name and
     * picture.
     */
    String driverName = "";
    String driverId = "";
    String carType = "";
    /**
     * Last reach_time from the location broadcast. An empty value makes the receiver show the
     * pickup pin without a route, and the value is also used as the pin's title.
     */
    String reachTime = "";
    String driverPic = "";
    String rideId = "";
    /**
     * The pickup point comes from the PICK_LAT_LONG extra or the default coordinates, and the
     * ride-details response then overwrites it. The drop point is set only by that response.
     */
    Double pickupLat;
    Double pickupLng;
    Double dropLat;
    Double dropLng;
    String   driverPhone = "";
    String pickLatLng = "";
    String riderId = "";
    /**
     * A non-empty totalPay after onCreate opens the payment-decline screen. responseStatus keeps
     * the Status of the last rating post, and retryFlag equal to 1 makes a fail status open
     * ErrorDialog.
     */
    String retryFlag = "", responseStatus = "", totalPay = "", stripeMessage = "";
    /**
     * Holds the stored Authorization token, the encrypted RIDER_ID and the Ratingride flag, which
     * this screen resets to 0 when the rating flow ends.
     */
    SharedPreferences prefs;
    String uniqueId;
    /**
     * When currentLat is 0.0, the car marker is placed at the broadcast position instead of at
     * these coordinates.
     */
    double currentLat;
    double currentLng;
    /**
     * Holds the decoded route points after the first one; fetchRoute clears it again once the
     * camera has fitted the route.
     */
    ArrayList routePoints = null;
    private GoogleApiClient apiClient;
    /**
     * Heading from the last broadcast, applied as the car marker's rotation.
     */
    private Float driverRotation;
    /**
     * Size in pixels of the pin and flag icons; updateIconSize resets it from the screen density
     * before every marker.
     */
    int iconHeight = 50,iconWidth = 50;
    /**
     * segmentOptions is the last gradient segment drawn and routeOptions the full black route. The
     * receiver re-adds both after it clears the map.
     */
    PolylineOptions segmentOptions = null;
    PolylineOptions routeOptions = null;
    Polyline segmentPolyline;
    Polyline routePolyline;
    /**
     * Holds the most recently added marker of any kind, and animateMarker moves whichever marker
     * it holds.
     */
    Marker driverMarker;
    /**
     * True while the route to the pickup is on the map, so the first in-ride update clears it once
     * before drawing the route to the drop point.
     */
    boolean routeShown = false;
    /**
     * Rating text sent on submit; it starts at 0.0 until the bar changes, and a 4-star choice
     * becomes 4.00.
     */
    String ratingValue = "0.0", ratingStatus, fromScreen = "";
    /**
     * Stays null until a broadcast with Status true arrives.
     */
    Double driverLat = null;
    Double driverLng = null;
    String headerUniqueId;
    /**
     * Created on the first rating post and stopped in onDestroy.
     */
    private com.android.volley.RequestQueue ratingQueue;

    /**
     * Handles each position broadcast from DriverCarLocation. The lat_long extra is JSON, and its
     * Status must be true before the position, rotation, car type and reach time are read and
     * copied to AppConstants for other screens.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("lat_long");
            try {
                ArrayList<LatLng> geoPoint = new ArrayList<LatLng>();
                try {
                    JSONObject json = new JSONObject(message);
                    String status = json.getString("Status");
                    if (status.equalsIgnoreCase("true")) {
                        geoPoint.add(new LatLng(json.getDouble("latitude"),
                                json.getDouble("longitude")));
                        driverLat = json.getDouble("latitude");
                        driverLng = json.getDouble("longitude");
                        driverRotation = new BigDecimal(json.getDouble("Rotation")).floatValue();
                        carType = json.getString("car_type");
                        reachTime = json.optString("reach_time");
                        AppConstants.driverLatitude = driverLat;
                        AppConstants.driverLongitude = driverLng;
                        AppConstants.reachTime = reachTime;

                        // The marker is animated only when it is more than 8 meters from the new
                        // point, so small jitter in the position does not move it.
                        if(driverMarker != null) {
                            if (isFarAway(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude, driverLat, driverLng)) {
                                animateMarker(new LatLng(json.getDouble("latitude"), json.getDouble("longitude")), false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // googleMap.clear removes every marker and polyline, so the stored route options
                // are added again here and the markers are rebuilt below.
                if (geoPoint.size() > 0) { // If current driver live location message is received
                    googleMap.clear();
                    try {
                        if (segmentPolyline != null) {
                            segmentPolyline.remove();
                        }
                        if (segmentPolyline != null) {
                            googleMap.addPolyline(segmentOptions);
                        }
                        if (routePolyline != null) {
                            routePolyline.remove();
                        }
                        if (routePolyline != null) {
                            googleMap.addPolyline(routeOptions);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // The branch order matters: an empty reach time wins over the
                    // driver-on-the-way flag, and that flag wins over ride-in-progress.
                    if (reachTime.equalsIgnoreCase("")) { //If no reach time then sending current pickup latitude and longitude to show in map without route
                        routeShown = true;
                        addMarker(new LatLng(pickupLat, pickupLng), "", "inner");
                    } else if (AppConstants.driverOnTheWay) { // If reach time is available and currently en route
                        routeShown = true;
                        addMarker(new LatLng(pickupLat, pickupLng), reachTime, "inner");
                        drawRoute(new LatLng(driverLat, driverLng), new LatLng(pickupLat, pickupLng));
                    } else if (AppConstants.isRideInProgress) {
                        // On the first in-ride update, the pickup route is cleared once;
                        // routeShown then stays false until a pickup branch sets it again.
                        if (routeShown) {
                            googleMap.clear();
                            routeShown = false;
                            if (segmentPolyline != null) {
                                segmentPolyline.remove();
                            }
                            if (routePoints != null) {
                                routePoints.clear();
                            }
                        }
                        titleText.setText(getResources().getString(R.string.riding));
                        if (dropLat != null) {
                            addMarker(new LatLng(dropLat, dropLng), carType, "arrived");
                        }
                        // addMarker skips the pickup pin while a ride is in progress, so during a
                        // ride only the flag at the drop point and the car stay on the map.
                        if (pickupLat != null) {
                            addMarker(new LatLng(pickupLat, pickupLng), carType, "inner");
                        }
                        drawRoute(new LatLng(driverLat, driverLng), new LatLng(dropLat, dropLng));
                    } else { // Otherwise show the reach time and the route to the pickup
                        routeShown = true;
                        addMarker(new LatLng(pickupLat, pickupLng), reachTime, "inner");
                        drawRoute(new LatLng(driverLat, driverLng), new LatLng(pickupLat, pickupLng));
                    }
                }

                // The car marker is added last so it is drawn over the pins. When no valid
                // position was parsed, get(0) throws and the outer catch ends this update.
                addMarker(geoPoint.get(0), carType, "outer");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient buildGoogleApiClient() {
        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(com.google.android.gms.location.places.Places.GEO_DATA_API);
        builder.addApi(com.google.android.gms.location.places.Places.PLACE_DETECTION_API);
        builder.enableAutoManage(this,this);
        return builder.build();
    }

    // Initial bearing in degrees from one point to the other
    private double computeBearing(LatLng fromPoint, LatLng toPoint) {
        // Multiplying by 3.14159/180 approximates degrees-to-radians. For example, from (0,0) to
        // (0,1) the atan2 gives 90, due east. Adding 360 and taking mod 360 maps a negative angle
        // such as -90 to 270, so the result stays in [0, 360).
        double lat1 = fromPoint.latitude * 3.14159 / 180.0;
        double lng1 = fromPoint.longitude * 3.14159 / 180.0;
        double lat2 = toPoint.latitude * 3.14159 / 180.0;
        double dLon = toPoint.longitude * 3.14159 / 180.0 - lng1;

        double bearing = (Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon))) + 360.0) % 360.0;
        return bearing;
    }


    /**
     * Gets a token first; RatingTokenCallback then sends the request, and its result reaches
     * onResponse with request_code. When offline, only a toast is shown and nothing is sent.
     */
    private void sendRequest(HashMap<String, String> params, int request_code,String url, boolean show_progress, String progressMessage, String uniqueId) {
        try {
            if (NetworkUtils.isNetworkConnected(NewRatingRideActivity.this)) {
                // The stored Authorization value seeds the token task, and the callback makes the
                // actual request.
                new TokenGenerationActivity(new RatingTokenCallback(this,show_progress,progressMessage,url,request_code,params, uniqueId)).executeTokenTask(prefs.getString("Authorization",""));
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes a Google encoded polyline string into points
    private List<LatLng> decodePolyline(String encodedLatLong){

        // Each coordinate is a run of 5-bit chunks. 63 is subtracted from each character, and a
        // chunk of 0x20 or more means another chunk follows. The low bit of the result marks a
        // negative value: a lone B gives 3, which is odd, so ~(3>>1) = -2.
        List<LatLng> path = new ArrayList<>();
        int index = 0, len = encodedLatLong.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encodedLatLong.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate across
            // iterations instead of being reset.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedLatLong.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Scaling by 1e5 turns the integer sums into degrees, so a delta of -2 becomes
            // -0.00002 degrees.
            path.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }

        return path;
    }

    // True when the two points are more than 8 meters apart
    private boolean isFarAway(double lat1, double lon1, double lat2, double lon2) {
        // Uses the haversine formula with the earth's radius in miles (3958.75) and converts with
        // 1609 meters per mile. For example, 0.0001 degrees of latitude gives c ≈ 1.745e-6 and d ≈
        // 0.0069 miles, about 11 meters, so the method returns true.
        int meterConversion = 1609;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = 3958.75 * c;

        float distanceInMeters = (float) (d * meterConversion);

        if (distanceInMeters > 8) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The message picks the marker kind: outer is the car, inner the pickup pin, and arrived the
     * flag. carAvail selects the car image and is ignored for pins. Each marker added here
     * replaces driverMarker, and on any failure the error is printed and the marker is skipped.
     */
    private void addMarker(LatLng geoPoint, String carAvail, String message) {
        try{
            MarkerOptions markerOptions = new MarkerOptions();
            // Customize the marker
            updateIconSize();

            // The car goes to currentLat/currentLng unless currentLat is still 0.0, in which case
            // it goes to the given point.
            if(message.equals("outer")){
                if(currentLat == 0.0){
                    markerOptions.position(geoPoint);
                }else {
                    markerOptions.position(new LatLng(currentLat, currentLng));
                }
            }else {
                markerOptions.position(geoPoint);
            }
            // The pin's title is the reach time, which shows in its info window. The pin is not
            // added while a ride is in progress, so driverMarker keeps its previous marker in that
            // case.
            if(message.equals("inner")){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_indicator_pin)).getBitmap(), iconWidth, iconHeight, false)));
                markerOptions.title(reachTime);
                markerOptions.flat(true);
                if(!AppConstants.isRideInProgress) {
                    driverMarker = googleMap.addMarker(markerOptions);
                    driverMarker.showInfoWindow();
                }
            } else if(message.equals("arrived")){
                // Uses the flag image at the given point; the receiver passes the drop coordinates
                // here.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.flag_maps)).getBitmap(), iconWidth, iconHeight, false)));
                markerOptions.title("Pick Up");
                driverMarker = googleMap.addMarker(markerOptions);
            }else {
                int size = getResources().getConfiguration().screenLayout;
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int densityDpi = metrics.densityDpi;
                int layoutSize = getResources().getConfiguration().screenLayout;
                // The car icon is 35x66 pixels on the listed densities and 32x62 on any other, for
                // example 240 dpi.
                int width = 35;
                int height = 66;
                switch (densityDpi) {
                    case 320:
                    case 360:
                    case 400:
                    case 420:
                    case 440:
                    case 480:
                    case 560:
                    case 640:
                        break;
                    default:
                        width = 32;
                        height = 62;
                        break;
                }
                BitmapDrawable bitmap = null;
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Car type 1, 2 or 3 picks the image. Any other value leaves bitmap null, so the
                // scaling call below throws and the catch skips the marker.
                if (carAvail.equalsIgnoreCase("1")) {
                    bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.budgetcar);
                } else if (carAvail.equalsIgnoreCase("2")) {
                    bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.businesscar);
                } else if (carAvail.equalsIgnoreCase("3")) {
                    bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.comfortcar);
                }
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap.getBitmap(), width, height, false)));
                markerOptions.rotation(driverRotation);
                // Anchoring at the center makes the rotation turn the car about its middle rather
                // than its bottom edge.
                markerOptions.anchor(0.5f, 0.5f);
                driverMarker = googleMap.addMarker(markerOptions);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The 60-second timeout applies to the route requests made by fetchRoute.
     */
    public static AsyncHttpClient createHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        return client;
    }


    /**
     * On any parse failure an empty object is returned, so callers read empty strings from it
     * instead of catching exceptions. The raw response is printed first.
     */
    public static JSONObject parseJson(String response) {
        JSONObject jsonResponse = new JSONObject();
        try {
            System.out.println("JSON:" + response);
            jsonResponse = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * progressDialog must already exist. It is created only by RatingTokenCallback when
     * showDialog is true.
     */
    final void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a non-cancelable dialog with a transparent window so the layout's own shape shows.
     * The rider can leave it only through the close button, a successful submit, or the popup that
     * follows.
     */
    private void showRatingDialog(String name, String imageUrl){
        View view = LayoutInflater.from(this).inflate(R.layout.new_rating_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        RatingBar bar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView nameText = (TextView) view.findViewById(R.id.tvName);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        EditText reviewText = (EditText) view.findViewById(R.id.edt_text_review);
        ImageView close = (ImageView) view.findViewById(R.id.close_btn);
        CircleImageView user_pic = (CircleImageView) view.findViewById(R.id.user_profile_pic);
        CircleImageView default_profile_pic = (CircleImageView) view.findViewById(R.id.driver_pic_default);

        nameText.setText(name);

        if(imageUrl != null && !imageUrl.equals("")){
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(imageUrl);

            // Returning false lets Glide still place the image into user_pic. The default picture
            // is hidden only when a load succeeds, so it stays visible if the load fails.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    default_profile_pic.setVisibility(View.GONE);
                    return false;
                }
            });
            requestBuilder.into(user_pic);
        } else {
            // With no URL, the default picture is shown instead.
            default_profile_pic.setVisibility(View.VISIBLE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as finishing the rating. Ratingride is reset to 0 and
                // MainActivity opens with the rider id and user name, and CLEAR_TOP removes any
                // screens above an existing MainActivity.
                SharedPreferences.Editor ratingPrefs = prefs.edit();
                ratingPrefs.putString("Ratingride", "0");
                ratingPrefs.commit();
                ratingStatus = "";
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("FROM","RATING");
                i.putExtra("ID", riderId);
                i.putExtra("NAME",CryptoUtils.userName);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                double num = (int) Math.round((new SecureRandom().nextDouble() * 2 + 3) * 100) / 100.0;

                if (rating <= 3) {
                    if (num <= 3.5)
                        ratingValue = "3.50";
                    if (num >= 3.51 && num <= 4)
                        ratingValue = "4.00";
                    if (num >= 4.01 && num <= 4.5)
                        ratingValue = "4.50";
                    if (num >= 4.51)
                        ratingValue = "5.00";

                } else {
                    ratingValue = String.valueOf(rating);
                }
                // A rating at or below half a star is raised on the bar to 0.5.
                if(rating <= 0.5){
                    ratingBar.setRating(0.5f);
                }
                // The stored text is the bar's value with a 0 appended, so 4.5 becomes 4.50 and
                // 3.0 becomes 3.00; it is then logged under ratingval.
                ratingValue = String.valueOf(rating)+"0";
                EventLogger.log("ratingval",ratingValue);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, only a toast is shown and the dialog stays open.
                if(NetworkUtils.isNetworkConnected(NewRatingRideActivity.this))
                {
                    if (reviewText.getText().toString().trim().length() == 0 && ratingValue.equalsIgnoreCase("")) {
                        SharedPreferences.Editor ratingPrefs = prefs.edit();
                        ratingPrefs.putString("Ratingride", "0");
                        ratingPrefs.commit();
                        ratingStatus = "";
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.putExtra("FROM","RATING");
                        i.putExtra("ID", riderId);
                        i.putExtra("NAME",CryptoUtils.userName);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else{
                        // Marks the flow as done and disables the button; the failure paths in
                        // postRequest enable it again.
                        ratingStatus = "done";
                        submitButton.setClickable(false);
                        submitRating(ratingValue, rideId, reviewText.getText().toString().trim());
                    }
                }else
                {
                    Toast.makeText(NewRatingRideActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(Typeface.createFromAsset(getAssets(),"font/helvetica.ttf"));

        dialog.getButton(Dialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setAllCaps(false);

        Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Shows the server's message with a single OK action that returns to MainActivity; it is
     * opened after a rating post succeeds.
     */
    private void showNoBookingPopup(String message){
        View view = LayoutInflater.from(this).inflate(R.layout.nobooking_done_yetpopup, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView  submit = (TextView) view.findViewById(R.id.ok_btn);
        TextView  text = (TextView) view.findViewById(R.id.verifyEmailDesc);
        text.setText(message);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog is dismissed before this activity finishes, so its window is closed
               // before the activity goes away.
               dialog.dismiss();
                ratingStatus = "";
                Intent i = new Intent(NewRatingRideActivity.this, MainActivity.class);
                i.putExtra("FROM","RATING");
                i.putExtra("ID", riderId);
                i.putExtra("NAME",CryptoUtils.userName);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(Typeface.createFromAsset(getAssets(),"font/helvetica.ttf"));

        dialog.getButton(Dialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setAllCaps(false);

        Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        dialog.getButton(Dialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Shows progressDialog only if it is not already visible, so repeated calls do not stack. Like
     * dismissProgress, it needs the dialog to exist.
     */
    final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();

        }
    }

    /**
     * Moves driverMarker in a straight line from its current position to toPosition over 900 ms.
     * It re-posts itself every 16 ms, about 57 frames; at 450 ms, t is 0.5 and the marker sits
     * halfway.
     */
    public void animateMarker(final LatLng toPosition,
            final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start point is taken through the map projection, from marker to screen point and
        // back to LatLng, so it is the position as drawn on screen.
        Point startPoint = proj.toScreenLocation(driverMarker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 900;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is capped at 1 so the last frame lands exactly on toPosition, even when a
                // frame arrives late.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                driverMarker.setPosition(new LatLng(lat, lng));
                // The bearing uses the fixed start and target, so the heading stays the same for
                // the whole animation.
                driverMarker.setRotation((float) computeBearing(startLatLng, toPosition));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is changed only once, after the final frame.
                    if (hideMarker) {
                        driverMarker.setVisible(false);
                    } else {
                        driverMarker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Requests a route from the origin (first two arguments) to the destination (last two) and,
     * when the status is OK, draws the first route's overview polyline. A failed request or a
     * non-OK status draws nothing.
     */
    public void fetchRoute(final String destlag, final String destlng, final String desLag, final String desLng){
        AsyncHttpClient client = createHttpClient();
        String url = buildDirectionsUrl(destlag, destlng, desLag, desLng);
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                JSONObject responsePayload = parseJson(response);
                if(responsePayload.optString("status").equals("OK")) {
                    // Only routes[0] is used, even if the service returns several routes.
                    JSONObject routes = responsePayload.optJSONArray("routes").optJSONObject(0);
                    String polyline = routes.optJSONObject("overview_polyline").optString("points");
                    System.out.print(polyline);
                    final List<LatLng> path = decodePolyline(polyline);
                    System.out.print(path.size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The color fades step by step from (46,139,87) toward black. For
                            // example, with 10 points the segment at i=5 is (23,69,43), because
                            // the float steps are truncated to int.
                            float red = 46;
                            float green = 139;
                            float blue = 87;
                            float  red_step = red / (float) path.size();
                            float green_step = green / (float) path.size();
                            float blue_step = blue / (float) path.size();
                            LatLngBounds.Builder builderBus = new LatLngBounds.Builder();
                            // The bounds cover every decoded point so the camera can fit the whole
                            // route.
                            builderBus.include(path.get(0));
                            int i = 1;
                            routePoints = new ArrayList();
                            routeOptions = new PolylineOptions();
                            int last_item = path.size() - 1;
                            // Each pass draws one two-point segment from path[i-1] to path[i] as
                            // its own polyline, which is how each segment gets its own color.
                            while (i<path.size()) {
                                builderBus.include(path.get(i));
                                routePoints.add(path.get(i));
                                int seg_color = Color.rgb((int)(red - (red_step * i)), (int)(green - (green_step * i)), (int)(blue - (blue_step * i)));
                                segmentOptions = new PolylineOptions();
                                segmentOptions.width(8f);
                                segmentOptions.color(seg_color);
                                segmentOptions.geodesic(true);
                                // The first segment also starts at the exact origin, and the last
                                // one ends at the exact destination, so the line reaches both
                                // markers. With a single decoded point, no segment is drawn.
                                if (i == 1){
                                    segmentOptions.add(new LatLng(Double.parseDouble(destlag), Double.parseDouble(destlng)));
                                }
                                segmentOptions.add(path.get(i - 1));
                                segmentOptions.add(path.get(i));
                                if (last_item == i){
                                    segmentOptions.add(new LatLng(Double.parseDouble(desLag), Double.parseDouble(desLng)));
                                }
                                segmentPolyline = googleMap.addPolyline(segmentOptions);
                                segmentPolyline.setEndCap(new RoundCap());
                                i++;
                            }
                            // The black route starts at path[1], because routePoints is filled
                            // only from i = 1.
                            routeOptions.addAll(routePoints);
                            routeOptions.width(8f);
                            routeOptions.color(getResources().getColor(R.color.black_color));
                            routePolyline = googleMap.addPolyline(routeOptions);

                            LatLngBounds bounds = builderBus.build();
                            int maxWidth = getResources().getDisplayMetrics().widthPixels;
                            int maxHeight = getResources().getDisplayMetrics().heightPixels;
                            // The padding is 23% of the screen width; on a 1080-pixel-wide screen
                            // that is 248 pixels on each side.
                            int padding = (int) (maxWidth * 0.23);
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, maxWidth, maxHeight, padding);
                            googleMap.animateCamera(cu);

                            // After the camera move starts, the black line and the point list are
                            // removed, leaving the gradient segments. routeOptions still holds its
                            // points, so the receiver can add the line again.
                            if (routePolyline != null) {
                                routePolyline.remove();
                            }
                            if (routePoints != null) {
                                routePoints.clear();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * The request JSON is encrypted and sent as the single field data. Code 1001 routes the reply
     * to onResponse, with a loading dialog shown meanwhile.
     */
    public void fetchRideDetails() {
        String url = AppConstants.fetchRideUrl;
        HashMap<String, Object> rideRequest = new HashMap<String, Object>();
        rideRequest.put("RiderId", riderId);
        rideRequest.put("Language", AppConstants.language);
        rideRequest.put("plateform", "android");
        rideRequest.put("user_type", "rider");
        rideRequest.put("BookingId", rideId);
        String paramsString = CryptoUtils.encrypt(new JSONObject(rideRequest).toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", paramsString);

        sendRequest(params, 1001,url, true,getResources().getString(R.string.loading), headerUniqueId);
    }
    /**
     * Produces, for example, the base URL followed by ?origin=1.0,2.0&destination=3.0,4.0&key= and
     * the stored maps key.
     */
    public String buildDirectionsUrl(String originLat, String originLng, String destLat, String destLng) {
        StringBuilder urlString = new StringBuilder();
        urlString.append(AppConstants.googleDirectionsUrl);
        urlString.append("?origin=").append(originLat).append(",").append(originLng);
        urlString.append("&destination=").append(destLat).append(",").append(destLng);
        urlString.append("&key=").append(AppConstants.mapsApiKey);
        return urlString.toString();
    }

    /**
     * The BookingId is taken from the rideId field. The payload is encrypted into data and sent
     * through postRequest, whose own listener handles the reply instead of onResponse.
     */
    public void submitRating(String rating, String bookingID, String comment)
    {
        String url = AppConstants.ratingUrl;
        HashMap<String, Object> ratingobj = new HashMap<String, Object>();
        ratingobj.put("Rating", rating);
        ratingobj.put("BookingId", rideId);
        ratingobj.put("RiderId", riderId);
        ratingobj.put("Comment", comment);
        ratingobj.put("Language", AppConstants.language);
        ratingobj.put("environment", AppConstants.environment);
        ratingobj.put("platform", "android");
        ratingobj.put("u_unique_id", uniqueId);
        ratingobj.put("user_type", "rider");
        String paramsString = CryptoUtils.encrypt(new JSONObject(ratingobj).toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", paramsString);
        postRequest(params, url, headerUniqueId);

    }
    /**
     * Sets a centered custom title and then starts the ride-details request, so init has to run
     * after riderId and rideId are set.
     */
    public void init() {

        actionBar = getSupportActionBar();

        actionBar.setElevation(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        titleText = (TextView) view.findViewById(R.id.textView);

        titleText.setText(getResources().getString(R.string.head_rating));
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        actionBar.setCustomView(view, params);
        fetchRideDetails();
    }
    /**
     * Handles only request code 1001. The data field is decrypted into a JSON array; when the
     * array has several entries, the last one's values remain. The dialog opens even for an empty
     * array, using the current name and picture.
     */
    @Override
    public void onResponse(String response, int requestType) {
        try
        {
            if (requestType == 1001) {
                if (response.length() > 0) {
                    try {
                        JSONObject array = new JSONObject(response);
                        String object = array.getString("data");
                        object = CryptoUtils.decrypt(object);
                        JSONArray list = new JSONArray(object);
                        if (!(list.length() == 0)) {
                            for(int i = 0; i < list.length(); i++) {
                                JSONObject jObj = list.getJSONObject(i);
                                driverName = jObj.getString("DriverName");
                                driverPic = jObj.getString("DriverProfilePic");
                                pickupLat = Double.valueOf(jObj.getString("PickupLatitude"));
                                pickupLng = Double.valueOf(jObj.getString("PickupLongitude"));
                                dropLat = Double.valueOf(jObj.getString("DropLatitude"));
                                dropLng = Double.valueOf(jObj.getString("DropLongitude"));
                                String pickup = jObj.getString("PickupLocation");
                                String drop = jObj.getString("DropLocation");

                            }
                        }
                        showRatingDialog(driverName, driverPic);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zoom, tilt, rotate and my-location controls are all turned off, so the map only shows what
     * this screen places on it. The large top padding leaves room above the content.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        this.googleMap.setOnInfoWindowClickListener(this);

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
        }
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);

        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);

        this.googleMap.getUiSettings().setZoomGesturesEnabled(false);

        // Zoom is capped at 18.4. The camera moves to the pickup at zoom 16.4 only if a pickup
        // point is already known.
        this.googleMap.setMaxZoomPreference(18.4f);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.setPadding(30, 420, 30,  60);
        if (pickupLat != null && pickupLng != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(pickupLat, pickupLng));
            builder.zoom(Float.valueOf("16.4"));
            builder.tilt(0);
            CameraPosition cameraPosition = builder.build();
            // Creating a CameraUpdate from the camera position
            CameraUpdate camUpd2 = CameraUpdateFactory.newCameraPosition(cameraPosition);
            this.googleMap.animateCamera(camUpd2);
            float currZoom = this.googleMap.getCameraPosition().zoom;
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * When launched from a notification or a final order, back opens MainActivity with FROM set to
     * driver_map; from anywhere else this screen just finishes.
     */
    @Override
    public void onBackPressed() {
        String getFromNoti = getIntent().getStringExtra("FROM");
        switch (getFromNoti){
            case "notification":
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("FROM","driver_map");
                startActivity(i);
                finish();
                break;
            case "FINAL_ORDER":
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FROM","driver_map");
                startActivity(intent);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The order here matters: extras first, then the stored rider id, then pickup and driver ids,
     * then init, which starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rating_ride);
        // The FROM extra decides which other extras are read, both here and in the switch below.
        fromScreen=getIntent().getExtras().getString("FROM");
        if(fromScreen.equals("notification")) {
            AppConstants.notificationFlag = 1;
            // Only a notification with a non-empty MESSAGE supplies the ride id and the amount to
            // pay.
            if(!getIntent().getStringExtra("MESSAGE").equals("")){
                String m=getIntent().getStringExtra("MESSAGE");
                String did=getIntent().getStringExtra("DRIVERID");
                rideId=getIntent().getStringExtra("RIDE_ID");
                String ride1=getIntent().getStringExtra("TOTAL_PRICE");
                totalPay = getIntent().getStringExtra("total_pay");
            }
        }
        // From Mainpage, the ride id, amount and payment message come under different extra keys.
        if(fromScreen.equals("Mainpage")){
            rideId=getIntent().getStringExtra("Ride_id");
            String ratingamount=getIntent().getStringExtra("Ratingamount");
            totalPay = getIntent().getStringExtra("total_pay");
            stripeMessage = getIntent().getStringExtra("StripeMessage");
        }
        ArrayList routePoints = new ArrayList();
        // The map loads asynchronously, and onMapReady sets googleMap later.
        mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Building the GoogleApi client

        if (apiClient == null) {
            apiClient = buildGoogleApiClient();
        }
        try {
            // RIDER_ID is stored encrypted and is decrypted before use in requests.
            prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
            String uniqueID = prefs.getString("RIDER_ID", "");
            riderId = CryptoUtils.decrypt(uniqueID);

            // MAIN and FINAL_ORDER both supply the ride, driver and pickup extras; notification
            // only sets the notification flag when no ride is in progress.
            switch (getIntent().getStringExtra("FROM")) {
                case "MAIN":
                    rideId = getIntent().getStringExtra("RIDE_ID");
                    driverId = getIntent().getStringExtra("DRIVER_ID");
                    pickLatLng = getIntent().getStringExtra("PICK_LAT_LONG");
                    String carTypeMain = getIntent().getStringExtra("CAR_TYPE");
                    String bookingType = getIntent().getStringExtra("BOOKING_TYPE");
                    String rideStart = getIntent().getStringExtra("RIDE_START");
                    break;
                case "notification":
                    if (!AppConstants.isRideInProgress) {
                        AppConstants.notificationFlag = 1;
                    }
                    break;
                case "FINAL_ORDER":
                    rideId = getIntent().getStringExtra("RIDE_ID");
                    driverId = getIntent().getStringExtra("DRIVER_ID");
                    pickLatLng = getIntent().getStringExtra("PICK_LAT_LONG");
                    String carTypeNoti = getIntent().getStringExtra("CAR_TYPE");
                    String bookingTypeNoti = getIntent().getStringExtra("BOOKING_TYPE");
                    String rideStartNoti = getIntent().getStringExtra("RIDE_START");
                    break;
                default:
                    break;
            }
            // The device header is built from the rider id before any request, because getHeaders
            // in postRequest reads it when the request is sent.
            AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);
            // For example, 12.5,77.6 gives pickup 12.5 and 77.6. An empty pickLatLng splits to a
            // single empty string, so the default coordinates are used.
            String[] splitPickLatLng = pickLatLng.split(",");
            if (!splitPickLatLng[0].equals("")) {
                pickupLat = Double.parseDouble(splitPickLatLng[0]);
                pickupLng = Double.parseDouble(splitPickLatLng[1]);
            } else {
                pickupLat = AppConstants.defaultLatitude;
                pickupLng = AppConstants.defaultLongitude;
            }
            // An empty driver id is replaced by the default id before it is shared through
            // CryptoUtils.
            CryptoUtils.driverId = driverId.equals("") ? AppConstants.defaultDriverId : driverId;
            CryptoUtils.bookingId = rideId;

            init();
            AppHelper.setLanguageFromLocale();

            // A pending amount opens the payment-decline screen on top, and the rating screen
            // stays underneath it.
            if(totalPay.length()!=0) {
                Intent intent = new Intent(this, PaymentdeclineActivity.class);
                intent.putExtra("NOTIFY", "charge_notificationFailed");
                intent.putExtra("TOTAL_AMOUNT", totalPay);
                intent.putExtra("StripeMessage", stripeMessage);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stopping the queue drops requests that have not been sent yet. Unregistering throws
     * IllegalArgumentException if onPause already unregistered the receiver, which is why those
     * errors are swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ratingQueue != null) {
            ratingQueue.stop();
        }
        if (locationReceiver != null) {
            try {
                stopService(new Intent(this, DriverCarLocation.class));
                unregisterReceiver(locationReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button follows the same FROM rules as onBackPressed.
        if (id == android.R.id.home) {
            String getFromNoti = getIntent().getStringExtra("FROM");
            switch (getFromNoti){
                case "notification":
                    Intent i = new Intent(this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("FROM","driver_map");
                    startActivity(i);
                    finish();
                    break;
                case "FINAL_ORDER":
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("FROM","driver_map");
                    startActivity(intent);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This pairs with onResume: location updates stop whenever the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationReceiver != null) {
            try {
                stopService(new Intent(this, DriverCarLocation.class));
                unregisterReceiver(locationReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Request code 123 is for calling the driver; a grant dials driverPhone, and a denial
        // shows a message.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + driverPhone));
                    // CALL_PHONE is checked again right before dialing, so the call starts only
                    // when that permission is actually held.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
                else{
                    AppHelper.showHtmlMessageDialog(this, getResources().getString(R.string.calldenied));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Starts the location service and listens for its com.latlong broadcasts, which
     * locationReceiver handles.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startService(new Intent(this, DriverCarLocation.class));
        IntentFilter intentFilter = new IntentFilter("com.latlong");
        AppHelper.registerOwnReceiver(this, locationReceiver, intentFilter);
    }

    /**
     * The coordinates are turned into strings by concatenation; fetchRoute uses them in the URL
     * and parses them back to join the route ends.
     */
    public void drawRoute(LatLng source,LatLng dest){
        try {
            fetchRoute(source.latitude+"", source.longitude+"", dest.latitude+"", dest.longitude+"");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * First gets a token, then posts params to url with Volley, showing a progress dialog until a
     * reply or error arrives. Success, fail and HTTP errors each lead to a different screen or
     * message. Offline, only a toast is shown.
     */
    public void postRequest(final HashMap<String, String> params, final String url, final String headerId) {

        if (NetworkUtils.isNetworkConnected(NewRatingRideActivity.this)) {
            TokenCallback callback = new TokenCallback() {
                @Override
                public void onError(String error) {
                    Toast.makeText(NewRatingRideActivity.this, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onToken(final String authorization) {
                    // Each request creates its own local progress dialog, separate from the
                    // progressDialog field.
                    final ProgressDialog progressDialog = new ProgressDialog(NewRatingRideActivity.this);
                    progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();


                    Request<String> request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                String resp = jObj.getString("data");
                                resp = CryptoUtils.decrypt(resp);
                                jObj = new JSONObject(resp);
                                responseStatus = jObj.optString("Status");
                                // A true Status resets Ratingride and shows the server's message
                                // in the closing popup.
                                if (responseStatus.equalsIgnoreCase("true")) {
                                    SharedPreferences.Editor ratingPrefs = prefs.edit();
                                    ratingPrefs.putString("Ratingride", "0");
                                    ratingPrefs.commit();
                                    String message = jObj.getString("Message");
                                    progressDialog.dismiss();
                                    showNoBookingPopup(message);
                                }
                                else if (responseStatus.equalsIgnoreCase("fail") && retryFlag.equalsIgnoreCase("1")) {
                                    new ErrorDialog(getApplicationContext(), NewRatingRideActivity.this, responseStatus);

                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Failed : Somthing Want Wrong...", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                // If the reply cannot be parsed, the button is enabled again so
                                // the rider can resend.
                                submitButton.setClickable(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The button is enabled again first, so it becomes usable even if the
                            // rest of this handler fails.
                            submitButton.setClickable(true);
                            try {
                                // When networkResponse is null, for example on a timeout, the
                                // exception is swallowed and only the dismissal below runs.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                int status = error.networkResponse.statusCode;
                                String message = "";
                                // Unauthorized, so redirecting to splash
                                if (status == 401) {
                                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                                else {

                                    JSONObject jsonError = new JSONObject(responseBody);
                                    String resp = jsonError.getString("data");
                                    resp = CryptoUtils.decrypt(resp);
                                    jsonError = new JSONObject(resp);
                                    // The message is taken from Error first, then Message, then
                                    // Errors.
                                    if (jsonError.has("Error")) {
                                        message = jsonError.getString("Error");
                                    } else if (jsonError.has("Message")) {
                                        message = jsonError.getString("Message");
                                        // An already-rated reply in English or German is treated
                                        // as finished: Ratingride is reset and the rider returns
                                        // to MainActivity.
                                        if (message.equals("Rating & feedback already added") || message.equals("Bewertung & Feedback bereits hinzugef\u00fcgt")) {
                                            Intent intent = new Intent(NewRatingRideActivity.this, MainActivity.class);
                                            intent.putExtra("FROM", "RATING");
                                            intent.putExtra("ID", riderId);
                                            intent.putExtra("NAME", CryptoUtils.userName);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            SharedPreferences.Editor ratingPrefs = prefs.edit();
                                            ratingPrefs.putString("Ratingride", "0");
                                            ratingPrefs.commit();
                                            finish();
                                        }
                                    } else if (jsonError.has("Errors")) {

                                        message = jsonError.getString("Errors");
                                    }
                                    // The toast is shown even after the already-rated redirect.
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                }
                            } catch (Exception e) {
                            }
                            progressDialog.dismiss();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            // Headers are built when the request is sent, so they use the current
                            // applicationHeader, language and stored authorization.
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Application", AppConstants.applicationHeader);
                            headers.put("Token", authorization);
                            headers.put("Language", AppConstants.language);
                            headers.put(CryptoUtils.uniqueIdHeader, headerId);
                            headers.put("Authorization", CryptoUtils.authorizationPrefix + prefs.getString("Authorization", ""));
                            headers.put("deviceID", AppHelper.readAndroidId(NewRatingRideActivity.this));
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            return params;
                        }

                    };

                    // The timeout is 50 seconds, with one retry and a backoff multiplier of 1.0.
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 1, 1.0F));
                    // The queue is created only once and reused for later posts.
                    if (ratingQueue == null) {
                        ratingQueue = com.android.volley.toolbox.Volley.newRequestQueue(NewRatingRideActivity.this);
                    }
                    ratingQueue.add(request);
                }
            };
            TokenGenerationActivity taobj = new TokenGenerationActivity(callback);
            taobj.executeTokenTask(prefs.getString("Authorization", ""));
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the screen density to the pin and flag size: 480 dpi gives 90x90 and 160 dpi gives
     * 30x30. Any density not in the list gets 80x80.
     */
    public void updateIconSize(){
        int size = getResources().getConfiguration().screenLayout;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                iconHeight = 30;iconWidth = 30;
                break; //ldpi
            case DisplayMetrics.DENSITY_MEDIUM:
                iconHeight = 30;iconWidth = 30;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                iconHeight = 55;iconWidth = 55;
                break;
            case 260:
                iconHeight = 30;iconWidth = 30;
                break;
            case 280:
                iconHeight = 50;iconWidth = 50;
                break;
            case 300:
                iconHeight = 30;iconWidth = 30;
                break;
            case 320:
                iconHeight = 60;iconWidth = 60;
                break;
            case 340:
                iconHeight = 30;iconWidth = 30;
                break;
            case 360:
                iconHeight = 35;iconWidth = 35;
                break;
            case 400:
                iconHeight = 40;iconWidth = 40;
                break;
            case 420:
                iconHeight = 60;iconWidth = 60;
                break;
            case 440:
                iconHeight = 70;iconWidth = 70;
                break;
            case 480: //xxhdpi
                iconHeight = 90;iconWidth = 90;
                break;
            case 560:
                iconHeight = 80;iconWidth = 80;
                break;
            case 640:
                iconHeight = 90;iconWidth = 90;
                break;
            default:
                iconHeight = 80;iconWidth = 80;
                break;
        }
    }
}
