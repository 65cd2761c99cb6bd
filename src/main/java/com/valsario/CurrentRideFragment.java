/*
 * Shows the rider's current bookings in a RecyclerView and turns actions on that list into cancel,
 * ride-detail and call-driver steps. Each server call puts its fields in a map, turns the map into
 * JSON, encrypts it with CryptoUtils into a single data value and passes it to sendRequest, which
 * waits for a token through RequestTask before posting. Replies arrive at onResponse, which
 * decrypts the data field and branches on the action id. The booking list is reloaded from
 * onCreate, whenever the fragment becomes visible, on resume when the shared refresh flag is set,
 * and after a successful cancel. The driver's phone number is kept in a field so the call can
 * still be placed after a runtime permission prompt.
 */
package com.valsario;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
 * Lists the rider's current bookings and handles the cancel, track and call-driver actions from
 * that list. Every server call goes through sendRequest and comes back to onResponse with its
 * action id: 1001 loads the list, 1002 cancels and 1004 fetches ride details.
 */
public class CurrentRideFragment extends Fragment implements  CancelListener,ResponseListener,ActionCallback {

    /**
     * Bound in onCreateView and given a new PrebookingAdapter after each non-empty list load.
     */
    RecyclerView recyclerView;
    /**
     * Replaced on each non-empty load in onResponse; the empty-list branch only notifies the
     * adapter already set.
     */
    PrebookingAdapter adapter;
    /**
     * Together with the row fields after it, overwritten for each JSON row while the list is
     * built, so afterwards they hold the last row's values.
     */
    String bookingId, pickupLocation;
    String dropLocation, bookingDateTime, finalPrice;
    String totalKm, totalTime, carTypeId;
    /**
     * Shared with the adapter: it is cleared before reloads and filled in place by onResponse.
     */
    ArrayList<RideItem> bookings;
    /**
     * Read from the "Riderid" argument. It stays null without arguments, which turns off the
     * reloads in onResume and setUserVisibleHint.
     */
    String riderId;
    String uniqueId;
    String headerUniqueId;
    /**
     * Opened in onCreate. It supplies the token values for sendRequest and the time_format choice
     * for the list.
     */
    SharedPreferences preferences;
    /**
     * Created only by RequestTask.onToken for requests that show progress, so it is null before
     * the first such request; showProgress and hideProgress swallow the exception that causes.
     */
    ProgressDialog progressDialog;
    String bookingType;
    /**
     * Set to this fragment by RequestTask before each request is queued.
     */
    ResponseListener responseHandler;
    String pickupLatLng, dropLatLng;
    String bookingNumber;
    /**
     * Passed into every RideItem and as the status argument of sendCancelRequest.
     */
    String currentStatus = "";
    /**
     * Kept in a field because, after a permission prompt, the call is placed later from
     * onRequestPermissionsResult.
     */
    String driverPhone = "";



