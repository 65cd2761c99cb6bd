/*
 * Settings menu for the signed-in rider: onCreate decrypts the stored rider id once and points
 * five menu rows at one shared click handler. onClick then picks the next screen from the clicked
 * view's id and fills its extras from that id, the stored user name and saved preferences.
 */
package com.valsario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

/**
 * The rider's settings: the profile (UserProfile), the payment methods (EditPayment), the
 * pre-bookings (PreBookingListActivity), the email check (RiderVerifyEmail) and deleting the
 * profile (ProfileDeleteActivity). Each line opens its screen for the stored rider.
 */
public class NewSettingActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    /**
     * Decrypted rider id, read only in onCreate, so a RIDER_ID saved while this screen lives
     * reaches the extras only after the activity is created again.
     */
    String riderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);
        setTitle(getResources().getString(R.string.action_settings));
        prefs = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
        riderId = CryptoUtils.decrypt(prefs.getString("RIDER_ID", ""));
        // Each row id here gets this activity as its listener, which is what lets onClick route by
        // view id alone.
        int[] lines = {R.id.setting_profile, R.id.setting_payment, R.id.setting_prebookings,
                R.id.setting_verify_email, R.id.setting_delete};
        for (int id : lines)
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent next;
        if (id == R.id.setting_profile) {
            next = new Intent(this, UserProfile.class);
            next.putExtra("ID", riderId);
            next.putExtra("NAME", CryptoUtils.userName);
        } else if (id == R.id.setting_payment) {
            next = new Intent(this, EditPayment.class);
            next.putExtra("RIDER_ID", riderId);
            next.putExtra("FROM", "ADDPAYMENT");
        } else if (id == R.id.setting_prebookings) {
            next = new Intent(this, PreBookingListActivity.class);
            next.putExtra("RIDER_ID", riderId);
            next.putExtra("Bookingtype", "2");
        } else if (id == R.id.setting_verify_email) {
            next = new Intent(this, RiderVerifyEmail.class);
            // Read at click time, so an email saved after this screen opened is used;
            // AppConstants.email is the fallback when none is stored.
            next.putExtra("emailLogin", prefs.getString("PREPOPULATE_EMAIL", AppConstants.email));
            next.putExtra("ID", riderId);
            next.putExtra("NAME", CryptoUtils.userName);
            next.putExtra("FROM", "settings");
        } else {
            next = new Intent(this, ProfileDeleteActivity.class);
        }
        startActivity(next);
    }
}
