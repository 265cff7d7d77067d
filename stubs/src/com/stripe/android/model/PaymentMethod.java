// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** A created payment method, known to the app by its id. */
public class PaymentMethod {

    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }

    public static class BillingDetails {
        private final Address address;
        private final String email;
        private final String name;
        private final String phone;

        public BillingDetails(Address address, String email, String name, String phone) {
            this.address = address;
            this.email = email;
            this.name = name;
            this.phone = phone;
        }
    }
}
