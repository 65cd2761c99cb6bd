/*
 * Handles a tap on a booking row's delete icon by showing a confirmation dialog built from a
 * custom layout. OK is wired to a CancelConfirmListener that keeps a reference back to this
 * listener, so it can reach the adapter and the row position. Cancel only dismisses the dialog.
 * The remaining steps style the dialog's message view and built-in buttons.
 */
package com.valsario.bookings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valsario.Driverlive.R;

class CancelClickListener implements View.OnClickListener {


    /**
     * Index into adapter.bookings, captured when the row was bound; CancelConfirmListener uses it
     * to pick the ride id and to remove the row.
     */
    final int position;

    /**
     * Gives access to the adapter's package-private activity, bookings and cancelListener fields.
     */
    final PrebookingAdapter adapter;

    CancelClickListener(final PrebookingAdapter adapter, final int position) {


        this.adapter = adapter;

        this.position = position;
    }

    @Override
    public void onClick(View v) {


        // Without a host activity no dialog can be built, so the tap is ignored.
        if (adapter.activity != null) {

            View view = LayoutInflater.from(adapter.activity).inflate(R.layout.popupcancel_prebooking, null);

            Activity activity = adapter.activity;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setView(view);

            // Together with setCanceledOnTouchOutside(false) below, only the layout's own buttons
            // close the dialog.
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();

            // A transparent window background lets the custom layout's own shape and corners show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

            TextView ok = (TextView) view.findViewById(R.id.ok_btn);

            TextView verifyEmailDesc = (TextView) view.findViewById(R.id.verifyEmailDesc);

            TextView cancel = (TextView) view.findViewById(R.id.cancel_btn);

            // The layout's description view is reused to show the delete-trip question from string
            // resources.
            verifyEmailDesc.setText(adapter.activity.getResources().getString(R.string.deletetrip));

            ok.setOnClickListener(new CancelConfirmListener(this, dialog));

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            TextView tv = ((TextView) dialog.findViewById(android.R.id.message));
            Typeface face = Typeface.createFromAsset(adapter.activity.getAssets(), "font/helvetica.ttf");
            tv.setTypeface(face);
            dialog.getButton(dialog.BUTTON_NEUTRAL).setAllCaps(false);

            dialog.getButton(dialog.BUTTON_POSITIVE).setAllCaps(false);


            Button ok1 = dialog.getButton(dialog.BUTTON_POSITIVE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ok1.getLayoutParams();

            layoutParams.weight = 10;

            ok1.setLayoutParams(layoutParams);
            dialog.getButton(dialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);


            dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(adapter.activity.getResources().getColor(R.color.colorPrimary));

            dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(adapter.activity.getResources().getColor(R.color.colorPrimary));


            dialog.setCanceledOnTouchOutside(false);
        }

    }
}
