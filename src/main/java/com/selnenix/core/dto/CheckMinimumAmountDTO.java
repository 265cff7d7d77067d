/*
 * Holds a BigDecimal amount and a PaymentMethod as one argument; BigDecimal keeps the amount
 * exact, unlike double, and both fields default to null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;

public class CheckMinimumAmountDTO {

  private BigDecimal value;
  private PaymentMethod paymentMethod;

  public void setValue(BigDecimal value) {
    this.value = value;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
