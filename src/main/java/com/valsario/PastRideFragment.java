/*
 * Fetches the driver's rides for a fixed set of status codes, lists them in a RecyclerView, and
 * handles the replies to cancel and ride-detail requests. Every call goes through sendRequest: the
 * params are encrypted JSON in a single "data" form field, a token is obtained first, and
 * RequestTokenCallback.onToken then queues an AuthenticatedRequest POST. The success and error
 * listeners close the progress dialog, and the success listener hands the reply, tagged with its
 * request code, to onResponse, which decrypts the reply's own "data" field. prefs and driverId are
 * set in onCreate and must exist before any request; the list reloads each time the fragment
 * becomes visible.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Common.ActionCallback;
import com.valsario.Common.CancelListener;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.bookings.PreBookAdapter;
import com.valsario.models.RideItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the driver's past rides and acts as its own ResponseListener. Each request carries a code
 * that onResponse branches on: 1001 booking list, 1002 cancel, 1004 ride details.
 */
public class PastRideFragment extends Fragment implements CancelListener, ResponseListener, ActionCallback {
    /**
     * Decrypted in onCreate and sent as DriverId or UserId in every payload; it also fills the
     * driver field of each RideItem built from the list.
     */
    String driverId;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    SharedPreferences prefs;
    /**
     * Scratch values overwritten for each row while a list reply is parsed; after parsing they
     * hold the last row's data.
     */
    String bookingId, pickupLocation, dropLocation, bookingDateTime, finalPrice, totalKm, totalTime, carTypeId, rideId, rideStatusCode,pickupLatLong,dropLatLong;
    PreBookAdapter adapter;
    /**
     * Set to this fragment in onToken; RequestSuccessListener calls onResponse through this field.
     */
    ResponseListener listener;
    ArrayList<RideItem> rides;

    /**
     * Shows an optional non-cancelable progress dialog, then asks TokenGenerationActivity for a
     * token using the stored driver token. The request itself is queued only later, in
     * RequestTokenCallback.onToken, so the reply reaches onResponse asynchronously.
     */
    private void sendRequest(HashMap<String, String> params, int requestCode, String url, boolean isDialog, String message) {
        if (isDialog) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            showProgress();
        }

