package com.valsario;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.model.LatLng;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.RequestHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Booking screen where the rider picks car type, ride type, payment method and booking time, then
 * either books directly when logged in or is sent through login as a guest.
 */
public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener,
        com.valsario.Common.ResponseListener {

    private com.google.android.gms.maps.c map;
    LatLng currentLocation;
    LatLng pickupLatLng;
    LatLng dropLatLng;
    public String ridePrice;
    public String bookingType;
    public String rideType = "";
    public String paymentMethod = "";
    /**
     * Compared against "yes" and "no" to decide whether card payment needs a card to be added
     * first.
     */
    String cardAdded = "no";
    /**
     * Time texts restored into the labels for car type ids "1", "2" and "3" when switching back to
     * on-time booking.
     */
    String budgetAddress = "";
    String luxuryAddress = "";
    String endTime = "";
    int rentalHours = 0;
    String selectedRentalId = null;
    String driverNotes = "";
    public String bookingDate2 = "";
    int mapMode = 0;
    TextView budgetLabel;
    TextView bookingStatusText;
    TextView extraText;
    TextView bookButton2;
    ImageView budgetCheck;

    TextView cardOption;
    TextView cardButton;
    TextView hourOption;
    LinearLayout defaultHourLayout;

    String cancelMessage = "";
    SharedPreferences preferences;


    TimePicker timePicker;
    ImageView budgetInfoIcon;
    ImageView carTypeIcon5;

    AlertDialog alertDialog;

    JSONObject bookingData;
    LinearLayout dateRow;
    LinearLayout normalBookingLayout;
    TextView bookButton;
    TextView cardDetailsRow;
    String riderId;
    LinearLayout addressRow;
    RelativeLayout bottomPanel;
    /**
     * "1" lets a rider book without a card on file; "2" sends a rider without a card to the
     * payment screen.
     */
    String paymentType="";
    String bookingTime = "";
    String bookingDate = "";
    String bookingId = "";
    TextView cardSubtitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_screen);
        preferences = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
        preferences.edit();
        // bookingTime starts empty here, so it is always loaded from the stored GUEST_ID, or ""
        // when that preference is missing.
        if (bookingTime.equals("")) {
            bookingTime = preferences.getString("GUEST_ID", "");
        }
        bookingId = getString(R.string.as_guest_payment_to);

        setUpToolbarAndMap();
    }

    String pendingAction = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cash hides the card panels; the chosen method gets the grey200 background with black
            // text, the other gets white with dark gray.
            case R.id.cash:
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
                AppConstants.selectedPayment = "cash";
                paymentMethod = "cash";
                cardButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                cardOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                cardButton.setTextColor(getResources().getColor(R.color.dark_gray));
                cardOption.setTextColor(getResources().getColor(R.color.black_color));
                break;
            case R.id.card:
                paymentMethod = "card";
                // The card details are shown only when a card is on file; otherwise selecting card
                // changes only the highlight.
                if (cardAdded.equals("yes")) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    cardDetailsRow.setVisibility(View.VISIBLE);
                    cardSubtitle.setVisibility(View.GONE);
                }
                AppConstants.selectedPayment = paymentMethod;
                cardOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                cardButton.setBackgroundColor(getResources().getColor(R.color.grey200));
                cardButton.setTextColor(getResources().getColor(R.color.black_color));
                cardOption.setTextColor(getResources().getColor(R.color.dark_gray));
                break;

            case R.id.bookcar: {//go to booking
                // The button is disabled up front and re-enabled on every path except a guest
                // pre-time booking, where it stays disabled.
                bookButton.setEnabled(false);
                if (riderId != null && riderId.length() != 0) {
                    bookButton.setEnabled(true);
                    // A logged-in rider with no card on file may book only with paymentType "1";
                    // any other payment type stops here with the add-card dialog.
                    if (!cardAdded.equals("") && cardAdded.equals("no") && !paymentType.equals("1")) {
                        showAlertDialog(getResources().getString(R.string.pls_add_valid_creditcard), "CardNotAdded");
                        break;
                    }
                    if (paymentType.equals("2")) {
                        if (cardAdded.equals("no")) {
                            bookButton.setEnabled(true);
                            Intent intent = new Intent(BookingScreen.this, EditPayment.class);
                            intent.putExtra("RIDER_ID", riderId);
                            startActivityForResult(intent, 101);
                        } else {
                            bookRide();
                        }
                    } else {
                        bookRide();
                    }
                    bookButton.setEnabled(true);
                    break;
                }
                // Guests cannot book for a later time, so a pre-time selection stops here with a
                // toast.
                if (bookingType.equals("pre-time")) {
                    bookButton.setEnabled(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                // guest booking: keep the selection and continue through login
                AppConstants.ridePrice = ridePrice;
                AppConstants.rideType = rideType;
                AppConstants.rentalHours = rentalHours;
                AppConstants.rentalPlanId = selectedRentalId;
                AppConstants.paymentMethod = paymentMethod;
                // The coordinate strings are expected as "latitude,longitude"; a value without a
                // comma makes the index-1 access throw.
                String[] pickupParts = AppConstants.pickupCoordinates.split(",");
                String pickupLatitude = pickupParts[0];
                String pickupLongitude = pickupParts[1];
                String[] dropParts = AppConstants.dropCoordinates.split(",");
                String dropLatitude = dropParts[0];
                String dropLongitude = dropParts[1];
                HashMap<String, String> bookingParams = new HashMap<>();
                RequestHelper.prepare();
                bookingParams.put("RiderId", riderId);
                bookingParams.put("PickupLocation", AppConstants.pickupLocation);
                bookingParams.put("DropLocation", AppConstants.dropLocation);
                bookingParams.put("PickupLatitude", pickupLatitude);
                bookingParams.put("DropLatitude", dropLatitude);
                bookingParams.put("PickupLongitude", pickupLongitude);
                bookingParams.put("DropLongitude", dropLongitude);
                bookingParams.put("PickupPlaceId", AppConstants.pickupPlaceId);
                bookingParams.put("DropPlaceId", AppConstants.dropPlaceId);
                bookingParams.put("BookingType", bookingType.equals("pre-time") ? "2" : "1");
                bookingParams.put("CarTypeId", AppConstants.carTypeId);
                bookingParams.put("RideType", rideType.equalsIgnoreCase("kilometer") ? "2" : "1");
                // Kilometer rides send an empty rental plan id; every other ride type sends the
                // selected plan.
                bookingParams.put("RentalPlanId", rideType.equals("kilometer") ? "" : selectedRentalId);
                bookingParams.put("hour", String.valueOf(rentalHours));
                bookingParams.put("PaymentType", paymentType);
                bookingParams.put("RidePrice", ridePrice);
                bookingParams.put("BookingFrom", "1");
                bookingParams.put("DriverNotes", driverNotes);
                bookingParams.put("Language", AppConstants.language);
                bookingParams.put("environment", AppConstants.environment);
                bookingParams.put("Platform", "2");
                String requestJson = "" + new JSONObject(bookingParams);
                try {
                    new JSONObject(requestJson);
                } catch (Exception ignored) {
                }
                Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);
                intent.putExtra("FROM", "guestLogin");
                intent.putExtra("DROPUPFinal", dropLatLng);
                intent.putExtra("dropup", pickupLatLng);
                // The drop point goes under "DROPUPFinal" and the pickup under "dropup", and the
                // whole parameter map is passed as a serializable extra.
                intent.putExtra("map", bookingParams);
                startActivity(intent);
                bookButton.setEnabled(true);
                break;
            }
            case R.id.loginregister_btn:
                // Each car type shows the later-booking text in its label while a later booking is
                // pending; a visible icon with that text blocks the route request with a toast.
                if (budgetInfoIcon.getVisibility() == View.VISIBLE
                        && budgetLabel.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                if (carTypeIcon5.getVisibility() == View.VISIBLE
                        && extraText.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                if (budgetCheck.getVisibility() == View.VISIBLE
                        && bookButton2.getText().toString().equals(getResources().getString(R.string.later_booking))) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
                    break;
                }
                requestRouteInfo();
                break;
            case R.id.drivernotes:
                showDriverNotesDialog();
                break;
            case R.id.prebooking:
            case R.id.tvDatePrebook:
                if (riderId != null && riderId.length() != 0) {
                    if (v.getId() == R.id.prebooking) {
                        if (bookingStatusText.isSelected()) {
                            setPreTimeBooking();
                        } else {
                            // For car type ids "1", "2" and "3", an empty stored time text for
                            // that type means there is no on-time option to return to, so the
                            // pre-time picker opens instead.
                            if (budgetAddress.equals("") && budgetAddress.length() == 0 && AppConstants.carTypeId.equals("1")) {
                                setPreTimeBooking();
                            } else if (luxuryAddress.equals("") && luxuryAddress.length() == 0 && AppConstants.carTypeId.equals("2")) {
                                setPreTimeBooking();
                            } else if (endTime.equals("") && endTime.length() == 0 && AppConstants.carTypeId.equals("3")) {
                                setPreTimeBooking();
                            } else {
                                // Switching back to on-time restores the stored time text into the
                                // label that belongs to the current car type.
                                updateBookingDateTime();

                                bookingType = "on-time";
                                AppConstants.bookingType = "on-time";
                                if (AppConstants.carTypeId.equals("1")) {
                                    budgetLabel.setText(budgetAddress);
                                } else if (AppConstants.carTypeId.equals("2")) {
                                    extraText.setText(luxuryAddress);
                                } else if (AppConstants.carTypeId.equals("3")) {
                                    bookButton2.setText(endTime);
                                }

                                bookingStatusText.setSelected(true);
                                bookingStatusText.setBackgroundColor(getResources().getColor(R.color.grey200));
                                bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
                                // The marker is added only when a current location is known.
                                if (currentLocation != null) {
                                    mapMode = 2;
                                    addDropMarker(currentLocation, "outer", "inner");
                                }
                            }
                        }
                    } else {
                        // The date text reuses the long-click handler of the booking status view.
                        bookingStatusText.performLongClick();
                    }
                }
                break;
            case R.id.imgClosePreDate:
                dateRow.setVisibility(View.GONE);
                normalBookingLayout.setVisibility(View.VISIBLE);
                AppConstants.bookingType = "";
                updateBookingDateTime();
                submitBooking2();
                selectOnTime();
                break;
            case R.id.tvLoginRegister: {
                AppConstants.ridePrice = ridePrice;
                AppConstants.rideType = rideType;
                AppConstants.rentalHours = rentalHours;
                AppConstants.rentalPlanId = selectedRentalId;
                AppConstants.paymentMethod = paymentMethod;
                // Unlike the guest booking path, this path also keeps the booking date, and it
                // sends no parameter map to the login screen.
                AppConstants.bookingDate = bookingDate2;
                Intent intent = new Intent(BookingScreen.this, LoginMobileActivity.class);
                intent.putExtra("FROM", "booking");
                intent.putExtra("DROPUPFinal", dropLatLng);
                intent.putExtra("dropup", pickupLatLng);
                startActivity(intent);
                break;
            }

            case R.id.budgetcar:
            case R.id.bugettime:
            case R.id.budgetname:
                showBudgetTaxi();
                break;
            case R.id.luxurycar:
            case R.id.luxurytime:
            case R.id.luxuryname:
                refreshBookingView();
                break;
            case R.id.vancar:
            case R.id.vantime:
            case R.id.vanname:
                showVanTaxi();
                break;
            case R.id.hour:
            case R.id.oldLay_hour:
                pendingAction = "1";
                // The selected state is inverted relative to the label: selected means kilometer
                // mode is active, so clicking it switches to hour mode, and clicking it while
                // unselected switches to kilometer mode with zero rental hours.
                if (hourOption.isSelected()) {
                    hourOption.setBackgroundColor(getResources().getColor(R.color.grey200));
                    hourOption.setTextColor(getResources().getColor(R.color.black_color));
                    requestCarTypes();
                    rideType = "hour";
                    hourOption.setSelected(false);
                } else {
                    hourOption.setBackgroundResource(R.color.grey200);
                    rentalHours = 0;
                    hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
                    rideType = "kilometer";
                    submitBooking2();
                    hourOption.setSelected(true);
                }
                break;
            case R.id.imgClosePreHour:
                defaultHourLayout.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.GONE);
                hourOption.setSelected(false);
                // Clearing the selected state first makes this click take the kilometer branch of
                // the hour toggle, which sets pendingAction to "1"; the next line then resets it
                // to "".
                hourOption.performClick();
                pendingAction = "";

                break;
            case R.id.tvLogout1:
                cardDetailsRow.performClick();
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            case R.id.close:
                if (NetworkUtils.isNetworkConnected(BookingScreen.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BookingScreen.this);
                    // "Yes" is bound to the neutral button and "No" to the positive button.
                    builder.setMessage(getResources().getString(R.string.alert_cancelbooking)).setNeutralButton(getResources().getString(R.string.head_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Leaving the booking resets the payment choice to card and clears
                                // both locations, then returns to MainActivity with everything
                                // above it removed from the back stack.
                                AppConstants.selectedPayment = "card";
                                AppConstants.dropLocation = "";
                                AppConstants.pickupLocation = "";

                                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                                intent.putExtra("FROM", "booking");
                                intent.putExtra("ID", riderId);
                                intent.putExtra("NAME", CryptoUtils.riderName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception ignored) {
                            }

                        }
                    }).setCancelable(false).setPositiveButton(getResources().getString(R.string.head_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view and the dialog buttons are looked up after show(), since
                    // they exist only once the dialog has been shown.
                    TextView myMsg = (TextView) alert.findViewById(android.R.id.message);
                    Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

                    myMsg.setTypeface(font);
                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    Toast.makeText(BookingScreen.this, getApplicationContext().getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These receivers are registered in onResume; driverReceiver is paired with onPause
        // instead.
        unregisterReceiver(visibleTextReceiver);
        unregisterReceiver(visibleReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                AppConstants.selectedPayment = "card";
                AppConstants.dropLocation = "";
                AppConstants.pickupLocation = "";

                Intent intent = new Intent(BookingScreen.this, MainActivity.class);
                intent.putExtra("FROM", "booking");
                intent.putExtra("ID", riderId);
                intent.putExtra("NAME", CryptoUtils.riderName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception ignored) {
            }
            // Called again outside the try block so the screen still closes if the navigation
            // above throws.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, which the empty catch
            // absorbs.
            unregisterReceiver(driverReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.pendingEvent = "";
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        IntentFilter mHandleMessageReceiver = new IntentFilter("com.mydata");
        registerReceiver(driverReceiver, mHandleMessageReceiver);
        try {
            registerReceiver(visibleReceiver, new IntentFilter("visible"));
            // The same receiver is registered for both "visible" and "visiblepick"; one
            // unregisterReceiver call removes both registrations.
            registerReceiver(visibleReceiver, new IntentFilter("visiblepick"));
            registerReceiver(visibleTextReceiver, new IntentFilter("visible_text"));
        } catch (Exception ignore) {
        }
        // onResume already runs on the UI thread, so this runnable runs immediately rather than
        // being queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitBooking2();
                postRiderSession();
                // The booking date is filled in only when none is stored yet.
                if (bookingDate.equals("")) {
                    updateBookingDateTime();
                }
            }
        });
    }

}
