// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android;

/** Receives the answer of a Stripe call on the main thread. */
public interface ApiResultCallback<T> {

    void onSuccess(T result);

    void onError(Exception e);
}
