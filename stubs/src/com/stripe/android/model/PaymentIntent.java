// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** A confirmed PaymentIntent as the stand-in Stripe reports it. */
public class PaymentIntent implements StripeIntent {

    private final Status status;

    public PaymentIntent(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