        // Without a connection no request is made; the dialog opened above is closed again and a
        // toast is shown.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            RequestTokenCallback tokenCallback = new RequestTokenCallback(this, url, isDialog, requestCode, params);
            TokenGenerationActivity tokenTask = new TokenGenerationActivity(tokenCallback);
            // An empty string is passed when no driver token has been stored.
            String driverToken = prefs.getString("authTokenDriver", "");
            tokenTask.executeTokenTask(driverToken);
        } else {
            if (isDialog) {
                dismissProgress();
            }
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When isDialog was false on every call, progressDialog may still be null; the exception is
     * caught and ignored here.
     */
    final void dismissProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shown when the list reply holds no rides. The custom layout's own text view closes the
     * dialog, and the dialog cannot be dismissed by back or an outside touch.
     */
    private void showNoRideDialog() {
        View inflate = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pastnobooking_done_yetpopup, null);
        final TextView no_pastRidetxt = (TextView) inflate.findViewById(R.id.ok_btn1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflate);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // A zero color is fully transparent, so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        no_pastRidetxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // These lookups come after show() because an AlertDialog builds its message and button
        // views only when it is first shown; before that getButton returns null.
        TextView alertTitle = (TextView) dialog.findViewById(android.R.id.message);
        Typeface alertTitleFont = Typeface.createFromAsset(getActivity().getAssets(), "font/helvetica.ttf");
        alertTitle.setTypeface(alertTitleFont);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        btnLayoutParams.weight = 10;
        btn.setLayoutParams(btnLayoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);


    }

    /**
     * Guards against showing the same dialog twice; a null dialog or a window error is swallowed.
     */
    private void showProgress() {
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reached through the CancelListener interface with the booking id; the fragment's own
     * driverId is supplied.
     */
    @Override
    public void onCancelBooking(String id) {
        cancelBooking(driverId, id);
    }

    /**
     * UserId is read from the field, not the driverId parameter; onCancelBooking passes the same
     * value.
     */
    public void cancelBooking(String driverId, String bookingId) {
        String webUrl = AppConstants.cancelRideUrl;
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", this.driverId);
        params.put("BookingId", bookingId);
        JSONObject json = new JSONObject(params);
        // The whole payload travels encrypted as one "data" form value, matching how fetchRides
        // builds its body.
        String encodedData = CryptoUtils.encrypt(json.toString());
        HashMap<String, String> sendParams = new HashMap<>();
        sendParams.put("data", encodedData);
        // 1002: cancel booking request
        sendRequest(sendParams, 1002, webUrl, true, getResources().getString(R.string.loading));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            // An empty body skips parsing entirely, so the list stays as it was.
            if (requestCode == 1001 && response.length() > 0) {

                // A fresh list per reply, so rows from an earlier load are never appended to.
                rides = new ArrayList<>();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String jsonDataFromServer = jsonResponse.getString("data");
                    String decryptedJSON = CryptoUtils.decrypt(jsonDataFromServer);
                    JSONArray array = new JSONArray(decryptedJSON);

                    // With no rows, the no-ride popup is shown whichever value rideStatusCode has,
                    // and the adapter is left untouched.
                    if (array.length() == 0) {

                        if ("2".equalsIgnoreCase(rideStatusCode)) {

                            showNoRideDialog();

                        } else {
                            showNoRideDialog();

                        }
                        return;
                    }
                    if (array.length() == 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage("")
                                .setPositiveButton(getResources().
                                                getString(R.string.head_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).create();
                        alertDialog.show();
                        Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        btnLayoutParams.weight = 10;
                        btn.setLayoutParams(btnLayoutParams);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        return;
                    }
                    // Any missing key makes getString throw, which jumps to the catch below, so
                    // one bad row stops the whole list from being shown.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject nearyBy = array.getJSONObject(i);
                        bookingId = nearyBy.getString("BookingId");
                        pickupLocation = nearyBy.getString("PickupLocation");
                        dropLocation = nearyBy.getString("DropLocation");
                        finalPrice = nearyBy.getString("FinalPrice");
                        totalKm = nearyBy.getString("TotalKm");
                        totalTime = nearyBy.getString("TotalTime");
                        carTypeId = nearyBy.getString("CarTypeId");
                        rideId = nearyBy.getString("BookingId");
                        // Coordinates are joined as "latitude,longitude" strings, the same form
                        // the ride-detail branch passes to DriverMapActivity.
                        pickupLatLong=nearyBy.getString("PickupLatitude")+","+nearyBy.getString("PickupLongitude");
                        dropLatLong=nearyBy.getString("DropLatitude")+","+nearyBy.getString("DropLongitude");
                        // The stored preference picks the time display; an empty or absent value
                        // uses the same 24-hour style as the else branch.
                        String timeFormat = prefs.getString("time_format", "");
                        if (!timeFormat.equalsIgnoreCase("")) {
                            if (timeFormat.equalsIgnoreCase("12")) {
                                bookingDateTime = nearyBy.getString("BookingDateTime");
                                String[] s = bookingDateTime.split(" ");
                                // The date part before the first space is kept and the time is
                                // rebuilt by AppHelper.formatTimeOfDay from the full string.
                                bookingDateTime = s[0] + ", " + AppHelper.formatTimeOfDay(bookingDateTime);
                            } else {
                                bookingDateTime = nearyBy.getString("BookingDateTime");
                                String[] s = bookingDateTime.split(" ");
                                // Every ":00" is removed from the time part, e.g. "14:30:00"
                                // becomes "14:30" and "10:00:00" becomes "10". A value with no
                                // space leaves s[1] out of range, which the catch below absorbs.
                                bookingDateTime = s[0] + ", " + s[1].replace(":00", "");
                            }

                        } else {
                            bookingDateTime = nearyBy.getString("BookingDateTime");
                            String[] s = bookingDateTime.split(" ");
                            bookingDateTime = s[0] + ", " + s[1].replace(":00", "");
                        }
                        String rideStatusName = nearyBy.getString("RideStatusName");
                        String rideStatus = nearyBy.getString("RideStatus");
                        String cancelAmount = nearyBy.getString("CancelAmount");
                        String paymentStatus = nearyBy.getString("PaymentStatus");
                        // Status, cancel amount and payment status are passed as the raw strings
                        // from the reply.
                        rides.add(new RideItem(bookingId, pickupLocation, dropLocation, bookingDateTime, finalPrice, totalKm, totalTime, carTypeId, rideId,pickupLatLong,dropLatLong
                                , driverId, rideStatusName, rideStatus, cancelAmount, paymentStatus));


                    }
                    try {
                        // The fragment is passed twice, once per listener role, so adapter actions
                        // come back to onCancelBooking and the other callbacks below.
                        adapter = new PreBookAdapter(rides, com.valsario.Classes.ValsaRioApplication.getInstance(), getActivity(), this, this);


                        recyclerView.setAdapter(adapter);
                    } catch (Exception adapterException) {
                        Toast.makeText(getActivity(), adapterException.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception parseException) {
                    // Parse or decrypt failures are only logged; no message reaches the user and
                    // the previous adapter stays in place.
                    parseException.printStackTrace();
                }


            } else if (requestCode == 1002) {
                // The server's Message is shown; the row went before the reply came, so a refused
                // cancel reloads the list to bring it back.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonDataFromServer = jsonObject.getString("data");
                    String decryptedJSON = CryptoUtils.decrypt(jsonDataFromServer);
                    JSONObject obj = new JSONObject(decryptedJSON);
                    // Status is required here; if it is missing, getString throws into the silent
                    // catch and no reload happens.
                    String resultMessage = obj.getString("Status");
                    if (!obj.optString("Message").equals("")) {
                        Toast.makeText(getActivity(), obj.optString("Message"), Toast.LENGTH_LONG).show();
                    }
                    if (!resultMessage.equalsIgnoreCase("true")) {
                        fetchRides();
                    }
                } catch (Exception ignored) {
                }

            }else if (requestCode == 1004 && response.length() > 0) {
                // Status "false" shows the server message, "true" opens the map screen, and any
                // other value, including an absent one, shows the message in a dialog.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonDataFromServer = jsonObject.getString("data");
                    String decryptedJSON = CryptoUtils.decrypt(jsonDataFromServer);
                    JSONObject obj = new JSONObject(decryptedJSON);
                    String resultMessage = obj.optString("Message");
                    String status=obj.optString("Status");
                    //status false means failure,true means success
                    if(status.equalsIgnoreCase("false")) {
                        Toast.makeText(getActivity(), obj.getString("Message"), Toast.LENGTH_LONG).show();
                    }else if(status.equalsIgnoreCase("true")) {
                        JSONObject resultObject = obj.getJSONObject("result");
                        JSONObject nearByDrive = resultObject.getJSONObject("RideDetails");
                        JSONObject carDetails=resultObject.getJSONObject("CarDetails");
                        // These locals shadow the fields of the same names, so the fragment's
                        // driverId and rideId are left unchanged.
                        String rideId = nearByDrive.getString("BookingId");
                        String driverId = nearByDrive.getString("DriverId");
                        String pickupLatLong = nearByDrive.getString("PickupLatitude") + "," + nearByDrive.getString("PickupLongitude");
                        String dropLatLong = nearByDrive.getString("DropLatitude") + "," + nearByDrive.getString("DropLongitude");
                        String carType=carDetails.getString("CarType");
                        // The car type name is compared against localized strings and turned into
                        // an id, e.g. a name equal to head_business gives "2"; an unmatched name
                        // gives "".
                        if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                            carType="1";
                        } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                            carType="2";
                        } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                            carType="3";
                        } else {
                            carType="";
                        }
                        // FROM is fixed to "MAIN" and all extras are strings.
                        Intent intent = new Intent(getActivity(), DriverMapActivity.class);
                        intent.putExtra("FROM", "MAIN");
                        intent.putExtra("RIDE_ID", rideId);
                        intent.putExtra("DRIVER_ID", driverId);
                        intent.putExtra("CAR_TYPE", carType);
                        intent.putExtra("PICK_LAT_LONG", pickupLatLong);
                        intent.putExtra("DROP_LAT_LONG", dropLatLong);
                        startActivity(intent);
                    }else{
                        // An empty Message gives a dialog that shows only the OK button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(resultMessage);
                        builder.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                } catch (JSONException e) {
               e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Catches anything the inner blocks let through, such as a null response, so a bad
            // reply never crashes the fragment.
            e.printStackTrace();

        }

    }

    /**
     * Issues request 1001; the reply replaces the adapter in onResponse.
     */
    public void fetchRides() {
        String webUrl = AppConstants.bookingListUrl;
        HashMap<String, Object> params = new HashMap<>();
        params.put("DriverId", driverId);
        // The org.json map constructor wraps the int array, so Status is sent as a JSON array of
        // three numbers.
        params.put("Status", new int[]{4, 5, 6});
        params.put("Language", AppConstants.language);
        params.put("plateform", "android");
        JSONObject json = new JSONObject(params);
        String encodedData = CryptoUtils.encrypt(json.toString());
        HashMap<String, String> sendParams = new HashMap<>();
        sendParams.put("data", encodedData);
        // 1001: booking list request
        sendRequest(sendParams, 1001, webUrl, true, getResources().getString(R.string.loading));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // sendRequest and the request headers read the auth token from these same preferences, so
        // onCreate must run before any request.
        prefs = activity.getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        // The stored id is encoded, so it is decoded once here. It is also copied into
        // AppConstants.driverId.
        driverId = CryptoUtils.decrypt(prefs.getString("DRIVER_ID", ""));
        AppConstants.driverId = driverId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_past_ride, container, false);
            // The layout manager is set before any adapter, so onResponse only has to swap
            // adapters.
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(com.valsario.Classes.ValsaRioApplication.getInstance()));
            return view;
        } catch (Exception e) {
            // Returning null leaves the fragment without a view; recyclerView then stays null and
            // a later setAdapter fails inside its own catch.
            return null;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * These callbacks are required by the implemented interfaces and do nothing here.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void showNotes(String message) {

    }

    @Override
    public void onBookingSelected(String message) {

    }

    /**
     * A Volley string POST that adds auth headers and sends the callback's params as its form
     * body.
     */
    class AuthenticatedRequest extends StringRequest {
        private String token;
        private RequestTokenCallback mCallback;

        AuthenticatedRequest(RequestTokenCallback tCallback, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String receivedToken) {
            super(method, url, listener, errorListener);
            this.mCallback = tCallback;
            this.token = receivedToken;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Token is the freshly generated one, while Authorization is the stored driver token
            // behind CryptoUtils.authorizationPrefix; deviceID is read from the fragment's
            // activity on every send.
            Map<String, String> params = new HashMap<String, String>();
            params.put("Application", AppConstants.applicationHeader);
            params.put("Language", AppConstants.language);
            params.put("Token", this.token);
            params.put("Authorization", CryptoUtils.authorizationPrefix + mCallback.fragment.prefs.getString("authTokenDriver", ""));
            params.put("deviceID", AppHelper.readAndroidId(mCallback.fragment.getActivity()));
            return params;
        }


        @Override
        protected Map<String, String> getParams() {
            // These are the map built by sendRequest's caller, holding only the encrypted "data"
            // entry.
            return mCallback.params;
        }
    }

    /**
     * Closes the dialog first, then routes the body to the fragment's listener with the code this
     * request was sent with.
     */
    class RequestSuccessListener implements Response.Listener<String> {
        private RequestTokenCallback mCallback;

        RequestSuccessListener(RequestTokenCallback tCallback) {
            this.mCallback = tCallback;
        }

        @Override
        public void onResponse(String s) {
            if (mCallback.isDialog) {
                mCallback.fragment.dismissProgress();
            }
            mCallback.fragment.listener.onResponse(s, mCallback.requestCode);
        }
    }

    /**
     * Reads the error body, sends the user to login on 401, and otherwise shows a message
     * extracted from the encrypted reply.
     */
    class RequestErrorListener implements Response.ErrorListener {
        private RequestTokenCallback mCallback;

        RequestErrorListener(RequestTokenCallback tCallback) {
            this.mCallback = tCallback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            final String resultMessage;
            String result = "";
            try {
                // Volley leaves networkResponse null when no reply arrived, such as on a timeout;
                // the exception is then caught and only the dialog is closed.
                resultMessage = new String(error.networkResponse.data, "utf-8");
                // A 401 clears the back stack to the login screen and finishes the current
                // activity, returning before the dialog step below.
                if (error.networkResponse.statusCode == 401) {
                    Intent intent = new Intent(mCallback.fragment.getActivity(), LoginMobileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mCallback.fragment.startActivity(intent);
                    mCallback.fragment.getActivity().finish();
                    return;
                } else {
                    JSONObject jsonObject = new JSONObject(resultMessage);
                    String jsonDataFromServer = jsonObject.getString("data");
                    String decryptedJSON = CryptoUtils.decrypt(jsonDataFromServer);
                    JSONObject obj = new JSONObject(decryptedJSON);
                    // The first key present wins, in the order Error, Message, Errors; if none
                    // exists an empty toast is shown.
                    if (obj.has("Error"))
                        result = obj.getString("Error");
                    else if (obj.has("Message"))
                        result = obj.getString("Message");
                    else if (obj.has("Errors"))
                        result = obj.getString("Errors");
                    Toast.makeText(mCallback.fragment.getActivity(), result, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any non-401 outcome, including the parse failures caught above.
            if (mCallback.isDialog) {
                mCallback.fragment.dismissProgress();
            }
        }
    }

    /**
     * Carries one request's state (fragment, url, dialog flag, code, params) from the token task
     * to the Volley listeners, which read it through their mCallback field.
     */
    class RequestTokenCallback implements TokenCallback {
        private PastRideFragment fragment;
        private boolean isDialog;
        private int requestCode;
        private String url;
        private HashMap params;

        RequestTokenCallback(PastRideFragment fmt, String getUrl, boolean isDialog, int requestCode, HashMap map) {
            this.fragment = fmt;
            this.url = getUrl;
            this.isDialog = isDialog;
            this.requestCode = requestCode;
            this.params=map;
        }

        @Override
        public void onError(String error) {
            // A token failure never reaches onResponse; only the dialog is closed and the error
            // text is toasted.
            if (isDialog) {
                fragment.dismissProgress();
            }
            Toast.makeText(fragment.getActivity(), error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onToken(String token) {
            // Must be set before the request is queued; RequestSuccessListener calls
            // onResponse through this field.
            fragment.listener = fragment;
            // This callback is handed to the request and both listeners so each can reach the
            // fragment, params and request code.
            Request<String> strReq = new AuthenticatedRequest(this, Request.Method.POST, url, new RequestSuccessListener(this), new RequestErrorListener(this), token);
            strReq.setShouldCache(false);
            // A 50000 ms timeout, one retry and a backoff multiplier of 1, so the retry waits the
            // same 50000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));
            // Adding request to request queue
            ValsaRioApplication.getInstance().addToRequestQueue(strReq, "req_login");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the list is cleared and reloaded. driverId is
        // null until onCreate has run, so an earlier call skips the fetch while prefs is still
        // unset.
        if (isVisibleToUser && driverId != null) {
            if (rides != null) {
                rides.clear();
            }
            fetchRides();
        }
    }
}
