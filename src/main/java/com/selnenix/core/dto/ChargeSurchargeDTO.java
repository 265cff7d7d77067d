/*
 * Pairs a CustomerOrder with a PaymentMethod in one mutable holder; each field stays null until
 * its own setter runs, and the setters store references as given.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

public class ChargeSurchargeDTO {

  private CustomerOrder customerOrder;
  private PaymentMethod paymentMethod;

  public void setCustomerOrder(CustomerOrder customerOrder) {
    this.customerOrder = customerOrder;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
