/*
 * Pairs a Collection of PaymentMethod objects with an order type string; the setter keeps the
 * caller's collection reference, so later changes to that collection show through here.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.PaymentMethod;

import java.util.Collection;

public class GetPaymentMethodsByOrderTypeDTO {

  private Collection<PaymentMethod> paymentMethods;
  private String orderType;

  public void setPaymentMethods(Collection<PaymentMethod> paymentMethods) {
    this.paymentMethods = paymentMethods;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }
}
