// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** A confirmed PaymentIntent as the stand-in Stripe reports it. */
public class PaymentIntent implements StripeIntent {

    private final String clientSecret;
    private final Status status;

    public PaymentIntent(String clientSecret, Status status) {
        this.clientSecret = clientSecret;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
