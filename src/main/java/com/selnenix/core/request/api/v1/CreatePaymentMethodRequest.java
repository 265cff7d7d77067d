/*
 * Wraps the store PaymentMethod model, not the Stripe one, for a create request; write-only.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.PaymentMethod;

public class CreatePaymentMethodRequest {

  private PaymentMethod paymentMethod;

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
