// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** A Stripe intent and the states it can be in. */
public interface StripeIntent {

    Status getStatus();

    /**
     * Unlike the Stripe SDK, this stub lacks the Processing, RequiresAction and
     * RequiresConfirmation states.
     */
    enum Status {
        Succeeded,
        RequiresCapture,
        RequiresPaymentMethod,
        Canceled
    }
}
