package com.valsario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;

/**
 * The rider's profile: name (the "NAME" extra, else CryptoUtils.userName) and email (the stored
 * PREPOPULATE_EMAIL, which RiderVerifyEmail writes after a change, else AppConstants.email). The
 * button opens RiderVerifyEmail in its change-email form (FROM "UserProfile"), which comes back here.
 */
public class UserProfile extends AppCompatActivity {

    String riderId = "";
    String riderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setTitle(getResources().getString(R.string.title_profile));
        riderId = getIntent().getStringExtra("ID") != null ? getIntent().getStringExtra("ID")
                : CryptoUtils.decrypt(getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).getString("RIDER_ID", ""));
        riderName = getIntent().getStringExtra("NAME") != null ? getIntent().getStringExtra("NAME") : CryptoUtils.userName;
        ((TextView) findViewById(R.id.tv_profile_name)).setText(riderName);
        findViewById(R.id.btn_change_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent change = new Intent(UserProfile.this, RiderVerifyEmail.class);
                change.putExtra("FROM", "UserProfile");
                change.putExtra("ID", riderId);
                change.putExtra("NAME", riderName);
                change.putExtra("emailLogin", currentEmail());
                startActivity(change);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a changed address shows at once.
        ((TextView) findViewById(R.id.tv_profile_email)).setText(currentEmail());
    }

    String currentEmail() {
        return getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).getString("PREPOPULATE_EMAIL", AppConstants.email);
    }
}
