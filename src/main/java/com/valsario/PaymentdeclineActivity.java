/*
 * Payment-declined notice: onCreate shows the message and amount passed in the intent and wires a
 * single button that replaces this screen with the card-editing screen.
 */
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
 * Tells the rider that a charge was declined: the payment service's message (StripeMessage) and the
 * amount (TOTAL_AMOUNT). The button opens EditPayment to add another card; back closes the screen.
 */
public class PaymentdeclineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_decline);
        setTitle(getResources().getString(R.string.payment_declined));
        ((TextView) findViewById(R.id.tv_decline_message)).setText(getIntent().getStringExtra("StripeMessage"));
        ((TextView) findViewById(R.id.tv_decline_amount)).setText(getResources().getString(R.string.tot_price)
                + " " + getIntent().getStringExtra("TOTAL_AMOUNT"));
        findViewById(R.id.btn_change_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentdeclineActivity.this, EditPayment.class);
                // The rider id is read from preferences at click time and decrypted the same way
                // NewSettingActivity reads it, and FROM is set to ADDPAYMENT as there.
                intent.putExtra("RIDER_ID", CryptoUtils.decrypt(getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE).getString("RIDER_ID", "")));
                intent.putExtra("FROM", "ADDPAYMENT");
                startActivity(intent);
                // Finishing takes this notice off the back stack, so leaving EditPayment does not
                // return to the decline message.
                finish();
            }
        });
    }
}
