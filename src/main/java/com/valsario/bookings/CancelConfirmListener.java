/*
 * Confirms a booking cancellation. It always dismisses the dialog first. Only while the network is
 * connected does it report the row's ride id to the adapter's cancelListener and then remove that
 * row; offline, the tap just closes the dialog.
 */
package com.valsario.bookings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valsario.NetworkUtils;

class CancelConfirmListener implements View.OnClickListener {

    final CancelClickListener cancelClickListener;

    final AlertDialog dialog;

    CancelConfirmListener(final CancelClickListener cancelClickListener,
                          final AlertDialog dialog){

        this.cancelClickListener = cancelClickListener;

        this.dialog = dialog;
    }



    @Override
    public void onClick(View v) {

        dialog.dismiss();


        if (NetworkUtils.isNetworkConnected(cancelClickListener.adapter.activity)) {

            // The ride id is read before removeBooking, because removal shifts the later items
            // down and the position would then point at a different booking.
            cancelClickListener.adapter.cancelListener.onCancelBooking(cancelClickListener.adapter.bookings.get(cancelClickListener.position).getRideId());

            cancelClickListener.adapter.removeBooking(cancelClickListener.position);
        }

    }
}
