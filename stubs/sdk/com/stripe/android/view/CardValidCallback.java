// Stand-in for Stripe's com.stripe.android.view.CardValidCallback (stripe-android, not served).
package com.stripe.android.view;

import java.util.Set;

/** Told whether the card input is complete and valid, and which fields are not. */
public interface CardValidCallback {

    enum Fields {
        Number,
        Expiry,
        Cvc
    }

    void onInputChanged(boolean isValid, Set<? extends Fields> invalidFields);
}
