// Stand-in for Stripe's com.stripe.android.PaymentConfiguration (stripe-android, not served).
package com.stripe.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The publishable key, set once with init and kept in the app's preferences like the real one. getInstance
 * throws IllegalStateException until init has run.
 */
public final class PaymentConfiguration {

    private static final String PREFS = "PaymentConfiguration";
    private static final String KEY = "key_publishable_key";

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid Stripe API key to make a Stripe API request.");
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, publishableKey).commit();
    }

    public static PaymentConfiguration getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY, null);
        if (key == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().");
        }
        return new PaymentConfiguration(key);
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
