package com.valsario;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

/**
 * Booking screen. It tracks the chosen car type and its price, how the payment row is shown, the
 * driver markers on the map, and the book-later date and time pickers.
 */
public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener,
        ResponseListener {

    /**
     * Static, so every instance shares it. redrawDriverMarkers replaces it with an empty list on
     * each redraw.
     */
    public static ArrayList<JSONObject> driverDataList = new ArrayList<>();
    int currentMinute;
    int baseHour;
    int baseMinute;
    Calendar nowCalendar;
    Calendar selectedCalendar;
    public String ridePrice;
    ImageView carTypeIcon2;
    TextView fareText;
    ImageView carTypeIcon4;
    ImageView carTypeIcon3;
    ImageView carTypeIcon1;
    ImageView carTypeIcon5;
    ImageView checkLogo;
    TextView cash;
    EditText driverNoteEdit;
    TextView cardDetText;
    TextView driverNoteCancel;
    TextView cashDetText;
    TextView driverNoteSave;
    TextView durationText;
    RelativeLayout cardDetailLayout;
    LinearLayout budgetlayout;
    LinearLayout cancel;
    TextView bookNow;
    LinearLayout vantaxilayout;
    TextView tvcoupon;
    LinearLayout guestLayout;
    LinearLayout bookingLayout;
    TextView type_layout;
    SharedPreferences preferences;
    TextView promoLayout;
    private com.google.android.gms.maps.c mMap;
    TextView dropOffLayout;
    String riderId;
    TimePicker timePicker;
    DatePicker datePicker;
    LinearLayout dateLayout;
    SimpleDateFormat dateFormat;
    TextView sendLabel;
    TextView cancelLabel;
    int currentHour;
    Date selectedDate1 = null;
    String savedDate = "";
    /**
     * Only the exact value "yes" shows the card rows.
     */
    String cardAdded = "no";
    String budgetAddress = "";
    String endTime = "";
    String driverNotes = "";
    /**
     * dayOfMonth, bookLaterVal and carTypeSelection hold the booking day, month and year as text,
     * and extraInfo and minuteText hold its hour and minute. "0" and "" are their values before
     * updateDateTimePickers first runs.
     */
    public String dayOfMonth = "0";
    public String bookLaterVal = "0";
    public String carTypeSelection = "0";
    public String extraInfo = "";
    public String minuteText = "";
    public String bookingDate3 = "";
    String timeFormat = "";
    /**
     * redrawDriverMarkers replaces this list rather than clearing it.
     */
    public ArrayList<com.google.android.gms.maps.model.e> driverMarkers = new ArrayList<com.google.android.gms.maps.model.e>();
    String bookingStatus = "";
    /**
     * Only "1" shows the cash row. Any other value, including "", takes the card path.
     */
    String paymentType = "";
    String budgetCarType = "";
    String totalAmount = "";
    String paymentDetail = "";
    String pendingAction = "";

    /**
     * Notes are kept only on Save, and Cancel drops any edits. The box reopens with the last saved
     * text, and back presses or outside touches cannot close it.
     */
    public void showDriverNotesDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.home_add_drivernotes, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        driverNoteEdit = (EditText) view.findViewById(R.id.val_driver_note);
        driverNoteSave = (TextView) view.findViewById(R.id.tvSave);
        driverNoteCancel = (TextView) view.findViewById(R.id.tvBack);
        driverNoteEdit.setText(driverNotes);
        driverNoteSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverNotes = driverNoteEdit.getText()
                        .toString();
                dialog.dismiss();
            }
        });
        driverNoteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        textView.setTypeface(face);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        Button nbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nbutton.getLayoutParams();
        layoutParams.weight = 10;
        nbutton.setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Selects the van car type "3", priced from totalAmount. An empty endTime takes the
     * updateBookingType("false") path, otherwise selectOnTime runs. A signed-in rider (non-empty
     * riderId) sees the booking and payment rows, and a guest sees the guest layout.
     */
    public void showVanTaxi() {

        if (riderId != null && riderId.length() != 0) {
            AppConstants.selectedCarType = "3";
            ridePrice = totalAmount;
            if (endTime.equals("") && endTime.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }

            // "1" shows cash with paymentDetail. Otherwise the card rows appear only when
            // cardAdded is "yes", and with no card cashDetText keeps its visibility.
            if (!paymentType.equals("") && paymentType.equals("1")) {
                bookNow.setText(getResources().getString(R.string.vantaxi));
                cash.setVisibility(View.VISIBLE);
                cash.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                cashDetText.setVisibility(View.VISIBLE);
                cardDetailLayout.setVisibility(View.GONE);
                cardDetText.setVisibility(View.GONE);
            } else {
                bookNow.setText(getResources().getString(R.string.vantaxi));
                cash.setVisibility(View.GONE);
                if (cardAdded.equals("yes")) {
                    cardDetailLayout.setVisibility(View.VISIBLE);
                    cardDetText.setVisibility(View.VISIBLE);
                    cashDetText.setVisibility(View.GONE);
                } else {
                    cardDetailLayout.setVisibility(View.GONE);
                    cardDetText.setVisibility(View.GONE);
                }
            }

            guestLayout.setVisibility(View.GONE);
            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            tvcoupon.setVisibility(View.GONE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            cashDetText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.GONE);
            tvcoupon.setVisibility(View.VISIBLE);
            tvcoupon.setText(getResources().getString(R.string.van_guest));
        }
        // A guest whose dropOffLayout label equals later_booking only gets the toast. Otherwise
        // the selection is applied here again, so guests also get the van type and price.
        if (guestLayout.getVisibility() == View.VISIBLE && dropOffLayout.getText().toString().equals(getResources().getString(R.string.later_booking))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
        } else {
            AppConstants.selectedCarType = "3";
            ridePrice = totalAmount;
            if (endTime.equals("") && endTime.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            // Background tint lists need API 21, so older releases get a flat background colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                type_layout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
                dropOffLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black_color));
                promoLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
            } else {
                type_layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                dropOffLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                promoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            // The "_s" icon marks the selected type, and the other types get their plain icons.
            carTypeIcon3.setImageResource(R.drawable.ic_van_car_s);
            carTypeIcon4.setImageResource(R.drawable.ic_luxury_car);
            carTypeIcon2.setImageResource(R.drawable.ic_budget_car);
            vantaxilayout.setBackground(getResources().getDrawable(R.drawable.bottom_border));

            budgetlayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            cancel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            carTypeIcon1.setVisibility(View.GONE);
            carTypeIcon5.setVisibility(View.GONE);
            checkLogo.setVisibility(View.VISIBLE);
        }

        // Cleared on every call, on both branches, before requestCarTypes runs.
        pendingAction = "";
        requestCarTypes();

    }

    // Moves the marker from its current position to finalPosition over 900 ms.
    public void animateMarker(final LatLng finalPosition, final boolean transparencyStatus, final com.google.android.gms.maps.model.e marker) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        final Handler handler = new Handler();
        // uptimeMillis is monotonic, so wall-clock changes cannot skip or stall the animation.
        final long start = SystemClock.uptimeMillis();

        com.google.android.gms.maps.g_2 projection = mMap.f();
        final LatLng startLatLng = projection.a(projection.c(marker.b()));
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Linear progress over 900 ms. After 450 ms t is 0.5 and the position is midway
                // between start and target.
                float t = interpolator.getInterpolation((float) elapsed / 900);
                double lng = t * finalPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * finalPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.g(new LatLng(lat, lng));
                marker.h((float) computeBearing(startLatLng, finalPosition));
                if (t < 1.0) {
                    // Frames come about 60 times a second, and the loop ends on the first frame
                    // where t reaches 1.
                    handler.postDelayed(this, 16);
                } else {
                    if (transparencyStatus) {
                        marker.i(false);
                    } else {
                        marker.i(true);
                    }
                }
            }
        });
    }

    /**
     * Selects the budget car type "1", priced from budgetCarType. An empty budgetAddress takes the
     * updateBookingType("false") path, otherwise selectOnTime runs.
     */
    public void showBudgetTaxi() {
        if (riderId != null && riderId.length() != 0) {
            AppConstants.selectedCarType = "1";
            ridePrice = budgetCarType;
            if (budgetAddress.equals("") && budgetAddress.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            if (!paymentType.equals("") && paymentType.equals("1")) {
                bookNow.setText(getResources().getString(R.string.budgettaxi));
                cash.setVisibility(View.VISIBLE);
                cash.setText(getResources().getString(R.string.cash) + ", " + paymentDetail);
                cashDetText.setVisibility(View.VISIBLE);
                cardDetailLayout.setVisibility(View.GONE);
                cardDetText.setVisibility(View.GONE);
            } else {
                bookNow.setText(getResources().getString(R.string.budgettaxi));
                cash.setVisibility(View.GONE);
                if (cardAdded.equals("yes")) {
                    cardDetailLayout.setVisibility(View.VISIBLE);
                    cardDetText.setVisibility(View.VISIBLE);
                    cashDetText.setVisibility(View.GONE);
                } else {
                    cardDetText.setVisibility(View.GONE);
                    cardDetailLayout.setVisibility(View.GONE);
                }
            }
            guestLayout.setVisibility(View.GONE);
            fareText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            tvcoupon.setVisibility(View.GONE);
        } else {
            guestLayout.setVisibility(View.VISIBLE);
            cashDetText.setVisibility(View.GONE);
            fareText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.GONE);
            tvcoupon.setText(getResources().getString(R.string.bud_guest));
            tvcoupon.setVisibility(View.VISIBLE);
        }
        // Here the later_booking check reads type_layout's label, not dropOffLayout's.
        if (guestLayout.getVisibility() == View.VISIBLE && type_layout.getText().toString().equals(getResources().getString(R.string.later_booking))) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.guest_login_click), Toast.LENGTH_LONG).show();
        } else {
            AppConstants.selectedCarType = "1";
            ridePrice = budgetCarType;
            if (budgetAddress.equals("") && budgetAddress.length() == 0) {
                updateBookingType("false");
            } else {
                selectOnTime();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                type_layout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.black_color));
                dropOffLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
                promoLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.colorPrimary));
            } else {
                type_layout.setBackgroundColor(getResources().getColor(R.color.black_color));
                dropOffLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                promoLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            carTypeIcon2.setImageResource(R.drawable.ic_budget_car_s);
            carTypeIcon4.setImageResource(R.drawable.ic_luxury_car);
            carTypeIcon3.setImageResource(R.drawable.ic_van_car);
            budgetlayout.setBackground(getResources().getDrawable(R.drawable.bottom_border));
            cancel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            vantaxilayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            // For budget, carTypeIcon1 shows and checkLogo hides, the reverse of the van
            // selection.
            carTypeIcon1.setVisibility(View.VISIBLE);
            carTypeIcon5.setVisibility(View.GONE);
            checkLogo.setVisibility(View.GONE);
        }
        pendingAction = "";
        requestCarTypes();
    }

    /**
     * positions, titles and carTypes are parallel by index, so titles and carTypes need at least
     * positions.size() entries. Any exception is swallowed, and a failure leaves only the markers
     * added before it.
     */
    public void redrawDriverMarkers(ArrayList<LatLng> positions, ArrayList<String> titles, ArrayList<String> carTypes) {
        try {

            driverDataList = new ArrayList<>();
            // Each old marker goes through e() before the list is replaced, so none stays
            // referenced here.
            for (com.google.android.gms.maps.model.e drivenMarker : driverMarkers) {
                drivenMarker.e();
            }
            driverMarkers = new ArrayList<com.google.android.gms.maps.model.e>();
            for (int i = 0; i < positions.size(); i++) {
                addCarMarker(positions.get(i), titles.get(i), "outer", carTypes.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds one leading zero below 10: 7 gives "07", 0 gives "00", and 12 stays "12".
     */
    public String padNumber(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    public Bitmap captureViewBitmap(Context mContext, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts carry no MeasureSpec mode bits, so both specs act as UNSPECIFIED and
        // the view takes its content size. The bitmap below is sized from that measurement.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        view.buildDrawingCache();
        Bitmap bitmap;
        // ARGB_8888 uses 4 bytes per pixel, so 120×60 takes 28,800 bytes. createBitmap throws if
        // either measured size is 0.
        bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Today is always put on the date picker first. With i == 0 the time picker is set to
     * baseHour:baseMinute. Otherwise it is set i hours and two minutes past that base, and the
     * booking fields come from savedDate, or from the clock when savedDate is empty.
     */
    public void updateDateTimePickers(int i) {
        // Date Picker
        Calendar calender2 = Calendar.getInstance();
        datePicker
                .updateDate(calender2.get(Calendar.YEAR), calender2.get(Calendar.MONTH), calender2.get(Calendar.DAY_OF_MONTH));

        if (i == 0) {
            timePicker.setCurrentHour(modulo(baseHour + i, 24));
            timePicker.setCurrentMinute(modulo(baseMinute + 0, 60));
            currentHour = timePicker.getCurrentHour();
            currentMinute = timePicker.getCurrentMinute();
            String publishing_date = formatTwoDigits(currentHour) + ":" + formatTwoDigits(currentMinute);
            sendLabel.setText(publishing_date);

            if (extraInfo.equals("23")) {
                calender2.add(Calendar.DATE, 1);
                datePicker
                        .updateDate(calender2.get(Calendar.YEAR), calender2.get(Calendar.MONTH), calender2.get(Calendar.DAY_OF_MONTH));

                Calendar calendar = Calendar.getInstance();
                String[] splitDate = bookingDate3.split("-");
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                // splitDate[1] is a 1-based month, hence the -1 for Calendar.
                calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
                String month_name = month_date.format(calendar.getTime());
                cancelLabel.setText(Integer.parseInt(splitDate[0]) - 1 + "-" + month_name);
            }
        } else {
            try {
                // An empty savedDate means no stored booking time, so the fields come from the
                // current clock, one hour ahead.
                if (savedDate.equalsIgnoreCase("")) {

                    nowCalendar = Calendar.getInstance();
                    selectedCalendar = Calendar.getInstance();

                    carTypeSelection = String.valueOf(nowCalendar.get(Calendar.YEAR));
                    // Calendar.MONTH is 0-based, so bookLaterVal holds a 0-based month here and
                    // goes into set() unchanged.
                    bookLaterVal = String.valueOf(nowCalendar.get(Calendar.MONTH));
                    dayOfMonth = String.valueOf(nowCalendar.get(Calendar.DAY_OF_MONTH));
                    Integer.parseInt(bookLaterVal);

                    Date dateBefore = nowCalendar.getTime();
                    DateFormat parser = new SimpleDateFormat("HH:mm:ss");
                    // Formatting and then parsing with "HH:mm:ss" keeps only the time of day.
                    // selectedDate1 carries the formatter's default date, so only its hour and
                    // minute are read afterwards.
                    selectedDate1 = parser.parse(parser.format(dateBefore));
                    SimpleDateFormat hourFormatter = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm");
                    extraInfo = hourFormatter.format(selectedDate1);
                    minuteText = minuteFormatter.format(selectedDate1);
                    // Hour is one past the current hour. Calendar is lenient by default, so at
                    // 14:30 this gives 15:30 today, and at 23:10 the hour 24 rolls over to 00:10
                    // on the next day.
                    selectedCalendar.set(Integer.parseInt(carTypeSelection),
                            Integer.parseInt(bookLaterVal),
                            Integer.parseInt(dayOfMonth),
                            Integer.parseInt(extraInfo) + 1,
                            Integer.parseInt(minuteText));
                } else {
                    selectedDate1 = dateFormat.parse(savedDate);
                    SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
                    SimpleDateFormat monthFormatter = new SimpleDateFormat("MM");
                    SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
                    SimpleDateFormat hourFormatter = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm");
                    dayOfMonth = dayFormatter.format(selectedDate1);
                    // In this branch "MM" gives a 1-based month, the form that bookingDate3 text
                    // uses.
                    bookLaterVal = monthFormatter.format(selectedDate1);
                    carTypeSelection = yearFormatter.format(selectedDate1);
                    extraInfo = hourFormatter.format(selectedDate1);
                    minuteText = minuteFormatter.format(selectedDate1);
                    Integer.parseInt(bookLaterVal);
                    // Day keeps the "dd" padding but the month loses its own. For example, day
                    // "05" and month "03" give "05-3-" plus the year.
                    bookingDate3 = dayOfMonth + "-" + (Integer.parseInt(bookLaterVal)) + "-" + carTypeSelection;
                    parseDate(bookingDate3);
                    // In this branch the hour comes from currentHour, not from savedDate.
                    selectedCalendar.set(Integer.parseInt(carTypeSelection),
                            Integer.parseInt(bookLaterVal),
                            Integer.parseInt(dayOfMonth),
                            currentHour,
                            Integer.parseInt(minuteText));
                }
                // Zero counts as unset, so a real hour of 0 is also replaced by the hour held in
                // extraInfo.
                if (currentHour == 0) {
                    currentHour = Integer.parseInt(extraInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only "12" gives a 12-hour picker. Any other value, or no stored value, gives
            // 24-hour.
            timeFormat = preferences.getString("time_format", "");
            if (!timeFormat.equalsIgnoreCase("")) {
                if (timeFormat.equalsIgnoreCase("12")) {
                    timePicker.setIs24HourView(false);
                } else {
                    timePicker.setIs24HourView(true);
                }
            } else {
                timePicker.setIs24HourView(true);
            }

            try {
                if (baseMinute >= 58) {
                    timePicker.setCurrentHour(modulo(baseHour + i, 24));
                    timePicker.setCurrentMinute(modulo(baseMinute + 2, 60));
                } else {
                    timePicker.setCurrentHour(modulo(baseHour + i, 24));
                    timePicker.setCurrentMinute(modulo(baseMinute + 2, 60));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // extraInfo "23" means the hour read last was 23. The booking date then becomes
            // tomorrow, taken from the current clock rather than from selectedCalendar.
            if (extraInfo.equals("23")) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.DATE, 1);
                bookingDate3 = calendar1.get(Calendar.DAY_OF_MONTH) + "-" + (calendar1.get(Calendar.MONTH) + 1) + "-" + calendar1.get(Calendar.YEAR);
            } else {
                // Calendar months are 0-based, hence the +1. Day and month are not padded, so the
                // 5th of March gives "5-3-" plus the year.
                bookingDate3 = selectedCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (selectedCalendar.get(Calendar.MONTH) + 1) + "-" + selectedCalendar.get(Calendar.YEAR);
            }
            // Labels and selectedCalendar are refreshed from the pickers only while the date
            // layout is hidden.
            if (dateLayout.getVisibility() != View.VISIBLE) {
                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();

                String publishing_date = formatTwoDigits(currentHour) + ":" + formatTwoDigits(currentMinute);
                sendLabel.setText(publishing_date);
                String[] splitDate = bookingDate3.split("-");

                selectedCalendar.set(Calendar.YEAR, Integer.parseInt(splitDate[2]));
                selectedCalendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]));
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[0]));

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");
                // splitDate[1] is 1-based, so 3 becomes Calendar index 2 and formats under "MMM"
                // as "Mar" in an English locale.
                calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
                String month_name = month_date.format(calendar.getTime());
                // Shown as "day-Mon", for example "5-Mar".
                cancelLabel.setText(Integer.parseInt(splitDate[0]) + "-" + month_name);
            }
        }
    }

}
