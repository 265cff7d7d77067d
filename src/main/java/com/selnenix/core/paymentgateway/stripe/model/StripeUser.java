/*
 * Links a local customer id to a Stripe customer id; the local id is write-only, and the Stripe id
 * can be both read and written.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class StripeUser {

  private Integer customerId;
  private String stripeCustomerId;

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public String getStripeCustomerId() {
    return stripeCustomerId;
  }

  public void setStripeCustomerId(String stripeCustomerId) {
    this.stripeCustomerId = stripeCustomerId;
  }
}
