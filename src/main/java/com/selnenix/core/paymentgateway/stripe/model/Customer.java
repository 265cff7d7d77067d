/*
 * Stripe customer whose id can be read back, while the email and the store's payment method id can
 * only be written.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class Customer {

  private String id;
  private String email;
  private Integer paymentMethodID;

  public String getId() {
    return id;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }
}
