/*
 * Switches the main map screen between states and keeps its markers in step with server data. It
 * puts the UI into pickup-selection mode, adds, replaces and removes per-driver marker groups in
 * carMarkers, slides a marker smoothly to a new position, shows a blocking location-service prompt
 * and posts an encoded app-info request. showPickupMode and animateMarker both work through the
 * shared map field, so map must be assigned before they run. Marker bookkeeping goes through
 * carMarkers and driverMarkersById, keyed by strings built from user ids plus suffixes; a replaced
 * marker is first looked up, passed to e() and removed before addCarMarker adds its successor. The
 * static mode string and CryptoUtils.mode hold the current screen state beyond this instance.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, f_2.c,
        com.google.android.gms.maps.e, View.OnClickListener, GoogleMap.c_2,
        GoogleMap.a, ResponseListener, GoogleMap.d, AdapterView.OnItemClickListener,
        LocationCallback {

    /**
     * Static, so this mode string is shared by every instance of the activity and outlives any one
     * of them; showPickupMode sets it to "PickUP".
     */
    static String mode = "";
    TextView dropLabel;
    ImageView pinImage;
    ImageView dropPinImage;
    LinearLayout bottomPanel;
    ImageView editMapImage;
    LatLng pickupLatLng;
    Marker pickupMarker;
    View homeLayout;
    View footerView;
    Activity activity;
    TextView statusText;
    LinearLayout pickLayout;
    private LatLng cameraTarget;
    /**
     * Both heights are set only by applyDensitySizes, and every case there gives the two fields
     * the same value.
     */
    int markerHeight, markerHeight2;
    TextView statusText2;
    ProgressDialog progressDialog2;
    RelativeLayout dropBox;
    LinearLayout driverLayout;
    LinearLayout carLayout;
    private GoogleMap map;

    /**
     * showPickupMode clears this flag each time the screen returns to pickup selection.
     */
    boolean rideActive = false;

    /*Selected drivers HashMap*/
    HashMap<String, Marker> driverMarkersById = new HashMap<>();

    /*Selected Cars HashMap*/
    HashMap<String, Marker> carMarkers = new HashMap<>();

    /**
     * In the shown code this id is written only into the debug log line of updateDriverMarkers.
     */
    String riderId = "";
    String fromScreen = "";

    /**
     * showPickupMode sets this to true together with clearing rideActive.
     */
    boolean addingDrop = false;
    int launchMode = 0;


    // Picks the marker icon size for the screen density
    public void applyDensitySizes() {

        // The switch below keys on the exact densityDpi value, so a device whose dpi matches no
        // case, for example 200, falls through to default and gets 80.
        DisplayMetrics densityMetrics = new DisplayMetrics();

        // getMetrics fills densityMetrics in place, and only its densityDpi is read afterwards.
        this.getWindowManager().getDefaultDisplay().getMetrics(densityMetrics);

        int mDensityDpi = densityMetrics.densityDpi;

        int screenSize = getResources().getConfiguration().screenLayout;

        // Sizes do not rise steadily with dpi: 260, 300 and 340 get 30 while 280 gets 50, so each
        // case has to be edited on its own rather than as a formula. The named constants are 120,
        // 160, 240, 320 and 480 dpi, so a 480 dpi phone gets 90 for both heights.
        switch (mDensityDpi) {

            case DisplayMetrics.DENSITY_LOW:
                markerHeight = 30;
                markerHeight2 = 30;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                markerHeight = 30;
                markerHeight2 = 30;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                markerHeight = 55;
                markerHeight2 = 55;
                break;
            case 260:
                markerHeight = 30;
                markerHeight2 = 30;
                break;
            case 280:
                markerHeight = 50;
                markerHeight2 = 50;
                break;
            case 300:
                markerHeight = 30;
                markerHeight2 = 30;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                markerHeight = 60;
                markerHeight2 = 60;
                break;
            case 340:
                markerHeight = 30;
                markerHeight2 = 30;
                break;
            case 360:
                markerHeight = 35;
                markerHeight2 = 35;
                break;
            case 400:
                markerHeight = 40;
                markerHeight2 = 40;
                break;
            case 420:
                markerHeight = 60;
                markerHeight2 = 60;
                break;
            case 440:
                markerHeight = 70;
                markerHeight2 = 70;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                markerHeight = 90;
                markerHeight2 = 90;
                break;
            case 560:
                markerHeight = 80;
                markerHeight2 = 80;
                break;
            case 640:
                markerHeight = 90;
                markerHeight2 = 90;
                break;
            default:
                markerHeight = 80;
                markerHeight2 = 80;
                break;
        }

    }

    /**
     * Resets the screen to choosing a pickup point. It moves the flags to pickup state, hides the
     * driver and car panels, clears any route and disposes of the old pickup marker and the
     * "hashpickup" entry. It then recentres the camera on pickupLatLng. Both branches end with
     * mode "PickUP" and the ic_indicator_pin image; only the non-"fromsec" path also reveals
     * dropBox and footerView.
     */
    public void showPickupMode() {
        bottomPanel.setVisibility(View.VISIBLE);
        mode = "PickUP";
        addingDrop = true;
        rideActive = false;


        // statusText2 is hidden only when one of the two panels was visible; if both were already
        // gone, it keeps whatever visibility it had.
        if (driverLayout.getVisibility() == View.VISIBLE
                || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }
        // Set on every call alongside the static mode field, so the two always change together
        // here.
        CryptoUtils.mode = "pick";
        // dropBox stays disabled in pickup mode, even when the else branch below makes it visible.
        dropBox.setEnabled(false);

        editMapImage.setEnabled(true);

        clearRoute();


        // The "hashpickup" entry is only looked at when pickupMarker exists; with a null
        // pickupMarker, any marker under that key in driverMarkersById is left as it is.
        if (pickupMarker != null) {
            if (pickupMarker.d()) {
                pickupMarker.i(false);
            }
            pickupMarker.e();


            // "hashpickup" is a fixed key, so driverMarkersById holds this entry next to the
            // per-driver ones.
            Marker historyMarker = driverMarkersById.get("hashpickup");
            if (historyMarker != null) {
                historyMarker.e();
                // Removing the key after calling e() keeps the map from returning the same marker
                // on the next call.
                driverMarkersById.remove("hashpickup");
            }
        }


        dropLabel.setVisibility(View.VISIBLE);
        pickLayout.setVisibility(View.VISIBLE);
        pickLayout.setBackgroundResource(R.drawable.pick_layout);

        try {
            // If map has not been assigned, the NullPointerException from this block is caught and
            // printed, so the rest of the UI switch still runs.
            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
            cameraPosition.target(pickupLatLng);
            cameraPosition.e(16.5f);
            cameraPosition.d(0.0f);

            CameraPosition zoomPosition = cameraPosition.build();

            map.c(CameraUpdateFactory.newCameraPosition(zoomPosition));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // "fromsec" is compared ignoring case; that path leaves dropBox and footerView as they
        // were, while the other path makes both visible.
        if (fromScreen.equalsIgnoreCase("fromsec")) {
            // In this branch showRequestLayout runs before the pin and label setup; in the else
            // branch it runs after them.
            showRequestLayout();
            pickLayout.setVisibility(View.VISIBLE);
            dropLabel.setVisibility(View.VISIBLE);
            dropPinImage.setVisibility(View.VISIBLE);
            dropLabel.setText(getResources().getString(R.string.set_pickup_location));
            pickLayout.setBackgroundResource(R.drawable.pick_layout);
            pinImage.setVisibility(View.VISIBLE);
            pinImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
            mode = "PickUP";

        } else {
            pickLayout.setVisibility(View.VISIBLE);

            dropBox.setVisibility(View.VISIBLE);

            footerView.setVisibility(View.VISIBLE);
            pinImage.setVisibility(View.VISIBLE);
            pinImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));


            dropLabel.setVisibility(View.VISIBLE);

            dropPinImage.setVisibility(View.VISIBLE);
            dropLabel.setText(getResources().getString(R.string.set_pickup_location));
            showRequestLayout();
            pickLayout.setBackgroundResource(R.drawable.pick_layout);

            mode = "PickUP";

        }
    }


    /**
     * Keeps a single ProgressDialog in progressDialog2 and reuses it for every show. Hiding before
     * any dialog exists still creates one and dismisses it at once, so the field is non-null after
     * any call and a later show reuses that instance.
     */
    public void showProgress(boolean isShow) {
        if (isShow) {
            if (progressDialog2 == null) {
                progressDialog2 = CryptoUtils.createProgressDialog(this);
                progressDialog2.show();

            } else {
                progressDialog2.show();
            }
        } else {
            if (progressDialog2 != null) {
                progressDialog2.dismiss();
            } else {
                progressDialog2 = CryptoUtils.createProgressDialog(this);
                progressDialog2.dismiss();
            }
        }
    }


    // Moves the marker from its current position to toPosition over 900 ms
    public void animateMarker(LatLng toPosition, final boolean hideMarker, final Marker HISTOY_MARKER) {
        // new Handler() binds to the calling thread's Looper, so every frame runs on that thread;
        // Maps SDK markers must be moved on the main thread, so call this from there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        // The marker's position goes to a screen point and back through the projection, so this
        // start point needs map to be assigned.
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(HISTOY_MARKER.getPosition()));
        final int duration = 900;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Worked example: 450 ms after start, t is 0.5, so a marker moving from latitude
                // 12.9700 to 12.9710 sits at 12.9705 on that frame.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Each axis is blended in a straight line between start and target, so the path is
                // linear in latitude and longitude rather than along a great circle.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;

                // A new LatLng is built every frame, since LatLng values are immutable.
                HISTOY_MARKER.setPosition(new LatLng(lat, lng));
                // The value passed to h is computed from the fixed start and target, so it is the
                // same on every frame of one animation.
                HISTOY_MARKER.h((float) computeBearing(startLatLng,
                        toPosition));
                // With a 900 ms span and 16 ms between posts, the loop runs about 56 frames. The
                // last frame calls i with the opposite of hideMarker.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        HISTOY_MARKER.i(false);

                    } else {
                        HISTOY_MARKER.i(true);
                    }
                }
            }
        });
    }


    /**
     * Shows a prompt that cannot be cancelled; its only way out is the OK view, which dismisses it
     * and opens the system location settings.
     */
    public void showLocationServiceDialog() {
        // custom dialog
        final View dialog_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.location_service_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialog_view);
        builder.setCancelable(false);
        TextView ok;

        TextView title, desc;

        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout show in place of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // These views are looked up on dialog_view, which was inflated in this method, so they
        // resolve without going through the dialog's own layout.
        ok = (dialog_view.findViewById(R.id.button_ok));
        title = dialog_view.findViewById(com.mapbox.maps.R.id.title);
        desc = dialog_view.findViewById(R.id.desc);
        title.setText(getResources().getString(R.string.location_service));
        desc.setText(getResources().getString(R.string.location_service_sub));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 tags this launch so its result can be told apart from other
                // activity results.
                startActivityForResult(intent, 1);
            }
        });
        TextView messageText = dialog.findViewById(android.R.id.message);
        // The font is loaded from assets every time the dialog is shown.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(font);


        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        // The cast needs the positive button's layout params to be LinearLayout.LayoutParams; a
        // weight of 10 lets the button take most of the spare width in its row.
        Button theButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) theButton.getLayoutParams();
        lParams.weight = 10;
        theButton.setLayoutParams(lParams);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


        // Together with setCancelable(false), neither the back key nor a touch outside closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Sends AppName and Language as one JSON object, passes its text through CryptoUtils.encode
     * and wraps the result as the single parameter "data".
     */
    public void postAppInfo(String name) {
        String post_app_url = AppConstants.postAppInfoUrl;
        String gcmCurrent = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.gcm_pref_gcmid), "");


        AppHelper.getUserTimeZone(activity);

        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("AppName", name);
        jsonMap.put("Language", AppConstants.language);


        JSONObject jsonObject = new JSONObject(jsonMap);
        String jsonString = "";
        jsonString = jsonObject.toString();
        jsonString = CryptoUtils.encode(jsonString);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", jsonString);
        // 1001 marks this request among the others sent through requestWithToken.
        requestWithToken(params, 1001, post_app_url, false, "");
    }


    /*-------
     *
     * Camera  Listeners
     *
     -------*/
    @Override
    public void b(CameraPosition cameraPosition) {

        float zoom = cameraPosition.d;
        // cameraTarget is overwritten on every call, so it always holds the latest target handed
        // to b.
        cameraTarget = cameraPosition.target;
    }


    // Marker keys are the user id followed by a marker type suffix
    public void updateDriverMarkers(ArrayList<LatLng> latlngs, ArrayList<String> vType, ArrayList<String> name, ArrayList<String> userId
            , ArrayList<String> drivratings, ArrayList<String> month, ArrayList<String> day, String delete) {
        // The arguments are parallel lists indexed by i. latlngs sets the loop length, so every
        // other list needs at least as many entries. Any exception, such as a short list or a null
        // delete, is swallowed by the catch and silently skips the remaining entries.
        try {
            // With delete "1", e() is called on every marker in carMarkers, but the entries
            // themselves stay in the map, and no new markers are added.
            if (delete.equals("1")) {

                // Each marker is fetched again by its key; that is the same marker that
                // entry.getValue() holds.
                for (Map.Entry<String, Marker> entry : carMarkers.entrySet()) {
                    String key = entry.getKey();
                    Marker marker = carMarkers.get(key);
                    marker.e();
                }
            } else {

                for (int i = 0; i < latlngs.size(); i++) {

                    // latValue feeds only the log line below; it does not position any marker.
                    final Double latValue = Double.valueOf(latlngs.get(i).latitude) + 0.0001;
                    EventLogger.log("TestTag", "i" + i + " " + latlngs.size() + " USER_ID " + riderId + " Selected " + month.get(i) + " " + latValue);


                    // Each vehicle type reads two flag lists: type "1" uses month and day, type
                    // "2" drivratings and day, and type "3" month and drivratings. A flag of "1"
                    // replaces that extra marker, "0" removes it, and any other value leaves it
                    // untouched.
                    if (vType.get(i).equals("1")) {

                        if (month.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {
                                // The key is userId plus "2", the same suffix passed as the type
                                // argument to addCarMarker below, so an old marker is dropped
                                // before its replacement goes in.
                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");

                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();
                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }

                            // Each extra marker is moved by its own small amount in both axes so
                            // none lands exactly on the driver's point. Suffix "2" moves by
                            // 0.00001, "1" by 0.00002 and "3" by 0.00003; for example, latitude
                            // 12.97000 becomes 12.97001 for suffix "2".
                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00001;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00001;

                            // The bare userId goes in here, while the main marker further down
                            // receives userId + "c".
                            addCarMarker(new LatLng(latValue1, lngValue1), "2", "outer", name.get(i), userId.get(i));
                        } else if (month.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }
                        }


                        if (day.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {
                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");

                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();
                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00003;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00003;

                            addCarMarker(new LatLng(latValue1, lngValue1), "3", "outer", name.get(i), userId.get(i));

                        } else if (day.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }
                        }

                        // The main vehicle marker is looked up as userId + "c" + type, for example
                        // "42c1" for user 42 with type "1", matching the userId + "c" and type "1"
                        // passed to addCarMarker below.
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c1");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.e();
                                carMarkers.remove(userId.get(i).toString() + "c1");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");
                    }

                    // Type "2" follows the same pattern as type "1", but drivratings controls the
                    // suffix "1" marker in place of month.
                    if (vType.get(i).equals("2")) {
                        if (drivratings.get(i).equals("1")) {

                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "1");


                                }
                            }

                            // Suffix "1" markers sit 0.00002 off the reported point, between the
                            // "2" and "3" offsets.
                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00002;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00002;

                            addCarMarker(new LatLng(latValue1, lngValue1), "1", "outer", name.get(i), userId.get(i));


                        } else if (drivratings.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }
                        }


                        // The day flag is handled exactly as for type "1" and reuses the key
                        // suffix "3".
                        if (day.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00003;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00003;

                            addCarMarker(new LatLng(latValue1, lngValue1), "3", "outer", name.get(i), userId.get(i));


                        } else if (day.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "3");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "3");

                                }
                            }
                        }

                        // The main marker key here ends in "c2", so each vehicle type keeps its
                        // own main marker entry.
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c2");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.e();
                                carMarkers.remove(userId.get(i).toString() + "c2");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");

                    }


                    // Type "3" combines the month and drivratings handling. A type outside "1" to
                    // "3" adds and removes nothing for that entry.
                    if (vType.get(i).equals("3")) {
                        if (month.get(i).equals("1")) {

                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00001;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00001;

                            addCarMarker(new LatLng(latValue1, lngValue1), "2", "outer", name.get(i), userId.get(i));


                        } else if (month.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "2");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "2");

                                }
                            }
                        }


                        // The same drivratings handling as type "2", with the same "1" suffix and
                        // 0.00002 offset.
                        if (drivratings.get(i).equals("1")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }

                            final Double latValue1 = Double.valueOf(latlngs.get(i).latitude) + 0.00002;
                            final Double lngValue1 = Double.valueOf(latlngs.get(i).longitude) + 0.00002;

                            addCarMarker(new LatLng(latValue1, lngValue1), "1", "outer", name.get(i), userId.get(i));


                        } else if (drivratings.get(i).equals("0")) {
                            if (!carMarkers.isEmpty()) {

                                Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "1");
                                if (driverMarkerById != null) {
                                    //Remove the entry if with given key is already present in HashMap.
                                    driverMarkerById.e();

                                    carMarkers.remove(userId.get(i).toString() + "1");

                                }
                            }
                        }


                        // The main marker key for this type ends in "c3".
                        if (!carMarkers.isEmpty()) {
                            Marker driverMarkerById = carMarkers.get(userId.get(i).toString() + "c3");

                            if (driverMarkerById != null) {
                                //Remove the entry if with given key is already present in HashMap.
                                driverMarkerById.e();
                                carMarkers.remove(userId.get(i).toString() + "c3");

                            }
                        }

                        addCarMarker(latlngs.get(i), vType.get(i), "outer", name.get(i), userId.get(i) + "c");


                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Markers whose c() value is "Pick Up" or the marker_head_dest string give no feedback; any
     * other value is shown in a short toast.
     */
    @Override
    public void d(Marker marker) {

        if (marker.c().equals("Pick Up") ||
                marker.c().equals(getResources().getString(R.string.marker_head_dest))) {

        } else {
            Toast.makeText(MainActivity.this, "Selceted :" + marker.c().toString(), Toast.LENGTH_SHORT).show();
        }
    }


}
