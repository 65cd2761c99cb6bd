package com.valsario;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i_2;
import com.loopj.android.http.AsyncHttpClient;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingScreen extends AppCompatActivity implements
        OnMapReadyCallback, View.OnClickListener, ResponseListener {

    JSONObject bookingData;

    ProgressDialog loadingDialog;
    ProgressDialog pendingDialog;
    /**
     * Static, so the list is shared by every instance of this screen and outlives any one
     * activity.
     */
    public static ArrayList<JSONObject> driverDataList = new ArrayList<>();
    public String bookingType;
    private Marker pickupMarker2;
    Marker dropMarker2;
    private Marker dropMarker;
    private GoogleMap map;
    Marker pickupMarker;
    i_2 dropMarker3 = null;
    /**
     * Holds at most the current "hashpickup" and "hashdrop" markers; each is removed before being
     * replaced.
     */
    HashMap<String, Marker> namedMarkers = new HashMap<>();

    /**
     * 1 draws the pickup info window and 2 draws the drop info window in the marker methods.
     */
    int mapMode = 0;

    public ArrayList<Marker> driverMarkers = new ArrayList<>();

    TextView dateLabel, budgetBagCapacityView;

    TimePicker timePicker;

    String riderId;

    /**
     * Shown as the arrival estimate in the drop info window; "00" until it is set.
     */
    String arrivalTimeText = "00";

    androidx.appcompat.app.AlertDialog alertDialog;


    ResponseListener callbackListener;



    public static AsyncHttpClient createHttpClient() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.o(60000);
        return httpClient;

    }

    private void sendRequest(final HashMap<String, String> postParams, final int requestCode, String URL,
                             final boolean isShowProgressDialog) {
        // Every response is routed back to this activity's onResponse, with requestCode telling
        // the calls apart.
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

                if(requestCode==1002) {
                    dismissLoadingDialog();
                }
                try {
                    // A null networkResponse makes this throw into the catch below, so no message
                    // is shown and only the final dismiss runs. A 401 clears the stack back to the
                    // splash screen and finishes this one.
                    if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    String responseBody = "";

                    responseBody = new String(error.networkResponse.data, "utf-8");
                    // The error body is JSON whose "data" field is encrypted; only the decrypted
                    // text holds the error fields.
                    JSONObject object = new JSONObject(responseBody);
                    responseBody = CryptoUtils.decrypt(object.getString("data"));

                    JSONObject errorJsonObject = new JSONObject(responseBody);
                    String errorMessageShow = "";


                    // For 1004 the error is consumed silently: no dialog and no toast.
                    if(requestCode==1004){
                        dismissLoadingDialog();
                        return;
                    }



                    if (requestCode == 1008) {
                        dismissLoadingDialog();
                    }

                    // Keys are checked in this order; if none is present the message stays empty
                    // and the generic toast text is used.
                    if (errorJsonObject.has("Error")) {
                        errorMessageShow = errorJsonObject.getString("Error");
                    } else if (errorJsonObject.has("Message")) {
                        errorMessageShow = errorJsonObject.getString("Message");
                    } else if (errorJsonObject.has("Errors")) {
                        errorMessageShow = errorJsonObject.getString("Errors");
                    }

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
                    // The positive button only exists after show(), so the button styling has to
                    // follow it.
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
                // dismissLoadingDialog may already have run for 1002 or 1008; repeated calls are
                // harmless because it checks isShowing.
                if (isShowProgressDialog)
                    dismissLoadingDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the Application and Language headers from AppConstants.
                headers.put("Application", AppConstants.application);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };

        request.b0(false);

        int socketTimeout = 50000;

        // Each attempt waits up to 50000 ms. Volley's defaults allow one retry with the timeout
        // doubled to 100000 ms, so the same POST can reach the server twice.
        RetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Every request shares the tag "req_login", so cancelling by that tag cancels all of this
        // screen's requests.
        ValsaRioApplication.getInstance().addToRequestQueue(request, "req_login");
    }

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
                    // dialog is not dismissed on this path.
                    responseBody = CryptoUtils.decrypt(object.getString("data"));
                    JSONObject errorJsonObject = new JSONObject(responseBody);
                    String errorMessageShow = "";
                    if (isShowProgressDialog)
                        dismissLoadingDialog();
                    // 1005 shows Message as a toast and 1009 shows it in the restriction alert.
                    // Both throw into the catch if Message is absent.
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
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Application", AppConstants.application);
                headers.put("Language", AppConstants.language);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };

        request.b0(false);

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

        while (index < str.length()) {

            // A fresh array for each point is required because |= below accumulates into it.
            delta = new int[2];

            for (int i = 0; i < 2; i++) {
                bits = 0;
                shift = 0;
                do {
                    // Each character encodes 6 bits after subtracting 63. The low 5 bits carry
                    // data, and bit 0x20 set means another character follows for the same value. A
                    // truncated string makes charAt throw StringIndexOutOfBoundsException.
                    bits = str.charAt(index++) - 63;
                    result = bits & 0x1f;

                    delta[i] |= result << shift;
                    shift += 5;
                } while (bits >= 0x20);
            }

            // Zigzag decoding: the low bit is the sign and the rest is the magnitude. For example,
            // a delta of 3 becomes ~(1) = -2 and a delta of 4 becomes 2. latitude and longitude
            // are running sums, because each point stores only its offset from the previous one.
            latitude += (delta[0] & 0x01) != 0 ? ~(delta[0] >> 1) : (delta[0] >> 1);
            longitude += (delta[1] & 0x01) != 0 ? ~(delta[1] >> 1) : (delta[1] >> 1);

            // Values are stored scaled by 1e5, so a running sum of 3850000 becomes 38.5 degrees.
            // An empty string yields an empty list.
            double lat = (double) latitude / 1E5;
            double lng = (double) longitude / 1E5;
            LatLng point = new LatLng(lat, lng);

            decoded.add(point);
        }

        return decoded;
    }

    // Haversine distance in metres between the two points; true when it exceeds 10 m.
    private boolean isDistanceAbove(double l1, double n1, double l2, double n2) {
        // l1 and l2 are used as latitudes (they feed the cosines); n1 and n2 are the longitudes.
        double dl = Math.toRadians((l2 - l1));
        double dn = Math.toRadians((n2 - n1));
        double a = Math.sin((dl / 2)) * Math.sin((dl / 2)) +
                Math.cos(Math.toRadians(l1)) * Math.cos(Math.toRadians(l2)) *
                        Math.sin((dn / 2)) * Math.sin((dn / 2));
        // 3958.75 miles (Earth's radius) times 1609 m per mile gives about 6,369,629 m, so c is in
        // metres. For example, a latitude-only step of 0.0001 degrees is about 11.1 m and returns
        // true.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 3958.75 * 1609;

        double distance = (float) c;

        if (distance > 10) {
            return true;
        } else {
            return false;
        }
    }


    int cardWidth, cardHeight;

    private int dpToPx(Context context, float i) {
        // This uses the physical horizontal dpi rather than the density bucket. For example, with
        // xdpi 320, 160 dp becomes 320 px.
        return Math.round(i * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    SharedPreferences preferences;
    String counts = "", counts1 = "";

    private void addCarMarker(LatLng location, String driverData, String markerType, String bearings) {
        MarkerOptions mapOptions = new MarkerOptions();

        // "inner" draws the pickup marker; any other type draws a driver car marker and records
        // it.
        if (markerType.equals("inner")) {
            mapOptions.position(location);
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
                mapOptions.t2("").icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(this, dropPointView)));
                pickupMarker = map.addMarker(mapOptions);

            }


            // Same sequence as the drop marker: clear the map, remove the previous pickup marker
            // and its "hashpickup" entry, then add a new one under that key.
            clearMap();
            if (pickupMarker != null) {
                if (pickupMarker.d())
                    pickupMarker.i(false);
                pickupMarker.e();
                if (namedMarkers.get("hashpickup") != null) {
                    namedMarkers.get("hashpickup").e();
                    namedMarkers.remove("hashpickup");
                }
            }

            pickupMarker2 = map.addMarker(mapOptions);

            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.ic_indicator_pins)).getBitmap();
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
            int deviceDensity = displayMetrics.densityDpi;
            int screenType = getResources().getConfiguration().screenLayout;
            // Density buckets map to car icon sizes in px: 320 and 360 dpi and above use 66x35
            // (360 uses 66x34), and everything else uses 62x32.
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
            // An icon is chosen only when driverData equals AppConstants.selectedCarType and is
            // "1", "2" or "3".
            if ((driverData.equals("1")) && (AppConstants.selectedCarType.equals("1"))) {
                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.budgetcar)).getBitmap();
                // The width argument gets cardHeight, so the bitmap is cardHeight px wide and
                // cardWidth px tall, for example 32x62.
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);
            } else if ((driverData.equals("2")) && (AppConstants.selectedCarType.equals("2"))) {
                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.businesscar)).getBitmap();
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);
            } else if ((driverData.equals("3")) && (AppConstants.selectedCarType.equals("3"))) {

                myIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.comfortcar)).getBitmap();
                myIcon = Bitmap.createScaledBitmap(myIcon, cardHeight, cardWidth, false);

            }

            mapOptions.icon(BitmapDescriptorFactory.fromBitmap(myIcon));
            mapOptions.c2(true);
            // bearings must be a decimal string; BigDecimal throws NumberFormatException
            // otherwise, and that is outside the JSONException catch.
            mapOptions.s2(Float.valueOf(new BigDecimal(bearings).floatValue()));
            mapOptions.b2(0.5f, 0.5f);
            JSONObject jsonObject = null;
            try {
                Marker marker = map.addMarker(mapOptions);
                jsonObject = new JSONObject();
                jsonObject.put("driver_id", driverData);
                jsonObject.put("marker_id", marker.a());
                jsonObject.put("latitude_long", location);

                // driverDataList and driverMarkers are appended together, so an entry and its
                // marker share an index as long as both adds succeed.
                driverDataList.add(jsonObject);
                driverMarkers.add(marker);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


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
            // Pre-timed bookings hide the arrival estimate; otherwise arrivalTimeText is shown.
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
            llpicmin.setVisibility(View.GONE);
            ImageView pinmarker =  dropPointView.findViewById(R.id.pinmarker);

            pinmarker.setImageResource(R.drawable.flag_maps);

            addressTxt.setText(AppConstants.dropAddress);
            mapOptions.t2("")
                    .icon(BitmapDescriptorFactory.fromBitmap(captureViewBitmap(this, dropPointView)));

            dropMarker2 = map.addMarker(mapOptions);
        }
        // clearMap runs before the old drop marker and its "hashdrop" entry are removed and
        // replaced, so only one drop marker is tracked at a time.
        clearMap();
        if (dropMarker2 != null) {
            if (dropMarker2.d())
                dropMarker2.i(false);
            dropMarker2.e();
            if (namedMarkers.get("hashdrop") != null) {
                namedMarkers.get("hashdrop").e();
                namedMarkers.remove("hashdrop");
            }
        }
        // When mapMode is 2, mapOptions already carries the info-window bitmap; otherwise the
        // marker uses the default icon.
        dropMarker = map.addMarker(mapOptions);
        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.flag_maps)).getBitmap();
        Bitmap mybitmap = Bitmap.createScaledBitmap(icon, 60, 60, true);

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mybitmap));
        markerOptions.position(location);

        map.addMarker(markerOptions);
        namedMarkers.put("hashdrop", dropMarker);
        if (dropMarker != null) {
            Point point = map.getProjection().toScreenLocation(location);
            float anchorX, anchorY;

            // The anchor depends on where the drop point falls on screen. For example, with xdpi
            // 320 a point 200 px from the left (under the 320 px threshold) gets anchorX 0, and a
            // point 50 px from the top (under the 160 px threshold) gets anchorY 0.1.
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

            dropMarker.f(anchorX,anchorY);
        }
    }


    /**
     * Never returns null: any parse failure, including a null input, yields an empty JSONObject.
     * The raw input is printed to stdout.
     */
    public static JSONObject parseJsonSafe(String str) {
        JSONObject jsonObject = new JSONObject();
        try {
            System.out.println("JSON:" + str);
            jsonObject = (JSONObject) new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * The catch also covers a loadingDialog that is still null because no request has shown one
     * yet.
     */
    final void dismissLoadingDialog() {
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignore) {
        }

    }

    private void showPaymentDialog(String msg, String payment) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only "PaymentNotSelected" and "CardNotAdded" navigate anywhere; any other value
                // just closes the dialog.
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
     * Like dismissLoadingDialog, this tolerates a pendingDialog that was never created.
     */
    final void dismissPendingDialog() {
        try {
            if (pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }


}
