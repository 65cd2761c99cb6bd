/*
 * Lists a rider's bookings in a RecyclerView and sends cancel requests for single bookings.
 * onCreate opens the shared preferences and calls init, which settles riderId, sets the
 * Application header value and the title, and, when the intent has no RIDE_ID extra, requests the
 * list at once. loadBookings and postCancelBooking each encrypt a JSON payload into a single
 * "data" parameter and go through sendRequest, which hands a RequestHandler to a token step before
 * anything is sent. Replies come back to onResponse under request code 1001 for the list and 1002
 * for a cancel.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ActionCallback;
import com.valsario.Common.CancelListener;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.bookings.PreBookAdapter;
import com.valsario.models.RideItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreBookingListActivity extends AppCompatActivity implements CancelListener, ResponseListener, ActionCallback {
    /**
     * Static, so all instances share one value; init sets it only when a Bookingtype extra is
     * present, and loadBookings and onResponse both call methods on it.
     */
    static String bookingType;

    /**
     * These per-booking fields are overwritten for each row in the 1001 loop, and afterwards they
     * hold the last row's values.
     */
    String bookingDateTime;
    String bookingId;
    String bookingRef;
    ArrayList<RideItem> bookings;
    String carTypeId;
    String dropLatLng;
    String dropLocation;
    String finalPrice;
    String pickupLatLng;
    String pickupLocation;
    /**
     * RequestHandler.onToken assigns a new dialog for each request that asks for one, and the
     * field is null before the first; hideProgress and showProgress drop any exception that
     * follows.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    RecyclerView recyclerView;
    String rideId = "";
    /**
     * Both start empty rather than null, so init can use equals("") to see whether the intent
     * supplied a rider id.
     */
    String riderId = "";
    /**
     * Set to this activity by RequestHandler.onToken just before a request is queued.
     */
    ResponseListener responseHandler;
    androidx.appcompat.app.ActionBar actionBar;
    String headerUniqueId;
    String totalKm;
    String totalTime;
    TextView titleView;
    String uniqueId;

    /**
     * Any exception, such as a null dialog before the first request, is caught and dropped, so
     * callers need not check the dialog's state.
     */
    final void hideProgress() {
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * RequestHandler.onToken calls this right after it stores a fresh dialog; exceptions are
     * dropped as in hideProgress.
     */
    final void showProgress() {
        try {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * With no network it only shows a toast, and nothing is sent. Otherwise the request is not
     * built here: the RequestHandler holds the body, URL, request code and dialog settings, and
     * TokenGenerationActivity receives it along with the stored Authorization value.
     * RequestHandler.onToken then builds and queues the ApiRequest. Any exception during this
     * setup is only logged.
     */
    private void sendRequest(HashMap<String, String> params, int requestId, String url, boolean showDialog, String loadingMessage, String headerUniqueId) {
        try {
            if (NetworkUtils.isNetworkConnected(this)) {
                RequestHandler handler = new RequestHandler(this, showDialog, loadingMessage, url, requestId, params, headerUniqueId);
                new TokenGenerationActivity(handler).executeTokenTask(this.prefs.getString("Authorization", ""));
                return;
            }
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelBooking(String bookingId) {
        postCancelBooking(this.riderId, bookingId);
    }

    /**
     * Requests the list only when the intent carries no RIDE_ID extra; with one, no list request
     * is made at start.
     */
    class LoadBookingsTask implements Runnable {
        LoadBookingsTask() {
        }

        @Override
        public void run() {
            if (PreBookingListActivity.this.getIntent().getStringExtra("RIDE_ID") == null) {
                PreBookingListActivity.this.loadBookings();
            }
        }
    }

    /**
     * Needs prefs set first, as onCreate does, because it reads the stored rider id here and
     * loadBookings runs from within it.
     */
    public void init() {
        this.actionBar = getSupportActionBar();
        this.actionBar.setElevation(0);
        this.actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom action bar layout replaces the default title, and only its textView is kept;
        // every later title change goes through titleView.
        LinearLayout inflate = (LinearLayout) getLayoutInflater().inflate(R.layout.main_actionbar, null);
        this.titleView = (TextView) inflate.findViewById(R.id.textView);
        this.titleView.setTypeface(null, Typeface.BOLD);
        androidx.appcompat.app.ActionBar.LayoutParams layoutParams = new androidx.appcompat.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.actionBar.setCustomView(inflate, layoutParams);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        // An explicit "RIDER_ID" extra wins. Otherwise the stored rider id is used after passing
        // through CryptoUtils.decrypt.
        if (getIntent().getStringExtra("RIDER_ID") != null) {
            this.riderId = getIntent().getStringExtra("RIDER_ID");
        }
        if (this.riderId.equals("")) {
            this.riderId = CryptoUtils.decrypt(this.prefs.getString("RIDER_ID", ""));
        }
        // Must come after riderId is settled and before any request, because ApiRequest sends
        // AppConstants.applicationHeader as the "Application" header.
        AppConstants.applicationHeader = AppHelper.buildDeviceInfoParams(this.riderId);
        // Example: "2" gives the nav_pre_booking title, Status "1" in loadBookings and the
        // noprebooking message on an empty list. Any other value gives nav_current_his here and
        // head_myride once a list loads.
        if (getIntent().getStringExtra("Bookingtype") != null) {
            bookingType = getIntent().getStringExtra("Bookingtype");
            if (bookingType.equalsIgnoreCase("2")) {
                this.titleView.setText(getResources().getString(R.string.nav_pre_booking));
            } else {
                this.titleView.setText(getResources().getString(R.string.nav_current_his));
            }
        }
        if (getIntent().getStringExtra("RIDE_ID") != null) {
            // A RIDE_ID extra also makes LoadBookingsTask skip loading.
            this.rideId = getIntent().getStringExtra("RIDE_ID");
            this.rideId.equals("");
        }
        this.recyclerView = findViewById(R.id.recycler_view);
        // Set before the request below goes out, because a RecyclerView lays out no rows until it
        // has a layout manager.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // runOnUiThread runs the task at once when called on the main thread, as it is from
        // onCreate, so the list request starts before init returns.
        runOnUiThread(new LoadBookingsTask());
    }

    // 1001: booking list, 1002: cancel booking
    @Override
    public void onResponse(String response, int requestCode) {
        // Each reply is a JSON object whose "data" string is decrypted first: to an array for 1001
        // and to an object for 1002. Each branch catches its own errors; the outer catch only
        // logs, so a bad reply leaves the screen as it was.
        try {
            if (requestCode == 1001) {
                // An empty body ends here with no dialog and no list.
                if (response.length() <= 0) {
                    return;
                }
                try {
                    // A missing "data" key, a body that does not decrypt to a JSON array, or a
                    // missing key in any row lands in the inner catch and is only logged.
                    JSONArray bookingArray = new JSONArray(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                    // No rows: type "2" shows noprebooking and returns, and any other type falls
                    // through to the nobooking dialog, whose OK handler does the same thing.
                    if (bookingArray.length() == 0) {
                        if (bookingType.equalsIgnoreCase("2")) {
                            // With no bookings, the non-cancelable dialog's only way out is OK. OK
                            // returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes
                            // this screen.
                            androidx.appcompat.app.AlertDialog preBookingDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.noprebooking)).setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent target = new Intent(PreBookingListActivity.this.getApplicationContext(), MainActivity.class);
                                    target.putExtra("FROM", "prebook");
                                    target.putExtra("ID", PreBookingListActivity.this.riderId);
                                    target.putExtra("NAME", CryptoUtils.userName);
                                    target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PreBookingListActivity.this.startActivity(target);
                                    dialogInterface.dismiss();
                                    PreBookingListActivity.this.finish();
                                }
                            }).setCancelable(false).create();
                            preBookingDialog.show();
                            // getButton yields the button only once show() has created the dialog,
                            // so these layout changes must come after show().
                            Button pButton = preBookingDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pButton.getLayoutParams();
                            // Weight 10 and Gravity.CENTER centre the single button.
                            // The cast assumes the button sits in a LinearLayout.
                            layoutParams.weight = 10;
                            pButton.setLayoutParams(layoutParams);
                            preBookingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                            preBookingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                            return;
                        }
                        androidx.appcompat.app.AlertDialog bookingDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(getResources().getString(R.string.nobooking)).setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent target = new Intent(PreBookingListActivity.this.getApplicationContext(), MainActivity.class);
                                target.putExtra("FROM", "prebook");
                                target.putExtra("ID", PreBookingListActivity.this.riderId);
                                target.putExtra("NAME", CryptoUtils.userName);
                                target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PreBookingListActivity.this.startActivity(target);
                                dialogInterface.dismiss();
                                PreBookingListActivity.this.finish();
                            }
                        }).setCancelable(false).create();
                        bookingDialog.show();
                        Button pButton2 = bookingDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) pButton2.getLayoutParams();
                        layoutParams2.weight = 10;
                        pButton2.setLayoutParams(layoutParams2);
                        bookingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                        bookingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    } else if (bookingArray.length() != 0) {
                        int index = 0;
                        // Each array element becomes one RideItem, in the server's order; an error
                        // partway through stops the loop before the adapter is set.
                        while (index < bookingArray.length()) {
                            JSONObject item = bookingArray.getJSONObject(index);
                            this.bookingId = item.getString("BookingId");
                            this.pickupLocation = item.getString("PickupLocation");
                            this.dropLocation = item.getString("DropLocation");
                            this.finalPrice = item.getString("FinalPrice");
                            this.totalKm = item.getString("TotalKm");
                            this.totalTime = item.getString("TotalTime");
                            this.carTypeId = item.getString("CarTypeId");
                            this.bookingRef = item.getString("BookingId");
                            // Coordinates are joined as "lat,lng": 12.97 and 77.59 give
                            // "12.97,77.59".
                            this.pickupLatLng = item.getString("PickupLatitude") + "," + item.getString("PickupLongitude");
                            this.dropLatLng = item.getString("DropLatitude") + "," + item.getString("DropLongitude");
                            // Only a stored "12" formats the time through
                            // AppHelper.formatTimeOfDay. An empty or any other value keeps the
                            // server's time and removes every ":00", so "14:30:00" becomes "14:30"
                            // and "14:00:00" becomes "14". Those paths need a space in
                            // BookingDateTime, or split(" ")[1] throws.
                            String string = this.prefs.getString("time_format", "");
                            if (!string.equalsIgnoreCase("")) {
                                if (string.equalsIgnoreCase("12")) {
                                    this.bookingDateTime = item.getString("BookingDateTime");
                                    String rawDateTime = this.bookingDateTime;
                                    // rawDateTime keeps the full value for formatTimeOfDay while
                                    // the field is rebuilt as date, comma, time.
                                    this.bookingDateTime = this.bookingDateTime.split(" ")[0] + "," + AppHelper.formatTimeOfDay(rawDateTime);
                                } else {
                                    this.bookingDateTime = item.getString("BookingDateTime");
                                    this.bookingDateTime = this.bookingDateTime.split(" ")[0] + "," + this.bookingDateTime.split(" ")[1].replace(":00", "");
                                }
                            } else {
                                this.bookingDateTime = item.getString("BookingDateTime");
                                this.bookingDateTime = this.bookingDateTime.split(" ")[0] + "," + this.bookingDateTime.split(" ")[1].replace(":00", "");
                            }
                            String rideStatusName = item.getString("RideStatusName");
                            String rideStatus = item.getString("RideStatus");
                            String cancelAmount = item.getString("CancelAmount");
                            String paymentStatus = item.getString("PaymentStatus");
                            // riderId comes from this screen, not from the row.
                            this.bookings.add(new RideItem(this.bookingId, this.pickupLocation, this.dropLocation, this.bookingDateTime, this.finalPrice, this.totalKm, this.totalTime, this.carTypeId, this.bookingRef, this.pickupLatLng, this.dropLatLng, this.riderId, rideStatusName, rideStatus, cancelAmount, paymentStatus));
                            index++;
                        }
                        // Each successful load builds a new adapter over the same list object.
                        this.recyclerView.setAdapter(new PreBookAdapter(this.bookings, this, this, this, this));
                        if (bookingType.equalsIgnoreCase("2")) {
                            this.titleView.setText(getResources().getString(R.string.nav_pre_booking));
                        } else {
                            this.titleView.setText(getResources().getString(R.string.head_myride));
                        }
                    } else {
                        androidx.appcompat.app.AlertDialog emptyDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setMessage("").setPositiveButton(getResources().getString(R.string.head_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                PreBookingListActivity.this.finish();
                            }
                        }).setCancelable(false).create();
                        emptyDialog.show();
                        Button pButton3 = emptyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) pButton3.getLayoutParams();
                        layoutParams3.weight = 10;
                        pButton3.setLayoutParams(layoutParams3);
                        emptyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
                        emptyDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1002) {
                // The server's Message is shown; the row went before the reply came, so a refused
                // cancel reloads the list to bring it back.
                try {
                    // Unparseable replies are dropped silently. A reply without Status still shows
                    // its Message, then stops in the catch.
                    JSONObject reply = new JSONObject(CryptoUtils.decrypt(new JSONObject(response).getString("data")));
                    if (!reply.optString("Message").equals("")) {
                        Toast.makeText(this, reply.optString("Message"), Toast.LENGTH_LONG).show();
                    }
                    // Status is compared as text, ignoring case, so "true" or "TRUE" counts as
                    // done; "false" or any other text reloads the list.
                    if (!reply.getString("Status").equalsIgnoreCase("true")) {
                        loadBookings();
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * These callbacks need no action on this screen.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void showNotes(String text) {
    }

    @Override
    public void onBookingSelected(String position) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pre_book);
        this.prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh list, and a 1001 reply appends to whichever list is current
        // when it arrives.
        this.bookings = new ArrayList<>();
    }

    /**
     * UserId and BookingId are encrypted together as JSON into the single "data" entry; the reply
     * comes back as request 1002, with the loading dialog shown.
     */
    public void postCancelBooking(String userId, String bookingId) {
        String url = AppConstants.cancelRideUrl;
        HashMap params = new HashMap();
        params.put("UserId", userId);
        params.put("BookingId", bookingId);
        String encryptData = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("data", encryptData);
        sendRequest(body, 1002, url, true, getResources().getString(R.string.loading), this.headerUniqueId);
    }

    /**
     * bookingType must be set before this runs, since equals is called on it. Type "2" asks for
     * status 1 only; any other type sends statuses 2 to 6 as one array entry. The whole map is
     * encrypted as one JSON string under "data", and the reply returns as request 1001.
     */
    public void loadBookings() {
        String url = AppConstants.bookingListUrl;
        HashMap params = new HashMap();
        params.put("RiderId", this.riderId);
        if (bookingType.equals("2")) {
            params.put("Status", "1");
        } else {
            Object statusList = new int[]{2, 3, 4, 5, 6};
            params.put("Status", statusList);
        }
        params.put("Language", AppConstants.language);
        params.put("plateform", "android");
        params.put("u_unique_id", this.uniqueId);
        params.put("user_type", "rider");
        String encryptData = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> body = new HashMap<>();
        body.put("data", encryptData);
        sendRequest(body, 1001, url, true, getResources().getString(R.string.loading), this.headerUniqueId);
    }
}