    /**
     * Static, so it needs only a context. The dialog ignores back presses and closes only through
     * the ok button. Any exception, such as a view missing from the layout, is swallowed and no
     * dialog appears.
     */
    public static void showContactDialog(final Context context, String pContentMsg) {
        try {


            final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
            dialog.setContentView(R.layout.calldriver_dialog);

            final TextView verifyEmailDesc = (TextView) dialog.findViewById(R.id.verifyEmailDesc1);
            final TextView okBtn = (TextView) dialog.findViewById(R.id.ok_btn2);

            verifyEmailDesc.setText(pContentMsg);
            // LinkMovementMethod lets links inside the message text respond to taps.
            verifyEmailDesc.setMovementMethod(LinkMovementMethod.getInstance());

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.setCancelable(false);

            dialog.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * With no network, only a toast is shown and nothing is sent. Otherwise a token is fetched
     * first, using the stored Authorization value or, on the driver's My rides, authTokenDriver. The
     * RequestTask sends the real request once the token arrives. pActionId comes back unchanged to
     * onResponse so the responses can be told apart. Exceptions are printed and the request is
     * dropped.
     */
    private void sendRequest(final HashMap<String, String> pMapVal, int pActionId, String pServiceUrl, boolean pIsShowDialog, String pLoadDesc, String pUniqueId) {
        try {
            if (NetworkUtils.isNetworkConnected(getActivity())) {

                RequestTask requestTask = new RequestTask(this,pIsShowDialog, pLoadDesc, pServiceUrl, pActionId, pMapVal, pUniqueId);

                TokenGenerationActivity myJsonReqToken = new TokenGenerationActivity(requestTask);
                // The Authorization value wins when it is stored; authTokenDriver is read only as
                // its default.
                myJsonReqToken.executeTokenTask(preferences.getString("Authorization", preferences.getString("authTokenDriver", "")));
            } else {
                Toast.makeText(ValsaRioApplication.getInstance(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls do nothing more.
     */
    final void hideProgress() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates a custom layout into a non-cancelable AlertDialog. The transparent window
     * background leaves only the layout's own drawing visible.
     */
    private void showNoBookingPopup() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
        View rootView = layoutInflaterAndroid.inflate(R.layout.nobooking_done_yetpopup, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        builder.setCancelable(false);

        final AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        TextView cancelButton_YES = (TextView) rootView.findViewById(R.id.ok_btn);
        // The layout's ok_btn is the only way out, since back presses and outside taps are both
        // turned off for this dialog.
        cancelButton_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

            }
        });

        TextView alertTextView = (TextView) alert.findViewById(android.R.id.message);
        // The Helvetica font is loaded from the app's assets on every call.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/helvetica.ttf");
        alertTextView.setTypeface(face);

        Button nButton = alert.getButton(Dialog.BUTTON_NEUTRAL);
        Button pButton = alert.getButton(Dialog.BUTTON_POSITIVE);
        nButton.setAllCaps(false);
        pButton.setAllCaps(false);

        Button testButton = alert.getButton(Dialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams testButtonLL = (LinearLayout.LayoutParams) testButton.getLayoutParams();
        testButtonLL.weight = 10;
        testButton.setLayoutParams(testButtonLL);

        alert.getButton(Dialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        alert.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.setCanceledOnTouchOutside(false);

    }


    /**
     * Opens the preferences, then sets the shared request header from the rider id and starts the
     * first list load. Both of those steps are skipped when no arguments were passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookings = new ArrayList<RideItem>();
        preferences = getActivity().getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);

        if (getArguments() != null) {

            riderId = getArguments().getString("Riderid");

            // applicationHeader is a static field, so this rider's device-info header replaces any
            // value set earlier.
            AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(riderId);

            bookingType = getArguments().getString("Bookingytype");
            new Handler();
            // The first load starts before onCreateView has run. The reply arrives asynchronously
            // after the token and network round trips.
            loadBookings();
        }

    }


    /**
     * Returns null if inflation throws, leaving the fragment without a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        try {
            View view = inflater.inflate(R.layout.fragment_current_ride, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            // The default LinearLayoutManager lays the rows out as a vertical list.
            recyclerView.setLayoutManager(new LinearLayoutManager(ValsaRioApplication.getInstance()));
            return view;
        } catch (Exception ignored) {
            return null;
        }
    }


    @Override
    public void onDetach() {


        super.onDetach();

    }

    public void onBookingAction(String bookingid) {


    }

    @Override
    public void onBookingSelected(String bookingId) {
    }

    /**
     * CancelListener callback. It forwards the currentStatus field and the given booking id to
     * sendCancelRequest.
     */
    @Override
    public void onCancelBooking(String bookingid) {
        sendCancelRequest(currentStatus, bookingid);
    }

    /**
     * Requests the rider's current ride details as action 1004. A reply with Status true opens
     * DriverMapActivity for that ride from onResponse.
     */
    @Override
    public void onRefresh() {

        String url = AppConstants.currentRideUrl;
        HashMap params = new HashMap();
        params.put("UserId", riderId);
        params.put("Language", AppConstants.language);
        params.put("u_unique_id", uniqueId);
        params.put("user_type", "rider");
        // The fields are serialized to JSON, encrypted and sent as the single data entry of the
        // body, the same envelope each request here uses.
        String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap body = new HashMap();
        body.put("data", data);


        sendRequest(body, 1004, url, true, getResources().getString(R.string.loading), headerUniqueId);

    }

    /**
     * With a network connection, a phone value of "2" shows the contact dialog in place of a call,
     * an empty value does nothing, and any other value is dialed.
     */
    @Override
    public void showNotes(String phone_number) {
        driverPhone = phone_number;

        if (NetworkUtils.isNetworkConnected(getActivity())) {
            if (driverPhone.equals("2")) {
                SpannableString email = new SpannableString("hello@rides.example");
                email.setSpan(new UnderlineSpan(), 0, 19, 0);
                Linkify.addLinks(email, Linkify.WEB_URLS);
                showContactDialog(getActivity(), getResources().getString(R.string.contactDriver));

            } else {
                if (!driverPhone.equals("")) {

                    // Below API 23, CALL_PHONE is granted at install time and there is no prompt.
                    // If the permission is still missing, the method returns without calling.
                    if (Build.VERSION.SDK_INT < 23) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + driverPhone));
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    } else {

                        // API 23 and above go through dialDriver, which may prompt for the
                        // permission first.
                        dialDriver();
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), ValsaRioApplication.getInstance().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for CALL_PHONE with request code 123 when it is missing, and onRequestPermissionsResult
     * then places the call using driverPhone. With the permission already granted, the call starts
     * at once.
     */
    private void dialDriver() {
        try {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
            } else {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + driverPhone));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 123 from dialDriver is handled here; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // An empty grantResults array means the prompt was interrupted. It is treated like
                // a denial and shows the calldenied message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + driverPhone));
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    startActivity(intent);
                } else {
                    AppHelper.showHtmlMessageDialog(getActivity(), getResources().getString(R.string.calldenied));

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }

    /**
     * refreshCurrentRides is a one-shot flag. It is cleared before reloading, so one setting
     * causes one reload.
     */
    @Override
    public void onResume() {
        if (AppConstants.refreshCurrentRides) {
            AppConstants.refreshCurrentRides = false;
            // A null riderId means onCreate got no arguments, so nothing reloads. The flag has
            // still been cleared.
            if (riderId != null) {
                if (bookings != null) {
                    bookings.clear();
                }
                loadBookings();
            }
        }
        super.onResume();
    }

    /**
     * Shows the dialog only if it is not already showing. The exception from a null dialog is
     * swallowed.
     */
    final void showProgress() {
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads the list every time the fragment becomes visible, clearing the shared list first.
     * While riderId is still null, as before onCreate has read the arguments, nothing loads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            //Load the data here

            if (riderId != null) {
                if (bookings != null) {
                    bookings.clear();
                }
                loadBookings();
            }
        }
    }

    /**
     * Sent as action 1002. status is not put into the request.
     */
    public void sendCancelRequest(String status, String bookingId) {
        String url = AppConstants.cancelRideUrl;
        // Only the rider and booking ids are sent. A reply with Status true reloads the list
        // through onResponse.
        HashMap params = new HashMap();
        params.put("UserId", riderId);
        params.put("BookingId", bookingId);
        String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap body = new HashMap();
        body.put("data", data);
        sendRequest(body, 1002, url, true, getResources().getString(R.string.loading), headerUniqueId);
    }

    /**
     * Sends action 1001 with the rider id, the fixed Status values 1, 2 and 3, and the language,
     * platform and user type. onResponse rebuilds the list from the reply.
     */
    public void loadBookings() {
        String url = AppConstants.bookingListUrl;
        int[] arrayOfInt = {1, 2, 3};
        HashMap params = new HashMap();
        params.put("RiderId", riderId);
        params.put("Status", arrayOfInt);
        params.put("Language", AppConstants.language);
        params.put("plateform", "android");
        params.put("user_type", "rider");
        String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap body = new HashMap();
        body.put("data", data);
        sendRequest(body, 1001, url, true, getResources().getString(R.string.loading), headerUniqueId);
    }

    /**
     * The action ids are checked one after another without else, but each call carries one id, so
     * only one branch runs. Every branch expects a JSON object whose data field holds the
     * encrypted payload.
     */
    @Override
    public void onResponse(String response, int crncyAct) {
        JSONArray bookingDetails;
        if (crncyAct == 1001) {
            try {
                // An empty reply string skips this branch, and bookings is left as it is.
                if (response.length() > 0) {
                    JSONObject responseObject = new JSONObject(response);

                    String data = responseObject.getString("data");
                    String responseStr = CryptoUtils.decrypt(data);
                    // For this action the decrypted payload is a JSON array of booking rows, not
                    // an object.
                    bookingDetails = new JSONArray(responseStr);
                    bookings.clear();
                    // With no rows, the popup is shown and the adapter already set is told the
                    // cleared list changed, then the method returns.
                    if (bookingDetails.length() == 0) {
                        if (bookingType.equalsIgnoreCase("2")) {
                            showNoBookingPopup();
                        } else {
                            showNoBookingPopup();
                        }


                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (bookingDetails.length() != 0) {
                        // The list was cleared above, so each load replaces the old rows. The
                        // bookingId, pickupLocation and similar fields are reused as scratch
                        // values for each row. A missing key throws: the rows added so far stay in
                        // the list, but the adapter is not set.
                        for (int i = 0; i < bookingDetails.length(); i++)

                        {

                            JSONObject jsonObject = bookingDetails.getJSONObject(i);
                            bookingId = jsonObject.getString("BookingId");
                            pickupLocation = jsonObject.getString("PickupLocation");
                            dropLocation = jsonObject.getString("DropLocation");
                            finalPrice = jsonObject.getString("FinalPrice");

                            totalKm = jsonObject.getString("TotalKm");
                            totalTime = jsonObject.getString("TotalTime");
                            carTypeId = jsonObject.getString("CarTypeId");
                            bookingNumber = jsonObject.getString("BookingId");

                            // Coordinates are joined as latitude,longitude text; for example
                            // "12.5" and "77.1" give "12.5,77.1".
                            pickupLatLng = jsonObject.getString("PickupLatitude") + "," + jsonObject.getString("PickupLongitude");
                            dropLatLng = jsonObject.getString("DropLatitude") + "," + jsonObject.getString("DropLongitude");

                            // time_format decides how BookingDateTime is shown. "12" uses
                            // AppHelper.formatTimeOfDay for the time part, while any other stored
                            // value, or none at all, keeps the raw time with ":00" removed.
                            String Time_Format = preferences.getString("time_format", "");

                            if (!Time_Format.equalsIgnoreCase("")) {

                                if (Time_Format.equalsIgnoreCase("12")) {
                                    String strTime = jsonObject.getString("BookingDateTime");
                                    // The date is the text before the first space. For example, "D
                                    // 14:30:00" becomes "D, " followed by formatTimeOfDay's result
                                    // for the whole string.
                                    strTime = strTime.split(" ")[0] + ", " + AppHelper.formatTimeOfDay(strTime);
                                    bookingDateTime = strTime;

                                } else {
                                    String strTime = jsonObject.getString("BookingDateTime");
                                    String[] res = strTime.split(" ");
                                    // Example: "D 14:30:00" splits into "D" and "14:30:00", and
                                    // removing ":00" leaves "D, 14:30". A value with no space
                                    // throws at res[1], which ends the load.
                                    strTime = res[0] + ", " + res[1].replace(":00", "");


                                    bookingDateTime = strTime;
                                }
                            } else {

                                String strTime = jsonObject.getString("BookingDateTime");
                                String[] res = strTime.split(" ");
                                // Gives the same result as the branch above when time_format was
                                // never stored.
                                strTime = res[0] + ", " + res[1].replace(":00", "");

                                bookingDateTime = strTime;
                            }

                            String rideStatusName = jsonObject.getString("RideStatusName");
                            String rideStatus = jsonObject.getString("RideStatus");
                            String cancelAmount = jsonObject.getString("CancelAmount");
                            String paymentStatus = jsonObject.getString("PaymentStatus");
                            // bookingNumber carries the same BookingId value as bookingId, and the
                            // whole JSON row is passed along as well.
                            bookings.add(new RideItem(bookingId, pickupLocation, dropLocation,
                                    bookingDateTime, finalPrice, totalKm, totalTime, carTypeId, bookingNumber, pickupLatLng, dropLatLng, currentStatus, rideStatusName, rideStatus, cancelAmount, paymentStatus, jsonObject));
                        }
                        try {
                            // A new adapter is built on every non-empty load, with this fragment
                            // passed as both callback arguments. A failure here shows the
                            // exception text in a toast.
                            adapter = new PrebookingAdapter(bookings, ValsaRioApplication.getInstance(), getActivity(), this, this);

                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
        // For a cancel reply, Status is read before Message, so a reply without Status throws
        // before any toast. A non-empty Message is shown whatever the status, and only Status
        // "true" reloads the list.
        if (crncyAct == 1002) {
            try {
                JSONObject cancelObject = new JSONObject(response);
                String resObject = cancelObject.getString("data");
                String cancelresponseStr = CryptoUtils.decrypt(resObject);
                JSONObject cancelObjectparse = new JSONObject(cancelresponseStr);
                String cancelMsg = cancelObjectparse.getString("Status");
                String cancelText = cancelObjectparse.optString("Message");
                if (!cancelText.equals("")) {
                    Toast.makeText(getActivity(), cancelText, Toast.LENGTH_LONG).show();
                }
                if (cancelMsg.equalsIgnoreCase("true")) {
                    loadBookings();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // For ride details, optString gives an empty string for absent keys. A reply without
        // Status therefore falls through to the alert dialog.
        if (crncyAct == 1004) {
            try {
                if (response.length() > 0) {

                    JSONObject responseObject = new JSONObject(response);
                    String rideObject = responseObject.getString("data");
                    String rideStr = CryptoUtils.decrypt(rideObject);
                    JSONObject rideDetails = new JSONObject(rideStr);
                    String msgStr = rideDetails.optString("Message");
                    String statusStr = rideDetails.optString("Status");

                    // Status "false" shows Message as a toast.
                    if (statusStr.equalsIgnoreCase("false")) {

                        Toast.makeText(getActivity(), rideDetails.getString("Message"), Toast.LENGTH_LONG).show();


                    } else if (statusStr.equalsIgnoreCase("true")) {

                        // Status "true" needs result.RideDetails and result.CarDetails. A missing
                        // key throws and is only logged.
                        JSONObject resultObject = rideDetails.getJSONObject("result");

                        JSONObject rideObj = resultObject.getJSONObject("RideDetails");


                        JSONObject carObject = resultObject.getJSONObject("CarDetails");

                        String bookingId = rideObj.getString("BookingId");

                        String driverId = rideObj.getString("DriverId");

                        String pickLat = rideObj.getString("PickupLatitude");

                        String pickLong = rideObj.getString("PickupLongitude");

                        String pickLatLong = pickLat + "," + pickLong;


                        String dropLat = rideObj.getString("DropLatitude");

                        String dropLong = rideObj.getString("DropLongitude");

                        String dropLatLong = dropLat + "," + dropLong;


                        String carType = carObject.getString("CarType");
                        String carId = "";

                        // CarType is matched, ignoring case, against the localized budget,
                        // business and comfort names, giving car ids "1", "2" and "3". Any other
                        // type sends an empty CAR_TYPE.
                        if (carType.equalsIgnoreCase(getString(R.string.head_budget))) {
                            carId = "1";
                        } else if (carType.equalsIgnoreCase(getString(R.string.head_business))) {
                            carId = "2";
                        } else if (carType.equalsIgnoreCase(getString(R.string.head_comfort))) {
                            carId = "3";
                        } else {
                            carId = "";
                        }

                        // The extras give the map screen the booking, the driver, the car id and
                        // both coordinate pairs, with FROM fixed to MAIN.
                        Intent intent = new Intent(getActivity(), DriverMapActivity.class);
                        intent.putExtra("FROM", "MAIN");
                        intent.putExtra("RIDE_ID", bookingId);
                        intent.putExtra("DRIVER_ID", driverId);
                        intent.putExtra("CAR_TYPE", carId);
                        intent.putExtra("PICK_LAT_LONG", pickLatLong);
                        intent.putExtra("DROP_LAT_LONG", dropLatLong);
                        startActivity(intent);


                    } else {


                        // Any other Status value shows Message in a non-cancelable dialog whose OK
                        // button only closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(msgStr);
                        builder.setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();


                            }
                        });

                        builder.setCancelable(false);

                        AlertDialog alert = builder.create();
                        alert.show();
                        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        pbutton.setAllCaps(false);

                        pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));


                    }


                }
            } catch (JSONException e) {
                // All three catches only log, so a failed parse shows nothing to the user.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
