package com.valsario;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.model.i_2;
import com.google.android.material.tabs.TabLayout;
import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookingScreen extends AppCompatActivity implements com.google.android.gms.maps.e, View.OnClickListener, ResponseListener {
    TabLayout tabLayout;
    int currentMinute;
    int baseHour;
    int baseMinute;
    Calendar nowcal;
    Calendar currentCalendar;
    public String bookingType;
    Calendar selectcal;
    Calendar bookingCalendar;
    TextView etaText;
    LinearLayout normalBookingLayout;
    LinearLayout dateRow;
    boolean isLoading;
    TextView budgetLabel;
    TextView extraText;
    private com.google.android.gms.maps.c map;
    TextView bookButton2;
    String bookingDateTime;
    TextView infoText;
    Date currentTime;
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;
    TimePicker timePicker;
    AlertDialog alertDialog;
    DatePicker datePicker;
    TextView dateText;
    TextView timeText;
    LinearLayout dateLayout;
    SimpleDateFormat dateFormat;
    TextView sendLabel;
    TextView cancelLabel;
    int currentHour;
    i_2 currentMarker = null;
    String bookingChoice = "1";
    String savedDate = "";
    String budgetAddress = "";
    String luxuryAddress = "";
    String endTime = "";
    public String bookingDate2 = "";
    public String dayOfMonth = "0";
    public String dropLatString = "0";
    public String carTypeSelection = "0";
    public String bookingDate3 = "";
    String infoString = "";
    String payment_enable = "";
    String selectedDateTime = "";

    /**
     * Builds and shows the date and time dialog. Applying either books immediately or validates a
     * later date and time before submitting.
     */
    final void showDateTimeDialog(String heading) {
        // The dialog always opens with choice "1", whatever was chosen last time.
        bookingChoice = "1";
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_date_time_new, null);
        Button nowText = mView.findViewById(R.id.nowText);
        Button onehrText = mView.findViewById(R.id.onehrText);
        Button twohrText = mView.findViewById(R.id.twohrText);

        View dateView = mView.findViewById(R.id.dateView);
        View timeView = mView.findViewById(R.id.timeView);

        sendLabel = mView.findViewById(R.id.timeEditTxt);
        cancelLabel = mView.findViewById(R.id.dateEditTxt);
        TextView cancelText = mView.findViewById(R.id.cancelText);
        TextView applyText = mView.findViewById(R.id.applyText);
        datePicker = mView.findViewById(R.id.datepicker_intime);
        timePicker = mView.findViewById(R.id.timePicker1);
        dateText = mView.findViewById(R.id.datetextv);
        timeText = mView.findViewById(R.id.txt1);
        dateLayout = mView.findViewById(R.id.datelay);

        RadioButton other_button3 = mView.findViewById(R.id.other_button3);
        RadioButton other_button4 = mView.findViewById(R.id.other_button4);
        RadioButton other_button5 = mView.findViewById(R.id.other_button5);

        tabLayout = mView.findViewById(R.id.tablayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the date picker and tab 1 the time picker; any other position leaves
                // the visibility unchanged.
                switch (tab.getPosition()) {
                    case 0:
                        datePicker.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.GONE);
                        break;
                    case 1:
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Mirrors the picker time into sendLabel as zero-padded HH:mm.
                sendLabel.setText(padTwoDigits(hourOfDay) + ":" + padTwoDigits(minute));
            }
        });

        dialogBuilder = new AlertDialog.Builder(BookingScreen.this);
        dialogBuilder.setView(mView);

        // Read before any listener can change the picker, so this is the picker's starting hour
        // and minute.
        baseHour = timePicker.getCurrentHour();
        baseMinute = timePicker.getCurrentMinute();

        final Calendar Cal = Calendar.getInstance();
        int mnyear = Cal.get(Calendar.YEAR);
        int mnmnth = Cal.get(Calendar.MONTH);
        int mMnt;
        // From hour 23 on, adding 1h2m2s carries Cal past midnight, so the picker's earliest day
        // becomes the next day; for example, 23:10 becomes 00:12:02.
        if (baseHour >= 23) {
            Cal.add(Calendar.HOUR, 1);
            Cal.add(Calendar.MINUTE, 2);
            Cal.add(Calendar.SECOND, 2);
            Date datee = Cal.getTime();
        } else {
            mMnt = Cal.get(Calendar.DAY_OF_MONTH);
        }

        long milliSecondsCurrent = Cal.getTimeInMillis();
        datePicker.setMinDate(milliSecondsCurrent);
        // The latest selectable day is 30 days after the minimum, counted from the possibly
        // shifted Cal.
        Cal.add(Calendar.DAY_OF_MONTH, 30);
        long days32 = Cal.getTimeInMillis();
        datePicker.setMaxDate(days32);

        dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Returning false lets the touch continue to the label's normal handling after the picker
        // is switched.
        cancelLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                dateView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                return false;
            }

        });

        sendLabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dateLayout.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                timeView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                return false;
            }
        });

        other_button3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));

                    other_button3.setTextColor(getColor(R.color.colorPrimary));
                    other_button4.setTextColor(getColor(R.color.WHITE));
                    other_button5.setTextColor(getColor(R.color.WHITE));

                    // Each radio button stores its own bookingChoice, "0", "1" or "2", and passes
                    // the same number to updateDateTimePickers.
                    bookingChoice = "0";
                    dateLayout.setVisibility(View.GONE);
                    normalBookingLayout.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    dateRow.setVisibility(View.GONE);

                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));

                    // For categories "1", "2" and "3", a blank saved value or one equal to the
                    // later_booking text shows the no-driver dialog instead of resetting the
                    // pickers. Any other category always resets them.
                    if (AppConstants.selectedCategory.equals("1")) {
                        if (budgetAddress.trim().equals(getString(R.string.later_booking)) || budgetAddress.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else if (AppConstants.selectedCategory.equals("2")) {
                        if (luxuryAddress.trim().equals(getString(R.string.later_booking)) || luxuryAddress.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else if (AppConstants.selectedCategory.equals("3")) {
                        if (endTime.trim().equals(getString(R.string.later_booking)) || endTime.trim().length() == 0) {
                            AppHelper.showDriverNotesDialog(BookingScreen.this, getString(R.string.bookpreorder), getString(R.string.nodriver));
                        } else {
                            updateDateTimePickers(0);
                        }
                    } else {
                        updateDateTimePickers(0);
                    }

                }
            }
        });

        other_button4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));

                    other_button3.setTextColor(getColor(R.color.WHITE));
                    other_button4.setTextColor(getColor(R.color.colorPrimary));
                    other_button5.setTextColor(getColor(R.color.WHITE));

                    bookingChoice = "1";
                    dateLayout.setVisibility(View.GONE);
                    dateView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    updateDateTimePickers(1);
                }
            }
        });

        other_button5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    other_button3.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button4.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.colorPrimary)));
                    other_button5.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.WHITE)));

                    other_button3.setTextColor(getColor(R.color.WHITE));
                    other_button4.setTextColor(getColor(R.color.WHITE));
                    other_button5.setTextColor(getColor(R.color.colorPrimary));

                    bookingChoice = "2";
                    dateLayout.setVisibility(View.GONE);
                    dateView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    dateView.setBackgroundColor(getResources().getColor(R.color.grey_80));
                    updateDateTimePickers(2);
                }

            }
        });

        // Both calendars are recreated only when savedDate is empty; otherwise the earlier
        // selection is carried over.
        if (savedDate.equalsIgnoreCase("")) {
            nowcal = Calendar.getInstance();
            selectcal = Calendar.getInstance();
        }
        // The initial year comes from carTypeSelection, the month from dropLatString and the day
        // from dayOfMonth. dropLatString is 1-based, hence the minus 1 for DatePicker's 0-based
        // month. Each must parse as an int, or Integer.parseInt throws.
        datePicker.init(Integer.parseInt(carTypeSelection), Integer.parseInt(dropLatString) - 1, Integer.parseInt(dayOfMonth), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Built unpadded as day-month-year with a 1-based month; for example, day 5 with
                // monthOfYear 2 gives "5-3-" followed by the year.
                bookingDate3 = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                selectcal.set(Calendar.YEAR, year);
                selectcal.set(Calendar.MONTH, monthOfYear);
                selectcal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();

                currentTime = parseDate(bookingDate3);

                java.util.Calendar calendar = Calendar.getInstance();
                SimpleDateFormat month_date = new SimpleDateFormat("MMM");

                calendar.set(Calendar.MONTH, monthOfYear);
                String month_name = month_date.format(calendar.getTime());

                cancelLabel.setText(dayOfMonth + "-" + month_name);

            }
        });

        // Matches the "1" stored in bookingChoice when the dialog opens.
        updateDateTimePickers(1);

        applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both booking paths require payment_enable to be "2"; any other value, including
                // empty, only shows the card-payment prompt.
                if (!payment_enable.equals("") && (payment_enable.equals("2"))) {
                    // Choice "0" takes the immediate path: preBookingTime is cleared and the
                    // dialog closes without any date check.
                    if (bookingChoice.equals("0")) {

                        dateRow.setVisibility(View.GONE);
                        normalBookingLayout.setVisibility(View.VISIBLE);
                        AppConstants.preBookingTime = "";
                        updateBookingDateTime();
                        submitBooking2();
                        isLoading = true;
                        selectOnTime();
                        dialog.dismiss();
                        return;
                    } else {

                        // The selected category's label shows the later_booking text. The other
                        // two labels are restored from their saved strings only when those are
                        // non-empty.
                        if (AppConstants.selectedCategory.equals("1")) {
                            budgetLabel.setText(getResources().getText(R.string.later_booking));
                            if (luxuryAddress.equals("") || luxuryAddress.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                extraText.setText(luxuryAddress);
                            }

                            if (endTime.equals("") || endTime.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                bookButton2.setText(endTime);
                            }

                        } else if (AppConstants.selectedCategory.equals("2")) {
                            if (budgetAddress.equals("") || budgetAddress.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                budgetLabel.setText(budgetAddress);
                            }
                            if (endTime.equals("") || endTime.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                bookButton2.setText(endTime);
                            }
                            extraText.setText(getResources().getText(R.string.later_booking));

                        } else if (AppConstants.selectedCategory.equals("3")) {
                            if (luxuryAddress.equals("") || luxuryAddress.length() == 0) {
                                //if this condition is true do nothing

                            } else {
                                extraText.setText(luxuryAddress);
                            }
                            if (budgetAddress.equals("") || budgetAddress.length() == 0) {
                                //if this condition is true do nothing
                            } else {
                                budgetLabel.setText(budgetAddress);
                            }

                            bookButton2.setText(getResources().getText(R.string.later_booking));
                        }

                        // Expects bookingDate3 as three dash-separated numbers in the order day,
                        // month, year, so values[2] is the year.
                        String[] values = bookingDate3.split("-");

                        selectcal.set(Calendar.YEAR, Integer.parseInt(values[2]));
                        // Calendar months are 0-based, while bookingDate3 stores a 1-based month.
                        selectcal.set(Calendar.MONTH, Integer.parseInt(values[1]) - 1);
                        selectcal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(values[0]));

                        currentHour = timePicker.getCurrentHour();
                        currentMinute = timePicker.getCurrentMinute();

                        // Zero-padded with fixed seconds; for example, hour 9 and minute 5 give
                        // "09:05:00".
                        String time = padTwoDigits(currentHour) + ":" + padTwoDigits(currentMinute) + ":00";

                        selectcal.set(Calendar.HOUR_OF_DAY, currentHour);
                        selectcal.set(Calendar.MINUTE, currentMinute);

                        selectedDateTime = "";
                        updateBookingDateTime();

                        int Year = bookingCalendar.get(Calendar.YEAR);
                        int Month = bookingCalendar.get(Calendar.MONTH);
                        int Day = bookingCalendar.get(Calendar.DAY_OF_MONTH);
                        String cuurentDate = Day + "-" + (Month + 1) + "-" + Year;
                        Date alert33 = currentCalendar.getTime();
                        final java.text.SimpleDateFormat df22d = new java.text.SimpleDateFormat("HH:mm:ss");
                        String alert23_time = df22d.format(alert33);
                        Date currentTime1 = parseDate(cuurentDate);
                        // A later booking must start at least an hour and a minute from now
                        Calendar calendar22 = null;
                        Date currentDate;
                        try {
                            final DateFormat formatter22 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            // Formatting and re-parsing with a seconds pattern drops the
                            // milliseconds, so the threshold is whole seconds; for example, now
                            // 10:15:30.700 gives 11:16:30.000 after the additions.
                            currentDate = formatter22.parse(formatter22.format(new Date())); // Now
                            calendar22 = Calendar.getInstance();
                            calendar22.setTime(currentDate);
                            calendar22.add(Calendar.HOUR, 1);
                            calendar22.add(Calendar.MINUTE, 1);
                            System.out.println("time_format" + calendar22.getTime());

                        } catch (Exception ingore) {
                        }
                        // Calendar.after and Calendar.equals return false for a null argument, so
                        // if building calendar22 threw, the check fails and the date-select alert
                        // is shown.
                        boolean d = selectcal.after(calendar22);
                        // selectcal keeps the seconds and milliseconds it had when it was created,
                        // because only date, hour and minute are set on it.
                        boolean d1 = selectcal.equals(calendar22);
                        if (d || d1) {
                            // Re-parsing each part strips leading zeros, so "05-03-…" is stored as
                            // "5-3-…".
                            bookingDate3 = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]);
                            // Unpadded day-month-year-hour-minute; for example, 9:05 ends in
                            // "-9-5".
                            bookingDateTime = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]) + "-" + currentHour + "-" + currentMinute;
                            // bookingDate2 is rewritten only when the dialog heading is head_date;
                            // otherwise it keeps its previous value.
                            if (heading.equalsIgnoreCase(getResources().getString(R.string.head_date))) {
                                bookingDate2 = Integer.parseInt(values[0]) + "-" + Integer.parseInt(values[1]) + "-" + Integer.parseInt(values[2]) + " " + time;

                                isLoading = true;
                            }


                        } else {
                            AppHelper.showHtmlMessageDialog(BookingScreen.this, getResources().getString(R.string.alert_dateselect));
                            return;
                        }
                        // The selected category's label is set again after the time check passes,
                        // and no other label is touched.
                        if (AppConstants.selectedCategory.equals("1")) {
                            budgetLabel.setText(R.string.later_booking);
                        } else if (AppConstants.selectedCategory.equals("2")) {
                            extraText.setText(R.string.later_booking);
                        } else if (AppConstants.selectedCategory.equals("3")) {
                            bookButton2.setText(R.string.later_booking);
                        }

                        normalBookingLayout.setVisibility(View.GONE);
                        dateRow.setVisibility(View.VISIBLE);
                        // Drops the trailing ":00" seconds from bookingDate2, so "… 09:05:00" is
                        // shown as "… 09:05".
                        String etaStr = bookingDate2.substring(0, bookingDate2.length() - 3);
                        etaText.setText(etaStr);
                        bookingType = "pre-time";
                        submitBooking2();

                        dialog.dismiss();
                        return;
                    }
                } else {
                    showEnableCardPayment(getResources().getString(R.string.enable_card_payment_preorder));
                    return;
                }

            }
        });

        // Cancelling takes the same immediate path as choice "0", without the payment check.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstants.preBookingTime = "";
                updateBookingDateTime();
                isLoading = true;
                selectOnTime();
                dialog.dismiss();
                return;
            }
        });

        // Back and outside touches do not close the dialog; only the apply and cancel handlers
        // dismiss it.
        dialogBuilder.setCancelable(false);
        // The click handlers call dialog.dismiss(), so the field must be assigned before show()
        // makes them reachable.
        dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Java's % keeps the sign of the dividend, so modulo(-1, 24) returns -1, not 23.
     */
    private int modulo(int dividend, int divisor) {
        return dividend % divisor;
    }

}
