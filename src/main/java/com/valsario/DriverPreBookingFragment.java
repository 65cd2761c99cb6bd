/*
 * Shows the driver's pre-booked rides in a list and lets the driver start a trip from one of them.
 * Each server call builds a small JSON body, passes its text through CryptoUtils.encrypt, and
 * hands it to sendRequest as the single form field "data". sendRequest obtains a token first, and
 * the token callback queues an authenticated Volley POST. Replies come back to onResponse tagged
 * with a request code: 1001 for the booking list and 1002 for a trip start. Selecting a row copies
 * that booking's ids, drop point and payment type into fields, and the 1002 reply later reads them
 * to open the map screen.
 */
package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.ActionCallback;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.adapters.DriverPreBookAdapter;
import com.valsario.models.PreBookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;

/**
 * The fragment receives network replies as the ResponseListener and row actions from
 * DriverPreBookAdapter as the ActionCallback, so both paths meet in this one object.
 */
public class DriverPreBookingFragment extends Fragment implements ResponseListener, ActionCallback {

    Activity activity;
    SharedPreferences prefs;
    /**
     * Set to this fragment in onToken, and SuccessListener delivers every reply through it.
     */
    ResponseListener callback;
    RecyclerView bookingList;
    DriverPreBookAdapter adapter;
    ProgressDialog progressDialog;
    String driverId = "";
    /**
     * Cleared and refilled by each 1001 reply; row positions reported by the adapter index into
     * this list.
     */
    ArrayList<PreBookItem> bookings = new ArrayList<>();

    /**
     * Left empty; the list is reloaded from onResume and setUserVisibleHint instead.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the id
        activity = getActivity();
        // driverId is read here once, before any view exists, so every later request in this
        // fragment uses the value loaded at creation.
        prefs = activity.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

        driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        // Also published to the static AppConstants.driverId, where code outside this fragment can
        // read it.
        AppConstants.driverId = driverId;

        if (driverId == null) {
            driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // If inflation or the lookup throws, the method returns null instead and bookingList
            // stays unset.
            View view = inflater.inflate(R.layout.activity_driver_pre_booking_list, container, false);
            bookingList = (RecyclerView) view.findViewById(R.id.recyclerView);
            bookingList.setLayoutManager(new LinearLayoutManager(ValsaRioApplication.getInstance()));

            return view;

        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onResume() {


        super.onResume();
        // Each return to the foreground refetches the list, so bookings changed elsewhere appear
        // without manual refresh.
        loadBookings();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes (for example in a pager) trigger a reload too, but only once the
        // fragment is attached, since loadBookings needs the activity and its resources.
        if (isVisibleToUser) {
            if (driverId != null) {
                if (getActivity() != null)
                    loadBookings();
            }
        }

    }

    /**
     * Builds {"UserId": driverId}, passes the JSON text through CryptoUtils.encrypt and sends it
     * as form field "data" under request code 1001, with a progress dialog shown.
     */
    private void loadBookings() {
        // Applies the app language before the request, because the Language header and the loading
        // text both depend on it.
        AppHelper.setLanguageFromLocale();
        String url = AppConstants.preBookingListUrl;
        HashMap params = new HashMap();
        params.put("UserId", driverId);

        JSONObject jsonObject = new JSONObject(params);
        String encryptedData = com.valsario.Common.CryptoUtils.encrypt(jsonObject.toString());

        HashMap<String, String> encryptedparams = new HashMap<>();
        encryptedparams.put("data", encryptedData);

        sendRequest(encryptedparams, 1001, url, true, activity.getResources().getString(R.string.loading));
    }

    /**
     * The adapter passes a note string here, and showAlert displays it as the dialog message.
     */
    @Override
    public void showNotes(String pickLocationLat) {
        showAlert(pickLocationLat);
    }

    /**
     * These fields hold the last selected booking between onBookingSelected and the 1002 reply.
     * Until a row is chosen they keep the defaults "0.0" for the drop point and "Cash" for
     * payment.
     */
    String selectedDriverId = "",
            selectedBookingId = "", destinationLat = "0.0", destinationLng = "0.0", paymentType = "Cash";

