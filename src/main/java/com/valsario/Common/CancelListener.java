package com.valsario.Common;

/** A booking list row asks its screen to cancel the booking with this id. */
public interface CancelListener {
    void onCancelBooking(String bookingId);
}
