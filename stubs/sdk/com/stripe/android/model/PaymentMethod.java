// Stand-in for Stripe's com.stripe.android.model.PaymentMethod (stripe-android, not served).
package com.stripe.android.model;

/** A created payment method: its id, the card's last four digits and the billing details. */
public final class PaymentMethod {

    public final String id;
    public final String last4;
    public final BillingDetails billingDetails;

    public PaymentMethod(String id, String last4, BillingDetails billingDetails) {
        this.id = id;
        this.last4 = last4;
        this.billingDetails = billingDetails;
    }

    public static final class BillingDetails {

        public final String name;

        BillingDetails(String name) {
            this.name = name;
        }

        public static final class Builder {

            private String name;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public BillingDetails build() {
                return new BillingDetails(name);
            }
        }
    }
}
