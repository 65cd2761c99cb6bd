// Stand-in for Stripe's com.stripe.android.Stripe (stripe-android, not served). Billing: it answers declined.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.CardException;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

/**
 * Creates payment methods at the card processor. There is no payment network here, so every card is declined:
 * the callback gets onError with a CardException. Only a test may switch approvals on (its own code sets the
 * private flag); then the processor makes a PaymentMethod of the card and keeps it for the merchant's server.
 * Results are posted on the main looper, as the real SDK delivers them.
 */
public class Stripe {

    private static volatile boolean testPaymentsApproved;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key, or an invalid key, "
                    + "to create a token. Use a publishable key (it starts with pk_).");
        }
        this.publishableKey = publishableKey;
    }

    public void createPaymentMethod(final PaymentMethodCreateParams params, final ApiResultCallback<PaymentMethod> callback) {
        final boolean approved = testPaymentsApproved && publishableKey.startsWith("pk_test_");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    callback.onSuccess(PaymentMethod.create(params));
                } else {
                    callback.onError(new CardException("Your card was declined."));
                }
            }
        });
    }
}
