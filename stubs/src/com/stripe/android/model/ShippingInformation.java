// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** An address with the name and phone number that go with it. */
public class ShippingInformation {

    private final Address address;
    private final String name;
    private final String phone;

    public ShippingInformation(Address address, String name, String phone) {
        this.address = address;
        this.name = name;
        this.phone = phone;
    }

    public Address getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
