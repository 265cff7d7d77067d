/*
 * Write-only request carrying a customer id and the pre-order time slot to book for that customer.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.PreOrderTimeSlot;

public class BookPreOrderTimeSlotRequest {

  private Integer customerId;
  private PreOrderTimeSlot preOrderTimeSlot;

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public void setPreOrderTimeSlot(PreOrderTimeSlot preOrderTimeSlot) {
    this.preOrderTimeSlot = preOrderTimeSlot;
  }
}
