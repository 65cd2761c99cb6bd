// Stand-in for Stripe's com.stripe.android.model.PaymentMethodCreateParams (stripe-android, not served).
package com.stripe.android.model;

/** What Stripe.createPaymentMethod sends: a card and its billing details. */
public final class PaymentMethodCreateParams {

    final Card card;
    final PaymentMethod.BillingDetails billingDetails;

    private PaymentMethodCreateParams(Card card, PaymentMethod.BillingDetails billingDetails) {
        this.card = card;
        this.billingDetails = billingDetails;
    }

    public static PaymentMethodCreateParams create(Card card, PaymentMethod.BillingDetails billingDetails) {
        return new PaymentMethodCreateParams(card, billingDetails);
    }

    /** Card number (digits only), expiry and CVC. */
    public static final class Card {

        final String number;
        final int expiryMonth;
        final int expiryYear;

        public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }

        /** The card network, as the processor names it, from the number's first digits. */
        String brand() {
            if (number.startsWith("4")) {
                return "visa";
            }
            if (number.matches("(5[1-5]|2[2-7]).*")) {
                return "mastercard";
            }
            return number.matches("3[47].*") ? "amex" : "unknown";
        }
    }
}
