/*
 * Handles the confirm button of the delete dialog. It closes the dialog, and only when a network
 * connection is present does it pass the ride id to the adapter's cancel callback and remove the
 * row at the stored position.
 */
package com.valsario.bookings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valsario.NetworkUtils;

class ConfirmCancelListener implements View.OnClickListener {
    final DeleteClickListener cancelListener;
    final AlertDialog dialog;

    ConfirmCancelListener(DeleteClickListener cancelListener, AlertDialog dialog) {
        this.cancelListener = cancelListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // With no connection the dialog still closes, but no cancel is sent and the row stays.
        if (NetworkUtils.isNetworkConnected(cancelListener.adapter.activity)) {
            // The ride id is read before removeItem. After the removal the stored position would
            // point to another ride or past the end of the list.
            cancelListener.adapter.cancelCallback.onCancelBooking(cancelListener.adapter.items.get(cancelListener.position).getRideId());
            cancelListener.adapter.removeItem(cancelListener.position);
        }
    }
}
