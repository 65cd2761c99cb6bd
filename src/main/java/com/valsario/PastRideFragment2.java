/*
 * Shows the rider's finished rides in a RecyclerView and sends cancel requests for them. Once
 * riderId has come from the arguments, setUserVisibleHint calls loadPastRides each time the page
 * becomes visible. Each request packs its fields into JSON, encrypts it into a single "data"
 * parameter and goes through callLatestApi, which fetches a token first. onResponse decrypts the
 * reply, builds a new RideItem list and a new adapter over it. The per-ride String fields are
 * shared scratch space that the parsing loop overwrites for each entry.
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
import android.os.Handler;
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

import com.valsario.Classes.ValsaRioApplication;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ActionCallback;
import com.valsario.Common.CancelListener;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.bookings.PrebookingAdapter;
import com.valsario.models.RideItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the rider's past rides. The fragment is its own response listener: each request comes back
 * through onResponse under the code it was sent with, so the codes used here and in onResponse must
 * match.
 */
public class PastRideFragment2 extends Fragment implements CancelListener, ResponseListener, ActionCallback {
    /**
     * Set in onCreateView; onResponse sets a new adapter on it after each ride list is parsed.
     */
    RecyclerView recyclerView;
    /**
     * Replaced, never updated in place, each time a non-empty ride list arrives.
     */
    PrebookingAdapter adapter;
    /**
     * Null until the first non-empty ride list reply; each such reply assigns a new list here.
     */
    ArrayList<RideItem> pastRide_item;
    /**
     * Opened in onCreate; read for the "Authorization" token seed and the "time_format" setting.
     */
    SharedPreferences preferences;
    /**
     * riderId and bookingType come from the fragment arguments; the others hold the last ride
     * parsed once the loop in onResponse ends.
     */
    String riderId, bookingId, pickupLocation, bookingType, dropLocation, bookingDateTime, finalPrice, totalKm, totalTime, carTypeId, bookingRef, pickupLatLong, dropLatLong;
    /**
     * uniqueId is passed unchanged to every callLatestApi call; pendingRideId is copied into each
     * RideItem and handed to cancelBooking.
     */
    String uniqueId, pendingRideId = "";
    /**
     * RequestSuccessListener delivers each reply through this field, so it must refer to a
     * listener before any request completes.
     */
    ResponseListener responseHandler;
    /**
     * Shown and hidden only through showProgress and hideProgress, which swallow any exception it
     * raises.
     */
    ProgressDialog progressDialog;


