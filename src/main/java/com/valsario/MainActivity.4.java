/*
 * Drives the main screen's pickup and drop selection. updateLocationUi reads the static mode
 * string and the camera target to decide whether the point under the map's centre becomes the
 * pickup or the drop. It then updates panels, markers and the pickup/drop coordinate fields, and
 * opens the booking screen once both points exist. sendAvailabilityRequest and sendLocationRequest
 * build the same parameter map, pass its JSON text through CryptoUtils.encode and send it as a
 * single "data" field through sendVolleyRequest, with request codes 1008 and 1010. showDropUpMode
 * and beginAddDrop reset the ride panels, route and drop marker and set mode to "DropUP", which
 * sends the next updateLocationUi call down its drop branch.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;
import java.util.HashMap;
import org.json.JSONObject;

// Location, drop-off and booking flow of the main screen: updating the UI from the
// current position, sending availability and location requests, and switching the
// screen into drop-up mode.
// Members used here but declared elsewhere in this class:
//   private void sendVolleyRequest(HashMap<String, String> params, int requestCode, String endpoint, boolean cancelable, String message)
//   private void addCarMarker(LatLng position, String id, String title, String snippet, String icon)
//   private void addDropMarker(LatLng position, String title, String snippet)
//   public void openBookingScreen(String pickupText, String dropText, String pickupCoords, String dropCoords)
//   public void toggleBottomPanel()
//   public void clearRoute()
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        f_2.c,
        com.google.android.gms.maps.e, View.OnClickListener, com.google.android.gms.maps.c.c_2,
        com.google.android.gms.maps.c.a, ResponseListener, com.google.android.gms.maps.c.d, AdapterView.OnItemClickListener , LocationCallback {



    /**
     * Target of every camera move in this class; updateLocationUi, showDropUpMode and beginAddDrop
     * build a CameraPosition and hand it to this map.
     */
    private com.google.android.gms.maps.c map;

    Button confirmButton;
    Activity activity;
    TextView pickupText;
    TextView dropText;
    RelativeLayout searchBoxLayout;
    RelativeLayout pickupBox;
    RelativeLayout dropBox;

    /**
     * ProgressDialog object
     */
    ProgressDialog progressDialog2;


    /**
     * TextView's instances
     */
    TextView statusText2;

    /**
     * View object
     */
    View rootView;
    View footerView;



    /**
     * Pickup and drop LatLong value
     */
    LatLng pickupLatLng;
    /**
     * Read by updateLocationUi and sendLocationRequest as the point under the centre pin, so it
     * must be non-null before they run.
     */
    private LatLng cameraTarget;
    /**
     * Drop location
     */
    LatLng dropLatLng;


    /**
     * A non-empty riderId makes both request builders send isGuest "0" with map coordinates. An
     * empty or null value sends isGuest "1" with guestLat/guestLong and the AppConstants current
     * coordinates.
     */
    String riderId = "";
    String cityName;
    /**
     * Cleared by showDropUpMode and beginAddDrop when they hide the driver and car panels.
     */
    boolean rideActive = false;

    /**
     * LinearLayout instances
     */
    LinearLayout pickLayout;
    LinearLayout bottomPanel;
    LinearLayout driverLayout;
    LinearLayout carLayout;
    /**
     * Pickup address
     */
    String pickupAddress;

    /**
     * When equal to "fromsec" (case-insensitive), the drop-up methods toggle the bottom panel
     * instead of showing the drop box and footer.
     */
    String fromScreen = "";
    /**
     * Mode
     * Map State
     */
    static String mode = "";
    /**
     * Set to 2 by every drop path in this class: the drop marker in updateLocationUi,
     * showDropUpMode and beginAddDrop.
     */
    int mapState = 0;
    /**
     * Set to true by beginAddDrop.
     */
    boolean addingDrop = false;

    /**
     * Countrys Name
     */
    String countryName = "";
    String country = "";


    ImageView pinImage;
    ImageView dropPinImage;
    /**
     * An empty editMode sends updateLocationUi down the path that wires the drop box to open
     * DropUpActivity. Any other value confirms the pickup marker and runs the availability check.
     */
    String editMode = "";

    ImageView bookingIcon;

    /**
     * Pickup and drop coordinates as "lat,long"
     */
    String pickupCoords = "";
    /**
     * Both strings are built by concatenation as "lat,long", e.g. 12.5 and 77.25 give
     * "12.5,77.25".
     */
    String dropCoords = "";

    /**
     * When requestType is "drop" (case-insensitive), sendAvailabilityRequest switches mode to
     * "DropUP" before sending.
     */
    String requestType = "", dropLatitude;
    /**
     * dropLatitude/dropLongitude are parsed with Double.parseDouble when CryptoUtils.searchType is
     * "pick". Null throws NullPointerException and text that is not a number throws
     * NumberFormatException.
     */
    String dropLongitude;
    com.google.android.gms.maps.model.e pickupMarker;
    com.google.android.gms.maps.model.e dropMarker;
    /**
     * HashMap object to store markers by key
     */
    HashMap<String, com.google.android.gms.maps.model.e> driverMarkersById = new HashMap<>();

    /**
     * Whether the pickup location has been set
     */
    boolean pickupSet = false;
    TextView dropLabel;
    /**
     * Sent as Latitude/Longitude for guests in both request builders, in place of the map
     * coordinates.
     */
    String guestLat = "", guestLong = "";
    /**
     * requestFlag keeps the last argument given to sendAvailabilityRequest; serviceFlag is set to
     * "1" on the search-type pickup path.
     */
    String requestFlag = "", serviceFlag = "";

    /**
     * Width and height of the pin image in drop-up mode
     */
    int iconHeight;
    /**
     * Together with iconHeight, used as the width and height of the pin's FrameLayout.LayoutParams
     * in showDropUpMode.
     */
    int attemptCount;

    /**
     * Updates the pickup or drop location from the current camera target
     */
    public void updateLocationUi() {
        // The pickup branch runs only for "PickUP" or "PickUPstop". Any other mode, including
        // "DropUP" and "STOP", stores the camera target as the drop point in the else branch.
        if (mode.equals("PickUP") || mode.equals("PickUPstop")) {
            // The pickup text is saved before any branch rewrites it, because the search-type path
            // below restores it and passes it to openBookingScreen.
            String tempPickup = pickupText.getText().toString();
            // A pickup text still equal to get_location means no address has been shown yet, so
            // only the wait Snackbar appears.
            if (!pickupText.getText().toString().equals(getResources().getString(R.string.get_location))) {
                toggleBottomPanel();

                // If The edit mode is empty
                if (editMode.equals("")) {
                    Location pickLocation = new Location("");
                    pickLocation.setLatitude(cameraTarget.latitude);
                    pickLocation.setLongitude(cameraTarget.longitude);


                    // Hides the pickup layout and drop label and shows the drop box and footer, so
                    // the next tap goes to drop selection.
                    footerView.setVisibility(View.VISIBLE);
                    toggleBottomPanel();
                    pickLayout.setVisibility(View.GONE);
                    dropLabel.setVisibility(View.GONE);
                    dropBox.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    if (dropBox.getVisibility() == View.VISIBLE) {
                        // A new listener is set on every pass through this branch. Tapping needs a
                        // network connection; offline it only shows the no-internet toast.
                        dropBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                                    // Drop state is cleared and mode set to "DropUP" before
                                    // DropUpActivity opens, so a later updateLocationUi call takes
                                    // the drop branch.
                                    CryptoUtils.dropStatus = "";
                                    CryptoUtils.dropDetail = "";
                                    mode = "DropUP";



                                    // Only when dropMarker exists is the "hashdrop" entry looked
                                    // up, given an e() call and removed from driverMarkersById.
                                    if (dropMarker != null) {
                                        final com.google.android.gms.maps.model.e objectData = driverMarkersById.get("hashdrop");
                                        if (objectData != null) {
                                            objectData.e();
                                            driverMarkersById.remove("hashdrop");
                                        }
                                    }


                                    confirmButton.setVisibility(View.VISIBLE);
                                    pinImage.setVisibility(View.GONE);

                                    AppConstants.dropAddress = "";

                                    Intent intent = new Intent(MainActivity.this, DropUpActivity.class);
                                    // The set_drop_up_location placeholder is sent as an empty
                                    // location, so DropUpActivity receives "" rather than the
                                    // prompt text; a real address passes through unchanged.
                                    String loc = dropText.getText().toString().equals(getResources().getString(R.string.set_drop_up_location))?"":dropText.getText().toString();
                                    intent.putExtra("location",loc);

                                    intent.putExtra("country", countryName);
                                    intent.putExtra("from", "main");
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    bookingIcon.setVisibility(View.VISIBLE);
                } else {
                    // Non-empty editMode path: confirm the pickup marker, then check service
                    // availability.
                    bookingIcon.setVisibility(View.VISIBLE);

                    // With a pickup marker present, visible panels get transparent backgrounds,
                    // the centre pin is hidden and the confirm button is enabled.
                    // IllegalArgumentException from these calls is printed and the method
                    // continues.
                    if (pickupMarker != null) {
                        if (pickLayout.getVisibility() == View.VISIBLE || bottomPanel.getVisibility() == View.VISIBLE) {

                            pickLayout.setBackgroundResource(android.R.color.transparent);
                            bottomPanel.setBackgroundResource(android.R.color.transparent);
                            dropLabel.setVisibility(View.GONE);
                        } else {
                            if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                                driverLayout.setBackgroundResource(android.R.color.transparent);
                                carLayout.setBackgroundResource(android.R.color.transparent);
                            }
                        }

                        try {
                            pinImage.setVisibility(View.GONE);
                            pickupMarker.e();
                            confirmButton.setEnabled(true);
                            confirmButton.setVisibility(View.VISIBLE);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    pickupBox.setEnabled(true);

                    {

                        // Online, this path also requires a real drop text and a visible search
                        // box. Offline, the else branch below takes the pickup from
                        // dropLatitude/dropLongitude without those checks.
                        dropBox.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.VISIBLE);
                        if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
                            //Do Service Availability checking request here

                            if (!dropText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.set_drop_up_location)) && searchBoxLayout.getVisibility() == View.VISIBLE) {
                                // With searchType "pick", the strings dropLatitude/dropLongitude
                                // become the pickup point. For example "12.9" and "77.6" give
                                // pickupLatLng (12.9, 77.6) and pickupCoords "12.9,77.6".
                                if (CryptoUtils.searchType.equalsIgnoreCase("pick")) {
                                    try {

                                        Double lati = Double.parseDouble(dropLatitude);
                                        Double longi = Double.parseDouble(dropLongitude);
                                        pickupText.setText(pickupAddress);
                                        pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                        pickupText.setTextColor(getResources().getColor(R.color.black_color));


                                        pickupLatLng = new LatLng(lati, longi);
                                        pickupCoords = lati + "," + longi;
                                        pickupSet = true;


                                        addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                                        // The builder is fed pickupLatLng, 16.5f and 0f before b()
                                        // produces the CameraPosition that is passed to map.
                                        CameraPosition.a builder = new CameraPosition.a();
                                        builder.c(pickupLatLng);
                                        builder.e(16.5f);
                                        builder.d(0f);
                                        CameraPosition cameraPosition = builder.b();

                                        map.c(com.google.android.gms.maps.b.a(cameraPosition));
                                        serviceFlag = "1";
                                        // Runs only after the pickup point and camera are set,
                                        // because a rider's request reads pickupLatLng.
                                        sendAvailabilityRequest("1");
                                        EventLogger.logEvent("serviceavailnew2", "serviceavailnew2");
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // Any other searchType takes the pickup from the camera
                                        // target itself.
                                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                                        pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;


                                        sendAvailabilityRequest("1");
                                        EventLogger.logEvent("serviceavailnew3", "serviceavailnew3");
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                }
                                if (!dropText.equals(getResources().getString(R.string.set_where_location))) {

                                    // openBookingScreen runs only when both pickupLatLng and
                                    // dropLatLng are non-null.
                                    if (pickupLatLng != null && dropLatLng != null) {
                                        openBookingScreen(pickupText.getText().toString(), dropText.getText().toString(), pickupCoords, dropCoords);
                                    }

                                }

                            }
                        } else {
                            // No try block surrounds this parsing, so a null or non-numeric
                            // dropLatitude/dropLongitude throws out of updateLocationUi.
                            Double lati = Double.parseDouble(dropLatitude);
                            Double longi = Double.parseDouble(dropLongitude);
                            pickupText.setText(pickupAddress);
                            pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            pickupText.setTextColor(getResources().getColor(R.color.black_color));


                            pickupLatLng = new LatLng(lati, longi);
                            pickupCoords = lati + "," + longi;
                            pickupSet = true;


                            addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                            sendAvailabilityRequest("1");
                            EventLogger.logEvent("serviceavailnew4", "serviceavailnew4");
                        }
                    }
                }
                // Runs after either editMode branch. In the non-empty editMode case, the pickup
                // point is set and an availability request sent a second time. With "pick", the
                // saved tempPickup text is restored.
                if (CryptoUtils.searchType.equalsIgnoreCase("pick")) {
                    try {


                        Double lati = Double.parseDouble(dropLatitude);
                        Double longi = Double.parseDouble(dropLongitude);
                        pickupText.setText(tempPickup);
                        pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        pickupText.setTextColor(getResources().getColor(R.color.black_color));


                        pickupLatLng = new LatLng(lati, longi);
                        pickupCoords = lati + "," + longi;
                        // Here availability is sent only when both drop values are null.
                        if (dropLatLng == null && dropCoords == null) {
                            sendAvailabilityRequest("1");
                            EventLogger.logEvent("serviceavailnew5", "serviceavailnew5");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                        pickupCoords = cameraTarget.latitude + "," + cameraTarget.longitude;
                        sendAvailabilityRequest("1");
                        EventLogger.logEvent("serviceavailnew6", "serviceavailnew6");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
                pickupBox.setEnabled(true);

                // Clearing searchType means the next call takes the camera-target path unless
                // searchType is set to "pick" again.
                CryptoUtils.searchType = "";
                if (editMode.equalsIgnoreCase("EditMap")) {

                }

                // Repeats the transparent-background step for the visible pickup or driver/car
                // panels whenever a pickup marker exists.
                if (pickupMarker != null) {
                    if (pickLayout.getVisibility() == View.VISIBLE || bottomPanel.getVisibility() == View.VISIBLE) {


                        pickLayout.setBackgroundResource(android.R.color.transparent);
                        bottomPanel.setBackgroundResource(android.R.color.transparent);
                    } else {
                        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                            driverLayout.setBackgroundResource(android.R.color.transparent);
                            carLayout.setBackgroundResource(android.R.color.transparent);
                        }
                    }
                }

                // Without a pickup point, the drop text resets to set_where_location. With both
                // points, the booking screen opens with the saved pickup text.
                if (pickupLatLng == null) {
                    dropText.setTextColor(getResources().getColor(R.color.black_color));
                    dropText.setText(getResources().getString(R.string.set_where_location));


                } else {
                    if (pickupLatLng != null && dropLatLng != null) {
                        openBookingScreen(tempPickup, dropText.getText().toString(), pickupCoords, dropCoords);
                    }

                }
            } else {
                Snackbar.make(bottomPanel, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // The drop branch needs a drop text that is neither get_location nor
            // set_drop_up_location. Either placeholder shows only the wait Snackbar.
            if (!dropText.getText().toString().equals(getResources().getString(R.string.get_location))) {
                if (!dropText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.set_drop_up_location))) {
                    toggleBottomPanel();
                    // The camera target becomes the drop point; e.g. a target of (12.95, 77.61)
                    // gives dropCoords "12.95,77.61".
                    dropLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                    dropCoords = cameraTarget.latitude + "," + cameraTarget.longitude;

                    confirmButton.setVisibility(View.VISIBLE);
                    if (dropMarker != null) {
                        if (pickLayout.getVisibility() == View.VISIBLE || bottomPanel.getVisibility() == View.VISIBLE) {


                            pickLayout.setBackgroundResource(android.R.color.transparent);
                            bottomPanel.setBackgroundResource(android.R.color.transparent);

                        } else {
                            if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {


                                driverLayout.setBackgroundResource(android.R.color.transparent);
                                carLayout.setBackgroundResource(android.R.color.transparent);
                            }
                        }
                    }
                    // The drop marker is added with mapState 2. A NullPointerException from
                    // addDropMarker is printed and the flow still sets the drop status below.
                    try {
                        if (dropLatLng != null) {
                            mapState = 2;
                            addDropMarker(dropLatLng, "outer", "inner");

                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // "DropDone" and mode "STOP" mark the drop as chosen. A later call still takes
                    // this drop branch, because "STOP" is not a pickup mode.
                    CryptoUtils.dropStatus = "DropDone";
                    mode = "STOP";
                    pinImage.setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkConnected(MainActivity.this)) {

                        // The booking screen opens only when online and with both points set;
                        // offline shows the no-internet toast.
                        if (pickupLatLng != null && dropLatLng != null) {
                            openBookingScreen(pickupText.getText().toString(), dropText.getText().toString(), pickupCoords, dropCoords);

                        }
                    } else {
                        Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(bottomPanel, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(bottomPanel, getResources().getString(R.string.alert_wait_location), Snackbar.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Method for service availability checking
     **/
    public void sendAvailabilityRequest(final String val) {
        // The argument is stored before anything can fail, so requestFlag changes even when no
        // request is sent; every shown caller passes "1".
        requestFlag = val;
        try {
            // url
            String urlJsonObj = AppConstants.availabilityUrl;
            HashMap<String, String> params = new HashMap<>();


            if (requestType.equalsIgnoreCase("drop")) {

            }
            // Type, pickup city, country and language go into every request; the coordinate keys
            // below depend on riderId.
            params.put("Type", "1");
            params.put("PickupCity", cityName);
            params.put("PickupCountry", country);
            params.put("Language", AppConstants.language);
            // A rider sends pickupLatLng, which must be non-null. Otherwise the
            // NullPointerException reaches the catch below and nothing is sent.
            if (riderId != null && riderId.length() != 0 && !riderId.equals("")) {
                params.put("isGuest", "0");

                params.put("Latitude", String.valueOf(pickupLatLng.latitude));
                params.put("Longitude", String.valueOf(pickupLatLng.longitude));


            } else {
                // Guests send the AppConstants current coordinates plus guestLat/guestLong instead
                // of the pickup point.
                params.put("isGuest", "1");

                params.put("CurrentLatitude", String.valueOf(AppConstants.currentLatitude));
                params.put("CurrentLongitude", String.valueOf(AppConstants.currentLongitude));

                params.put("Latitude", String.valueOf(guestLat));
                params.put("Longitude", String.valueOf(guestLong));
            }
            // The map becomes a JSON object and its text goes through CryptoUtils.encode. The
            // outgoing params are then replaced by one "data" entry holding the result.
            JSONObject parms = new JSONObject(params);
            EventLogger.log("TestTag", "obj 2" + parms);
            String eString = parms.toString();
            String data = CryptoUtils.encode(eString);
            params = new HashMap<>();
            params.put("data", data);
            // requestType "drop" sets mode to "DropUP" just before sending, which sends
            // updateLocationUi's next call down the drop branch.
            if (requestType.equalsIgnoreCase("drop")) {
                mode = "DropUP";
            }
            // Same URL as sendLocationRequest but with request code 1008 instead of 1010. The
            // cancelable flag false and the loading text are passed to sendVolleyRequest.
            sendVolleyRequest(params, 1008, urlJsonObj, false, getResources().getString(R.string.loading));
        } catch (Exception e) {
            // Any exception while building the request is printed and the request is skipped.
            e.printStackTrace();
        }

    }

    /**
     * Update the screen to DropUp mode
     */
    public void showDropUpMode() {
        // Puts the screen into drop selection: shows the bottom panel, clears rideActive and hides
        // the driver and car panels with the status text.
        bottomPanel.setVisibility(View.VISIBLE);
        rideActive = false;

        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }

        // The route is cleared and mapState set to 2 before the old drop marker is handled.
        clearRoute();
        mapState = 2;
        // An existing drop marker is checked with d(), given i(false) when that returns true, then
        // e(). The "hashdrop" entry gets e() and is removed.
        if (dropMarker != null) {
            if (dropMarker.d()) {
                dropMarker.i(false);
            }
            dropMarker.e();
            final com.google.android.gms.maps.model.e objectData = driverMarkersById.get("hashdrop");
            if (objectData != null) {
                objectData.e();
                driverMarkersById.remove("hashdrop");
            }
        }
        confirmButton.setEnabled(true);
        dropBox.setEnabled(true);
        // Common drop-up layout (drop_layout background, drop label text, flag pin), applied
        // before branching on the confirm button.
        pickLayout.setBackgroundResource(R.drawable.drop_layout);
        pickLayout.setVisibility(View.VISIBLE);

        dropLabel.setVisibility(View.VISIBLE);
        dropPinImage.setVisibility(View.VISIBLE);
        dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
        pinImage.setVisibility(View.VISIBLE);
        pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));

        // When confirmButton is visible, the panel is toggled and the pin given layout params of
        // iconHeight wide by attemptCount high. For example, 40 and 60 give a 40x60 pixel pin.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            toggleBottomPanel();
            pickLayout.setBackgroundResource(R.drawable.drop_layout);
            pickLayout.setVisibility(View.VISIBLE);
            pinImage.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(iconHeight, attemptCount);
            pinImage.setLayoutParams(params1);
            pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
            dropLabel.setVisibility(View.VISIBLE);
            dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
            dropPinImage.setVisibility(View.VISIBLE);
            mode = "DropUP";
        } else {
            try {

                // The camera moves to the drop point only when one is known; a
                // NullPointerException here is printed and the layout work continues.
                if (dropLatLng != null) {
                    CameraPosition.a builder = new CameraPosition.a();
                    builder.c(dropLatLng);
                    builder.e(16.5f);
                    builder.d(0f);
                    CameraPosition cameraPosition = builder.b();
                    map.c(com.google.android.gms.maps.b.a(cameraPosition));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // "fromsec" toggles the bottom panel; any other value shows the drop box and footer
            // instead. Every branch of this method ends with mode "DropUP".
            if (fromScreen.equalsIgnoreCase("fromsec")) {
                toggleBottomPanel();
                pickLayout.setBackgroundResource(R.drawable.drop_layout);
                bottomPanel.setVisibility(View.VISIBLE);
                pickLayout.setVisibility(View.VISIBLE);
                pinImage.setVisibility(View.VISIBLE);
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                dropLabel.setVisibility(View.VISIBLE);
                dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                mode = "DropUP";
            } else {
                bottomPanel.setVisibility(View.VISIBLE);
                pickLayout.setVisibility(View.VISIBLE);
                dropBox.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                pinImage.setVisibility(View.VISIBLE);
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                dropLabel.setVisibility(View.VISIBLE);
                dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                pickLayout.setBackgroundResource(R.drawable.drop_layout);

                mode = "DropUP";

            }
        }
    }

    /**
     * Send the current location for both rider and guest
     */
    public void sendLocationRequest() {
        // Same parameters, encoding and URL as sendAvailabilityRequest, except a rider's
        // coordinates come from cameraTarget and the request code is 1010. It leaves requestFlag
        // and mode unchanged.
        try {
            // url
            String urlJsonObj = AppConstants.availabilityUrl;
            HashMap<String, String> params = new HashMap<String, String>();
            if (requestType.equalsIgnoreCase("drop")) {

            }
            params.put("Type", "1");


            params.put("PickupCity", cityName);
            params.put("PickupCountry", country);
            params.put("Language", AppConstants.language);

            // Non-empty riderId sends isGuest "0"; a null cameraTarget here throws into the catch
            // below, so no request goes out.
            if (riderId != null && riderId.length() != 0 && !riderId.equals("")) {
                params.put("isGuest", "0");

                params.put("Latitude", String.valueOf(cameraTarget.latitude));
                params.put("Longitude", String.valueOf(cameraTarget.longitude));

            } else {
                // Guests send the AppConstants current coordinates and guestLat/guestLong, as in
                // sendAvailabilityRequest.
                params.put("isGuest", "1");


                params.put("CurrentLatitude", String.valueOf(AppConstants.currentLatitude));
                params.put("CurrentLongitude", String.valueOf(AppConstants.currentLongitude));


                params.put("Latitude", String.valueOf(guestLat));
                params.put("Longitude", String.valueOf(guestLong));


            }

            JSONObject parms = new JSONObject(params);

            String eString = parms.toString();
            String data = CryptoUtils.encode(eString);
            params = new HashMap<String, String>();
            params.put("data", data);
            EventLogger.log("TestTag","obj 1"+parms);
            // Only the single encoded "data" entry is sent, with request code 1010 and a
            // non-cancelable loading message.
            sendVolleyRequest(params, 1010, urlJsonObj, false, getResources().getString(R.string.loading));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Update the camera to add drop location
     */
    public void beginAddDrop() {
        // addingDrop and mode are set first. The camera then moves to a known drop point, and
        // moves there again in the else branch below when confirmButton is hidden.
        addingDrop = true;
        mode = "DropUP";
        if (dropLatLng != null) {
            EventLogger.log("TestTag","add");
            CameraPosition.a builder = new CameraPosition.a();
            builder.c(dropLatLng);
            builder.e(16.5f);
            builder.d(0f);
            CameraPosition cameraPosition = builder.b();

            map.c(com.google.android.gms.maps.b.a(cameraPosition));
        }


        // Same reset as showDropUpMode: bottom panel shown, rideActive cleared, driver and car
        // panels hidden.
        bottomPanel.setVisibility(View.VISIBLE);
        rideActive = false;


        if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
            driverLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            statusText2.setVisibility(View.GONE);
        }


        // Route cleared and mapState set to 2 before the existing drop marker and its "hashdrop"
        // entry are handled.
        clearRoute();

        mapState = 2;
        // The drop marker gets d(), i(false) when d() is true, then e(); the "hashdrop" entry gets
        // e() and is removed.
        if (dropMarker != null) {
            if (dropMarker.d()) {
                dropMarker.i(false);
            }
            dropMarker.e();
            final com.google.android.gms.maps.model.e objectData = driverMarkersById.get("hashdrop");
            if (objectData != null) {
                objectData.e();
                driverMarkersById.remove("hashdrop");
            }

        }


        // Unlike showDropUpMode, this also shows the booking icon.
        bookingIcon.setVisibility(View.VISIBLE);

        confirmButton.setEnabled(true);
        dropBox.setEnabled(true);
        pickLayout.setBackgroundResource(R.drawable.drop_layout);
        pickLayout.setVisibility(View.VISIBLE);

        dropLabel.setVisibility(View.VISIBLE);
        dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
        dropPinImage.setVisibility(View.VISIBLE);
        pinImage.setVisibility(View.VISIBLE);
        pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));

        // With confirmButton visible, the panel is toggled, and the bottom panel is shown, enabled
        // and given this activity as its click listener. Its taps then reach this class's onClick.
        if (confirmButton.getVisibility() == View.VISIBLE) {
            dropLabel.setVisibility(View.VISIBLE);
            dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
            dropPinImage.setVisibility(View.VISIBLE);
            toggleBottomPanel();
            bottomPanel.setVisibility(View.VISIBLE);


            if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomPanel.setEnabled(true);
                bottomPanel.setOnClickListener(this);
            }


        } else {
            try {

                // As in showDropUpMode, a known drop point moves the camera; a
                // NullPointerException is printed and ignored.
                if (dropLatLng != null) {
                    CameraPosition.a builder = new CameraPosition.a();
                    builder.c(dropLatLng);
                    builder.e(16.5f);
                    builder.d(0f);
                    CameraPosition cameraPosition = builder.b();
                    map.c(com.google.android.gms.maps.b.a(cameraPosition));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // "fromsec" toggles the panel without showing the drop box; otherwise the drop box and
            // footer are shown. Both paths set mode "DropUP" again.
            if (fromScreen.equalsIgnoreCase("fromsec")) {
                toggleBottomPanel();
                pickLayout.setBackgroundResource(R.drawable.drop_layout);
                pickLayout.setVisibility(View.VISIBLE);
                pinImage.setVisibility(View.VISIBLE);
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                dropLabel.setVisibility(View.VISIBLE);
                dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                mode = "DropUP";

            } else {
                // Shows the drop box and footer along with the flag pin and drop label, so drop
                // selection is visible without toggling the bottom panel.
                pickLayout.setVisibility(View.VISIBLE);
                dropBox.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                pinImage.setVisibility(View.VISIBLE);
                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                dropLabel.setVisibility(View.VISIBLE);
                dropLabel.setText(getResources().getString(R.string.set_drop_up_location));
                dropPinImage.setVisibility(View.VISIBLE);
                pickLayout.setBackgroundResource(R.drawable.drop_layout);
                mode = "DropUP";

            }
        }
    }

}
