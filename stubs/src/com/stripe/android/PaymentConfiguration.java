// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android;

import android.content.Context;

/** Holds the publishable key given by the app; a null key is kept and makes later Stripe calls fail. */
public class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Kept in memory only; the context goes unused.
     */
    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
