package com.valsario;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i_2;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener, ResponseListener {

    TextView fareText, durationText, etaText, distanceText, hourOption, cashLabel, cardOption, cardButton, cardDetailsText, couponText;
    TextView budgetLabel, budgetPriceText, budgetNameText, budgetCapacityText, budgetBagCapacityView;
    TextView extraText, comfortPriceText, fareLabel, businessCapacityText, businessCapacityExtraText;
    TextView vanTimeText, taxText, vanNameText, comfortCapacityText, comfortCapacityExtraText;
    TextView bookingStatusText, cardDetailsRow, cardSubtitle;
    SharedPreferences preferences;
    String riderId;
    String bookingMode;
    public String bookingType;
    androidx.appcompat.app.d alertDialog;
    i_2 carMarker = null;
    ProgressBar budgetLoader, budgetSecondaryLoader, luxuryLoader, luxurySecondaryLoader;
    RelativeLayout bottomPanel;
    LinearLayout guestLayout, bookingLayout;
    LinearLayout normalBookingLayout, dateRow;
    LinearLayout defaultHourLayout, addressRow, dropRow, vanBackground, budgetBackground;
    ImageView backIcon;
    ImageView closePrebookHourImage;
    ImageView driverNotesIcon;
    ImageView budgetCarIcon, budgetInfoIcon;
    ImageView luxuryCarIcon, carTypeIcon5;
    ImageView vanCarIcon, budgetCheck;
    ImageView carTypeIcon3, carTypeIcon7;
    ProgressBar progressBar5, progressBar6;
    TimePicker timePicker;
    TextView bookButton;
    public String rideType = "", paymentMethod = "", bookingDate2Value = "";
    /**
     * Only the value "yes" makes the card panel visible.
     */
    String cardAdded = "no";

    String vanCapacity = "", vanBagCapacity = "";
    String luxuryCapacity = "", luxuryBagCapacity = "";
    String budgetCapacity = "", budgetBagCapacity = "";
    String budgetOption1 = "", budgetOption2 = "", budgetDiscountPercent = "", budgetDiscountAmount = "";

    String bookingStatus = "", budgetBaseFare = "", budgetHourFare = "", budgetKmFare = "", budgetOption9 = "", budgetOption10 = "";

    String vanOption1 = "", vanOption2 = "";
    String vanDiscountPercent = "", vanDiscountAmount = "";
    String driverImage = "", driverRating = "", driverStatus = "", driverLat = "", driverLng = "", cancelMessage = "";

    String luxuryOption1 = "", luxuryOption2 = "";
    String luxuryDiscountPercent = "", luxuryDiscountAmount = "", luxuryDiscountedPrice = "";
    String luxuryBaseFare = "", luxuryHourFare = "", luxuryKmFare = "", luxuryOption9 = "", couponDiscount = "";
    String paymentType = "", paymentDetail = "", bookingDate = "";
    LatLng pickupLatLng, dropLatLng;

    /**
     * Reads the stored rider, binds the views and restores the booking state. The intent must
     * carry a "from" extra, which is read twice below.
     */
    public void init() {

        // The rider id is assigned inline so the device info params and the guest/rider check
        // below use the same value. It is read with an empty-string default.
        AppConstants.deviceInfoParams = AppHelper.buildDeviceInfoParams(riderId = CryptoUtils.decrypt(preferences.getString("RIDER_ID", "")));

        fareText = (TextView) findViewById(R.id.tvLoginRegister);
        budgetPriceText = (TextView) findViewById(R.id.budgetprice);
        comfortPriceText = (TextView) findViewById(R.id.comfortprice);
        taxText = (TextView) findViewById(R.id.vanprice);

        budgetLabel = (TextView) findViewById(R.id.bugettime);
        extraText = (TextView) findViewById(R.id.luxurytime);
        vanTimeText = (TextView) findViewById(R.id.vantime);

        budgetNameText = (TextView) findViewById(R.id.budgetname);
        fareLabel = (TextView) findViewById(R.id.luxuryname);
        vanNameText = (TextView) findViewById(R.id.vanname);

        budgetCapacityText = (TextView) findViewById(R.id.tv_budget_capacity);
        budgetBagCapacityView = (TextView) findViewById(R.id.tv_budget_capacity1);

        businessCapacityText = (TextView) findViewById(R.id.tv_business_capacity);
        businessCapacityExtraText = (TextView) findViewById(R.id.tv_business_capacity1);

        comfortCapacityText = (TextView) findViewById(R.id.tv_comfort_capacity);
        comfortCapacityExtraText = (TextView) findViewById(R.id.tv_comfort_capacity1);

        budgetLoader = (ProgressBar) findViewById(R.id.progressbar1);
        budgetSecondaryLoader = (ProgressBar) findViewById(R.id.progressbar2);
        luxuryLoader = (ProgressBar) findViewById(R.id.progressbar3);
        luxurySecondaryLoader = (ProgressBar) findViewById(R.id.progressbar4);

        progressBar5 = (ProgressBar) findViewById(R.id.progressbar5);
        progressBar6 = (ProgressBar) findViewById(R.id.progressbar6);

        bookingStatusText = (TextView) findViewById(R.id.prebooking);
        cashLabel = (TextView) findViewById(R.id.cardtext);
        durationText = (TextView) findViewById(R.id.guestText);
        etaText = (TextView) findViewById(R.id.tvDatePrebook);
        distanceText = (TextView) findViewById(R.id.tvHour);

        normalBookingLayout = (LinearLayout) findViewById(R.id.oldLayPrebook);
        dateRow = (LinearLayout) findViewById(R.id.laynew_prebook);

        defaultHourLayout = (LinearLayout) findViewById(R.id.oldLay_hour);
        addressRow = (LinearLayout) findViewById(R.id.newLay_hour);
        backIcon = (ImageView) findViewById(R.id.imgClosePreDate);
        closePrebookHourImage = (ImageView) findViewById(R.id.imgClosePreHour);
        hourOption = (TextView) findViewById(R.id.hour);
        cardOption = (TextView) findViewById(R.id.cash);
        cardButton = (TextView) findViewById(R.id.card);
        cardDetailsText = (TextView) findViewById(R.id.carddetails);

        // The layout element is a Button. The field is typed TextView because Button extends
        // TextView.
        bookButton = (Button) findViewById(R.id.bookcar);
        driverNotesIcon = (ImageView) findViewById(R.id.drivernotes);


        budgetCarIcon = (ImageView) findViewById(R.id.budgetcar);
        luxuryCarIcon = (ImageView) findViewById(R.id.luxurycar);
        vanCarIcon = (ImageView) findViewById(R.id.vancar);

        carTypeIcon3 = (ImageView) findViewById(R.id.close);

        budgetInfoIcon = (ImageView) findViewById(R.id.budgetinfo);
        carTypeIcon5 = (ImageView) findViewById(R.id.luxuryinfo);
        budgetCheck = (ImageView) findViewById(R.id.vaninfo);
        carTypeIcon7 = (ImageView) findViewById(R.id.cardtype);

        bottomPanel = (RelativeLayout) findViewById(R.id.layoutcarddetails);
        cardDetailsRow = (TextView) findViewById(R.id.tvLogout);
        cardSubtitle = (TextView) findViewById(R.id.tvLogout1);

        // The card panel starts hidden and is shown only for payment type "2" with a card added.
        bottomPanel.setVisibility(View.GONE);
        cardDetailsRow.setVisibility(View.GONE);

        budgetBackground = (LinearLayout) findViewById(R.id.budgetbg);
        dropRow = (LinearLayout) findViewById(R.id.luxurybg);
        vanBackground = (LinearLayout) findViewById(R.id.vanbg);

        guestLayout = (LinearLayout) findViewById(R.id.layoutloginregister);
        bookingLayout = (LinearLayout) findViewById(R.id.layoutbooking);
        couponText = (Button) findViewById(R.id.loginregister_btn);

        // A non-empty rider id shows the booking layout. Otherwise the guest login/register layout
        // is shown and the button text becomes the guest label.
        if (riderId != null && riderId.length() != 0) {
            guestLayout.setVisibility(View.GONE);
            cashLabel.setVisibility(View.GONE);

            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);

            bookingLayout.setVisibility(View.VISIBLE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            cardSubtitle.setVisibility(View.GONE);

            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);

            bookingLayout.setVisibility(View.GONE);
            couponText.setText(this.getResources().getString(R.string.bud_guest));
        }

        DisplayMetrics displayMetrics = BookingScreen.this.getResources().getDisplayMetrics();
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;

        budgetInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument is the car type code, the same "1", "2" and "3" values that
                // selectedCarType uses below.
                showCapacityDialog("1", budgetCapacity, budgetBagCapacity, budgetPriceText.getText().toString(), budgetOption1, budgetOption2, budgetDiscountPercent, budgetDiscountAmount, bookingStatus, budgetBaseFare, budgetKmFare, budgetHourFare, budgetOption9, budgetOption10);
            }
        });

        carTypeIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCapacityDialog("2", luxuryCapacity, luxuryBagCapacity, comfortPriceText.getText().toString(), luxuryOption1, luxuryOption2, luxuryDiscountPercent, luxuryDiscountAmount, luxuryDiscountedPrice, luxuryBaseFare, luxuryKmFare, luxuryHourFare, luxuryOption9, couponDiscount);
            }
        });

        budgetCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCapacityDialog("3", vanCapacity, vanBagCapacity, taxText.getText().toString(), vanOption1, vanOption2, vanDiscountPercent, vanDiscountAmount, driverImage, driverRating, driverLng, driverStatus, driverLat, cancelMessage);

            }
        });

        // These views share the activity's own onClick handler, which tells them apart by view.
        budgetCarIcon.setOnClickListener(this);
        budgetLabel.setOnClickListener(this);

        luxuryCarIcon.setOnClickListener(this);
        extraText.setOnClickListener(this);

        vanCarIcon.setOnClickListener(this);
        vanTimeText.setOnClickListener(this);

        budgetNameText.setOnClickListener(this);
        fareLabel.setOnClickListener(this);
        vanNameText.setOnClickListener(this);
        carTypeIcon3.setOnClickListener(this);

        cardDetailsRow.setOnClickListener(this);
        cardSubtitle.setOnClickListener(this);

        etaText.setOnClickListener(this);
        bookingStatusText.setOnClickListener(this);
        hourOption.setOnClickListener(this);
        cardOption.setOnClickListener(this);
        cardButton.setOnClickListener(this);

        bookButton.setOnClickListener(this);
        couponText.setOnClickListener(this);

        driverNotesIcon.setOnClickListener(this);
        fareText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        closePrebookHourImage.setOnClickListener(this);

        cardAdded = AppConstants.cardAdded;
        paymentMethod = AppConstants.paymentMethod;
        rideType = "kilometer";

        // Type "1" shows cash with its detail text. Type "2" shows the card panel only when
        // cardAdded is "yes". Any other value leaves the views unchanged.
        if (!paymentType.equals("") && paymentType.equals("1")) {
            bottomPanel.setVisibility(View.GONE);
            cardDetailsRow.setVisibility(View.GONE);

            bookButton.setText(this.getResources().getString(R.string.budgettaxi));
            cashLabel.setVisibility(View.VISIBLE);
            cashLabel.setText(this.getResources().getString(R.string.cash) + ", " + paymentDetail);

            cardSubtitle.setVisibility(View.VISIBLE);
        } else if (!paymentType.equals("") && paymentType.equals("2")) {

            if (cardAdded.equals("yes")) {
                bottomPanel.setVisibility(View.VISIBLE);
                cardDetailsRow.setVisibility(View.VISIBLE);
                cardSubtitle.setVisibility(View.GONE);
            } else {
                bottomPanel.setVisibility(View.GONE);
                cardDetailsRow.setVisibility(View.GONE);
            }

            bookButton.setText(this.getResources().getString(R.string.budgettaxi));
            cashLabel.setVisibility(View.GONE);
        }


        // The splash path rebuilds pickup time and coordinates from intent extras. The match
        // ignores case here, unlike the "home" check below.
        if (this.getIntent().getStringExtra("from").equalsIgnoreCase("splash")) {

            if (this.getIntent().getStringExtra("pickup_timing") != null) {
                bookingDate2Value = this.getIntent().getStringExtra("pickup_timing");
                // This marks that a pickup time was supplied by the intent.
                bookingDate = "1";
            }

            if (this.getIntent().getStringExtra("picklatlng") != null) {
                AppConstants.pickLatLng = this.getIntent().getStringExtra("picklatlng");
            }
            if (this.getIntent().getStringExtra("droplatlng") != null) {
                AppConstants.dropLatLng = this.getIntent().getStringExtra("droplatlng");
            }

            // A coordinate is built only when both of its parts are present. Non-numeric text
            // makes Double.parseDouble throw NumberFormatException.
            if (this.getIntent().getStringExtra("picklat") != null && this.getIntent().getStringExtra("picklng") != null) {
                double picklat = Double.parseDouble(this.getIntent().getStringExtra("picklat"));
                double picklng = Double.parseDouble(this.getIntent().getStringExtra("picklng"));
                pickupLatLng = new LatLng(picklat, picklng);
            }

            if (this.getIntent().getStringExtra("droplat") != null && this.getIntent().getStringExtra("droplng") != null) {
                double droplat = Double.parseDouble(this.getIntent().getStringExtra("droplat"));
                double droplng = Double.parseDouble(this.getIntent().getStringExtra("droplng"));
                dropLatLng = new LatLng(droplat, droplng);
            }

            // The pickup time must be "dd-MM-yyyy HH:mm:ss". An unparsable value is caught and
            // printed here, and the stored time is refreshed only when the pickup is now or
            // already past.
            try {

                Date currentDate = new Date(System.currentTimeMillis());
                SimpleDateFormat ds2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date newdate = ds2.parse(bookingDate2Value);

                if (currentDate.compareTo(newdate) >= 0) {
                    updateBookingDateTime();
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // This is the cutoff, one hour after the current time, that separates pre-time from
            // on-time bookings.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR, 1);

            SimpleDateFormat bookDt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // This stays 0 when parsing fails, which forces the on-time branch below.
            long longbookingDt = 0;
            try {
                longbookingDt = bookDt.parse(bookingDate2Value).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Formatting and re-parsing drops the milliseconds, so the one-hour threshold is
            // compared at whole-second precision.
            SimpleDateFormat currentDt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDate2 = currentDt.format(cal.getTime());
            long longcurrentDt = 0;
            try {
                longcurrentDt = currentDt.parse(currentDate2).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Splits the value into the date and the "HH:mm:ss" time on the single space.
            String date_time = bookingDate2Value;
            String[] str2 = date_time.split(" ");
            String date1 = str2[0];
            String[] time = str2[1].split(":");

            String timee = "";

            // Pickup time moved two minutes ahead, hours and minutes wrapping around
            if (Integer.parseInt(time[1]) >= 58) {
                int hr = modulo(Integer.parseInt(time[0]) + 1, 24);
                int min1 = Integer.parseInt(time[1]) + 2;
                int min = modulo(min1, 60);
                timee = hr + ":" + padNumber(min) + ":" + "00";
            } else {
                int hr = modulo(Integer.parseInt(time[0]), 24);
                int min1 = Integer.parseInt(time[1]) + 2;
                int min = modulo(min1, 60);
                timee = hr + ":" + padNumber(min) + ":" + "00";
            }

            // Day and month lose one leading zero
            String[] dateArray2 = date1.split("-");
            if (dateArray2[0].startsWith("0")) {
                dateArray2[0] = dateArray2[0].substring(1);
            }
            if (dateArray2[1].startsWith("0")) {
                dateArray2[1] = dateArray2[1].substring(1);
            }
            bookingDate2Value = dateArray2[0] + "-" + dateArray2[1] + "-" + dateArray2[2] + " " + timee;

            String[] time2 = timee.split(":");
            String prebook_date = date1 + "-" + time2[0] + "-" + time2[1];
            // This label uses the original zero-padded date and joins hour and minute with a dash,
            // giving text like "05-03-yyyy 9-12".
            String prebook_date1 = date1 + " " + time2[0] + "-" + time2[1];

            // A pickup at least one hour from now counts as a pre-booking and shows the date row.
            // Anything sooner, or a time that failed to parse and left 0, is treated as on-time.
            if (longbookingDt >= longcurrentDt) {
                bookingType = "pre-time";
                normalBookingLayout.setVisibility(View.GONE);
                dateRow.setVisibility(View.VISIBLE);
                etaText.setText(prebook_date1);
            } else {
                bookingType = "on-time";

                // A guest on an on-time booking gets the budget taxi shown.
                if (riderId.equals("") || riderId == null) {
                    showBudgetTaxi();
                }
            }
        }

        // Unlike the splash check, this comparison is case-sensitive.
        bookingMode = this.getIntent().getStringExtra("from");

        if (bookingMode.equals("home")) {

            // Codes other than "1", "2" and "3" leave the car type as it is.
            if (AppConstants.selectedCarType.equals("1")) {
                showBudgetTaxi();
            } else if (AppConstants.selectedCarType.equals("2")) {
                refreshBookingView();
            } else if (AppConstants.selectedCarType.equals("3")) {
                showVanTaxi();
            }

            // Any timing other than "on-time" is handled as a pre-booking.
            if (AppConstants.bookingTiming.equals("on-time")) {
                selectOnTime();
            } else {
                updateBookingType("false");
            }

            // These are reset after the car and timing calls above, so they override any value
            // those calls set.
            rideType = "kilometer";
            paymentMethod = AppConstants.paymentMethod;

            hourOption.setSelected(true);
            hourOption.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            hourOption.setTextColor(getResources().getColor(R.color.dark_gray));

            // Activity.runOnUiThread runs the action at once when called on the UI thread and
            // posts it otherwise. The three calls keep this order.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitBooking2();
                    postRiderSession();
                    updateBookingDateTime();
                }
            });
        }
    }
}
