/*
 * Asks the driver to confirm before a pre-booked ride is deleted. The listener is tied to one
 * adapter and the row position from the bind. A tap opens a dialog that the user cannot cancel,
 * built from the popupcancel_prebooking layout. Its ok view is handed to ConfirmCancelListener
 * together with this listener and the dialog, and its cancel view only closes the dialog. Nothing
 * happens when the adapter has no activity.
 */
package com.valsario.bookings;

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

class DeleteClickListener implements View.OnClickListener {
    final PreBookAdapter adapter;
    /**
     * The position is fixed when the row is bound. The adapter rebinds every row after a removal,
     * which gives each row a new listener with its current position.
     */
    final int position;

    DeleteClickListener(PreBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        if (adapter.activity != null) {
            LayoutInflater inflater = LayoutInflater.from(adapter.activity);
            // Inflated with no parent, because the view goes into the dialog through setView.
            final View view = inflater.inflate(R.layout.popupcancel_prebooking, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setView(view);
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();
            // The window background is made transparent, so only the layout's own background shows
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown first, so that the lookups and button changes below run after
            // AlertDialog has built its views.
            dialog.show();

            TextView ok_btn = (TextView) view.findViewById(R.id.ok_btn);
            TextView desc = (TextView) view.findViewById(R.id.verifyEmailDesc);
            TextView cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
            // Replaces the layout's description text with the localized delete-trip question.
            desc.setText(adapter.activity.getResources().getString(R.string.deletetrip));

            ok_btn.setOnClickListener(new ConfirmCancelListener(this, dialog));


            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // the dialog has no message of its own, so the message view may have been removed
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            // Loads the font file from the app assets. createFromAsset throws if the file is
            // missing.
            Typeface face = Typeface.createFromAsset(adapter.activity.getAssets(), "font/helvetica.ttf");
            if (textView != null) {
                textView.setTypeface(face);
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);

            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The cast needs the positive button's parent to be a LinearLayout, so that the weight
            // of 10 can be applied.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(adapter.activity.getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(adapter.activity.getResources().getColor(R.color.colorPrimary));
            // Together with setCancelable(false), neither the back key nor a touch outside closes
            // the dialog. Only the ok and cancel views do.
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
