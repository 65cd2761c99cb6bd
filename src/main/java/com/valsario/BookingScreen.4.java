package com.valsario;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.h_2;
import com.google.android.gms.maps.model.i_2;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.EventLogger;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the booking flow. It builds the hour, fee, payment and capacity dialogs, and it
 * keeps the ride and booking state those dialogs change.
 */
public class BookingScreen extends AppCompatActivity
        implements com.google.android.gms.maps.e, View.OnClickListener, ResponseListener {

    ArrayList markers = null;
    int cardWidth;
    int cardHeight;
    h_2 routeOverlay;
    i_2 pickUpMarker = null;
    i_2 dropMarker3 = null;
    i_2 carMarker = null;
    i_2 etaMarker = null;
    /**
     * Holds "hour" after an hour is applied and "kilometer" after the hour picker is cancelled. It
     * starts out empty, and showCapacityDialog treats anything other than "kilometer"
     * (case-insensitive) as hourly.
     */
    public String rideType = "";
    String budgetAddress = "";
    String luxuryAddress = "";
    String endTime = "";
    /**
     * Starts at 1 to match the picker's minimum. It is copied into pickerValue each time the
     * picker opens.
     */
    int selectedHours = 1;
    int pickerValue = 1;
    /**
     * Stays 0 until an hour count is applied in the hour picker.
     */
    int rentalHours = 0;
    String rentalPlanId =null;
    public String bookingDate2 = "";
    public String bookingDate3 = "";
    int mapMode = 0;

    private com.google.android.gms.maps.c mMap;
    AlertDialog dialog;

    Calendar currentCalendar;
    Calendar bookingCalendar;
    /**
     * Holds "pre-time" or "on_time".
     */
    public String bookingType;
    LatLng currentLocation;
    JSONArray rentalPlans;
    String[] carTypeNames;
    TextView featureText;
    TextView infoBtn;
    TextView infoBtn2;
    TextView distanceText;
    TextView bookingStatusText;
    TextView hourOption;
    LinearLayout defaultHourLayout;
    LinearLayout addressRow;
    String bookingNote = "";

    String riderId;

    // Lets the rider choose how many hours to rent the car for
    private void showHourPicker() {
        View inflate = LayoutInflater.from(BookingScreen.this).inflate(R.layout.activity_date_time_picker, null);
        AlertDialog.Builder multiDialog = new AlertDialog.Builder(BookingScreen.this);
        multiDialog.setView(inflate);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.hint_hours));
        textView.setTextColor(getResources().getColor(R.color.black_color));
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        multiDialog.setCustomTitle(textView);
        final DatePicker datePicker = (DatePicker) inflate.findViewById(R.id.datepicker_intime);
        final TimePicker timePicker = (TimePicker) inflate.findViewById(R.id.timePicker1);
        final LinearLayout ll = (LinearLayout) inflate.findViewById(R.id.datTimeLayout);
        timePicker.setVisibility(View.GONE);
        datePicker.setMaxDate(30);
        ll.setVisibility(View.GONE);
        final String defaultHour = getResources().getString(R.string.hours);
        String kmunits = getResources().getString(R.string.km);
        // The range is 1 to 10. The displayed values replace the numbers, so carTypeNames must
        // hold at least 10 entries, one for each value from min to max; NumberPicker rejects a
        // shorter array.
        NumberPicker picker = (NumberPicker) inflate.findViewById(R.id.numberPicker);
        setPickerDividerColor(picker, getResources().getColor(R.color.darkgreen));
        picker.setVisibility(View.VISIBLE);
        picker.setMinValue(1);
        picker.setMaxValue(10);
        picker.setValue(selectedHours);
        picker.setDescendantFocusability((NumberPicker.FOCUS_BLOCK_DESCENDANTS));
        picker.setDisplayedValues(carTypeNames);
        picker.setWrapSelectorWheel(false);
        // Seeds the value from the current choice, so pressing Apply without scrolling keeps the
        // previous hour count.
        pickerValue = selectedHours;
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                BookingScreen.this.pickerValue = i1;
            }
        });
        multiDialog.setPositiveButton(getResources().getString(R.string.head_apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int hours2 = pickerValue;
                selectedHours = hours2;
                rentalHours = hours2;
                try {
                    // Hour N maps to the plan at index N - 1, so the plans must be ordered by hour
                    // and there must be at least as many plans as the hour chosen. If the lookup
                    // fails, the error is only logged: rentalPlanId keeps its earlier value and
                    // the booking still goes ahead.
                    JSONObject jsonObject = rentalPlans.getJSONObject(hours2 - 1);
                    rentalPlanId    =jsonObject.getString("RentalPlanId");
                    AppConstants.rentalPlanId   =rentalPlanId;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All state and views are updated before submitBooking2 runs.
                rideType = "hour";
                distanceText.setText(rentalHours + getResources().getString(R.string.new_hour));
                addressRow.setVisibility(View.VISIBLE);
                defaultHourLayout.setVisibility(View.GONE);
                submitBooking2();
                dialog.dismiss();

            }
        });
        multiDialog.setNeutralButton(getResources().getString(R.string.head_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Resets to kilometer pricing and deselects the hour option before re-running its
                // click handler, so the handler sees it unselected.
                if (hourOption.isSelected()) {
                    rideType = "kilometer";
                    hourOption.setSelected(false);
                    hourOption.performClick();
                }
                dialog.dismiss();
            }
        });
        multiDialog.setCancelable(false);
        hourOption.setSelected(true);
        hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        hourOption.setTextColor(getResources().getColor(R.color.dark_gray));
        AlertDialog dialog2 = multiDialog.create();
        dialog2.show();
        // Buttons only exist once the dialog is shown, so styling has to follow show(). -3 is the
        // neutral button and -1 the positive one.
        dialog2.getButton(-3).setAllCaps(false);
        dialog2.getButton(-1).setAllCaps(false);
        dialog2.getButton(-3).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog2.getButton(-1).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Shows the fee text as the message. The only way out is Agree, which closes the dialog and
     * then submits the booking.
     */
    public void showCancellationFee(String taxiName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.cancellation_fee));
        textView.setPadding(10, 20, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(textView);
        alertDialogBuilder
                .setMessage(taxiName)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        submitBooking();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        // Loads the font from assets again on every call.
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alertDialog.getButton(-3).setAllCaps(false);
        alertDialog.getButton(-1).setAllCaps(false);
        // Layout params to modify the this button in horizontal LinearLayout
        Button btnPositive = alertDialog.getButton(-1);
        // This cast assumes the dialog's buttons sit in a LinearLayout. Weight 15 with centred
        // gravity centres the single button.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;
        btnPositive.setLayoutParams(layoutParams);
        alertDialog.getButton(-1).setGravity(Gravity.CENTER);
        alertDialog.getButton(-3).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Coordinates are passed as decimal strings, so a latitude of 47.37 is sent as "47.37". A null
     * source or destination throws a NullPointerException, which is caught and logged, so no
     * directions are requested or logged.
     */
    public void storeRoute(LatLng source, LatLng destination) {
        try {
            loadDirections(source.latitude + "", source.longitude + "",
                    destination.latitude + "", destination.longitude + "");
            EventLogger.log("PickUp.latitude", String.valueOf(source.latitude));
            EventLogger.log("PickUp.longitude", String.valueOf(source.longitude));
        } catch (NullPointerException mpe) {
            mpe.printStackTrace();
        }
    }
    public void showEnableCardPayment(String taxiName) {
        String msg = taxiName;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.enable_card_payment));
        textView.setPadding(10, 20, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(textView);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.dia_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BookingScreen.this.dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent myProfileIntent = new Intent(BookingScreen.this, EditPayment.class);
                        myProfileIntent.putExtra("RIDER_ID", riderId);
                        // An empty bookingNote opens the payment screen in ADDPAYMENT mode. Any
                        // other value opens it in EDITPAYMENT mode.
                        if (bookingNote.equals("")) {
                            myProfileIntent.putExtra("FROM", "ADDPAYMENT");
                        } else {
                            myProfileIntent.putExtra("FROM", "EDITPAYMENT");
                        }
                        startActivity(myProfileIntent);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alertDialog.getButton(-2).setAllCaps(false);
        alertDialog.getButton(-1).setAllCaps(false);
        Button btnPositive = alertDialog.getButton(-1);
        Button btnNegative = alertDialog.getButton(-2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.weight = 15;
        layoutParams.gravity = Gravity.CENTER;
        btnPositive.setLayoutParams(layoutParams);
        btnNegative.setLayoutParams(layoutParams);
        // The positive and negative buttons share one LayoutParams object. Their gravity then
        // pushes them to opposite sides.
        alertDialog.getButton(-1).setGravity(Gravity.RIGHT);
        alertDialog.getButton(-2).setGravity(Gravity.LEFT);
        alertDialog.getButton(-2).setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.getButton(-1).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Only the exact string "true" selects pre-time; every other value selects on_time. The value
     * must not be null.
     */
    public void updateBookingType(String value) {
        if (value.equals("true")) {
            bookingType = "pre-time";
        } else {
            bookingType = "on_time";
        }

        // The label of the selected car type shows the later booking, the others keep their address
        if (AppConstants.selectedCarType.equals("1")) {
            featureText.setText(getResources().getText(R.string.later_booking));
            if (!luxuryAddress.equals("") && luxuryAddress.length() != 0) {
                infoBtn2.setText(luxuryAddress);
            }
            if (!endTime.equals("") && endTime.length() != 0) {
                infoBtn.setText(endTime);
            }
        } else if (AppConstants.selectedCarType.equals("2")) {
            if (!budgetAddress.equals("") && budgetAddress.length() != 0) {
                featureText.setText(budgetAddress);
            }
            if (!endTime.equals("") && endTime.length() != 0) {
                infoBtn.setText(endTime);
            }
            infoBtn2.setText(getResources().getText(R.string.later_booking));
        } else if (AppConstants.selectedCarType.equals("3")) {
            if (!luxuryAddress.equals("") && luxuryAddress.length() != 0) {
                infoBtn2.setText(luxuryAddress);
            }
            if (!budgetAddress.equals("") && budgetAddress.length() != 0) {
                featureText.setText(budgetAddress);
            }
            infoBtn.setText(getResources().getText(R.string.later_booking));
        }
        bookingStatusText.setSelected(false);
        bookingStatusText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
        // Without a known location, the drop marker is not redrawn and mapMode stays as it was.
        if (currentLocation != null) {
            mapMode = 2;
            addDropMarker(currentLocation, "outer", "inner");
        }
    }
    // Sets the booking date strings to the current date and minute
    public void updateBookingDateTime() {
        currentCalendar = Calendar.getInstance();
        int year = currentCalendar.get(Calendar.YEAR);
        String curYear = String.valueOf(year);
        int month = currentCalendar.get(Calendar.MONTH);
        String curMonth = String.valueOf(month);
        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        String curDay = String.valueOf(day);
        // Calendar.MONTH counts from 0, hence the + 1. For example, day 5 with MONTH 2 gives
        // "5-3-" followed by the year.
        String date1 = curYear + "-" + (Integer.parseInt(curMonth) + 1) + "-" + curDay;
        Date dt = currentCalendar.getTime();
        String min;
        String date = "";
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String curTime = sdf.format(dt);
        Date dateObj = null;
        try {
            dateObj = sdf.parse(curTime);
        } catch (final Exception e) {
        }
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String newHour = format.format(dateObj);
        SimpleDateFormat format2 = new SimpleDateFormat("mm");
        String newMinute = format2.format(dateObj);
        // Seconds are always written as 00, so the booking time is rounded down to the minute.
        min = newHour + ":" + newMinute + ":00";
        bookingCalendar = Calendar.getInstance();
        // The five-argument set leaves SECOND and MILLISECOND at their current values. Only the
        // minute precision is used in the strings.
        bookingCalendar.set(Integer.parseInt(curYear), Integer.parseInt(curMonth), Integer.parseInt(curDay), Integer.parseInt(newHour), Integer.parseInt(newMinute));
        bookingDate3 = bookingCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (bookingCalendar.get(Calendar.MONTH) + 1) + "-" + bookingCalendar.get(Calendar.YEAR);
        date = bookingCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (bookingCalendar.get(Calendar.MONTH) + 1) + "-" + bookingCalendar.get(Calendar.YEAR) + " " + min;
        bookingDate2 = date;
    }
    public void setPreTimeBooking() {
            bookingType = "pre-time";
            AppConstants.bookingType = "pre-time";
            bookingStatusText.setBackgroundColor(getResources().getColor(R.color.grey200));
            bookingStatusText.setTextColor(getResources().getColor(R.color.black_color));
            showDateTimeDialog(getResources().getString(R.string.head_date));
            bookingStatusText.setSelected(false);
            if (currentLocation != null) {
                mapMode = 2;
                addDropMarker(currentLocation, "outer", "inner");
            }
    }
    /**
     * Expects the "dd-MM-yyyy" form used by bookingDate3. If parsing fails, the current time is
     * returned instead of the input. SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over into the next month or year rather than failing.
     */
    public Date parseDate(String date) {
        Date mDate = new Date();
        String DATE_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        try {
            mDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;
    }
    /**
     * Does nothing unless both routeOverlay and markers are non-null. Any exception is only
     * logged, and the steps after the one that threw are skipped.
     */
    public void clearMap() {
        try {
            if (routeOverlay != null && markers != null) {
                pickUpMarker.q2(false);
                dropMarker3.q2(false);
                carMarker.q2(false);
                etaMarker.q2(false);
                routeOverlay.a();
                markers.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // Picks the car card size for the screen density
    public void applyDensityLayout () {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        int size = this.getResources().getConfiguration().screenLayout;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                cardWidth = 62;
                cardHeight = 32;
                break;
            // This group stops at 340; 360 is handled with the larger sizes further down.
            case DisplayMetrics.DENSITY_260:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_280:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_300:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_340:
                cardWidth = 62;
                cardHeight = 32;
                break;
            case DisplayMetrics.DENSITY_400:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_420:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_440:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_560:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_360:
                cardWidth = 66;
                cardHeight = 35;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                cardWidth = 66;
                cardHeight = 35;
                break;
            default:
                cardWidth = 62;
                cardHeight = 32;
                break;
        }
    }
    /**
     * The number "1", "2" or "3" picks the car label and image. Any other value leaves those views
     * as the layout defines them. discount is shown as the discount percentage and discount1 as
     * the VAT percentage.
     */
    public void showCapacityDialog(String number, String budget, String seat, String fare, String fare1,
                                   String fare2, String discount, String price, String total,
                                   String fare4, String fare5, String fare6,
                                   String discount1, String discount2) {
        LayoutInflater inflater = LayoutInflater.from(BookingScreen.this);
        View contentLayout = (View) inflater.inflate(R.layout.capacity_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentLayout);
        TextView budgetName = (TextView) contentLayout.findViewById(R.id.cartype);
        TextView capacityLabel = (TextView) contentLayout.findViewById(com.mapbox.maps.R.id.title);
        TextView capacity = (TextView) contentLayout.findViewById(R.id.capacity);
        TextView sevenSite = (TextView) contentLayout.findViewById(R.id.tv_budget_capacity);
        TextView static1 = (TextView) contentLayout.findViewById(R.id.tv_budget_capacity1);
        TextView packgeprce = (TextView) contentLayout.findViewById(R.id.price);
        TextView ridecost = (TextView) contentLayout.findViewById(R.id.tv_ride_cost);
        TextView vatprice = (TextView) contentLayout.findViewById(R.id.tv_vat_price);
        TextView dePrice = (TextView) contentLayout.findViewById(R.id.dicountPercantage);
        TextView disPrice = (TextView) contentLayout.findViewById(R.id.tv_dis_price);
        TextView totPrice = (TextView) contentLayout.findViewById(R.id.tv_tot_ride_price);
        TextView offer = (TextView) contentLayout.findViewById(R.id.fares);
        TextView discount5 = (TextView) contentLayout.findViewById(R.id.vatDisPrice);

        ImageView carImage = (ImageView) contentLayout.findViewById(R.id.budgetcar);
        if (number.equals("1")) {
            budgetName.setText(getResources().getString(R.string.head_budget) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_budget_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + discount1 + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);

        } else if (number.equals("2")) {
            budgetName.setText(getResources().getString(R.string.head_luxury) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_luxury_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + discount1 + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);
        } else if (number.equals("3")) {
            budgetName.setText(getResources().getString(R.string.head_van) + " " + "|");
            capacity.setText(" " + getResources().getString(R.string.capacity));
            carImage.setImageResource(R.drawable.ic_van_car_s);
            discount5.setText(getResources().getString(R.string.vat) + " " + discount1 + "%");
            dePrice.setText(getResources().getString(R.string.head_title_discount) + " " + discount + "%");
            disPrice.setText(price);

        }
        sevenSite.setText(" " + "Max" + " " + budget);
        static1.setText(" " +"Max" + " " +  seat);
        // Kilometer pricing is shown only for the "kilometer" ride type; everything else,
        // including the empty default, shows hourly pricing.
        if(rideType.equalsIgnoreCase("kilometer")){
            capacityLabel.setText(getResources().getString(R.string.km_pricing) );
        }else{
            capacityLabel.setText(getResources().getString(R.string.hourly_pricing) );
        }
        packgeprce.setText(fare);
        ridecost.setText(fare1);
        vatprice.setText(fare2);
        totPrice.setText(total);
        // The parameters are not in positional order here: fare4 is the base fare, fare6 the
        // per-minute rate and fare5 the per-kilometer rate. For example, fare4 "5", fare6 "0.5"
        // and fare5 "2" read as "5 base / 0.5 min / 2 km", each with the currency label before it.
        offer.setText(getResources().getString(R.string.fares) + " "+   getResources().getString(R.string.head_chf) + " " + fare4 + " " + getResources().getString(R.string.base) + " / " + getResources().getString(R.string.head_chf) + " " + fare6 + " " + getResources().getString(R.string.min) + " / " + getResources().getString(R.string.head_chf) + " " + fare5 + " " + getResources().getString(R.string.head_km_wise) + " / " + getResources().getString(R.string.vat) + " " + discount1 + "%");

        builder.setPositiveButton(R.string.head_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.show();

        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        messageText.setTypeface(face);

        alert.getButton(-3).setAllCaps(false);
        alert.getButton(-1).setAllCaps(false);
        Button btnPositive = alert.getButton(-1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        // Weight 10 widens the OK button within the button bar before it is centred.
        layoutParams.weight = 10;
        btnPositive.setLayoutParams(layoutParams);
        alert.getButton(-1).setGravity(Gravity.CENTER);
        alert.getButton(-3).setTextColor(getResources().getColor(R.color.colorPrimary));
        alert.getButton(-1).setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}
