// Stand-in for Stripe's com.stripe.android.model.PaymentMethod (stripe-android, not served).
package com.stripe.android.model;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A payment method made at the card processor: its id and what the card form gave it (the card's brand, last
 * four digits and expiry; the holder in the billing details). The processor keeps each one it makes; the
 * merchant's server fetches it by id with {@link #retrieve}, as it would ask the processor.
 */
public final class PaymentMethod {

    private static final Map<String, PaymentMethod> made = new ConcurrentHashMap<>();

    public final String id;
    public final String brand;
    public final String last4;
    public final int expiryMonth;
    public final int expiryYear;
    public final BillingDetails billingDetails;

    private PaymentMethod(PaymentMethodCreateParams params) {
        this.id = "pm_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        this.brand = params.card.brand();
        this.last4 = params.card.number.substring(params.card.number.length() - 4);
        this.expiryMonth = params.card.expiryMonth;
        this.expiryYear = params.card.expiryYear;
        this.billingDetails = params.billingDetails;
    }

    /** Stand-in: the processor makes the payment method of a card and keeps it. */
    public static PaymentMethod create(PaymentMethodCreateParams params) {
        PaymentMethod method = new PaymentMethod(params);
        made.put(method.id, method);
        return method;
    }

    /** Stand-in: the payment method the processor made under that id, or null; what the merchant's server asks for. */
    public static PaymentMethod retrieve(String id) {
        return id == null ? null : made.get(id);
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
