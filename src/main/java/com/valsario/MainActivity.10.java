/*
 * Drives a rider's booking map screen: the rider sets pick-up and drop-off points on a Google map,
 * each point is turned into an address by a background reverse-geocoding task, and rider details
 * are fetched with an encrypted, token-bearing request. The static mode string is the main shared
 * state: "PickUP" and "PickUPstop" make the geocoder update the pick-up text, and every other
 * value updates the drop-off text. pendingRequest, pickupLatLng, dropLatLng and cameraTarget
 * decide which panels show and which follow-up requests go out. The geocoder writes its results
 * into activity fields, and these are read back when its result is delivered on the UI thread.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.Service.location.LocationCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.maps.e, View.OnClickListener, GoogleMap.c_2, GoogleMap.a, ResponseListener, GoogleMap.d, AdapterView.OnItemClickListener, LocationCallback {

    /**
     * Static, so the same preferences are shared by every instance of this activity. It must be
     * assigned before requestRiderDetails runs, or the read throws and is swallowed by that
     * method's catch.
     */
    static SharedPreferences prefs;
    /**
     * Static mode that steers GeocodeTask and is set to "STOP" once a drop-off is confirmed; it
     * starts empty, so the drop-off branch is the default.
     */
    static String mode = "";
    private List<Address> addressList;
    ImageView bookingIcon;
    LinearLayout bottomPanel;
    String accessToken;
    LatLng pickupLatLng;
    LatLng dropLatLng;
    Button confirmButton;
    /**
     * When true, the next geocode result rebuilds the pick-up point from cameraTarget and sends
     * availability request "1"; that result then clears the flag.
     */
    boolean pendingRequest;
    RelativeLayout bottomPanel2;
    View rootView;
    Activity activity;
    LinearLayout pickLayout;
    TextView infoText;
    private LatLng cameraTarget;
    String uniqueId;
    String locality;
    String cityName;
    String dropLatitude;
    String dropAddress;
    String adminArea;
    String dropLongitude;
    String subAdminArea;
    TextView statusText2;
    StringBuilder addressBuilder;
    Geocoder geocoder;
    DrawerLayout drawerLayout;
    TextView pickupText;
    ProgressDialog progressDialog;
    RelativeLayout pickupBox;
    RelativeLayout dropBox;
    LinearLayout driverLayout;
    int x;
    LinearLayout carLayout;
    int y;
    TextView dropText;
    ImageView inputByTextIcon;
    private GoogleMap map;
    ImageView centerIcon;
    String riderId = "";
    /**
     * Set to 2 once a drop-off marker has been placed.
     */
    int mapState = 0;
    String countryName = "";
    String country = "";
    String pickupCoords = "";
    String dropCoords = "";
    String guestLat = "";
    String guestLong = "";
    /**
     * Compared with "1" to hold back the anonymous availability request in GeocodeTask.
     */
    String serviceFlag = "";

    /**
     * Loads the rider id from preferences only when the field is null or empty. It then
     * JSON-encodes and encrypts the user id, unique id, user type "rider" and language, and hands
     * the result as a single "data" field to requestWithToken with request code 1003. Any failure,
     * including a decrypt or encrypt error, is printed and the request is skipped.
     */
    public void requestRiderDetails() {
        try {
            if (riderId == null) {
                riderId = CryptoUtils.decrypt(MainActivity.prefs.getString("RIDER_ID", ""));
            } else {
                if (riderId.equals("")) {
                    riderId = CryptoUtils.decrypt(MainActivity.prefs.getString("RIDER_ID", ""));
                }
            }
            String url = AppConstants.riderDetailsUrl;
            ArrayList<q.a.a.o.e> idParams = new ArrayList<>();
            idParams.add(new q.a.a.o.e("rider_id", riderId));
            HashMap<String, String> params = new HashMap<>();
            params.put("UserId", this.riderId);
            params.put("u_unique_id", this.uniqueId);
            params.put("user_type", "rider");
            params.put("Language", AppConstants.language);
            JSONObject json = new JSONObject(params);
            String data = CryptoUtils.encrypt(json.toString());
            HashMap<String, String> verifyFields = new HashMap<String, String>();
            verifyFields.put("data", data);
            requestWithToken(verifyFields, 1003, url, false, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns on the pick-up/drop-off input view and hides the centre and text-entry icons. The
     * bottom panel is only enabled once the camera target is known.
     */
    public void showPickLayout() {
        if (cameraTarget == null) {
            bottomPanel.setEnabled(false);
        } else {
            bottomPanel.setEnabled(true);
        }
        pickupText.setVisibility(View.VISIBLE);
        dropText.setVisibility(View.VISIBLE);
        bottomPanel2.setVisibility(View.VISIBLE);
        centerIcon.setVisibility(View.INVISIBLE);
        inputByTextIcon.setVisibility(View.INVISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        pickLayout.setGravity(Gravity.CENTER);
        pickLayout.setBackgroundResource(R.drawable.pick_layout);
        bottomPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    public void showFragment(Fragment fragment, String tag) {

    }

    public void showRequestLayout() {
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the dropLatitude and dropLongitude strings, which GeocodeTask's constructor writes. A
     * missing or non-numeric value throws NumberFormatException here, because that exception is
     * not caught. For example, "12.97" and "77.59" give dropCoords "12.97,77.59".
     */
    public void setDropLocation() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Double diffLati = Double.parseDouble(dropLatitude);
        Double diffLongi = Double.parseDouble(dropLongitude);
        dropText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dropText.setTextColor(getResources().getColor(R.color.black_color));
        dropText.setText(dropAddress);
        dropLatLng = new LatLng(diffLati, diffLongi);
        dropCoords = diffLati + "," + diffLongi;
        try {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(dropLatLng);
            builder.zoom(16.5f);
            builder.tilt(0.0f);
            CameraPosition position = builder.build();
            // A NullPointerException, such as when the map is not ready yet, only skips the camera
            // move, and the rest of the method still runs.
            map.c(CameraUpdateFactory.newCameraPosition(position));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // The booking screen opens only with network access and both points set. Setting mode to
        // "STOP" means later geocode results fill the drop-off text and match no case in
        // onPostExecute.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (pickupLatLng != null && dropLatLng != null) {
                openBookingScreen(pickupText.getText().toString(), dropText.getText().toString(), pickupCoords, dropCoords);

            }
            confirmButton.setVisibility(View.VISIBLE);
            bookingIcon.setVisibility(View.VISIBLE);
            dropBox.setEnabled(false);
            mode = "STOP";
        } else {
            Toast.makeText(MainActivity.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
        try {
            if (dropLatLng != null) {
                mapState = 2;
                addDropMarker(dropLatLng, "outer", "inner");
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void hideRequestLayout() {
        bottomPanel.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // Reverse-geocodes a position and fills in the pick-up or drop-off address fields.
    private class GeocodeTask extends AsyncTask<String, Void, String> {

        double latitude, longitude;

        /**
         * Every run overwrites dropLatitude and dropLongitude, whatever the mode, so
         * setDropLocation always parses the most recent geocoded point.
         */
        public GeocodeTask(double lati, double longi) {
            this.latitude = lati;
            this.longitude = longi;
            dropLatitude = String.valueOf(latitude);
            dropLongitude = String.valueOf(longitude);
        }

        @Override
        protected void onPreExecute() {
            // Shows a placeholder while the lookup runs. Only "PickUP" and "PickUPstop" target the
            // pick-up text, and every other mode targets the drop-off text.
            if (mode.equals("PickUP") || mode.equals("PickUPstop")) {
                pickupText.setText(getResources().getString(R.string.get_location));
                pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                pickupText.setTextColor(getResources().getColor(R.color.black_color));
            } else {
                dropText.setText(getResources().getString(R.string.get_location));
                dropText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                dropText.setTextColor(getResources().getColor(R.color.black_color));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
                // Asks for at most one address. If this throws IOException, addressList and
                // addressBuilder keep the values from the previous run, because the builder is
                // only reset after this call.
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                addressBuilder = new StringBuilder();
                if (geocoder.isPresent() && addressList.size() > 0) {
                    Address returnedAddress = (Address) addressList.get(0);
                    locality = returnedAddress.getLocality();
                    countryName = returnedAddress.getCountryName();
                    AppConstants.countryName = countryName;
                    country = countryName;
                    adminArea = returnedAddress.getAdminArea();
                    subAdminArea = returnedAddress.getSubAdminArea();
                    returnedAddress.getCountryCode();
                    returnedAddress.getPostalCode();
                    // Joins up to four address lines with ", ", and the result is trimmed only
                    // when shown. For example, lines "A" and "B" with the rest null build "A, B,
                    // ", which is displayed as "A, B,".
                    addressBuilder.append(returnedAddress.getAddressLine(0) + ", ");
                    if (returnedAddress.getAddressLine(1) != null)
                        addressBuilder.append(returnedAddress.getAddressLine(1) + ", ");
                    if (returnedAddress.getAddressLine(2) != null)
                        addressBuilder.append(returnedAddress.getAddressLine(2) + " " + "");
                    if (returnedAddress.getAddressLine(3) != null)
                        addressBuilder.append("" + returnedAddress.getAddressLine(3));
                }


            } catch (IOException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String locationName) {
            try {
                // Sends the location request only in "PickUP" mode with no pending request. A
                // NullPointerException here returns early and skips every UI update below.
                if (mode.equals("PickUP")) {
                    if (!pendingRequest) {
                        sendLocationRequest();
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return;
            }
            try {
                pickupBox.setVisibility(View.VISIBLE);
                if (pickupLatLng == null) {
                    pickLayout.setVisibility(View.VISIBLE);
                }
                if (!pendingRequest) {
                    driverLayout.setVisibility(View.GONE);
                    carLayout.setVisibility(View.GONE);
                    statusText2.setVisibility(View.GONE);
                    pickLayout.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(true);
                    dropBox.setEnabled(true);
                }

                // Uses up the pending flag and rebuilds the pick-up point from cameraTarget, then
                // asks for availability "1". If cameraTarget is null, the outer catch ends the
                // method before the address text is updated.
                if (pendingRequest) {
                    pendingRequest = false;
                    pickupLatLng = null;
                    if (pickupLatLng == null) {
                        pickupLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);
                        sendAvailabilityRequest("1");
                        EventLogger.log("serviceavailnew10", "serviceavailnew10");
                        dropBox.setEnabled(true);
                    }
                }
                // Throws when the lookup found no address, and the outer catch then skips all the
                // mode-specific text updates.
                String complete_address = addressList.get(0).getAddressLine(0) + addressList.get(0).getAddressLine(1) + addressList.get(0).getAddressLine(2) + "," + addressList.get(0).getAddressLine(3);
                switch (mode) {
                    case "PickUP":
                        guestLat = String.valueOf(addressList.get(0).getLatitude());
                        guestLong = String.valueOf(addressList.get(0).getLongitude());
                        pickupText.setText(addressBuilder.toString().trim());
                        pickupText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        pickupText.setTextColor(getResources().getColor(R.color.black_color));

                        // The city comes from the admin area, except when the country is "India",
                        // where the sub-admin area is used instead. For example, a result in India
                        // with sub-admin area "X" sets cityName to "X".
                        if (!countryName.equals("India")) {
                            cityName = adminArea;
                            country = countryName;

                        } else {
                            cityName = subAdminArea;
                            country = countryName;
                        }
                        // Sends availability request "2" only for a rider with no id whose
                        // serviceFlag is not "1".
                        if ((riderId == null || riderId.length() == 0 || riderId.equals("")) && !serviceFlag.equals("1")) {
                            sendAvailabilityRequest("2");
                            EventLogger.log("serviceavailnew", "serviceavailnew");
                        }
                        break;
                    case "DropUP":
                        dropText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        dropText.setTextColor(getResources().getColor(R.color.black_color));
                        dropText.setText(addressBuilder.toString().trim());
                        break;

                    // "PickUPstop" refreshes only the city and country and leaves the pick-up text
                    // unchanged.
                    case "PickUPstop":
                        if (!countryName.equals("India")) {
                            cityName = adminArea;
                            country = countryName;
                        } else {
                            cityName = subAdminArea;
                            country = countryName;
                        }
                        break;
                }

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Returning false leaves the map's default marker-click behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }
}
