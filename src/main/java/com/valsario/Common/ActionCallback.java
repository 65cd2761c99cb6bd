package com.valsario.Common;

/** Row actions of the booking and ride lists, handled by the screen that shows the list. */
public interface ActionCallback {
    /** A row was tapped that needs no data from the row. */
    void onRefresh();

    /** A row passes a text on: its driver notes, or the phone number to call. */
    void showNotes(String text);

    /** A row was chosen; the text is its position in the list. */
    void onBookingSelected(String position);
}
