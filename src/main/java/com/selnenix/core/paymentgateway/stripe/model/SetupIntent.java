/*
 * Write-only holder of the payment method id for a setup intent.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class SetupIntent {

  private Integer paymentMethodID;

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }
}