    /**
     * position arrives as a decimal string and is parsed on each read; "2" selects
     * bookings.get(2), the third row. It must be a valid index into the current bookings list, or
     * the parse or get throws.
     */
    @Override
    public void onBookingSelected(String position) {
        selectedDriverId = bookings.get(Integer.parseInt(position)).getDriverId();
        selectedBookingId = bookings.get(Integer.parseInt(position)).getBookingId();
        destinationLat = bookings.get(Integer.parseInt(position)).getDropLatitude();
        destinationLng = bookings.get(Integer.parseInt(position)).getDropLongitude();
        paymentType = bookings.get(Integer.parseInt(position)).getPaymentType();
        // The fields must be set before this call, because the 1002 reply reads destinationLat,
        // destinationLng and paymentType when it opens the map.
        requestRideStart();
    }

    private void requestRideStart() {
        try {
            // When the stored "availability" value, passed through decrypt, equals "0", the trip
            // is not requested and the driver_online message is shown instead.
            if (com.valsario.Common.CryptoUtils.decrypt(prefs.getString("availability", "")).equalsIgnoreCase("0")) {
                AppHelper.showHtmlMessageDialog(getActivity(), getString(R.string.driver_online));
            } else {

                // The origin is the device's last known location from AppConstants. If
                // currentLocation is null, the resulting exception lands in the catch below and
                // shows the same driver_online message.
                String latitude = "" + AppConstants.currentLocation.getLatitude();
                String longitude = "" + AppConstants.currentLocation.getLongitude();

                String url = AppConstants.startTripUrl;

                HashMap params = new HashMap();
                params.put("DriverId", selectedDriverId);
                params.put("BookingId", selectedBookingId);
                params.put("Latitude", latitude);
                params.put("Longitude", longitude);


                JSONObject jsonObject = new JSONObject(params);
                String encryptedData = com.valsario.Common.CryptoUtils.encrypt(jsonObject.toString());

                HashMap<String, String> encryptedparams = new HashMap<>();
                encryptedparams.put("data", encryptedData);

                // Request code 1002 routes the reply to the trip-start branch of onResponse.
                sendRequest(encryptedparams, 1002, url, true, getResources().getString(R.string.loading));
            }
        } catch (Exception e) {
            AppHelper.showHtmlMessageDialog(getActivity(), getString(R.string.driver_online));
        }
    }


