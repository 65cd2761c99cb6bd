/*
 * Drives the main map screen: once the map is ready it points the camera at a last known device
 * location, and every time the camera callback fires it looks up an address for the camera target.
 * The static mode string picks the path. In the four selection modes a background GeocodeTask
 * runs; otherwise the pickup field is filled inline, but only while it is empty. Taps on the
 * pickup and drop boxes clear the matching marker and route, set mode and mapState, and open
 * PickUpActivity or DropUpActivity. Results from location settings and speech recognition come
 * back through onActivityResult. Fields such as cameraTarget, pickupLatLng and driverMarkersById
 * are shared between these callbacks, so onMapReady must run before any handler that touches map.
 */
package com.valsario;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Classes.AppConstants;
import com.valsario.Service.location.LocationCallback;
import com.valsario.Service.location.LocationService2;
import com.valsario.Driverlive.R;
import h.n.k_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the listener for navigation items, map callbacks, clicks, list items and
 * location updates, so most screen events end up in this one object.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, f_2.c,
        OnMapReadyCallback, View.OnClickListener, GoogleMap.c_2, GoogleMap.a,
        ResponseListener, GoogleMap.d , AdapterView.OnItemClickListener, LocationCallback {

    /**
     * Static, so the selection mode is shared by every instance in the process and outlives
     * activity recreation. The values compared in this file are "PickUP", "PickUPstop", "DropUP"
     * and "DropUPNew"; any other value, including the initial empty string, sends the lookup
     * callback to its inline pickup path.
     */
    static String mode = "";
    ImageView pinImage;
    LinearLayout bottomPanel;
    /**
     * While true, the lookup callback starts no background geocoding, even in a selection mode.
     */
    boolean rideActive = false;
    /**
     * Holds markers under string keys such as "hashpickup" and "hashdrop". An entry is removed
     * here whenever its marker is cleared, so a later lookup cannot return a stale marker.
     */
    HashMap<String, com.google.android.gms.maps.model.e> driverMarkersById = new HashMap<>();

    SupportMapFragment mapFragment;
    String fromScreen = "";
    /**
     * Screen stage as set in this file: 0 at start, 1 once a pickup exists or is being edited, and
     * 2 while the drop is being edited from editMapDrop.
     */
    int mapState = 0;
    ViewGroup rootView;
    /**
     * Set by the first back press and reset 2000 ms later; a second press inside that window
     * closes the task.
     */
    boolean backPressedOnce = false;

    /**
     * Receives every activity result after this class has handled its own request codes.
     */
    private LocationService2 driverTracker;

    Activity activity;
    View contentView;
    View footerView;

    // Pickup and destination location coordinates
    LatLng dropLatLng, pickupLatLng, currentLatLng;

    // Geocoding objects for address lookup
    Geocoder geocoder;
    private List<Address> addressList;
    String locality, countryName = "";
    String subAdminArea, adminArea, country = "";
    StringBuilder addressBuilder;

    // Map and UI containers
    private GoogleMap map;
    /**
     * Cleared when the drop is edited through editMapDrop.
     */
    boolean addingDrop = false;
    LinearLayout pickLayout;
    TextView dropLabel, dropText, pickupText;
    Button confirmButton;
    RelativeLayout pickupBox, dropBox;
    LatLng lastLatLng;
    /**
     * Set to "EditMap" when the pickup box is tapped and the request layout is hidden.
     */
    String editMode = "";

    // Track whether map was moved
    boolean awaitingFirstMove = true;
    double currentLatitude, currentLongitude;

    // Navigation drawer and dialog references
    DrawerLayout drawerLayout;
    /**
     * Dismissed before the location-settings result is acted on, so a stale prompt never stays on
     * screen.
     */
    AlertDialog activeDialog;

    // Current camera target
    private LatLng cameraTarget;


    /**
     * Removed and nulled-out in the markers map when the user re-edits the matching location.
     */
    com.google.android.gms.maps.model.e pickupMarker, dropMarker;
    View divider;

    // State flags for tracking user interaction
    String activeField = "";  // tracks which field user clicked: "from" or "to"
    /**
     * Becomes true only at the end of onMapReady, once all map listeners are installed.
     */
    boolean dropSelected = false;
    /**
     * Holds the camera target as "lat,lng", for example 12.97 and 77.59 give "12.97,77.59".
     */
    String pickupCoords = "";
    /**
     * When false, camera moves in a selection mode start no background geocoding.
     */
    private boolean autoLookup = true;
    /**
     * While false, the inline pickup lookup also places a car marker at the new pickup. Tapping
     * the pickup box resets it to false.
     */
    boolean pickupSet = false;

    // Coordinates of the last geocoded address
    String guestLat = "";
    /**
     * Filled from the geocoded Address rather than the camera target, so it can differ slightly
     * from pickupCoords.
     */
    String guestLong = "";
    /**
     * Set to a single space when the pickup box is tapped.
     */
    String serviceFlag = "";


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, because every later step and every click handler reaches the map through
        // this field.
        map = googleMap;
        map.m(this);
        map.n(this);
        map.k(this);

        // Only with location permissions granted
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            map.j(true);
        }

        // Configure map UI settings
        map.getUiSettings().a(true);
        map.getUiSettings().d(false);
        map.getUiSettings().c(false);
        map.getUiSettings().b(false);
        map.getUiSettings().e(false);
        map.i(20.4f);
        map.h(false);

        // Get last known location for initial camera position
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing true limits the choice to providers that are currently enabled.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location location = locationManager.getLastKnownLocation(bestProvider);

        // A provider can have no cached fix, for example right after boot, and then this first
        // camera move is skipped.
        if (location != null) {
            // Set camera to last known location
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.e(16.5f);
            builder.d(0);
            CameraPosition cameraPosition = builder.build();
            map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));

            float zoomLevel = map.getCameraPosition().d;

        }

        Location closestLocation = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(getApplicationContext().LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);

            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller accuracy value means a tighter fix, so the loop keeps the provider
                // reading with the lowest reported accuracy radius.
                if (closestLocation == null || l.getAccuracy() < closestLocation.getAccuracy()) {
                    closestLocation = l;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(currentLatitude,currentLongitude));
        builder.e(16.5f);
        builder.d(0);
        CameraPosition cameraPosition = builder.build();

        map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));

        float zoomLevel = map.getCameraPosition().d;

        // Reposition a built-in map control, found by view id, to the top
        View location_button = ((View) mapFragment.getView().
                findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) location_button.getLayoutParams();
        // RelativeLayout.TRUE is -1 and ~(-1) is 0, which clears the bottom-alignment rule so that
        // the top-alignment rule below can take effect.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, ~RelativeLayout.TRUE);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The margins that follow are raw pixels passed as left, top, right, bottom. Only the top
        // and right offsets change with screen density: 230/30 at xhigh, 270/25 at xxhigh, 360/30
        // at xxxhigh and above, and 270/25 for every other density, including anything below
        // xhigh.
        int deviceDpi = metrics.densityDpi;
        if (deviceDpi == DisplayMetrics.DENSITY_XHIGH) {
            rl.setMargins(0, 230, 30, 0);
        } else if (deviceDpi == DisplayMetrics.DENSITY_XXHIGH) {
            rl.setMargins(0, 270, 25, 0);
        } else if (deviceDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            rl.setMargins(0, 360, 30, 0);
        } else {
            rl.setMargins(0, 270, 25, 0);
        }

        // Look up the address of the camera target
        map.l(new GoogleMap.b() {
            @Override
            public void a() {

                try {
                    // In a selection mode the lookup is handed to a background task. In any other
                    // mode it runs inline, and only to fill an empty pickup field.
                    if (mode.equals("PickUP") || mode.equals("PickUPstop") || mode.equals("DropUP") || mode.equals("DropUPNew")) {
                        if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
                            // A target at exactly 0 latitude or 0 longitude is treated as no
                            // position yet and is skipped.
                            if (cameraTarget.latitude != 0 && cameraTarget.longitude != 0) {
                                if (!rideActive && autoLookup) {
                                    // THREAD_POOL_EXECUTOR lets several lookups run in parallel
                                    // instead of queuing behind other AsyncTasks.
                                    new GeocodeTask(cameraTarget.latitude, cameraTarget.longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        } else {
                            // Without a network no lookup is attempted; the user only gets a short
                            // toast.
                            Toast.makeText(MainActivity.this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // Runs only while the pickup field is blank, so an address that is already
                        // shown is never overwritten by a later camera move.
                        if (pickupText.getText().toString().trim().length() == 0) {
                            try {
                                // Locale.ENGLISH fixes the language of the returned address
                                // regardless of the device locale. At most one result is
                                // requested.
                                geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                                addressList = geocoder.getFromLocation(cameraTarget.latitude, cameraTarget.longitude, 1);
                                addressBuilder = new StringBuilder();

                                if (Geocoder.isPresent() && addressList.size() > 0) {
                                    Address returnAddress = addressList.get(0);

                                    locality = returnAddress.getLocality();
                                    countryName = returnAddress.getCountryName();
                                    // The country is also published through AppConstants, and it
                                    // is later passed as the "country" extra when the pickup and
                                    // drop screens are opened.
                                    AppConstants.selectedCountry = countryName;
                                    country = countryName;
                                    adminArea = returnAddress.getAdminArea();
                                    subAdminArea = returnAddress.getSubAdminArea();
                                    String countryCode = returnAddress.getCountryCode();
                                    String zipcode = returnAddress.getPostalCode();

                                    // Lines are joined with null lines skipped. For example, "12
                                    // Main St", "Springfield" and "IL" build "12 Main St,
                                    // Springfield, IL ", which trim turns into "12 Main St,
                                    // Springfield, IL".
                                    addressBuilder.append(returnAddress.getAddressLine(0) + ", ");
                                    if (returnAddress.getAddressLine(1) != null) {
                                        addressBuilder.append(returnAddress.getAddressLine(1) + ", ");
                                    }
                                    if (returnAddress.getAddressLine(2) != null) {
                                        addressBuilder.append(returnAddress.getAddressLine(2) + " ");
                                    }
                                    if (returnAddress.getAddressLine(3) != null) {
                                        addressBuilder.append("" + returnAddress.getAddressLine(3));
                                    }

                                    guestLat = String.valueOf(returnAddress.getLatitude());
                                    guestLong = String.valueOf(returnAddress.getLongitude());
                                    pickupText.setText(addressBuilder.toString().trim());
                                    // Pickup is taken from the camera target, not from the
                                    // geocoded point, so the pin position wins over the address
                                    // position.
                                    pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;
                                    pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);

                                    dropText.setHint(getResources().getString(R.string.set_where_location));
                                    dropText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                                    if (pickupLatLng != null) {

                                        // Moving to stage 1 marks that a pickup now exists.
                                        mapState = 1;
                                        if (!pickupSet) {
                                            addCarMarker(pickupLatLng, "inner", "inner", "0", "");
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                // When the geocoder fails with an I/O error, placeholder hints
                                // replace any address.
                                pickupText.setHint(getResources().getString(R.string.headtappin));
                                dropText.setHint(getResources().getString(R.string.set_where_location));
                                dropText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any other exception, such as cameraTarget not yet being set, is printed and
                    // swallowed, so the map callback never throws.
                    e.printStackTrace();
                }


            }
        });


        // Camera listener: remember the current camera target
        map.k(new GoogleMap.a() {
            @Override
            public void b(CameraPosition cameraPosition) {
                // Reads the target from the map itself rather than from the passed position. This
                // field is the only source of the lookup callback's coordinates.
                cameraTarget = map.getCameraPosition().target;
                // In modes other than "PickUP" the flag is never cleared here, so the panel is
                // re-enabled on every call.
                if (awaitingFirstMove) {
                    bottomPanel.setEnabled(true);
                }

                if (mode.equals("PickUP") && awaitingFirstMove) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    awaitingFirstMove = false;
                }
            }
        });

        // Marks that the map, its listeners and the control placement are all in place.
        dropSelected = true;
    }


    // Animate the bottom panel's visibility change, then hide it
    public void toggleBottomPanel() {
        // The new state is decided from the current visibility: a visible panel means this call
        // closes it.
        boolean close = (bottomPanel.getVisibility() == View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            k_2 transition = new k_2();
            transition.h0(new h.n.p.a(0));
            transition.m0(close ? new g.o.a.a.c() : new g.o.a.a.a());
            // The transition is started on rootView before the visibility change, so that change
            // is what gets animated. One of the two objects is chosen depending on close.
            h.n.i_2.d(rootView, transition);
        }

        bottomPanel.setVisibility(close ? View.INVISIBLE : View.VISIBLE);

        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setEnabled(true);
            bottomPanel.setOnClickListener(this);
        }

        bottomPanel.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the return from location settings. The service starts if GPS or
        // network location is now on; otherwise the settings prompt is shown again.
        if (requestCode == 1) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                startLocationService();
            } else {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                showLocationServiceDialog();
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = result.get(0);
            spokenText = spokenText.trim();

            geocodeAddress(spokenText);

        }

        // Runs for every request code, including 1 and 100, so the tracker also sees results
        // already handled above.
        driverTracker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; it is only closed, and the exit logic is not
        // touched.
        if (drawerLayout.C(GravityCompat.START)) {
            drawerLayout.d(GravityCompat.START);
        } else {
            if (backPressedOnce) {
                // Older releases go through ActivityCompat, which gives the same task-wide finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(this);
                }
            }
            backPressedOnce = true;

            Snackbar snackbar = Snackbar
                    .make(divider, "Please click BACK again to exit", Snackbar.LENGTH_LONG);
            snackbar.show();

            // The 2000 ms delay matches the window in which a second press counts as an exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        }
    }

    @Override
    public void onClick(View view) {
        Snackbar snackbar;
        switch (view.getId()) {

            case R.id.micimg:
                // The label text decides which field the voice input fills. When it shows the
                // pick-location prompt, the speech is for the pickup; otherwise it is for the
                // drop.
                if (dropLabel.getText().toString().equals(getResources().getString(R.string.set_pick_location))) {
                    activeField = "from";
                    startVoiceSearch("from");

                } else {
                    activeField = "to";
                    startVoiceSearch("to");
                }

                break;

            case R.id.micimg1:

                // Voice input for the drop is allowed only once a real pickup exists: the text is
                // not the get-location placeholder and pickupLatLng is set.
                if (!pickupText.getText().toString().trim().equals(getResources().getString(R.string.get_location)) && pickupLatLng != null) {
                    startVoiceSearch("to");
                    activeField = "to";
                }

                break;

            case R.id.editMap:
                reloadHome();
                break;

            case R.id.ll_pick_location:
                // Both fields must hold something other than the get-location placeholder before
                // the request UI is shown.
                if (!dropText.getText().toString().equals(getResources().getString(R.string.get_location)) &&
                        !pickupText.getText().toString().equals(getResources().getString(R.string.get_location))) {
                    if (NetworkUtil.isNetworkConnected(MainActivity.this)) {

                        pickLayout.setVisibility(View.GONE);
                        dropLabel.setVisibility(View.GONE);
                        pinImage.setVisibility(View.GONE);
                        // With no drop yet the screen stays at stage 1 before updateLocationUi
                        // runs.
                        if (dropLatLng == null) {
                            mapState = 1;
                        }
                        updateLocationUi();

                    } else {
                        Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.id.rl_pickup_box:
                if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
                    try {
                        // The mode is set before anything else so that camera moves from here on
                        // go through the background lookup path.
                        mode = "PickUP";
                        bottomPanel.setVisibility(View.GONE);
                        pickupBox.setEnabled(true);
                        dropBox.setEnabled(true);
                        if (pickupLatLng != null) {
                            // An existing pickup invalidates the drawn route, so the route is
                            // cleared and its marker removed, together with the "hashpickup"
                            // entry.
                            clearRoute();
                            mapState = 1;
                            if (pickupMarker != null) {
                                if (pickupMarker.d()) {
                                    pickupMarker.i(false);
                                }
                                pickupMarker.e();
                                com.google.android.gms.maps.model.e locationMarker = driverMarkersById.get("hashpickup");
                                if (locationMarker != null) {
                                    locationMarker.e();
                                    driverMarkersById.remove("hashpickup");
                                }
                            }
                        }

                        confirmButton.setEnabled(false);
                        // The old pickup is kept in currentLatLng before pickupSet is reset.
                        currentLatLng = pickupLatLng;
                        pinImage.setVisibility(View.GONE);
                        pickupSet = false;
                        serviceFlag = " ";
                        // The current pickup text and country are passed along; "from"="main"
                        // tells the picker which screen opened it.
                        Intent activityIntent = new Intent(MainActivity.this, PickUpActivity.class);
                        activityIntent.putExtra("locname", pickupText.getText().toString());
                        activityIntent.putExtra("country", countryName);
                        activityIntent.putExtra("from", "main");
                        startActivity(activityIntent);

                        confirmButton.setEnabled(false);
                        if (!dropText.getText().toString().equals(getResources().getString(R.string.get_location)) || !dropText.getText().
                                toString().equals(getResources().getString(R.string.set_where_location))) {

                            if (pickLayout.getVisibility() != View.VISIBLE) {
                                // Marks that the pickup edit started while the request layout was
                                // hidden.
                                fromScreen = "fromsec";
                            }

                            hideRequestLayout();
                            editMode = "EditMap";
                            if (mode.equals("PickUP")) {

                                if (bottomPanel.getVisibility() != View.VISIBLE) {
                                    pickLayout.setBackgroundResource(R.drawable.pick_layout);
                                }
                                if (pickupLatLng != null) {
                                    // Re-centres on the old pickup using the same camera settings
                                    // as onMapReady.
                                    CameraPosition.Builder builder = new CameraPosition.Builder();
                                    builder.target(pickupLatLng);
                                    builder.e(16.5f);
                                    builder.d(0);
                                    CameraPosition cameraPosition = builder.build();
                                    map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    footerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mode = "PickUP";
                                toggleBottomPanel();
                                if (pickupLatLng != null) {
                                    CameraPosition.Builder builder = new CameraPosition.Builder();
                                    builder.target(pickupLatLng);
                                    builder.e(16.5f);
                                    builder.d(0);
                                    CameraPosition cameraPosition = builder.build();
                                    map.c(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                            }
                        } else {
                            dropLabel.setText(getResources().getString(R.string.set_pick_location));
                            snackbar = Snackbar
                                    .make(bottomPanel, "Please wait for Location..", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.rl_drop_box:
                if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
                    // A drop can be chosen only while the pick layout is visible; otherwise the
                    // tap is ignored.
                    if (pickLayout.getVisibility() == View.VISIBLE) {
                        // Both CryptoUtils tokens are cleared whenever the drop is about to
                        // change.
                        CryptoUtils.pickupToken = "";
                        CryptoUtils.dropToken = "";
                        mode = "DropUP";
                        if (dropMarker != null) {
                            com.google.android.gms.maps.model.e locationMarker = driverMarkersById.get("hashdrop");
                            if (locationMarker != null) {
                                locationMarker.e();
                                driverMarkersById.remove("hashdrop");
                            }
                        }
                        pinImage.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        AppConstants.dropLocation = "";
                        Intent activityIntent = new Intent(
                                MainActivity.this, DropUpActivity.class);
                        // The placeholder text is sent as an empty string, so the drop picker
                        // opens blank rather than pre-filled with the prompt.
                        activityIntent.putExtra("location", !dropText.getText().toString().
                                equals(getResources().getString(R.string.set_where_location)) ? dropText.getText().toString() : "");
                        activityIntent.putExtra("country", countryName);
                        activityIntent.putExtra("from", "main");
                        startActivity(activityIntent);

                    }

                } else {
                    Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.editMapDrop:
                // Editing the drop needs a pickup that is not the get-location placeholder;
                // otherwise the tap does nothing.
                if (!pickupText.getText().toString().trim().equals(getResources().getString(R.string.get_location))) {


                    if (NetworkUtil.isNetworkConnected(MainActivity.this)) {
                        addingDrop = false;
                        mode = "DropUP";

                        CryptoUtils.pickupToken = "";
                        CryptoUtils.dropToken = "";
                        mapState = 2;
                        try {
                            // The previous drop is saved before the route and marker are cleared,
                            // so it stays available after the edit starts.
                            lastLatLng = dropLatLng;
                            clearRoute();

                            if (dropMarker != null) {

                                if (dropMarker.d()) {
                                    dropMarker.i(false);
                                }
                                dropMarker.e();
                                com.google.android.gms.maps.model.e locationMarker = driverMarkersById.get("hashdrop");
                                if (locationMarker != null) {
                                    locationMarker.e();
                                    driverMarkersById.remove("hashdrop");
                                }
                            }
                            pinImage.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.VISIBLE);

                            AppConstants.dropLocation = "";
                            Intent activityIntent = new Intent(
                                    MainActivity.this, DropUpActivity.class);
                            activityIntent.putExtra("location", !dropText.getText().toString().
                                    equals(getResources().getString(R.string.set_where_location)) ? dropText.getText().toString() : "");
                            activityIntent.putExtra("country", countryName);
                            activityIntent.putExtra("from", "main");
                            startActivity(activityIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, MainActivity.this.getApplicationContext().getResources().getString(com.valsario.Driverlive.R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
