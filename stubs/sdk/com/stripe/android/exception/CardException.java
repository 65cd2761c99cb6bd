// Stand-in for Stripe's com.stripe.android.exception.CardException (stripe-android, not served).
package com.stripe.android.exception;

/** A card the payment network refused. */
public class CardException extends Exception {

    public CardException(String message) {
        super(message);
    }
}
