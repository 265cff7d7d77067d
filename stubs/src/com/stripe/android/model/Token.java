// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** A card token; the app only declares a field of this type. */
public class Token {
}
