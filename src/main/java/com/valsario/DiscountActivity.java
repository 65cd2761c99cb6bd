/*
 * Shows a discount offer as a full-screen translucent dialog over this activity, built from the
 * discount percentage and date range passed in the launching Intent. onCreate reads the extras
 * into fields, calls AppHelper.setLanguageFromLocale, then builds the dialog, whose background
 * image follows AppConstants.language. Tapping the dialog's close image or its background cancels
 * the dialog and finishes the activity. Touches that reach the activity itself also finish it.
 * finish is overridden so that on API 21 and later the task is removed along with the activity.
 */
package com.valsario;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Driverlive.R;

import java.text.DateFormatSymbols;

public class DiscountActivity extends AppCompatActivity {


    /**
     * These three strings are overwritten with Intent extras in onCreate before showDiscountPopup
     * reads them; the dates are split on hyphens as day, month, year.
     */
    String discountAmount = "";
    String startDate = "";
    String endDate = "";
    Activity activity;


    @Override
    public void finish() {
        // finishAndRemoveTask exists only from API 21, so older releases fall back to a plain
        // finish.
        if (Build.VERSION.SDK_INT >= 21) {
            super.finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);

        discountAmount = getIntent().getStringExtra("DISCOUNT_AMMOUNT");
        getIntent().getStringExtra("DISCOUNT_LABEL");
        startDate = getIntent().getStringExtra("DISCOUNT_START_DATE");
        endDate = getIntent().getStringExtra("DISCOUNT_END_DATE");
        getSupportActionBar();
        activity = DiscountActivity.this;
        setFinishOnTouchOutside(true);

        // Called before the dialog is built, so whatever it sets up is in place when
        // showDiscountPopup reads resources and AppConstants.language.
        AppHelper.setLanguageFromLocale();
        showDiscountPopup();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the activity; only outside/down/move/up are consumed here.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() ||
                event.getAction() == MotionEvent.ACTION_DOWN ||
                MotionEvent.ACTION_MOVE == event.getAction() ||
                MotionEvent.ACTION_UP == event.getAction()) {
            finish();
            return true;
        }

        finish();
        return super.onTouchEvent(event);
    }

    private void showDiscountPopup() {
        LayoutInflater dialogView1 = LayoutInflater.from(DiscountActivity.this);
        View dialogView = dialogView1.inflate(R.layout.new_layout_discountpopup, null);
        // The translucent full-screen theme gives the dialog no title bar; the WRAP_CONTENT layout
        // set below then sizes its window to the inflated view.
        final AlertDialog alertd = new AlertDialog.Builder(DiscountActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).create();

        alertd.setView(dialogView);

        RelativeLayout ll_parent = (RelativeLayout) dialogView.findViewById(R.id.ll_parent);
        TextView tv_discount = (TextView) dialogView.findViewById(R.id.txt_2);
        TextView text = (TextView) dialogView.findViewById(R.id.text);
        // Only "de" selects the German background; every other language value gets the English
        // one.
        if (AppConstants.language.equals("de")) {
            ll_parent.setBackground(getResources().getDrawable(R.drawable.discount_popup_german));
        } else {
            ll_parent.setBackground(getResources().getDrawable(R.drawable.dicount_popup_english));
        }
        TextView tv_startDate = (TextView) dialogView.findViewById(R.id.enddatetext);
        ImageView iv_cross = (ImageView) dialogView.findViewById(R.id.close_img);
        TextView tv_takeATrip = (TextView) dialogView.findViewById(R.id.takeatrip);
        Window window = alertd.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);
        String summary = "<i>" + getResources().getString(R.string.head_title1) + "</i><b>" + getResources().getString(R.string.head_title2) + "</b>";
        tv_discount.setText(discountAmount + "%");
        // Example: a startDate beginning "05" and an endDate "12-03-" plus a year give startDay
        // "05", endDay "12" and month 3, which becomes "MAR" in an English locale. The label then
        // reads from_caps + ": 05-12 MAR, " + year. Only the end date's month and year are shown.
        String[] startDateSplit = startDate.split("-");
        String[] endDateSplit = endDate.split("-");

        String startDay = startDateSplit[0].trim();
        String endDay = endDateSplit[0].trim();
        String endMonth = getMonthName(Integer.parseInt(endDateSplit[1].trim()));
        // The month name comes from the default locale and is cut to its first three characters,
        // then upper-cased.
        endMonth = endMonth.substring(0, 3).toUpperCase();
        String endYear = endDateSplit[2].trim();
        tv_startDate.setText(getResources().getString(R.string.from_caps) + ": " + startDay + "-" + endDay + " " + endMonth + ", " + endYear);

        // Both click handlers cancel the dialog first and then finish the activity, so the
        // translucent activity does not stay open behind a closed dialog.
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.cancel();
                finish();
            }
        });

        ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertd.cancel();
                finish();
            }
        });

        alertd.setCancelable(true);
        alertd.show();
    }

    /**
     * monthNumber is 1-based: 1 maps to index 0, the first month name of the default locale, and
     * values below 1 throw.
     */
    public String getMonthName(int monthNumber) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        return months[monthNumber - 1];
    }
}