    @Override
    public void onResponse(String response, int requestCode) {

        // An empty body is ignored. By this point the progress dialog has already been hidden by
        // SuccessListener.
        if (response.length() > 0) {
            try {
                if (requestCode == 1001) {
                    // Both reply types wrap the payload the same way: the outer JSON has a "data"
                    // string, which goes through decrypt and is parsed again as JSON. For 1001 the
                    // inner object carries the bookings in a "List" array.
                    JSONObject jsonObject = new JSONObject(response.trim());
                    String result = com.valsario.Common.CryptoUtils.decrypt(jsonObject.getString("data"));
                    JSONObject jObj = new JSONObject(result);
                    JSONArray mArray = jObj.getJSONArray("List");
                    // The old rows are dropped before parsing. Each key below is read with
                    // getString or getJSONObject, so one missing key throws, ends parsing, and
                    // falls into the catch, which leaves the adapter unchanged.
                    bookings.clear();
                    if (mArray.length() != 0) {
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject obj = (JSONObject) mArray.get(i);
                            String id = obj.getString("id");
                            String bookingId = obj.getString("BookingId");
                            String bookingfrom = obj.getString("BookingFrom");
                            String bookingType = obj.getString("BookingType");
                            String timeZone = obj.getString("TimeZone");
                            String paymentStatus = obj.getString("PaymentStatus");
                            String paidStatus = obj.getString("PaidStatus");
                            String discountAmount = obj.getString("DiscountAmount");
                            String bookingDateTime = obj.getString("BookingDateTime");
                            String bookingDateTimeFormat = obj.getString("BookingDateTimeFormat");
                            String pickupTime = obj.getString("PickupTime");
                            String dropTime = obj.getString("DropTime");
                            String paymentDateTime = obj.getString("PaymentDateTime");
                            String carTypeId = obj.getString("CarTypeId");
                            String canRefund = obj.getString("CanRefund");
                            String carId = obj.getString("CarId");
                            String brand = obj.getString("Brand");
                            String model = obj.getString("Model");
                            String carType = obj.getString("CarType");
                            String riderId = obj.getString("RiderId");
                            String riderName = obj.getString("RiderName");
                            String riderPhoneNo = obj.getString("RiderPhoneNo");
                            String stripeCustomerId = obj.getString("StripeCustomerId");
                            String isGuest = obj.getString("isGuest");
                            String driverid = obj.getString("DriverId");
                            String driverName = obj.getString("DriverName");
                            String driverPhoneNo = obj.getString("DriverPhoneNo");
                            String pickupDateTime = obj.getString("PickupDateTime");
                            String pickupLocation = obj.getString("PickupLocation");
                            String pickupLatitude = obj.getString("PickupLatitude");
                            String pickupLongitude = obj.getString("PickupLongitude");
                            String dropLatitude = obj.getString("DropLatitude");
                            String dropLongitude = obj.getString("DropLongitude");
                            String totalKm = obj.getString("TotalKm");
                            String totalTime = obj.getString("TotalTime");
                            String dropLocation = obj.getString("DropLocation");
                            String cancellationCharge = obj.getString("CancellationCharge");
                            String finalPrice = obj.getString("FinalPrice");
                            String totalRidePrice = obj.getString("TotalRidePrice");
                            String tax = obj.getString("Tax");
                            String paymentType = obj.getString("PaymentType");
                            String payment = obj.getString("Payment");
                            String driverProfilePic = obj.getString("DriverProfilePic");
                            String rideType = obj.getString("RideType");
                            String rideStatus = obj.getString("RideStatus");
                            String rideStatusName = obj.getString("RideStatusName");
                            String assignedBy = obj.getString("AssignedBy");
                            String assignedByName = obj.getString("AssignedByName");
                            String cancelledDateTime = obj.getString("CancelledDateTime");
                            String tipAmount = obj.getString("TipAmount");
                            String waitingTime = obj.getString("WaitingTime");
                            String extraKm = obj.getString("ExtraKm");
                            String cancelAmount = obj.getString("CancelAmount");
                            String cancelledBy = obj.getString("CancelledBy");
                            String cancelledByName = obj.getString("CancelledByName");
                            String byCash = obj.getString("ByCash");
                            String stripeChargeId = obj.getString("StripeChargeId");
                            String rentalPlanId = obj.getString("RentalPlanId");
                            // AdditionalRef holds the rental-plan prices, and actionbtns holds the
                            // accept/reject, cancel and start-trip flags that are stored with the
                            // item.
                            String planBasePrice = obj.getJSONObject("AdditionalRef").getString("PlanBasePrice");
                            String planIntervalPrice = obj.getJSONObject("AdditionalRef").getString("PlanIntervalPrice");
                            String planKmPrice = obj.getJSONObject("AdditionalRef").getString("PlanKmPrice");
                            String planVat = obj.getJSONObject("AdditionalRef").getString("PlanVat");
                            String acceptReject = obj.getJSONObject("actionbtns").getString("acceptorreject");
                            String cancel = obj.getJSONObject("actionbtns").getString("cancel");
                            String startTrip = obj.getJSONObject("actionbtns").getString("starttrip");

                            // The raw JSON object is stored alongside the extracted fields, so the
                            // item keeps every value the server sent.
                            PreBookItem item = new PreBookItem(id,
                                    bookingId,
                                    bookingfrom,
                                    bookingType,
                                    timeZone,
                                    paymentStatus,
                                    paidStatus,
                                    discountAmount,
                                    bookingDateTime,
                                    bookingDateTimeFormat,
                                    pickupTime,
                                    dropTime,
                                    paymentDateTime,
                                    carTypeId,
                                    canRefund, carId,
                                    brand,
                                    model,
                                    carType,
                                    riderId,
                                    riderName,
                                    riderPhoneNo,
                                    stripeCustomerId,
                                    isGuest,
                                    driverid,
                                    driverName,
                                    driverPhoneNo,
                                    pickupDateTime,
                                    pickupLocation,
                                    pickupLatitude,
                                    pickupLongitude,
                                    dropLatitude,
                                    dropLongitude,
                                    totalKm,
                                    totalTime,
                                    dropLocation,
                                    cancellationCharge,
                                    finalPrice,
                                    totalRidePrice,
                                    tax,
                                    paymentType,
                                    payment,
                                    driverProfilePic,
                                    rideType,
                                    rideStatus,
                                    rideStatusName,
                                    assignedBy,
                                    assignedByName,
                                    cancelledDateTime,
                                    tipAmount,
                                    waitingTime,
                                    extraKm,
                                    cancelAmount,
                                    cancelledBy,
                                    cancelledByName,
                                    byCash,
                                    stripeChargeId,
                                    rentalPlanId,
                                    planBasePrice,
                                    planIntervalPrice,
                                    planKmPrice,
                                    planVat,
                                    obj,
                                    acceptReject,
                                    cancel,
                                    startTrip);
                            // Rows keep the server's order, so the adapter positions match the
                            // indices that onBookingSelected uses.
                            bookings.add(item);

                        }
                    } else
                        AppHelper.showHtmlMessageDialog(getContext(), getString(R.string.cnobooking));
                    // A new adapter is set even when the list is empty, so stale rows disappear
                    // after the "no booking" dialog.
                    adapter = new DriverPreBookAdapter(bookings, activity, this);
                    bookingList.setLayoutManager(new LinearLayoutManager(activity));
                    bookingList.setAdapter(adapter);

                } else {
                    // Any request code other than 1001 is handled here as the trip-start reply.
                    JSONObject jsonObject = new JSONObject(response.trim());
                    JSONObject reply = new JSONObject(CryptoUtils.decrypt(jsonObject.getString("data")));
                    // A refused start shows the server's Message and leaves the list open.
                    if (reply.optString("Status").equalsIgnoreCase("false")) {
                        AppHelper.showHtmlMessageDialog(getContext(), reply.optString("Message"));
                        return;
                    }

                    // The map screen starts from the current location and ends at the drop point
                    // of the booking selected earlier. ridestatus is passed as "2" and paymentType
                    // as RIDE_DETAILS.
                    String latitude = "" + AppConstants.currentLocation.getLatitude();
                    String longitude = "" + AppConstants.currentLocation.getLongitude();
                    Intent intent = new Intent(ValsaRioApplication.getInstance(), MapActivityKotlin.class);
                    intent.putExtra("ORIGIN_LAT", latitude + "");
                    intent.putExtra("ORIGIN_LNG", longitude + "");
                    intent.putExtra("DESTINATION_LAT", destinationLat + "");
                    intent.putExtra("DESTINATION_LNG", destinationLng + "");
                    intent.putExtra("DIVER_ID", driverId + "");
                    intent.putExtra("RIDE_DETAILS", paymentType);
                    intent.putExtra("ridestatus", "2");
                    startActivity(intent);
                    // Finishing the host activity removes the list screen, so going back from the
                    // map does not return to it.
                    getActivity().finish();
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * The parameter's text becomes the dialog message, under a centred black title. OK only
     * dismisses the dialog, and setCancelable(false) means the dialog cannot be dismissed by
     * tapping outside it.
     */
    public void showAlert(String pickLocationLat) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);

        TextView textView = new TextView(activity);
        textView.setText(getResources().getString(R.string.driver_notes));
        textView.setPadding(10, 20, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        builder.setCustomTitle(textView);

        builder.setMessage(pickLocationLat)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // The message view and buttons are looked up only after show(), because AlertDialog builds
        // its content views when it is first shown.
        TextView textView1 = alert.findViewById(android.R.id.message);
        // The Helvetica typeface is loaded from assets on each call and applied to the message
        // text.
        Typeface face = Typeface.createFromAsset(activity.getAssets(),
                "font/helvetica.ttf");
        textView1.setTypeface(face);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
        negativeButtonLL.weight = 15;//expand button width
        negativeButtonLL.gravity = Gravity.CENTER;
        nbutton.setLayoutParams(negativeButtonLL);

        alert.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * One instance per request, carrying the URL, progress flag, request code and form params from
     * the token step to the Volley request and its listeners.
     */
    class TokenRequestCallback implements TokenCallback {
        final String url;
        final boolean showProgress;
        final int requestCode;
        final HashMap params;

        TokenRequestCallback(String url, boolean showProgress, int requestCode, HashMap params) {
            this.url = url;
            this.showProgress = showProgress;
            this.requestCode = requestCode;
            this.params = params;
        }

        @Override
        public void onToken(String token) {
            // Replies are routed through the callback field rather than this instance directly, so
            // SuccessListener only needs the request code it stores.
            callback = DriverPreBookingFragment.this;
            Request jsObjRequest = new AuthJsonRequest(
                    this, Request.Method.POST, url, new SuccessListener(this),
                    new ErrorListener(this), token);

            int socketTimeout = 50000;
            // DefaultRetryPolicy(50000, 1, 1.0f) allows one retry. The first attempt waits 50000
            // ms, and the retry waits 50000 + 50000 × 1.0 = 100000 ms.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            // Caching is turned off so every list fetch and trip start reaches the server.
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(policy);

            ValsaRioApplication.getInstance().addToRequestQueue(jsObjRequest, "req_login");

        }

        @Override
        public void onError(String error) {
            // A failed token step never reaches Volley, so the dialog is hidden here and the error
            // text is shown as a toast.
            if (showProgress) {
                hideProgress();
            }
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }

        class SuccessListener implements Response.Listener<String> {
            final TokenRequestCallback tokenCallback;

            SuccessListener(TokenRequestCallback tokenCallback) {
                this.tokenCallback = tokenCallback;
            }

            @Override
            public void onResponse(String response) {
                // The dialog is hidden before the reply is delivered, so any message dialog shown
                // by onResponse appears without the spinner.
                if (tokenCallback.showProgress) {
                    hideProgress();
                }
                callback.onResponse(response, tokenCallback.requestCode);
            }
        }

        class ErrorListener implements Response.ErrorListener {
            final TokenRequestCallback tokenCallback;

            ErrorListener(TokenRequestCallback tokenCallback) {
                this.tokenCallback = tokenCallback;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // With no networkResponse (timeout or no connection), this line throws; the
                    // catch then shows the no-internet toast.
                    String json = new String(error.networkResponse.data, "utf-8");

                    // A 401 sends the driver to LoginMobileActivity with CLEAR_TOP and finishes
                    // this activity. It returns before the progress check at the end.
                    if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(activity, LoginMobileActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        activity.finish();
                        return;
                    } else {
                        JSONObject jsonObject = new JSONObject(json);
                        String result = com.valsario.Common.CryptoUtils.decrypt(jsonObject.getString("data"));
                        JSONObject jObj = new JSONObject(result);
                        String Message = "";
                        // The message is chosen in the order Error, Message, Errors. If none is
                        // present, or the chosen value is empty, the whole decrypted reply text is
                        // shown instead.
                        if (jObj.has("Error")) {
                            Message = jObj.getString("Error");
                        } else if (jObj.has("Message")) {
                            Message = jObj.getString("Message");
                        } else if (jObj.has("Errors")) {
                            Message = jObj.getString("Errors");
                        }
                        if (Message.length() == 0)
                            Message = result;

                        Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast appears only when no response arrived. A server reply that fails
                    // to parse is only logged.
                    if (error.networkResponse == null) {
                        Toast.makeText(activity, getResources().getString(R.string.alert_interner), Toast.LENGTH_LONG).show();
                    }
                }
                if (tokenCallback.showProgress) {
                    hideProgress();
                }
            }
        }

        /**
         * Header "Token" carries the freshly generated token. "Authorization" carries the stored
         * authTokenDriver behind CryptoUtils.authorizationPrefix.
         */
        class AuthJsonRequest extends StringRequest {
            final TokenRequestCallback tokenCallback;
            final String token;

            AuthJsonRequest(TokenRequestCallback tokenCallback, int method, String url, Response.Listener listener,
                            Response.ErrorListener errorListener, String token) {
                super(method, url, listener, errorListener);

                this.tokenCallback = tokenCallback;
                this.token = token;
            }

            // request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Application", AppConstants.applicationHeader);
                headers.put("Language", AppConstants.language);
                headers.put("Token", token);
                headers.put("Authorization", CryptoUtils.authorizationPrefix + prefs.getString("authTokenDriver", ""));
                // deviceID is read through AppHelper on each request, together with the current
                // language.
                headers.put("deviceID", AppHelper.readAndroidId(activity));
                return headers;
            }

            // request body parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body, so the server receives the single field
                // "data" built by loadBookings or requestRideStart.
                return params;
            }
        }
    }

    /**
     * Expects progressDialog to have been created by sendRequest. Callers invoke it only when
     * their request asked for a progress dialog.
     */
    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Each call with showProgress shows a non-cancelable dialog, reusing the one still showing from
     * an earlier call. The stored authTokenDriver goes to the token task, and its callback sends
     * the actual request.
     */
    private void sendRequest(final HashMap<String, String> params, final int requestCode, String url, boolean showProgress, String msg) {

        if (showProgress) {
            // A dialog that is still showing is reused and only its message is updated, so
            // overlapping requests share one spinner.
            if (progressDialog == null || !progressDialog.isShowing())
                this.progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            showProgress();
        }

        // When the connectivity check fails, no token is requested and no request is queued; only
        // the no-internet toast is shown.
        if (NetworkUtils.isNetworkConnected(activity)) {
            TokenCallback tokenCallback = new TokenRequestCallback(url, showProgress, requestCode, params);
            TokenGenerationActivity tokenGenerationTask = new TokenGenerationActivity(tokenCallback);
            // The stored authTokenDriver is the input to the token task. The same stored value
            // later goes into the Authorization header.
            String token = prefs.getString("authTokenDriver", "");
            tokenGenerationTask.executeTokenTask(token);
        } else {
            if (showProgress) {
                hideProgress();
            }
            Toast.makeText(activity, activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

}
