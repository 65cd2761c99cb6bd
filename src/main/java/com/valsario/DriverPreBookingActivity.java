/*
 * Shows one pre-booked ride to the driver and lets them accept, reject, cancel or start it.
 * Booking data comes either as JSON in the launching intent or from a booking-details call, and
 * both paths fill the same views and choose the visible buttons from the actionbtns flags. Each
 * action puts its parameters into a JSON map, encrypts it into a single data parameter and passes
 * it to sendRequest, which gets a token first. Replies reach onResponse keyed by request code:
 * 1001 start trip, 1002 status update, 1003 fetch. The status field set before a 1002 call decides
 * where the screen goes next.
 */
package com.valsario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverPreBookingActivity extends AppCompatActivity implements ResponseListener {


    ImageView carImage,payImage,closeImage;
    TextView dateText, priceText, numberText, pickupTimeText, nameText, countText,
            carTypeText, addressToText, kmText, addressText;
    TextView driverMessageText;
    Button prebookButton;
    Button rejectButton;

    ActionBar actionBar;
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    JSONObject bookingJson = new JSONObject();

    String driverId = "";
    String bookingId = "";
    String fromScreen = "";
    /**
     * Sent by updateBookingStatus. Each click handler sets it just before the call, and onResponse
     * reads it again for 1002 to pick the next screen, so it must not change while a call is in
     * flight.
     */
    String status = "2";
    String totalPrice = "0.0";
    String paymentType = "";
    /**
     * The destination pair is filled from PickupLatitude and PickupLongitude and passed as
     * DESTINATION_LAT/LNG on start trip, while the origin pair is taken from the current location.
     */
    String originLat = "0.0";
    String originLng = "0.0";
    String destinationLat = "0.0";
    String destinationLng = "0.0";
    String paymentMethod = "Cash";
    /**
     * Flags from the actionbtns object, kept as strings and compared with "true"; any other value,
     * "True" included, counts as false.
     */
    String acceptOrRejectFlag = "";
    String cancelFlag = "";
    String startTripFlag = "";

    AlertDialog confirmDialog;
    /**
     * Receives parsed replies from SuccessListener; BookingTokenRequest.onToken sets it to this
     * activity.
     */
    ResponseListener responseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_pre_booking);
        actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM replaces the default title with the custom view; the up arrow is
        // switched back on further down.
        actionBar.setElevation(0);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        preferences = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        // DRIVER_ID is stored encrypted and decrypted once here; driverId then goes into every
        // call below.
        driverId = CryptoUtils.decrypt(preferences.getString("DRIVER_ID", ""));
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated without a parent, so the layout's own root params are dropped and the centred
        // WRAP_CONTENT params given to setCustomView apply instead.
        View mCustomView = mInflater.inflate(R.layout.main_actionbar, null);
        // main_actionbar must contain a view with this id or setText below fails.
        TextView textView = mCustomView.findViewById(R.id.textView);
        textView.setText(getResources().getString(R.string.pre_order_driver));
        textView.setTextSize(13);
        textView.setTypeface(null, Typeface.BOLD);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(mCustomView, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow shows the close icon; tapping it goes through onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        dateText=(TextView)findViewById(R.id.dateText);
        priceText=(TextView) findViewById(R.id.priceText);
        numberText=(TextView) findViewById(R.id.numberText);
        pickupTimeText=(TextView) findViewById(R.id.pickuptimeText);
        nameText=(TextView) findViewById(R.id.nameText);
        countText=(TextView)findViewById(R.id.countText);
        carTypeText=(TextView) findViewById(R.id.cartypeText);
        addressToText=(TextView) findViewById(R.id.tv_addressto);
        kmText=(TextView)findViewById(R.id.tv_km);
        addressText=(TextView) findViewById(R.id.tv_address);
        prebookButton = (Button) findViewById(R.id.prebookButton);
        closeImage = (ImageView) findViewById(R.id.closeImage);
        carImage = (ImageView) findViewById(R.id.carImage);
        payImage = (ImageView) findViewById(R.id.payImage);
        rejectButton = (Button) findViewById(R.id.rejectButton);
        driverMessageText=(TextView) findViewById(R.id.tv_drivermessage);
        // FROM decides both how data loads and how the screen is left. With "activity" the booking
        // JSON came with the intent and leaving just finishes; with any other value the booking is
        // fetched by BookingID and leaving reopens DriverMyRideFragmentActivity.
        Intent intent = getIntent();
        if (intent != null) {
            fromScreen = intent.getStringExtra("FROM");
            if (intent.getStringExtra("FROM").equals("activity")) {
                String jsonobject = intent.getStringExtra("jsonObjct");

                try {
                    bookingJson = new JSONObject(jsonobject);

                    // Values read and dropped still have to be present: a missing key throws
                    // JSONException, which skips all the view setup after it.
                    bookingJson.getString("DriverId");
                    bookingId = bookingJson.getString("BookingId");
                    bookingJson.getString("CarTypeId");
                    destinationLat = bookingJson.getString("PickupLatitude");
                    destinationLng = bookingJson.getString("PickupLongitude");
                    bookingJson.getString("DropLatitude");
                    bookingJson.getString("DropLongitude");
                    paymentMethod = bookingJson.getString("Payment");

                    // Notes show only when the key exists and its text is non-empty; otherwise the
                    // layout's text stays.
                    if (bookingJson.has("DriverNotes")) {
                        if (!bookingJson.getString("DriverNotes").equals("")) {
                            driverMessageText.setText(bookingJson.getString("DriverNotes"));
                        }
                    }

                    // The price is shown as given, after the head_chf label and a space, with no
                    // reformatting.
                    totalPrice=bookingJson.getString("TotalRidePrice");
                    paymentType = bookingJson.getString("PaymentType");
                    // getJSONObject throws if actionbtns is missing, which skips the price and
                    // everything below it.
                    acceptOrRejectFlag = bookingJson.getJSONObject("actionbtns").getString("acceptorreject");
                    cancelFlag = bookingJson.getJSONObject("actionbtns").getString("cancel");
                    startTripFlag = bookingJson.getJSONObject("actionbtns").getString("starttrip");
                    priceText.setText(getResources().getString(R.string.head_chf) + " " + totalPrice);
                    // PaymentType "2" picks the card icon; every other value gets the cash icon.
                    if (paymentType.equals("2")) {
                        payImage.setImageResource(R.drawable.credit_card);
                    } else {
                        payImage.setImageResource(R.drawable.pay_cash);
                    }
                    // The flags are checked in priority order and only the first match applies.
                    // For example, acceptorreject "false" with cancel and starttrip both "true"
                    // shows start and cancel together. When no flag is "true", visibility and
                    // labels stay as the layout set them.
                    if (acceptOrRejectFlag.equals("true")) {
                        prebookButton.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.VISIBLE);
                        rejectButton.setVisibility(View.GONE);
                        prebookButton.setText(getResources().getString(R.string.acceptpre_order));
                    } else if (cancelFlag.equals("true") && startTripFlag.equals("true")) {
                        closeImage.setVisibility(View.GONE);
                        prebookButton.setVisibility(View.VISIBLE);
                        rejectButton.setVisibility(View.VISIBLE);
                        prebookButton.setText(getResources().getString(R.string.startpreorder));
                        rejectButton.setText(getResources().getString(R.string.cancelpreorder));
                    } else if (cancelFlag.equals("true")) {
                        closeImage.setVisibility(View.GONE);
                        prebookButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.VISIBLE);
                        rejectButton.setText(getResources().getString(R.string.cancelpreorder));
                    } else if (startTripFlag.equals("true")) {
                        prebookButton.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        prebookButton.setText(getResources().getString(R.string.startpreorder));
                    }


                    String bookingDate = "";
                    String bookingTime = "";
                    String day = "";
                    // raw date and time are shown unless they can be reformatted
                    try {
                        String date = bookingJson.getString("BookingDateTime");
                        // The value must hold date and time split by a space. Without a space,
                        // reading part 1 throws, and the catch leaves bookingDate as the whole
                        // string and bookingTime empty, so the time shows as just "h".
                        String[] separatedStr = date.split(" ");
                        bookingDate = separatedStr[0];
                        bookingTime = separatedStr[1];
                        // android.icu SimpleDateFormat needs API 24; on older devices the raw date
                        // and time parts are shown and day stays empty.
                        if (Build.VERSION.SDK_INT >= 24) {
                            // The same yyyy-MM-dd part yields the weekday name for day and the dd
                            // MMM. yyyy text for bookingDate.
                            Date dayFormat = new SimpleDateFormat("yyyy-MM-dd").parse(separatedStr[0]);
                            day = new SimpleDateFormat("EEEE").format(dayFormat);
                            Date day1 = new SimpleDateFormat("yyyy-MM-dd").parse(bookingDate);
                            bookingDate = new SimpleDateFormat("dd MMM. yyyy").format(day1);
                            // Keeps hours and minutes only, so 14:30:00 becomes 14:30 and is shown
                            // below as 14:30h.
                            String bookingTimes[] = bookingTime.split(":");
                            bookingTime = bookingTimes[0] + ":" + bookingTimes[1];
                        }
                    } catch (Exception e) {

                    }

                    // If no weekday was formed, day is empty and the text reads as the label, a
                    // space, then ", " and the date.
                    dateText.setText(getString(R.string.pickup_date) + " " + day + ", " + bookingDate);
                    // Shows BookingId read again from the JSON, the same value stored in bookingId
                    // above.
                    numberText.setText(bookingJson.getString("BookingId"));
                    pickupTimeText.setText(bookingTime + "h");
                    nameText.setText(bookingJson.getString("RiderName"));
                    // CarTypeId "1" and "2" each have their own image, count and name; any other
                    // id falls to the van image with count 7.
                    if (bookingJson.getString("CarTypeId").equals("1")) {
                        carImage.setImageResource(R.drawable.ic_budget_car_s);
                        countText.setText("4");
                        carTypeText.setText(getString(R.string.head_budget));
                    } else if (bookingJson.getString("CarTypeId").equals("2")) {
                        carImage.setImageResource(R.drawable.ic_luxury_car_s);
                        countText.setText("4");
                        carTypeText.setText(getString(R.string.head_luxury));
                    } else {
                        carImage.setImageResource(R.drawable.ic_van_car_s);
                        countText.setText("7");
                        carTypeText.setText(getString(R.string.head_van));
                    }
                    addressToText.setText(bookingJson.getString("DropLocation"));
                    // TotalKm is shown as given, with the km label appended.
                    kmText.setText(bookingJson.getString("TotalKm") + " " + getResources().getString(R.string.km));
                    addressText.setText(bookingJson.getString("PickupLocation"));

                } catch (JSONException e) {
                    // A JSON error leaves every view after the failing key unset; it is only
                    // printed.
                    e.printStackTrace();
                }

            } else {
                // On this path the views stay as the layout set them until the 1003 reply reaches
                // onResponse.
                bookingId = intent.getStringExtra("BookingID");
                fetchBooking();
            }
        }
        prebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label chooses the action: the start label starts the trip, and any
                // other label, such as the accept label, sends status "2".
                if (prebookButton.getText().toString().trim().equals(getResources().getString(R.string.startpreorder))) {
                    startTrip();
                } else {
                    status = "2";
                    updateBookingStatus();
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends status "4" while the start label is showing and "3" otherwise, through the
                // same status call.
                if (prebookButton.getText().toString().trim().equals(getResources().getString(R.string.startpreorder))) {
                    status = "4";
                    updateBookingStatus();
                } else {
                    status = "3";
                    updateBookingStatus();
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the head_reject label sends status "3" directly; any other text, the cancel
                // label set from the flags included, asks for confirmation first.
                if (rejectButton.getText().toString().trim().equals(getResources().getString(R.string.head_reject))) {
                    status = "3";
                    updateBookingStatus();
                } else {

                    showCancelDialog();

                }
            }
        });

    }

    /**
     * The current location must already be known here. It is read again when the reply arrives, so
     * the origin passed to the map can differ from the one posted.
     */
    private void startTrip() {
        originLat = (AppConstants.currentLocation.getLatitude()) + "";
        originLng = (AppConstants.currentLocation.getLongitude()) + "";
        String url = AppConstants.startTripUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);
        params.put("Latitude", originLat);
        params.put("Longitude", originLng);
        // All call parameters travel as one encrypted JSON string under the key data; fetchBooking
        // and updateBookingStatus wrap theirs the same way.
        final String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> postbodyParams = new HashMap<>();
        postbodyParams.put("data", data);
        // 1001 tells onResponse to treat the reply as a start-trip result.
        sendRequest(postbodyParams, 1001, url, true, getResources().getString(R.string.loading));

    }

    /**
     * When asked, shows a fresh non-cancelable progress dialog. If the device is online, it hands
     * the stored auth token to TokenGenerationActivity with a BookingTokenRequest as callback,
     * whose onToken posts params to url. requestCodes travels with that object to SuccessListener
     * and back into onResponse.
     */
    private void sendRequest(final HashMap<String, String> params,int requestCodes, String url,
                             boolean showProgress, String message) {

        // showing progress
        if (showProgress) {
            // A new dialog replaces the field each time, so hideProgress reaches only the latest
            // one.
            progressDialog= new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            showProgress();
        }

        // Offline, the token step and the request are both skipped; the dialog just shown is
        // hidden again and a short alert is toasted.
        if (NetworkUtils.isNetworkConnected(this)) {
            TokenCallback callback = new BookingTokenRequest(this, url,
                    showProgress, requestCodes, params);
            TokenGenerationActivity request = new
                    TokenGenerationActivity(callback);
            // The auth token is read from preferences at send time; the same key also feeds the
            // Authorization header in AuthenticatedRequest.
            request.executeTokenTask(preferences.getString("authTokenDriver", ""));

        } else {
            // hiding progress on no network
            if (showProgress) {
                hideProgress();
            }
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * hiding progress dialog
     */
    final void hideProgress() {
        // Uses the dialog stored by sendRequest; every shown caller checks showProgress before
        // calling this.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * showing progress dialog
     */
    private void showProgress() {
        // Guarded so a second call does not show the dialog again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow leaves the same way as the back key: finish when FROM was
                // "activity", otherwise reopen DriverMyRideFragmentActivity with
                // FLAG_ACTIVITY_CLEAR_TOP and FROM set to CURRENTRIDE, then finish.
                if (fromScreen.equals("activity")) {
                    finish();
                } else {
                    Intent intent = new Intent(this, DriverMyRideFragmentActivity.class);
                    intent.putExtra("DRIVER_ID", driverId);
                    intent.putExtra("FROM", "CURRENTRIDE");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void fetchBooking() {
        // The language is set before the call; the reply is handled under request code 1003.
        AppHelper.setLanguageFromLocale();
        String url = AppConstants.bookingDetailsUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        // This call sends the driver as UserId, while the other calls use DriverId.
        params.put("UserId", driverId);
        params.put("BookingId", bookingId);
        final String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> postbodyParams = new HashMap<>();
        postbodyParams.put("data", data);
        sendRequest(postbodyParams, 1003, url, true, getResources().getString(R.string.loading));


    }
    private void updateBookingStatus() {
        String url = AppConstants.bookingStatusUrl;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DriverId", driverId);
        params.put("BookingId", bookingId);
        // The caller sets status first; onResponse reads the same field again for 1002.
        params.put("Status", status);
        final String data = CryptoUtils.encrypt(new JSONObject(params).toString());
        HashMap<String, String> postbodyParams = new HashMap<>();
        postbodyParams.put("data", data);
        sendRequest(postbodyParams, 1002, url, true, getResources().getString(R.string.loading));


    }


    @Override
    public void onBackPressed() {
        // Same exit rule as the up arrow in onOptionsItemSelected.
        if (fromScreen.equals("activity")) {
            finish();
        } else {
            Intent intent = new Intent(this, DriverMyRideFragmentActivity.class);
            intent.putExtra("DRIVER_ID", driverId);
            intent.putExtra("FROM", "CURRENTRIDE");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks the driver to confirm cancelling: No only closes the dialog, while Yes sends status "4"
     * through updateBookingStatus and then closes it.
     */
    public void showCancelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.confirmation));

        title.setPadding(10, 20, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        // setCancelable(false) keeps a tap outside or the back key from closing the dialog, so one
        // of the two buttons must be chosen.
        builder.setMessage(getResources().getString(R.string.sure_cancel_preorder))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.head_no), new DialogInterface.
                        OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This confirmed path is the cancel label's way to send "4"; closeImage
                        // can also send "4" without any dialog.
                        status = "4";
                        updateBookingStatus();
                        dialog.dismiss();
                    }

                });
        // The buttons and message view exist only after show(), so all styling below comes after
        // it; createFromAsset throws if the font path below is missing from assets.
        confirmDialog = builder.create();
        confirmDialog.show();
        ((TextView) confirmDialog.findViewById(android.R.id.message)).
                setTypeface(Typeface.createFromAsset(this.getAssets(), "font/helvetica.ttf"));
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

        // One LayoutParams object goes to both buttons, so each gets weight 15 and they split the
        // row evenly.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;

        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(layoutParams);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        // Positive text aligns right and negative text aligns left within their equal halves.
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.RIGHT);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.LEFT);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Called by SuccessListener with the raw body and the request code from sendRequest. 1001 and
     * 1002 are matched explicitly, and any other code, which among the shown calls is only 1003,
     * is treated as a booking-details reply.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        // Empty replies are ignored. Any parse or decrypt failure below ends in the outer catch,
        // which asks the driver to try again and leaves the screen as it is. SuccessListener has
        // already hidden the progress dialog.
        if (response.length() > 0) {
            try {
                if (requestCode == 1001) {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    // The trip screen opens unless the reply's Status is "false"; then the
                    // server's Message is shown and this screen stays.
                    JSONObject reply = new JSONObject(CryptoUtils.decrypt(jsonObject.getString("data")));
                    if (reply.optString("Status").equalsIgnoreCase("false")) {
                        AppHelper.showHtmlMessageDialog(this, reply.optString("Message"));
                        return;
                    }
                    // Origin comes from the location at reply time, while the destination pair
                    // holds the pickup coordinates from the booking.
                    originLat = (AppConstants.currentLocation.getLatitude()) + "";
                    originLng = (AppConstants.currentLocation.getLongitude()) + "";
                    Intent intent = new Intent(this, MapActivityKotlin.class);
                    intent.putExtra("ORIGIN_LAT", "" + originLat);
                    intent.putExtra("ORIGIN_LNG", "" + originLng);
                    intent.putExtra("DESTINATION_LAT", "" + destinationLat);
                    intent.putExtra("DESTINATION_LNG", "" + destinationLng);
                    // The extra names, DIVER_ID among them, and the fixed ridestatus "2" must stay
                    // as they are unless the receiving screen changes too.
                    intent.putExtra("DIVER_ID", "" + driverId);
                    intent.putExtra("RIDE_DETAILS", paymentMethod);
                    intent.putExtra("ridestatus", "2");
                    startActivity(intent);
                    finish();
                } else if (requestCode == 1002) {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    String decryptedData = CryptoUtils.decrypt(jsonObject.getString("data"));
                    // throws if the decrypted response is not JSON
                    new JSONObject(decryptedData);
                    // Set only after the reply parses, so a failed decrypt leaves both this flag
                    // and the screen untouched.
                    AppConstants.rideStatusChanged = true;
                    // All three status values leave the same way as the back key; any other status
                    // keeps the screen open.
                    if (status.equals("2")) {
                        if (fromScreen.equals("activity")) {
                            finish();
                        } else {
                            Intent intent = new Intent(this, DriverMyRideFragmentActivity.class);
                            intent.putExtra("DRIVER_ID", driverId);
                            intent.putExtra("FROM", "CURRENTRIDE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else if (status.equals("3")) {
                        if (fromScreen.equals("activity")) {
                            finish();
                        } else {
                            Intent intent = new Intent(this, DriverMyRideFragmentActivity.class);
                            intent.putExtra("DRIVER_ID", driverId);
                            intent.putExtra("FROM", "CURRENTRIDE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    } else if (status.equals("4")) {
                        if (fromScreen.equals("activity")) {
                            finish();
                        } else {
                            Intent intent = new Intent(this, DriverMyRideFragmentActivity.class);
                            intent.putExtra("DRIVER_ID", driverId);
                            intent.putExtra("FROM", "CURRENTRIDE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // The details reply is unwrapped like the others: outer JSON, then decrypt of
                    // data, then inner JSON holding a List array.
                    JSONObject jsonObject = new JSONObject(response.trim());
                    String decryptedData = CryptoUtils.decrypt(jsonObject.getString("data"));
                    JSONObject object = new JSONObject(decryptedData);
                    // Each entry overwrites the same fields and views, so with several entries the
                    // last one that parses is what stays; an empty List changes nothing.
                    JSONArray bookingArray = object.getJSONArray("List");
                    for (int index = 0; index < bookingArray.length(); index++) {
                        // An element that is not a JSON object throws ClassCastException, which
                        // reaches the outer catch, ends the loop and shows the retry toast.
                        JSONObject bookings = (JSONObject) bookingArray.get(index);
                        try {
                            bookings.getString("DriverId");
                            bookingId = bookings.getString("BookingId");
                            destinationLat = bookings.getString("PickupLatitude");
                            destinationLng = bookings.getString("PickupLongitude");
                            // As on the intent path, these reads only require the keys to exist.
                            bookings.getString("DropLatitude");
                            bookings.getString("DropLongitude");

                            paymentMethod = bookings.getString("Payment");

                            totalPrice=bookings.getString("TotalRidePrice");

                            // If actionbtns is missing, this throws and the catch below skips the
                            // entry.
                            acceptOrRejectFlag =  bookings.getJSONObject("actionbtns").getString("acceptorreject");
                            cancelFlag =  bookings.getJSONObject("actionbtns").getString("cancel");
                            startTripFlag =  bookings.getJSONObject("actionbtns").getString("starttrip");
                            // Here the price is set before PaymentType is read, so a missing
                            // PaymentType still leaves the new price on screen.
                            priceText.setText(getResources().getString(R.string.head_chf) + " " + totalPrice);
                            paymentType = bookings.getString("PaymentType");
                            if (paymentType.equals("2")) {
                                payImage.setImageResource(R.drawable.credit_card);
                            } else {
                                payImage.setImageResource(R.drawable.pay_cash);
                            }
                            if (acceptOrRejectFlag.equals("true")) {
                                prebookButton.setVisibility(View.VISIBLE);
                                closeImage.setVisibility(View.VISIBLE);
                                rejectButton.setVisibility(View.GONE);
                                prebookButton.setText(getResources().getString(R.string.acceptpre_order));
                            } else if (cancelFlag.equals("true") && startTripFlag.equals("true")) {
                                closeImage.setVisibility(View.GONE);
                                prebookButton.setVisibility(View.VISIBLE);
                                rejectButton.setVisibility(View.VISIBLE);
                                prebookButton.setText(getResources().getString(R.string.startpreorder));
                                rejectButton.setText(getResources().getString(R.string.cancelpreorder));
                            } else if (cancelFlag.equals("true")) {
                                closeImage.setVisibility(View.GONE);
                                prebookButton.setVisibility(View.GONE);
                                rejectButton.setVisibility(View.VISIBLE);
                                rejectButton.setText(getResources().getString(R.string.cancelpreorder));
                            } else if (startTripFlag.equals("true")) {
                                prebookButton.setVisibility(View.VISIBLE);
                                closeImage.setVisibility(View.GONE);
                                rejectButton.setVisibility(View.GONE);
                                prebookButton.setText(getResources().getString(R.string.startpreorder));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Skips this entry's date and detail block; fields already set from it
                            // stay.
                            continue;
                        }
                        // An error here stops only this entry's remaining views, and the loop
                        // moves on to the next entry.
                        try {
                            String bookingDate = "";
                            String bookingTime = "";
                            String day = "";
                            // raw date and time are shown unless they can be reformatted
                            try {
                                String date = bookings.getString("BookingDateTime");
                                String[] separatedStr = date.split(" ");
                                bookingDate = separatedStr[0];
                                bookingTime = separatedStr[1];
                                // Same API 24 rule and fallbacks as on the intent path.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Date dayFormat = new SimpleDateFormat("yyyy-MM-dd").parse(separatedStr[0]);
                                    day = new SimpleDateFormat("EEEE").format(dayFormat);
                                    Date day1 = new SimpleDateFormat("yyyy-MM-dd").parse(bookingDate);
                                    bookingDate = new SimpleDateFormat("dd MMM. yyyy").format(day1);
                                    String bookingTimes[] = bookingTime.split(":");
                                    bookingTime = bookingTimes[0] + ":" + bookingTimes[1];
                                }
                            } catch (Exception e) {

                            }
                            dateText.setText(getString(R.string.pickup_date) + " " + day + ", " + bookingDate);
                            numberText.setText(bookings.getString("BookingId"));
                            pickupTimeText.setText(bookingTime + "h");
                            nameText.setText(bookings.getString("RiderName"));
                            if (bookings.has("DriverNotes")) {
                                if (!bookings.getString("DriverNotes").equals("")) {
                                    driverMessageText.setText(bookings.getString("DriverNotes"));
                                }
                            }
                            // Same car-type mapping as on the intent path.
                            if (bookings.getString("CarTypeId").equals("1")) {
                                carImage.setImageResource(R.drawable.ic_budget_car_s);
                                countText.setText("4");
                                carTypeText.setText(getString(R.string.head_budget));
                            } else if (bookings.getString("CarTypeId").equals("2")) {
                                carImage.setImageResource(R.drawable.ic_luxury_car_s);
                                countText.setText("4");
                                carTypeText.setText(getString(R.string.head_luxury));
                            } else {
                                carImage.setImageResource(R.drawable.ic_van_car_s);
                                countText.setText("7");
                                carTypeText.setText(getString(R.string.head_van));
                            }
                            addressToText.setText(bookings.getString("DropLocation"));
                            kmText.setText(bookings.getString("TotalKm") + " " + getResources().getString(R.string.km));
                            addressText.setText(bookings.getString("PickupLocation"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.plasetry), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
