// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

/** The outcome of confirming a PaymentIntent, handed to onPaymentResult's callback. */
public class PaymentIntentResult {

    private final PaymentIntent intent;

    PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
