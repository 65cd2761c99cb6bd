// Stand-in for Stripe's com.stripe.android.exception.CardException (stripe-android, not served).
package com.stripe.android.exception;

/** A card the payment network refused, with Stripe's decline code. */
public class CardException extends Exception {

    private final String declineCode;

    public CardException(String message, String declineCode) {
        super(message);
        this.declineCode = declineCode;
    }

    public String getDeclineCode() {
        return declineCode;
    }
}