    /**
     * Sends one request once a token is obtained, and the reply reaches onResponse with
     * key_request_code. Without a network only a toast is shown, nothing is sent and no callback
     * follows. Exceptions here are only logged.
     */
    private void callLatestApi(HashMap<String, String> params, int key_request_code, String url, boolean show_dialog, String dialog_message, String uniqueId) {
        try {
            // The connection is checked before anything else, so no token is requested while
            // offline.
            if (com.valsario.NetworkUtils.isNetworkConnected(getActivity())) {
                // The callback carries this fragment and every request detail, because the request
                // can only be built after the token arrives; RequestSuccessListener later reads
                // its fragment and requestCode.
                PastRideTokenCallback tokenRequestCallback = new PastRideTokenCallback(
                        this,
                        show_dialog,
                        dialog_message,
                        url,
                        key_request_code,
                        params,
                        uniqueId);

                // The stored "Authorization" value seeds the token task; an empty string is passed
                // when none is stored.
                new TokenGenerationActivity(tokenRequestCallback)
                        .executeTokenTask(preferences.getString("Authorization", ""));
            } else {
                // The application context is used, so the toast does not depend on the fragment
                // still being attached to an activity.
                Toast.makeText(ValsaRioApplication.getInstance(),
                        ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the dialog is showing; the empty catch means a failed dismiss still lets
     * RequestSuccessListener go on to deliver the reply.
     */
    final void hideProgress() {
        try {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Called when the ride list reply holds no rides. The builder is not cancelable and outside
     * touches are turned off, so only ok_btn1 closes it.
     */
    private void showNoBookingDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pastnobooking_done_yetpopup, null);
        final AlertDialog.Builder alertDialogAndroid = new AlertDialog.Builder(getActivity());
        alertDialogAndroid.setView(view);
        alertDialogAndroid.setCancelable(false);

        final AlertDialog dialog = alertDialogAndroid.create();
        // A colour value of 0 is fully transparent, so the dialog window draws no frame of its own
        // around the inflated layout.
        ColorDrawable buttonBackground = new ColorDrawable(0);
        dialog.getWindow().setBackgroundDrawable(buttonBackground);
        // The dialog is shown before its views and buttons are looked up, because an AlertDialog
        // creates them only when shown.
        dialog.show();

        TextView ok_btn1 = (TextView) view.findViewById(R.id.ok_btn1);
        ok_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/helvetica.ttf");
        textView.setTypeface(face);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        params.weight = 10;
        positiveButton.setLayoutParams(params);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice; exceptions are
     * swallowed like in hideProgress.
     */
    final void showProgress() {
        try {
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The result of this cancel request returns to onResponse as code 1002.
     */
    @Override
    public void onCancelBooking(String rideId) {
        cancelBooking(pendingRideId, rideId);
    }

    /**
     * Dispatches by request code: 1001 is the ride list from loadPastRides, 1002 the reply to
     * cancelBooking, and 1004 a ride detail that opens the map screen. Each body is JSON whose
     * "data" field is decrypted to get the payload. Failures are only logged and leave the screen
     * as it was; a cancel the server refuses reloads the list.
     */
    @Override
    public void onResponse(String response, int key_request_code) {
        try {
            // A reply with an empty body is ignored, so the old list and adapter stay on screen.
            if (key_request_code == 1001) {
                if (response.length() > 0) {
                    // A new list is made per reply, so the adapter built below never holds entries
                    // left over from an earlier load.
                    pastRide_item = new ArrayList<RideItem>();
                    try {
                        // The body is a JSON object whose "data" string decrypts to a JSON array
                        // with one object per ride.
                        String data = CryptoUtils.decrypt(new JSONObject(response).getString("data"));
                        JSONArray jsonMainNode = new JSONArray(data);
                        // An empty array opens the no-booking popup; both bookingType branches
                        // show the same one.
                        if (jsonMainNode.length() == 0) {
                            if (bookingType.equalsIgnoreCase("2")) {
                                showNoBookingDialog();
                            } else {
                                showNoBookingDialog();
                            }
                        } else {

                            if (jsonMainNode.length() == 0) {
                                try {
                                    String strMessage;
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                            .setMessage((strMessage = ""))
                                            .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            })
                                            .setCancelable(false)
                                            .create();

                                    alertDialog.show();

                                    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                                    params.weight = 10;
                                    positiveButton.setLayoutParams(params);
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // Every key read below is required: a missing one throws, the
                                // catch at the end of this branch logs it, and the whole reply is
                                // dropped with the old adapter left in place.
                                for (int i = 0; i < jsonMainNode.length(); i++) {
                                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                                    bookingId = jsonChildNode.getString("BookingId");
                                    pickupLocation = jsonChildNode.getString("PickupLocation");
                                    dropLocation = jsonChildNode.getString("DropLocation");
                                    finalPrice = jsonChildNode.getString("FinalPrice");
                                    totalKm = jsonChildNode.getString("TotalKm");
                                    totalTime = jsonChildNode.getString("TotalTime");
                                    carTypeId = jsonChildNode.getString("CarTypeId");
                                    // bookingRef takes the same BookingId value as bookingId.
                                    bookingRef = jsonChildNode.getString("BookingId");
                                    // Coordinates are joined as "lat,long", e.g. "12.5" and "77.3"
                                    // give "12.5,77.3"; dropLatLong is built the same way.
                                    pickupLatLong = jsonChildNode.getString("PickupLatitude") + "," + jsonChildNode.getString("PickupLongitude");
                                    dropLatLong = jsonChildNode.getString("DropLatitude") + "," + jsonChildNode.getString("DropLongitude");
                                    // Read again for every ride. "12" picks the AppHelper time
                                    // formatting; an empty value or any other value takes the raw
                                    // time with ":00" removed.
                                    String time_format = preferences.getString("time_format", "");
                                    if (!time_format.equalsIgnoreCase("")) {

                                        if (time_format.equalsIgnoreCase("12")) {
                                            bookingDateTime = jsonChildNode.getString("BookingDateTime");
                                            String[] dateTime = bookingDateTime.split(" ");
                                            // dateTime[0] is the text before the first space,
                                            // while formatTimeOfDay receives the whole
                                            // BookingDateTime string.
                                            bookingDateTime = dateTime[0] + ", " + AppHelper.formatTimeOfDay(bookingDateTime);
                                        } else {
                                            bookingDateTime = jsonChildNode.getString("BookingDateTime");
                                            String[] date_time = bookingDateTime.split(" ");
                                            // Every ":00" is removed, not just the seconds:
                                            // "14:30:00" becomes "14:30" but "14:00:00" becomes
                                            // "14". A value with no space has no [1] element,
                                            // which throws and drops the whole reply.
                                            bookingDateTime = date_time[0] + ", " + date_time[1].replace(":00", "");
                                        }
                                    } else {
                                        bookingDateTime = jsonChildNode.getString("BookingDateTime");
                                        String[] date_time = bookingDateTime.split(" ");
                                        bookingDateTime = date_time[0] + ", " + date_time[1].replace(":00", "");
                                    }
                                    String rideStatus = jsonChildNode.getString("RideStatusName");
                                    String strRideStatus = jsonChildNode.getString("RideStatus");
                                    String strCancelAmount = jsonChildNode.getString("CancelAmount");
                                    String strPaymentStatus = jsonChildNode.getString("PaymentStatus");
                                    pastRide_item.add(new RideItem(bookingId, pickupLocation, dropLocation, bookingDateTime, finalPrice, totalKm, totalTime, carTypeId, bookingRef, pickupLatLong, dropLatLong, pendingRideId, rideStatus, strRideStatus, strCancelAmount, strPaymentStatus, null));
                                }
                                try {
                                    // The fragment is passed in twice alongside both contexts; a
                                    // new adapter replaces the previous one rather than refreshing
                                    // it.
                                    adapter = new PrebookingAdapter(pastRide_item, ValsaRioApplication.getInstance(), getActivity(), this, this);
                                    recyclerView.setAdapter(adapter);

                                } catch (Exception e) {
                                    // An adapter failure is shown to the user as a toast with the
                                    // exception text, unlike parse failures, which are only
                                    // logged.
                                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (key_request_code == 1002) {
                try {
                    String data = CryptoUtils.decrypt(new JSONObject(response).getString("data"));
                    JSONObject reply = new JSONObject(data);
                    // "Status" is required: if it is missing, getString throws and the empty catch
                    // drops the reply, so there is no toast and no reload.
                    String status = reply.getString("Status");
                    // The server's Message is shown; the row went before the reply came, so a
                    // refused cancel reloads the list to bring it back.
                    if (!reply.optString("Message").equals("")) {
                        Toast.makeText(getActivity(), reply.optString("Message"), Toast.LENGTH_LONG).show();
                    }
                    // Any value other than "true" (any case), including "false", triggers the
                    // reload.
                    if (!status.equalsIgnoreCase("true")) {
                        loadPastRides();
                    }
                } catch (Exception e) {
                }
            } else if (key_request_code == 1004 && response.length() > 0) {
                try {
                    String data = CryptoUtils.decrypt(new JSONObject(response).getString("data"));
                    JSONObject mainnode = new JSONObject(data);
                    String msg = mainnode.optString("Message");
                    String status_key = mainnode.optString("Status");
                    // "false" toasts the message, "true" opens the map screen, and any other
                    // value, including a missing Status (optString gives ""), shows the message in
                    // a dialog.
                    if (status_key.equalsIgnoreCase("false")) {
                        Toast.makeText(getActivity(), mainnode.getString("Message"), Toast.LENGTH_LONG).show();
                    } else if (status_key.equalsIgnoreCase("true")) {
                        // result must contain both RideDetails and CarDetails; if either is
                        // missing, JSONException is logged and nothing opens.
                        JSONObject mainnode1 = mainnode.getJSONObject("result");
                        JSONObject bookingDetails = mainnode1.getJSONObject("RideDetails");
                        JSONObject DriverDetails = mainnode1.getJSONObject("CarDetails");
                        String ridId_key = bookingDetails.getString("BookingId");
                        String driverId = bookingDetails.getString("DriverId");
                        String pickupLatLong = bookingDetails.getString("PickupLatitude") + "," + bookingDetails.getString("PickupLongitude");
                        String dropLatLong = bookingDetails.getString("DropLatitude") + "," + bookingDetails.getString("DropLongitude");

                        String CarType = DriverDetails.getString("CarType");
                        String strcart = "";
                        // CarType is matched against the app's string resources, so the server's
                        // name must equal the text for the current language; a match with
                        // head_business gives "2", and no match gives "".
                        if (CarType.equalsIgnoreCase(getResources().getString(R.string.head_budget))) {
                            strcart = "1";
                        } else if (CarType.equalsIgnoreCase(getResources().getString(R.string.head_business))) {
                            strcart = "2";
                        } else if (CarType.equalsIgnoreCase(getResources().getString(R.string.head_comfort))) {
                            strcart = "3";
                        } else {
                            strcart = "";
                        }
                        // Pickup and drop coordinates come from this detail reply, not from the
                        // list row, in the same "lat,long" form.
                        Intent intent_login = new Intent(getActivity(), DriverMapActivity.class);
                        intent_login.putExtra("FROM", "MAIN");
                        intent_login.putExtra("RIDE_ID", ridId_key);
                        intent_login.putExtra("DRIVER_ID", driverId);
                        intent_login.putExtra("CAR_TYPE", strcart);
                        intent_login.putExtra("PICK_LAT_LONG", pickupLatLong);
                        intent_login.putExtra("DROP_LAT_LONG", dropLatLong);
                        startActivity(intent_login);

                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(msg)
                                .setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                    }
                                })
                                .setCancelable(false)
                                .create();

                        alertDialog.show();
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                    }

                } catch (JSONException e) {
                    // Only JSONException and NullPointerException are caught here; any other
                    // exception reaches the outer catch, and both only log.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * UserId and BookingId are encrypted together into the single "data" parameter; the reply
     * comes back as code 1002 with the loading dialog requested.
     */
    public void cancelBooking(String pendingRideId, String rideId) {
        String url = AppConstants.cancelRideUrl;
        HashMap<String, String> canclmap = new HashMap<>();
        canclmap.put("UserId", riderId);
        canclmap.put("BookingId", rideId);
        JSONObject cancelMapObj = new JSONObject(canclmap);
        String cancelReqData = CryptoUtils.encrypt(cancelMapObj.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", cancelReqData);
        callLatestApi(params, 1002, url, true, getResources().getString(R.string.loading), uniqueId);

    }

    /**
     * Requests the ride list that onResponse handles as code 1001, asking for the loading dialog
     * with the loading text.
     */
    public void loadPastRides() {
        String url = AppConstants.bookingListUrl;
        HashMap<String, Object> requestJsonObj = new HashMap<>();
        requestJsonObj.put("RiderId", riderId);
        // JSONObject turns the int array into the JSON array [4,5,6] inside the encrypted body.
        requestJsonObj.put("Status", new int[]{4, 5, 6});
        requestJsonObj.put("Language", AppConstants.language);
        requestJsonObj.put("plateform", "android");
        requestJsonObj.put("user_type", "rider");
        JSONObject jsonReqObject = new JSONObject(requestJsonObj);
        String reqData = CryptoUtils.encrypt(jsonReqObject.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", reqData);
        callLatestApi(params, 1001, url, true, getResources().getString(R.string.loading), uniqueId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences must be opened before any request, because callLatestApi reads the token
        // seed from it.
        preferences = getActivity().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        if (getArguments() != null) {
            // The argument keys "Riderid" and "Bookingytype" must match what the creator of this
            // fragment puts in the Bundle, spelling included.
            riderId = getArguments().getString("Riderid");
            bookingType = getArguments().getString("Bookingytype");

            final Handler handler = new Handler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // If inflation throws, null is returned and recyclerView stays unset.
            View rootView = inflater.inflate(R.layout.fragment_past_ride, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(ValsaRioApplication.getInstance()));
            return rootView;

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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreate, while riderId is still null; then nothing loads until the
        // next time the page becomes visible.
        if (isVisibleToUser && riderId != null) {
            if (pastRide_item != null) {
                // Clearing empties the list the current adapter holds; a new list replaces it when
                // the reply is parsed.
                pastRide_item.clear();
            }
            loadPastRides();
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showNotes(String message) {

    }

    @Override
    public void onBookingSelected(String message) {

    }
}
