/*
 * Carries a Branch and a CustomerOrder together as one parameter object; both fields start null
 * until their setters are called.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;

public class CalculatePromoCodeDiscountsDTO {

  private Branch branch;
  private CustomerOrder customerOrder;

  public void setBranch(Branch branch) {
    this.branch = branch;
  }

  public void setCustomerOrder(CustomerOrder customerOrder) {
    this.customerOrder = customerOrder;
  }
}
