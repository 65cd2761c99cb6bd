/*
 * Handles every network reply for the rider's main map screen in one callback and picks the work
 * by the numeric call ID. The replies cover an app version check, profile details, the rider's
 * current ride and bookings, clearing stored data and restarting at the splash screen, confirming
 * a pickup or drop point, car availability per category, and a restriction check. Each reply is
 * JSON whose "data" field is passed through CryptoUtils.decrypt and parsed again. The result is
 * written into the activity's fields and views, so later replies and screens rely on state such as
 * mode, rideActive, pickupLatLng and dropLatLng.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ErrorDialog;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the ResponseListener for its requests, so each reply comes back through onResponse
 * and is told apart only by callID.
 */
public class MainActivity extends AppCompatActivity implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener, f_2.c, com.google.android.gms.maps.e, View.OnClickListener,
        com.google.android.gms.maps.c.c_2, com.google.android.gms.maps.c.a, ResponseListener, com.google.android.gms.maps.c.d, AdapterView.OnItemClickListener, LocationCallback {
    /**
     * Static so that the dialog click listener in onResponse can reach it as
     * MainActivity.navigationView and re-check the first menu item.
     */
    public static NavigationView navigationView;
    public static Toolbar toolbar;
    /**
     * Shared store that the 1006 branch clears, keeping only the remembered e-mail.
     */
    static SharedPreferences prefs;
    /**
     * Compared against "PickUP", "pickupstop" (case-insensitive), "PickUPstop", "STOP" and
     * "DropUP" to decide which point a 1008 reply confirms and which pin image is shown.
     */
    static String mode = "";
    TextView dropLabel;
    ImageView pinImage;
    JSONObject comfortDetails;
    JSONObject budgetDetails;
    ImageView bookingIcon;
    JSONObject businessDetails;
    String versionName;
    LinearLayout bottomPanel;
    TextView currentTripText;
    ImageView editMapImage;
    LatLng pickupLatLng;
    LatLng dropLatLng;
    TextView nameText;
    LatLng currentLatLng;
    /**
     * Holds the location used as the pickup when a 1008 reply arrives while rideActive is true; it
     * is then refreshed from currentLatLng.
     */
    LatLng currentLatLng2;
    com.google.android.gms.maps.model.e pickupMarker;
    Button confirmButton;
    LinearLayout emailLayout;
    /**
     * Cleared as soon as a 1008 reply arrives, before any parsing, so it resets even if that reply
     * fails to parse.
     */
    boolean pendingRequest;
    Activity currentActivity;
    View rootView;
    Activity activity;
    LinearLayout pickLayout;
    TextView statusText;
    private LatLng cameraTarget;
    String locality;
    String cityName;
    String destinationLatitude;
    String selectedPickupAddress;
    int selectedPosition;
    String adminArea;
    String destinationLongitude;
    TextView statusText2;
    StringBuilder addressBuilder;
    TextView pickupText;
    String comfortStatus;
    ProgressDialog progressDialog2;
    String placeName;
    RelativeLayout dropBox;
    String businessStatus;
    String businessTimeToReach;
    LinearLayout driverLayout;
    LinearLayout carLayout;
    TextView dropText;
    private com.google.android.gms.maps.c map;
    /**
     * When true, a 1008 reply commits the pending pickup or drop point; the DropUP branch sets it
     * back to false after using it.
     */
    boolean rideActive = false;
    String riderId = "";
    String userDisplayName = "";
    /**
     * A non-empty value makes the 1005 branch also read TicketNumber from a matching booking.
     */
    String blockReason = "";
    /**
     * Set to 1 when a pickup is known outside the pickup and stop modes, and to 2 when a drop
     * point exists; 2 wins because it is assigned last.
     */
    int mapState = 0;
    /**
     * When true and a car is available, the 1007 branch shows the set-pickup label instead of
     * hiding the bottom panel.
     */
    boolean addingDrop = false;
    String countryName = "";
    String country = "";
    boolean dropSelected = false;
    /**
     * Pickup as "latitude,longitude", built from currentLatLng2 and also copied to
     * AppConstants.pickupLatLong.
     */
    String pickupCoords = "";
    String dropCoords = "";
    String comfortTimeToReach = "";
    String budgetStatus = "";
    String budgetTimeToReach = "";
    boolean pickupSet = false;
    String rideBookingId = "";
    String driverId = "";
    String pickLatLongText = "";
    String carType = "";
    /**
     * Numeric car category derived from the car type name: budget gives "1", business "2", comfort
     * "3", and any other name leaves the previous value.
     */
    String carType2 = "";
    String dropLatLngString = "";
    /**
     * Only filled when blockReason is non-empty and the booking carries a TicketNumber field.
     */
    String ticketNumber = "";
    String fullName = "";
    /**
     * A value of "2" makes the 1008 branch skip all pickup, drop and marker handling after the
     * shared panel reset.
     */
    String requestFlag = "";
    /**
     * Only when this is 1 does a 1004 reply with an active ride open DriverMapActivity straight
     * away.
     */
    int launchMode = 0;

    @Override
    public void onResponse(String response, int callID) {
        prefs.edit();
        try {
            // Parses the raw reply once, so a body that is not JSON throws JSONException to the
            // outer catch before any branch runs.
            new JSONObject(response);


            // The inner try catches JSONException and NullPointerException from the branches that
            // have no try of their own; fields and views already changed before the failure keep
            // their new values.
            try {
                if (callID == 1001) {
                    // Offers an update when the server reports a newer app version
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The decrypted payload is a JSON array, and only its first element is
                            // read.
                            String authData = CryptoUtils.decrypt(String.valueOf(jsonObject.getString("data")));
                            JSONArray jsonArray = new JSONArray(authData);
                            JSONObject object = jsonArray.getJSONObject(0);
                            String s_appName = object.getString("AppName");
                            String s_version = object.getString("Version");
                            String s_build = object.getString("Build");
                            String s_size = object.getString("Size");

                            // Both version strings are split on literal dots (the dot is escaped
                            // because split takes a regex) and compared number by number from the
                            // left.
                            String[] split1 = versionName.split("\\.");
                            String[] split2 = s_version.split("\\.");

                            // Example: local "1.2.9" against server "1.3.0" gives 1 = 1, then 2 <
                            // 3, so the dialog shows; "1.4.0" against "1.3.5" stops at 4 > 3 with
                            // no dialog; equal versions run the whole loop and show nothing.
                            for (int i = 0; i < split1.length; i++) {
                                // A non-numeric segment, or a server version with fewer segments
                                // than the local one, throws here and is caught below, so no
                                // dialog is shown.
                                int spl1 = Integer.parseInt(split1[i]);
                                int spl2 = Integer.parseInt(split2[i]);

                                // The first differing segment decides; the break stops later, less
                                // significant segments from overriding it.
                                if (spl1 < spl2) {
                                    showAppUpdateDialog(s_size);
                                    break;
                                }
                                if (spl1 > spl2) {
                                    break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1003) {
                    if (response.length() > 0) {
                        // The reply is trimmed first, so surrounding whitespace does not break the
                        // JSON parse.
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String authData = CryptoUtils.decrypt(String.valueOf(jsonObject.getString("data")));

                        JSONObject object = new JSONObject(authData);
                        String status = object.getString("Status");
                        // Status "1" means success, "2" opens an ErrorDialog with an empty
                        // message, and any other value shows an HTML message dialog.
                        if (status.equalsIgnoreCase("1")) {
                            // The display name is stored both in the static
                            // CryptoUtils.displayName and in this activity's field.
                            CryptoUtils.displayName = userDisplayName = object.getString("DisplayName");

                            // The name label is only updated when a rider id is known (neither
                            // null nor empty).
                            if (!(riderId == null || riderId.equals(""))) {
                                nameText.setText(CryptoUtils.displayName);
                            }

                            AppConstants.email = object.getString("Email");
                            String profilePic = object.getString("ProfilePic");
                            String firstName = object.getString("FirstName");
                            String lastName = object.getString("LastName");
                            // Joined with a single space, so for example "Ana" and "Lopez" give
                            // "Ana Lopez".
                            fullName = firstName + " " + lastName;

                        } else if (status.equalsIgnoreCase("2")) {
                            new ErrorDialog(getApplicationContext(), this, "");
                        } else {
                            AppHelper.showHtmlMessageDialog(currentActivity, "");
                        }
                    }
                } else if (callID == 1004) {
                    if (response.length() > 0) {
                        JSONObject newObj = new JSONObject(response);
                        String authData = CryptoUtils.decrypt(newObj.getString("data"));
                        JSONObject authObject = new JSONObject(authData);
                        String message = authObject.optString("Message");
                        String statusString = authObject.optString("Status");


                        // Status is read with optString, so a missing Status is "" and falls
                        // through to the generic dialog branch below.
                        if (statusString.equalsIgnoreCase("false")) {
                            currentTripText.setVisibility(View.GONE);
                            Toast.makeText(this, authObject.getString("Message"), Toast.LENGTH_LONG).show();

                        } else if (statusString.equalsIgnoreCase("true")) {
                            // A "true" status means there is an ongoing ride, so the current-trip
                            // link is shown and the ride details are saved for later use.
                            currentTripText.setVisibility(View.VISIBLE);

                            JSONObject result = authObject.getJSONObject("result");


                            // RideDetails and CarDetails are both required; if either is missing,
                            // getJSONObject throws and the inner catch skips the rest, leaving the
                            // trip link visible.
                            JSONObject rideDetails = result.getJSONObject("RideDetails");
                            JSONObject carDetails = result.getJSONObject("CarDetails");
                            rideBookingId = rideDetails.getString("BookingId");
                            driverId = rideDetails.getString("DriverId");

                            String pickLatitude = rideDetails.getString("PickupLatitude");
                            String pickLongitude = rideDetails.getString("PickupLongitude");
                            // Stored as "latitude,longitude", for example "12.97,77.59", which is
                            // the format passed on as PICK_LAT_LONG.
                            pickLatLongText = pickLatitude + "," + pickLongitude;

                            String dropLatitude = rideDetails.getString("DropLatitude");
                            String dropLongitude = rideDetails.getString("DropLongitude");
                            dropLatLngString = dropLatitude + "," + dropLongitude;


                            carType = carDetails.getString("CarType");

                            // The type name is matched against localized string resources without
                            // regard to case, so the mapping follows the app's current language
                            // strings.
                            if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                                carType2 = "1";
                            } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                                carType2 = "2";
                            } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                                carType2 = "3";
                            }

                            if (launchMode == 1) {

                                // Every ride value is passed as an extra, so DriverMapActivity
                                // gets what it needs from the intent rather than from this
                                // activity's fields.
                                Intent intent = new Intent(this, DriverMapActivity.class);
                                intent.putExtra("FROM", "MAIN");
                                intent.putExtra("RIDE_ID", rideBookingId);
                                intent.putExtra("DRIVER_ID", driverId);
                                intent.putExtra("CAR_TYPE", carType2);
                                intent.putExtra("PICK_LAT_LONG", pickLatLongText);
                                intent.putExtra("DROP_LAT_LONG", dropLatLngString);
                                startActivity(intent);
                            }

                        } else {
                            // Any status other than "true" or "false" shows the server message in
                            // a dialog that cannot be dismissed without pressing OK.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Pressing OK also re-checks the first navigation menu item,
                                    // so the drawer again shows that entry as selected.
                                    MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                                }
                            });
                            builder.setCancelable(false);


                            AlertDialog alert = builder.create();
                            alert.show();
                            // The message view is looked up only after show(), because an
                            // AlertDialog builds its views at that point.
                            TextView messageText = alert.findViewById(android.R.id.message);
                            messageText.setTypeface(Typeface.createFromAsset(
                                    getAssets(), "font/helvetica.ttf"));

                            // The positive button exists only after show(), so its styling has to
                            // come after that call as well.
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));


                        }
                    }
                } else if (callID == 1005) {
                    if (response.length() > 0) {
                        try {
                            JSONObject newObj = new JSONObject(response);
                            String authData = CryptoUtils.decrypt(newObj.getString("data"));
                            // Unlike the other calls, this decrypted payload is a JSON array of
                            // bookings.
                            JSONArray bookings = new JSONArray(authData);
                            EventLogger.log("pre", "preeeeeeeeeee " + bookings);
                            // An empty list hides the current-trip link; a non-empty list with no
                            // booking of type "1" leaves the link as it was.
                            if (bookings.length() == 0) {
                                currentTripText.setVisibility(View.GONE);
                            }
                            if (bookings.length() > 0) {
                                // Every booking with BookingType "1" overwrites the stored ride
                                // fields, so the last matching entry in the array wins.
                                for (int i = 0; i < bookings.length(); i++) {
                                    JSONObject booking = bookings.getJSONObject(i);
                                    // Unlike the 1004 branch, a match here only stores the ride
                                    // details and shows the link, and never opens
                                    // DriverMapActivity.
                                    if (booking.getString("BookingType").equals("1")) {
                                        currentTripText.setVisibility(View.VISIBLE);
                                        rideBookingId = booking.getString("BookingId");
                                        driverId = booking.getString("DriverId");
                                        pickLatLongText = booking.getString("PickupLatitude") + ","
                                                + booking.getString("PickupLongitude");
                                        dropLatLngString = booking.getString("DropLatitude") + ","
                                                + booking.getString("DropLongitude");
                                        carType = booking.getString("CarType");
                                        if (!blockReason.isEmpty() && booking.has("TicketNumber")) {
                                            ticketNumber = booking.getString("TicketNumber");
                                        }
                                        if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                                            carType2 = "1";
                                        } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                                            carType2 = "2";
                                        } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                                            carType2 = "3";
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1006) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            String authData = CryptoUtils.decrypt(jsonObject.getString("data"));
                            JSONObject object = new JSONObject(authData);
                            String status = object.getString("Status");
                            String message = object.optString("Message");
                            if (status.equalsIgnoreCase("true")) {
                                // Clears the stored preferences except the remembered e-mail and restarts the app
                                String savedEmail = prefs.getString("PREPOPULATE_EMAIL", "") != null
                                        && !prefs.getString("PREPOPULATE_EMAIL", "").equals("")
                                        ? prefs.getString("PREPOPULATE_EMAIL", "") : "";
                                SharedPreferences.Editor editor = prefs.edit();
                                // clear() and the following putString go into the same editor, so
                                // the remembered e-mail survives while every other key is removed.
                                editor.clear();
                                editor.putString("PREPOPULATE_EMAIL", savedEmail);
                                // commit() writes to disk synchronously, so the cleared store is
                                // in place before the activities finish and the splash screen
                                // starts.
                                editor.commit();
                                // finishAffinity is called directly on newer platforms and through
                                // ActivityCompat otherwise, so every activity of this task is
                                // closed before the restart.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    finishAffinity();
                                } else {
                                    ActivityCompat.finishAffinity(this);
                                }
                                Intent intent = new Intent(this, SplashScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (status.equalsIgnoreCase("false")) {
                                // A "false" status shows the server message in an ErrorDialog, and
                                // other values show it as HTML.
                                new ErrorDialog(getApplicationContext(), this, message);
                            } else {
                                AppHelper.showHtmlMessageDialog(this, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (callID == 1008) {
                    try {
                        pendingRequest = false;
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String encryptedData = jsonObject.getString("data");
                        String data = CryptoUtils.decrypt(encryptedData);
                        JSONObject object1 = new JSONObject(data);
                        String status = object1.getString("Status");
                        String message = object1.optString("Message");

                        // If the driver or car panel is open, the screen goes back to the pickup
                        // layout, with the pin image chosen by mode.
                        if (driverLayout.getVisibility()== View.VISIBLE|| carLayout.getVisibility()==View.VISIBLE){
                            driverLayout.setVisibility(View.GONE);
                            carLayout.setVisibility(View.GONE);
                            statusText2.setVisibility(View.GONE);
                            pickLayout.setVisibility(View.VISIBLE);
                            pinImage.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                            if (mode.equals("PickUP")) {
                                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
                            }
                            else {
                                pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                            }

                        }
                        // The e-mail panel is always hidden once this reply arrives, whether the
                        // request succeeded or not.
                        if (emailLayout.getVisibility() == View.VISIBLE) {
                            emailLayout.setVisibility(View.GONE);
                        }
                        if (!requestFlag.equals("2")) {
                            // In pickup mode the address is accepted whatever the status; in the
                            // pickup-stop mode it needs status "true".
                            if ((mode == "PickUP" || (mode.toLowerCase().equals("pickupstop") && status.equals("true")))) {

                                // The country and city found for the pending point become the
                                // committed ones.
                                country = countryName;
                                cityName = locality;
                                // With rideActive set, the pickup comes from currentLatLng2 and
                                // the booking panel is enabled; without it, only the address text
                                // and drop box are updated from the camera target.
                                if (rideActive) {
                                    pickupLatLng = currentLatLng2;
                                    pickupCoords = currentLatLng2.latitude + "," + currentLatLng2.longitude;
                                    AppConstants.pickupLatLong = pickupCoords;
                                    if (pickupMarker != null) {
                                        // Whichever panel group is on screen gets a transparent
                                        // background, but only when a pickup marker exists.
                                        if (pickLayout.getVisibility() == View.VISIBLE || bottomPanel.getVisibility() == View.VISIBLE) {
                                            pickLayout.setBackgroundResource(android.R.color.transparent);
                                            bottomPanel.setBackgroundResource(android.R.color.transparent);
                                        } else if (driverLayout.getVisibility() == View.VISIBLE || carLayout.getVisibility() == View.VISIBLE) {
                                            driverLayout.setBackgroundResource(android.R.color.transparent);
                                            carLayout.setBackgroundResource(android.R.color.transparent);
                                        }
                                    }
                                    // currentLatLng2 is refreshed only after it has been used as
                                    // the pickup, so this reply still commits the location that
                                    // was pending.
                                    if (currentLatLng != null) {
                                        currentLatLng2 = currentLatLng;
                                    }
                                    editMapImage.setEnabled(true);
                                    confirmButton.setVisibility(View.VISIBLE);
                                    confirmButton.setEnabled(true);
                                    dropBox.setEnabled(true);
                                    bookingIcon.setVisibility(View.VISIBLE);
                                    if (pickupLatLng != null) {
                                        CameraPosition.a builder = new CameraPosition.a();
                                        builder.c(pickupLatLng);
                                        builder.e((float) 16.5);
                                        builder.d(0);
                                        CameraPosition cameraPosition = builder.b();
                                        map.c(com.google.android.gms.maps.b.a(cameraPosition));
                                    }
                                    pickupText.setText(selectedPickupAddress);
                                    pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    pickupText.setTextColor(getResources().getColor(R.color.black_color));
                                    // When both pickup and drop are known, the booking screen
                                    // opens with the shown addresses and both "lat,lng" strings.
                                    if ((pickupLatLng != null && dropLatLng != null)) {
                                        openBookingScreen(pickupText.getText().toString(), dropText.getText().toString(), pickupCoords, dropCoords);
                                    }
                                } else {
                                    // Uses the map camera target and the address built so far;
                                    // addressBuilder is trimmed so leading or trailing spaces do
                                    // not reach the label.
                                    AppConstants.pickupLatLong = cameraTarget.latitude + "," + cameraTarget.longitude;
                                    pickupText.setText(addressBuilder.toString().trim());
                                    pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                                    pickupText.setTextColor(getResources().getColor(R.color.black_color));
                                    dropBox.setEnabled(true);
                                }
                            } else if (mode.equals("DropUP") && status.equals("true")) {

                                // A drop point is only committed while rideActive is true, and the
                                // flag is cleared so a repeated reply does not commit it twice.
                                if (rideActive) {
                                    rideActive = false;
                                    // The destination strings must parse as numbers; a
                                    // NumberFormatException is caught by the catch at the end of
                                    // this branch.
                                    Double latitude2 = Double.parseDouble(destinationLatitude);
                                    Double longitude2 = Double.parseDouble(destinationLongitude);
                                    dropLatLng = new LatLng(latitude2, longitude2);
                                    dropCoords = latitude2 + "," + longitude2;
                                    setDropLocation();
                                }
                            } else {
                                // Any other mode, or a failed pickup-stop or drop check, hides the
                                // bottom panel.
                                bottomPanel.setVisibility(View.GONE);

                            }
                            try {
                                if (!(mode.equals("PickUP") || mode.equals("PickUPstop") || mode.equals("STOP")) && pickupLatLng != null) {
                                    mapState = 1;
                                    if (!pickupSet && mode.equals("PickUP")) {
                                        addCarMarker(pickupLatLng, "inner", "inner", "0", "");

                                    }
                                }

                                // Whenever a drop point is known, its marker is added and mapState
                                // becomes 2, whatever the mode.
                                if (dropLatLng != null) {
                                    mapState = 2;
                                    addDropMarker(dropLatLng, "outer", "inner");
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callID == 1010) {
                    // The e-mail panel is hidden even when the method returns early just below.
                    if (emailLayout.getVisibility() == View.VISIBLE) {
                        emailLayout.setVisibility(View.GONE);
                    }
                    // When a pickup marker exists the method returns at once, so the panel reset
                    // below only runs when there is no pickup marker.
                    if (pickupMarker != null) {
                        pickupMarker.d();
                        return;
                    }
                    carLayout.setVisibility(View.GONE);
                    statusText2.setVisibility(View.GONE);
                    pickLayout.setVisibility(View.VISIBLE);
                    pinImage.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    if (mode.equals("PickUP")) {
                        pinImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_pin));
                    } else {
                        pinImage.setImageDrawable(getResources().getDrawable(R.drawable.flag_map));
                    }
                } else if (callID == 1007) {


                    try {
                        JSONObject jsonObject = new JSONObject(response.trim());
                        String json1 = jsonObject.getString("data");
                        String json = CryptoUtils.decrypt(json1);
                        JSONObject object = new JSONObject(json);

                        // Each category block is optional; comfort is read with getString, so a
                        // missing Status or TimeToReach there throws to this branch's catch, while
                        // budget and business use optString and default to "".
                        if (object.has("comfort")) {
                            comfortDetails = object.getJSONObject("comfort");
                            comfortStatus = comfortDetails.getString("Status");
                            comfortTimeToReach = comfortDetails.getString("TimeToReach");
                        }
                        if (object.has("budget")) {
                            budgetDetails = object.getJSONObject("budget");
                            budgetStatus = budgetDetails.optString("Status");
                            budgetTimeToReach = budgetDetails.optString("TimeToReach");
                        }
                        if (object.has("business")) {
                            businessDetails = object.getJSONObject("business");
                            businessStatus = businessDetails.optString("Status");
                            businessTimeToReach = businessDetails.optString("TimeToReach");
                        }
                        String _carCategoryStatus = "";
                        // The selected category uses the same codes as carType2: "1" budget, "2"
                        // business, "3" comfort.
                        if (AppConstants.carCategory.equalsIgnoreCase("1")) {
                            if (budgetStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = budgetTimeToReach;
                            } else if (budgetStatus.equalsIgnoreCase("false") || budgetStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        } else if (AppConstants.carCategory.equalsIgnoreCase("2")) {
                            if (businessStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = businessTimeToReach;
                            } else if (businessStatus.equalsIgnoreCase("false") || businessStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        } else if (AppConstants.carCategory.equalsIgnoreCase("3")) {
                            if (comfortStatus.equalsIgnoreCase("true")) {
                                _carCategoryStatus = comfortTimeToReach;
                            } else if (comfortStatus.equalsIgnoreCase("false") || comfortStatus.equals("")) {
                                _carCategoryStatus = getResources().getString(R.string.msg_car_not_available);
                            }
                        }
                        // An empty result, for example from an unknown category code or an
                        // unrecognised status, hides the progress indicator at once without
                        // changing the panels.
                        if (!(_carCategoryStatus.equals(""))) {

                            // The result is compared with the same not-available string to tell
                            // that message apart from a real time to reach.
                            if (_carCategoryStatus.toString().equalsIgnoreCase(getResources().getString(R.string.msg_car_not_available))) {


                                // While the edit-map image is visible the layout is left alone;
                                // otherwise the bottom panel is hidden and the pickup layout is
                                // centred.
                                if (editMapImage.getVisibility() == View.VISIBLE) {

                                } else {
                                    bottomPanel.setVisibility(View.GONE);
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int density = metrics.densityDpi;
                                    pickLayout.setGravity(Gravity.CENTER);


                                }


                            } else {
                                // Nothing changes while the driver panel is visible; otherwise the
                                // set-pickup label or the bottom panel is updated.
                                if (driverLayout.getVisibility() == View.VISIBLE) {

                                } else {
                                    // With no pickup address yet and the edit-map image hidden,
                                    // the rider is asked to set a pickup location.
                                    if (CryptoUtils.pickupAddress.equalsIgnoreCase("") && editMapImage.getVisibility() != View.VISIBLE) {
                                        dropLabel.setVisibility(View.VISIBLE);
                                        dropLabel.setText(getResources().getString(R.string.set_pick_location));
                                    } else {
                                        if (addingDrop) {

                                            if (dropLabel.getVisibility() != View.VISIBLE) {
                                                dropLabel.setVisibility(View.VISIBLE);
                                                dropLabel.setText(getResources().getString(R.string.set_pick_location));
                                            }
                                        } else {
                                            bottomPanel.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            }

                            // After a real result the progress indicator stays up for another 2000
                            // ms before it is hidden.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showProgress(false);
                                }
                            }, 2000);
                        } else {
                            showProgress(false);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callID == 1009) {
                    if (response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.trim());
                            String authData = CryptoUtils.decrypt(jsonObject.getString("data"));
                            JSONObject object = new JSONObject(authData);
                            String status = object.getString("Status");
                            String message = object.optString("Message");
                            // A "true" status needs no action; "false" shows the restriction
                            // alert, and any other value shows the server message as HTML.
                            if (status.equalsIgnoreCase("true")) {

                            } else if (status.equalsIgnoreCase("false")) {
                                showRestrictionAlert("");
                            } else {
                                AppHelper.showHtmlMessageDialog(this, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors and null references inside the branches are only printed, so no
                // error reaches the user from this point.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // Reached when the raw reply is not valid JSON, or when prefs is still null at the
            // first line of the method.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

}
